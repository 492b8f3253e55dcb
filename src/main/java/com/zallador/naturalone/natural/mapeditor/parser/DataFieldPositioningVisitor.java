package com.zallador.naturalone.natural.mapeditor.parser;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.NaturalPluginTrace;
import com.zallador.naturalone.natural.mapeditor.main.NaturalMapEditorPlugin;
import com.zallador.naturalone.natural.mapeditor.model.internal.IDataField;
import com.zallador.naturalone.natural.mapeditor.model.internal.IField;
import com.zallador.naturalone.natural.mapeditor.model.internal.IFieldList;
import com.zallador.naturalone.natural.mapeditor.parser.internal.MapParserTrace;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTIdentifierReferenceNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolBaseNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSystemVariableReferenceNode;

import org.eclipse.jface.viewers.ISelectionProvider;

/**
 * Specific AST visitor to find the location in the map source where a given data field is used.
 */
public class DataFieldPositioningVisitor extends InputPositioningVisitor<IDataField>
{

    /** Ordinal number of the occurence of the data field in the source of the map program. */
    private int ordinal = 1;

    /**
     * Creates a data field positioning visitor.
     * 
     * @param selectionProvider
     *            the selection provider associated with the editing control; used as a source for
     *            all selection events fired by the visitor.
     * @param dataField
     *            the data field to be positioned.
     */
    public DataFieldPositioningVisitor(ISelectionProvider selectionProvider, IDataField dataField)
    {
        // Each visitor targets one data field of the map's field list and selects the place in the
        // map source where that field is referenced.
        super(selectionProvider, dataField);

        MapParserTrace.write("Data field positioning visitor created"); //$NON-NLS-1$

        // Calculate the occurence of this field in the map source.

        IFieldList parent = (IFieldList) dataField.getParent();
        // Count the data fields before the target that have exactly the same name
        // (case-sensitive). Example: the list holds A, B, A (target), so ordinal becomes 2 and the
        // second reference named A is selected.
        String fieldName = dataField.getName();

        // Fields are counted in the parent list's iteration order, and that order has to match the
        // order of references in the source. Non-data fields never count.
        for (IField field : parent)
        {
            if (!(field instanceof IDataField))
            {
                // Not a data field: ignore it.

                continue;
            }

            // Identity comparison. Only fields before the target raise the ordinal, so a target
            // with no earlier namesake keeps ordinal 1.
            if (field == dataField)
            {
                // This field is our target field: stop here.

                break;
            }

            IDataField dataField_ = (IDataField) field;

            if (dataField_.getName().equals(fieldName))
            {
                // This field has the same name: increase the occurence.

                ordinal += 1;
            }
        }

        if (NaturalMapEditorPlugin.DEBUG_PARSE_MAP_SOURCE)
        {
            String msg = String.format("...Field name: %s; Ordinal number: %d", dataField.toSource(), ordinal); //$NON-NLS-1$
            NaturalPluginTrace.write("com.zallador.naturalone.natural.mapeditor", msg); //$NON-NLS-1$
        }
    }

    /**
     * Visits an identifier reference node. If the identifier is identical to the name of the target
     * field the member selection is set to the symbol corresponding to the identifier.
     * 
     * @param naturalASTNode
     * @return the result of the superclass visit
     */
    @Override
    public boolean visit(INaturalASTIdentifierReferenceNode naturalASTNode)
    {
        INaturalASTSymbolBaseNode identifierSymbol = naturalASTNode.getSymbolNode();
        String symbolName = identifierSymbol.getSymbol();

        // The counter is decremented only when the name matches, because && short-circuits. It
        // keeps falling below zero after the hit, so later references with the same name never
        // select. Example: with ordinal 2, the first match gives 1, the second gives 0 and is
        // selected, the third gives -1.
        if (symbolName.equals(getModelElement().getName()) && (--ordinal == 0))
        {
            // This symbol is the one we are looking for: set the selection.

            setSelection(naturalASTNode);
        }

        if (NaturalMapEditorPlugin.DEBUG_PARSE_MAP_SOURCE)
        {
            String msg = String.format("...visit identifier: %s", symbolName); //$NON-NLS-1$
            NaturalPluginTrace.write("com.zallador.naturalone.natural.mapeditor", msg); //$NON-NLS-1$
        }

        return super.visit(naturalASTNode);
    }

    /**
     * Visits a system variable reference node. If the system variable is identical to the name of
     * the target field the member selection is set to the symbol corresponding to the system
     * variable.
     * 
     * @param naturalASTNode
     * @return the result of the superclass visit
     */
    @Override
    public boolean visit(INaturalASTSystemVariableReferenceNode naturalASTNode)
    {
        String symbolName = naturalASTNode.getSymbol();

        // System variable references and identifier references share the one counter, so both
        // kinds count toward the ordinal.
        if (symbolName.equals(getModelElement().getName()) && (--ordinal == 0))
        {
            // This symbol is the one we are looking for: set the selection.

            setSelection(naturalASTNode);
        }

        if (NaturalMapEditorPlugin.DEBUG_PARSE_MAP_SOURCE)
        {
            String msg = String.format("...visit system variable: %s", symbolName); //$NON-NLS-1$
            NaturalPluginTrace.write("com.zallador.naturalone.natural.mapeditor", msg); //$NON-NLS-1$
        }

        return super.visit(naturalASTNode);
    }

}
