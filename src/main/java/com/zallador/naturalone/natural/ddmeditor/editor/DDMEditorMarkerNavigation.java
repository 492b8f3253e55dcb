/*
 * Moves the table editor to the field and cell that a problem marker points at. gotoMarker reads
 * the marker's character range and orders it so the start does not come after the end.
 * lookupMatchingItem then asks each field of the root DDM whether the range hits one of its
 * attributes, checked against the source's columns. The first hit opens an in-place editor on that
 * field at the table column given by getTableIndex, and no hit clears the selection.
 */
package com.zallador.naturalone.natural.ddmeditor.editor;

import com.zallador.naturalone.natural.auxiliary.ddm.external.IField;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.DDM;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.DDMModel;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.DDMSource;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.ui.ide.IGotoMarker;

/**
 * Auxiliary class to support the marker navigation functionality of the DDMEditor.
 * 
 */
public class DDMEditorMarkerNavigation implements IGotoMarker
{
    private DDMModel model;
    private TableViewer tableViewer;
    private int[] tblColumnIndices;

    /**
     * @param tableViewer
     *            table viewer
     * @param iModel
     *            model
     */
    public DDMEditorMarkerNavigation(TableViewer tableViewer, DDMModel iModel)
    {
        super();
        this.model = iModel;
        this.tableViewer = tableViewer;
    }

    /**
     * Returns the model
     * 
     * @return the model
     */
    public DDMModel getModel()
    {
        return model;
    }

    /** {@inheritDoc} */
    public void gotoMarker(IMarker marker)
    {
        // A marker without charStart yields -1, and a missing charEnd defaults to the start, which
        // gives a single-point range.
        int charStart = marker.getAttribute("charStart", -1);
        int charEnd = marker.getAttribute("charEnd", charStart);
        if (charStart > charEnd)
        {
            // swap start and end
            charEnd += charStart;
            // Swap without a temporary: start 10 and end 4 give end 14, then start 14-10=4, then
            // end 14-4=10.
            charStart = charEnd - charStart;
            charEnd -= charStart;
        }
        lookupMatchingItem(charStart, charEnd);
    }

    private void lookupMatchingItem(int charStart, int charEnd)
    {
        // Requires a non-null model whose root DDM is present.
        DDM ddm = model.getRoot();
        boolean matchingItemFound = false;
        int attributeIndex = -1;
        for (IField currentField : ddm.getFields())
        {
            // isMatching returns -1 for no match; any other value is a column ordinal that
            // getTableIndex turns into a table column.
            attributeIndex = currentField.isMatching(charStart, charEnd, ddm.getDDMSource().getColumns());
            if(attributeIndex != -1)
            {
                // We've got a match.
                tableViewer.editElement(currentField, getTableIndex(attributeIndex));
                matchingItemFound = true;
                // Only the first matching field is edited, and later fields are not checked.
                break;
            }
        }
        
        if (!matchingItemFound)
        {
            // With no matching field, any current selection is cleared.
            tableViewer.setSelection(null);
        }
    }

    private int getTableIndex(int index)
    {
        // The lookup array is built on first use and reused on later calls.
        if (tblColumnIndices == null)
        {
            tblColumnIndices = new int[DDMSource.DDMColumn.values().length];
            tblColumnIndices[DDMSource.DDMColumn.TYPE.ordinal()] = 0;
            tblColumnIndices[DDMSource.DDMColumn.LEVEL.ordinal()] = 1;
            // Table columns are not in enum order; for example, SHORTNAME goes to column 9 and
            // SUPPRESSION to 10. Unassigned ordinals keep Java's default value of 0.
            tblColumnIndices[DDMSource.DDMColumn.SHORTNAME.ordinal()] = 9;
            tblColumnIndices[DDMSource.DDMColumn.NAME.ordinal()] = 2;
            tblColumnIndices[DDMSource.DDMColumn.FORMAT.ordinal()] = 3;
            tblColumnIndices[DDMSource.DDMColumn.LENGTH.ordinal()] = 4;
            tblColumnIndices[DDMSource.DDMColumn.SUPPRESSION.ordinal()] = 10;
            tblColumnIndices[DDMSource.DDMColumn.DESCRIPTOR.ordinal()] = 5;
            tblColumnIndices[DDMSource.DDMColumn.EM.ordinal()] = 7;
            tblColumnIndices[DDMSource.DDMColumn.HD.ordinal()] = 6;
            tblColumnIndices[DDMSource.DDMColumn.REMARKS.ordinal()] = 8;
            
        }
        // Ordinals above REMARKS are returned unchanged as table indices.
        if (index > DDMSource.DDMColumn.REMARKS.ordinal())
        {
            return index;
        }
        return tblColumnIndices[index];
    }
}
