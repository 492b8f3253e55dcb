package com.zallador.naturalone.natural.mapeditor.parser;

import com.zallador.naturalone.natural.mapeditor.model.internal.IHierarchyObject;
import com.zallador.naturalone.natural.mapeditor.parser.internal.MapParserTrace;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSessionParameterRootNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTStatementInputNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTStatementNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTStatementWriteNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSubClauseNode;

import org.eclipse.jface.viewers.ISelectionProvider;

/**
 * Specific AST visitor to find the location in the map source where a specific model element is
 * used as an input or output field.
 * 
 * @param <E>
 */
public abstract class InputPositioningVisitor<E extends IHierarchyObject> extends
    ModelElementPositioningVisitor<E>
{

    /**
     * Creates an input positioning visitor.
     * 
     * @param selectionProvider
     *            the selection provider associated with the editing control; used as a source for
     *            all selection events fired by the visitor.
     * @param modelElement
     *            the model element to be positioned.
     */
    public InputPositioningVisitor(ISelectionProvider selectionProvider, E modelElement)
    {
        // Descent is limited to the operands of INPUT and WRITE statements, so subclasses only see
        // references used as input or output fields.
        super(selectionProvider, modelElement);

        MapParserTrace.write("Input positioning visitor created"); //$NON-NLS-1$
    }

    /**
     * Visits a Natural statement node and stops visiting.
     * 
     * @param naturalASTNode
     * @return false
     */
    @Override
    public boolean visit(INaturalASTStatementNode naturalASTNode)
    {
        MapParserTrace.writeASTNode("...visiting statement node: %s", naturalASTNode); //$NON-NLS-1$

        // Statements without a more specific overload here are not descended into. References
        // inside them are never matched.
        return false;
    }

    /**
     * Visits an INPUT statement node and stops visiting if the statement uses a map.
     * 
     * @param naturalASTNode
     * @return true if the statement does not use a map
     */
    @Override
    public boolean visit(INaturalASTStatementInputNode naturalASTNode)
    {
        MapParserTrace.writeASTNode("...visiting statement input node: %s", naturalASTNode); //$NON-NLS-1$

        // An INPUT with a map is not descended into. One without a map has its operands searched.
        return !naturalASTNode.isUsingMap();
    }

    /**
     * Visits a WRITE statement node and continues visiting.
     * 
     * @param naturalASTNode
     * @return true
     */
    @Override
    public boolean visit(INaturalASTStatementWriteNode naturalASTNode)
    {
        MapParserTrace.writeASTNode("...visiting statement write node: %s", naturalASTNode); //$NON-NLS-1$

        // WRITE operands are always searched.
        return true;
    }

    /**
     * Visits a subclause node and stops visiting.
     * 
     * @param naturalASTNode
     * @return false
     */
    public boolean visit(INaturalASTSubClauseNode naturalASTNode)
    {
        MapParserTrace.writeASTNode("...visiting subclause node %s", naturalASTNode); //$NON-NLS-1$

        // References inside subclauses are never matched.
        return false;
    }

    /**
     * Visits a session parameter node and stops visiting.
     * 
     * @param naturalASTNode
     * @return false
     */
    public boolean visit(INaturalASTSessionParameterRootNode naturalASTNode)
    {
        MapParserTrace.writeASTNode("...visiting session parameter root node %s", naturalASTNode); //$NON-NLS-1$

        // Session parameters are not descended into, so their contents are never matched.
        return false;
    }

}
