/*
 * Selects a field of a DDM model in a table viewer by name. positionToDDMField takes the model's
 * root DDM, looks the name up with getHashField, and selects and reveals the field it finds. When
 * no field is found it selects the root's first child instead. getTableIndex translates DDM column
 * ordinals to table column positions and builds its lookup array on its first call.
 */
package com.zallador.naturalone.natural.ddmeditor.editor;

import com.zallador.naturalone.natural.auxiliary.ddm.internal.DDM;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.DDMModel;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.DDMSource;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.Field;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;

/**
 * Auxiliary class to support the field navigation functionality of the DDMEditor.
 * 
 */
public class DDMEditorFieldNavigation
{
    private DDMModel model;
    private TableViewer tableViewer;
    /**
     * Filled by getTableIndex on its first call and indexed by DDMSource.DDMColumn ordinal.
     */
    private int[] tblColumnIndices;

    /**
     * @param tableViewer
     *            table viewer
     * @param iModel
     *            model
     */
    public DDMEditorFieldNavigation(TableViewer tableViewer, DDMModel iModel)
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

    /**
	 * Positions to a field of the model by field name.
	 * 
	 * @param fieldName
	 *            the field name
	 */
    public void positionToDDMField(String fieldName)
    {
        Field currentField;
        DDM ddm = null;
        // A null model leaves ddm null, so neither selection below takes place.
        if (model != null)
        {
            ddm = model.getRoot();
        }
        boolean matchingNodeFound = false;
        if (ddm != null)
        {
            currentField = ddm.getHashField(fieldName);
            // The break means the body runs at most once, so the loop acts as an if.
            while (currentField != null)
            {
                tableViewer.setSelection(new StructuredSelection(
                        currentField), true);
                matchingNodeFound = true;
                break;
            }
        }

        // Fallback when the name has no hash entry: the root's first child is selected and
        // revealed instead.
        if (!matchingNodeFound && ddm != null)
        {
            tableViewer.setSelection(new StructuredSelection(
                    (Object) ddm.getChildren().get(0)), true);
        }
    }
    
    private int getTableIndex(int index)
    {
        // The table is built on first use and reused on later calls.
        if (tblColumnIndices == null)
        {
            tblColumnIndices = new int[DDMSource.DDMColumn.values().length];
            tblColumnIndices[DDMSource.DDMColumn.TYPE.ordinal()] = 0;
            tblColumnIndices[DDMSource.DDMColumn.LEVEL.ordinal()] = 1;
            // Columns are not in enum order; for example, SHORTNAME goes to table column 9 and
            // NAME to 2. Ordinals not assigned here keep Java's default value of 0.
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
        // Ordinals above REMARKS pass through unchanged, so an index one above REMARKS's ordinal
        // is returned as is.
        if (index > DDMSource.DDMColumn.REMARKS.ordinal())
        {
            return index;
        }
        return tblColumnIndices[index];
    }

}
