/*
 * Wraps another visitor and hands it exactly one I/O statement: the first INPUT without a map
 * operand or the first WRITE, whichever the traversal reaches first. Once it has been handed over,
 * the delegate is dropped, so later statements are not forwarded.
 */
package com.zallador.naturalone.natural.mapeditor.parser;

import com.zallador.naturalone.natural.mapeditor.parser.internal.MapParserTrace;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTRootNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTStatementInputNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTStatementWriteNode;
import com.zallador.naturalone.natural.parser.ast.internal.NaturalASTVisitor;

public class MapIOFilterVisitor extends NaturalASTVisitor {

    private NaturalASTVisitor ioVisitor;

    public MapIOFilterVisitor(NaturalASTVisitor ioVisitor) {
        super(false);
        this.ioVisitor = ioVisitor;

        MapParserTrace.write("I/O filter visitor created");
    }

    public boolean visit(INaturalASTStatementInputNode naturalASTNode) {
        MapParserTrace.writeASTNode("...visiting statement INPUT node: %s", naturalASTNode);

        // A null delegate, passed in or already consumed, makes this a plain pass-through.
        if (ioVisitor != null) {
            if (!naturalASTNode.isUsingMap()) {
                naturalASTNode.accept(ioVisitor);
                ioVisitor = null;
            }
        }

        return super.visit(naturalASTNode);
    }

    public boolean visit(INaturalASTStatementWriteNode naturalASTNode) {
        MapParserTrace.writeASTNode("...visiting statement WRITE node: %s", naturalASTNode);

        // Unlike INPUT, any WRITE is forwarded, even one using a map operand, and it consumes the
        // delegate.
        if (ioVisitor != null) {
            naturalASTNode.accept(ioVisitor);
            ioVisitor = null;
        }

        return super.visit(naturalASTNode);
    }

    public boolean visit(INaturalASTRootNode naturalASTNode) {
        MapParserTrace.writeASTNode("...visiting root node: %s", naturalASTNode);

        // Returning true lets the traversal descend from the root to reach the statements.
        return true;
    }
}
