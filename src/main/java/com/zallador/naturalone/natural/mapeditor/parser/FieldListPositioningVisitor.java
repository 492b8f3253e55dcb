package com.zallador.naturalone.natural.mapeditor.parser;

import com.zallador.naturalone.natural.mapeditor.model.internal.IFieldList;
import com.zallador.naturalone.natural.mapeditor.parser.internal.MapParserTrace;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTStatementInputNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTStatementWriteNode;

import org.eclipse.jface.viewers.ISelectionProvider;

/**
 * Specific AST visitor to find the location in the model where a field list is used.
 */
public class FieldListPositioningVisitor extends InputPositioningVisitor<IFieldList>
{

    /**
     * Creates a field list positioning visitor.
     * 
     * @param selectionProvider
     *            the selection provider associated with the editing control; used as a source for
     *            all selection events fired by the visitor.
     * @param fieldList
     *            the field list to be positioned.
     */
    public FieldListPositioningVisitor(ISelectionProvider selectionProvider, IFieldList fieldList)
    {
        super(selectionProvider, fieldList);

        MapParserTrace.write("Field list positioning visitor created"); //$NON-NLS-1$
    }

    /**
     * Visits an INPUT statement node. The selection is set only if the statement does not use a
     * map.
     * 
     * @param naturalASTNode
     * @return false
     */
    @Override
    public boolean visit(INaturalASTStatementInputNode naturalASTNode)
    {
        // An INPUT statement that uses a map is not selected. Unlike the superclass, this never
        // descends into the statement.
        if (!naturalASTNode.isUsingMap())
        {
            setSelection(naturalASTNode);
        }

        // Returning false stops descent, so the field list is positioned on the whole statement,
        // not on a field inside it.
        return false;
    }

    /**
     * Visits a WRITE statement node. This type of statement is a possible referenced usage of a
     * field list.
     * 
     * @param naturalASTNode
     * @return false
     */
    @Override
    public boolean visit(INaturalASTStatementWriteNode naturalASTNode)
    {
        // Every WRITE statement visited calls setSelection, not only the first one.
        setSelection(naturalASTNode);

        MapParserTrace.writeASTNode("...visiting write statement: %s", naturalASTNode); //$NON-NLS-1$

        return false;
    }

}
