package com.zallador.naturalone.natural.mapeditor.parser;

import com.zallador.naturalone.natural.mapeditor.model.internal.IField;
import com.zallador.naturalone.natural.mapeditor.model.internal.IFieldList;
import com.zallador.naturalone.natural.mapeditor.model.internal.ITextConstant;
import com.zallador.naturalone.natural.mapeditor.parser.internal.MapParserTrace;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSimpleConstantReferenceNode;
import com.zallador.naturalone.natural.parser.rules.constvalue.internal.IConstString;
import com.zallador.naturalone.natural.parser.rules.constvalue.internal.IConstValue;

import org.eclipse.jface.viewers.ISelectionProvider;

/**
 * Text constant positioning visitor.
 * 
 * 
 */
public class TextConstantPositioningVisitor extends InputPositioningVisitor<ITextConstant> {
    /**
     * 1-based position of this constant among the text constants with the same label in its parent
     * list. It is counted down once for each matching constant found in the source.
     */
    private int ordinal;

    /**
     * Text constant positioning visitor.
     * 
     * Text constant positioning visitor positions the cursor to the text constant in code.
     * 
     * 
     * @param editor
     *            editor to be used to position text constant
     * @param textConstant
     *            text constant to be positioned
     */
    public TextConstantPositioningVisitor(ISelectionProvider editor, ITextConstant textConstant) {
        super(editor, textConstant);

        this.ordinal = 1;

        // Find the ordinal of the textConstant among the text constants with the same label.
        IFieldList fieldList = (IFieldList) textConstant.getParent();
        String textConstantLabel = textConstant.getLabel();
        for (IField field : fieldList) {
            if (field instanceof ITextConstant) {
                if (field == textConstant) {
                    break;
                }
                final ITextConstant currentTextConstant = (ITextConstant) field;
                // For example, for the list "Name", "Date", "Name" (target), ordinal ends at 2, so
                // the second matching constant in the source is selected.
                if (currentTextConstant.getLabel().equals(textConstantLabel)) {
                    this.ordinal++;
                }
            }
        }

        MapParserTrace.write("Text constant postioning visitor created"); //$NON-NLS-1$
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
    public boolean visit(INaturalASTSimpleConstantReferenceNode node) {
        MapParserTrace
                .writeASTNode("...visiting simple constant reference node: %s", node); //$NON-NLS-1$

        IConstValue constValue = node.getConstValue();
        if (constValue instanceof IConstString) {
            IConstString constString = (IConstString) constValue;
            String constant = constString.getValue();
            String constantLabel = getModelElement().getLabel(true);

            // A source string matches when it starts with the label and the rest is only
            // underscores. For example, label "Name" matches "Name" and "Name___" but not "Name:".
            if (constant.length() >= constantLabel.length()
                    && constant.substring(0, constantLabel.length()).equals(constantLabel)
                    && constant.substring(constantLabel.length()).matches("_*")) //$NON-NLS-1$
            {
                this.ordinal--;
                // After zero the ordinal goes negative, so later matches never select again.
                if (this.ordinal == 0) {
                    setSelection(node);
                }
            }
        }

        return super.visit(node);
    }
}
