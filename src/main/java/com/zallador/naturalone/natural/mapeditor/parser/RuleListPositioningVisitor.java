package com.zallador.naturalone.natural.mapeditor.parser;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.NaturalPluginTrace;
import com.zallador.naturalone.natural.mapeditor.main.NaturalMapEditorPlugin;
import com.zallador.naturalone.natural.mapeditor.model.internal.IDataField;
import com.zallador.naturalone.natural.mapeditor.model.internal.IRuleList;
import com.zallador.naturalone.natural.mapeditor.parser.internal.MapParserTrace;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTStatementNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTStatementRulevarNode;

import org.eclipse.jface.viewers.ISelectionProvider;

/**
 * Rule list positioning visitor.
 * 
 * 
 */
public class RuleListPositioningVisitor extends ModelElementPositioningVisitor<IRuleList> {
    /**
     * Rule list positioning visitor.
     * 
     * Rule list positioning visitor positions the cursor to the first piece of a rule list in code.
     * 
     * 
     * @param editor
     *            editor to be used to position rule list
     * @param ruleList
     *            rule list to be positioned
     */
    public RuleListPositioningVisitor(ISelectionProvider editor, IRuleList ruleList) {
        super(editor, ruleList);
        MapParserTrace.write("Rule list positioning visitor created"); //$NON-NLS-1$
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

        // A rule list attached to a data field is matched by field name, ignoring case. Without a
        // field, only a RULEVAR for exactly "*PF-KEY" matches.
        IDataField field = getModelElement().find(IDataField.class);
        String mapFieldName = node.getMapFieldName();
        if (field != null) {
            if (field.getName().equalsIgnoreCase(mapFieldName)) {
                // A zero-length selection puts the cursor at the start of the RULEVAR statement.
                // This overload runs on the calling thread, not through syncExec.
                setSelection(getOffset(node), 0);
            }
        }
        else {
            if ("*PF-KEY".equals(node.getMapFieldName())) //$NON-NLS-1$
            {
                setSelection(getOffset(node), 0);
            }
        }

        if (NaturalMapEditorPlugin.DEBUG_PARSE_MAP_SOURCE) {
            String message = String.format("...selection offset: %d length: %d", //$NON-NLS-1$
                    node != null ? getOffset(node) : 0, 0);
            NaturalPluginTrace.write("com.zallador.naturalone.natural.mapeditor", message); //$NON-NLS-1$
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
        // Children of other statements are not visited; only RULEVAR statements can position a
        // rule list.
        return false;
    }
}
