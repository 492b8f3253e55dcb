package com.zallador.naturalone.natural.mapeditor.parser;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.NaturalPluginTrace;
import com.zallador.naturalone.natural.mapeditor.main.NaturalMapEditorPlugin;
import com.zallador.naturalone.natural.mapeditor.model.FieldElement;
import com.zallador.naturalone.natural.mapeditor.model.internal.IDataField;
import com.zallador.naturalone.natural.mapeditor.model.internal.IField;
import com.zallador.naturalone.natural.mapeditor.model.internal.IFieldArrayManager;
import com.zallador.naturalone.natural.mapeditor.model.internal.IFieldElement;
import com.zallador.naturalone.natural.mapeditor.parser.internal.MapParserTrace;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTIdentifierReferenceNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolBaseNode;

import org.eclipse.jface.viewers.ISelectionProvider;

/**
 * Specific AST visitor to find the location in the map source where a given field element is used.
 */
public class FieldElementPositioningVisitor extends InputPositioningVisitor<IFieldElement>
{

    /**
     * Creates a field element positioning visitor.
     * 
     * @param selectionProvider
     *            the selection provider associated with the editing control; used as a source for
     *            all selection events fired by the visitor.
     * @param fieldElement
     *            the field element to be positioned.
     */
    public FieldElementPositioningVisitor(ISelectionProvider selectionProvider,
        IFieldElement fieldElement)
    {
        super(selectionProvider, fieldElement);

        MapParserTrace.write("Field element positioning visitor created"); //$NON-NLS-1$
    }

    /**
     * Visits an identifier reference node. If the referenced element is an array the node is
     * compared to the target node and the member selection is set correspondingly.
     * 
     * @param naturalASTNode
     * @return the result of the superclass visit
     */
    @Override
    public boolean visit(INaturalASTIdentifierReferenceNode naturalASTNode)
    {
        // Only subscripted references can address a single array element. Plain references are
        // passed to the superclass without a check.
        if (naturalASTNode.isArray())
        {
            INaturalASTSymbolBaseNode identifierSymbol = naturalASTNode.getSymbolNode();
            String symbolName = identifierSymbol.getSymbol();

            IField field = getModelElement().getField();

            if (field instanceof IDataField)
            {
                // Names match here without regard to case.
                if (symbolName.equalsIgnoreCase(((IDataField) field).getName()))
                {
                    IFieldArrayManager fieldArrayManager = field.getArrayManager();
                    int[] fieldIndex = MapArrayVisitor.getArrayIndex(naturalASTNode);
                    // The subscripts are turned into an element index. A negative index means they
                    // address no element of this array, and the node is skipped.
                    int elementIndex = fieldArrayManager.getFieldElementIndex(fieldIndex);

                    if (elementIndex >= 0)
                    {
                        FieldElement fieldElement = (FieldElement) fieldArrayManager
                            .getElement(elementIndex);

                        // Identity comparison. Only the exact target element is selected, not
                        // other elements of the same field.
                        if (fieldElement == getModelElement())
                        {
                            // This is the element we are looking for: set the
                            // selection.

                            setSelection(naturalASTNode);
                        }

                        if (NaturalMapEditorPlugin.DEBUG_PARSE_MAP_SOURCE)
                        {
                            String msg = String.format("...visiting array element: %s", //$NON-NLS-1$
                                fieldElement.toSource());
                            NaturalPluginTrace.write("com.zallador.naturalone.natural.mapeditor", msg); //$NON-NLS-1$
                        }
                    }
                }
            }
        }

        // The superclass result is returned whether or not a match was found.
        return super.visit(naturalASTNode);
    }

}
