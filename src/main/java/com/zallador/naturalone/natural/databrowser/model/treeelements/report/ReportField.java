package com.zallador.naturalone.natural.databrowser.model.treeelements.report;

import com.zallador.naturalone.natural.databrowser.model.ILabel;

/**
 * Representing the cells for the reports.
 */
public abstract class ReportField implements ILabel {
    /**
     * The value of this field.
     */
    protected String  value;

    /**
     * Constructor.
     *
     * @param value value of the cell.
     */
    public ReportField(String value) {
        // Subclasses decide whether value is used. Array fields leave it empty.
        this.value = value;
    }
}
