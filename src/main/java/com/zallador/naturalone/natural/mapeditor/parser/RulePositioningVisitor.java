package com.zallador.naturalone.natural.mapeditor.parser;

import com.zallador.naturalone.natural.mapeditor.model.internal.IDataField;
import com.zallador.naturalone.natural.mapeditor.model.internal.IRule;
import com.zallador.naturalone.natural.mapeditor.parser.internal.MapParserTrace;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTStatementNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTStatementRulevarNode;

import org.eclipse.jface.viewers.ISelectionProvider;

/**
 * Rule positioning visitor.
 * 
 * 
 */
public class RulePositioningVisitor extends ModelElementPositioningVisitor<IRule> {
    /**
     * Rule positioning visitor.
     * 
     * Rule positioning visitor positions the cursor to the first piece of a rule in code.
     * 
     * 
     * @param editor
     *            editor to be used to position rule
     * @param rule
     *            rule to be positioned
     */
    public RulePositioningVisitor(ISelectionProvider editor, IRule rule) {
        super(editor, rule);
        MapParserTrace.write("Rule positioning visitor created"); //$NON-NLS-1$
    }

    /**
     * Visits node.
     * 
     * @param node
     *            AST node
     * 
     * @return <code>true</code>, continue with visit of children of node, <code>false</code>, do not visit children of
     *         node
     */
    @Override
    public boolean visit(INaturalASTStatementRulevarNode node) {
        MapParserTrace.writeASTNode("...visiting statement RULEVAR node: %s", node); //$NON-NLS-1$

        // The rank must match to tell this rule apart from other rules of the same field.
        if (node.getRank() == getModelElement().getRank()) {
            IDataField field = getModelElement().find(IDataField.class);
            String mapFieldName = node.getMapFieldName();
            if (field != null) {
                if (field.getName().equalsIgnoreCase(mapFieldName)) {
                    // The whole token of the node is selected, through the UI thread.
                    setSelection(node);
                }
            }
            else {
                if ("*PF-KEY".equals(node.getMapFieldName())) //$NON-NLS-1$
                {
                    setSelection(node);
                }
            }
        }

        return super.visit(node);
    }

    /**
     * Visits node.
     * 
     * @param node
     *            AST node
     * 
     * @return <code>true</code>, continue with visit of children of node, <code>false</code>, do not visit children of
     *         node
     */
    @Override
    public boolean visit(INaturalASTStatementNode node) {
        MapParserTrace.writeASTNode("...visiting statement node: %s", node); //$NON-NLS-1$

        // Children of other statements are not visited, so only RULEVAR statements can move the
        // selection.
        return false;
    }
}
