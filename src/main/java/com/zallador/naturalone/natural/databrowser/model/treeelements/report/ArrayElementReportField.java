package com.zallador.naturalone.natural.databrowser.model.treeelements.report;

import org.eclipse.swt.graphics.Image;

/**
 * One array column of a report row. Element 0 appears on the row itself, and element n appears on
 * sub-row n.
 */
public class ArrayElementReportField extends ReportField {
    ReportArrayFieldHeader parent;
    String []              values;

    /**
     * Constructor.
     *
     * @param values the values.
     * @param parent the parent.
     */
    public ArrayElementReportField(String[] values, ReportArrayFieldHeader parent) {
        // The inherited value stays empty. The text comes from the values array instead.
        super(""); //$NON-NLS-1$
        this.parent = parent;
        // A shallow copy, so later changes to the caller's array do not show here.
        this.values = values == null ? null : values.clone();
    }

    /**
     * @see com.zallador.naturalone.natural.databrowser.model.treeelements.report.ReportField#getImage()
     */
    @Override
    public Image getImage() {
        return null;
    }

    /**
     * @see com.zallador.naturalone.natural.databrowser.model.ILabel#getText()
     */
    @Override
    public String getText() {
        // The main row shows the first element with its occurrence marker.
        return getText(0);
    }

    /**
     * Safe get text from index.
     *
     * @param index the index.
     * @return the text.
     */
    public String getText(int index) {
        // An index past the end gives null, so a sub-row stays blank when this array is shorter
        // than the longest one. A negative index or null values throw.
        if (index < values.length) {
            // The marker at the same index labels the value. For example, marker "2,1" and value
            // "X" give "[2,1]  X".
            return "[" + parent.getOccurrenceMarkers()[index] + "]  " + values[index]; //$NON-NLS-1$
        } else
            return null;
    }

    /**
     * Getter for the values.
     *
     * @return the values.
     */
    public String[] getValues() {
        return values == null ? null : values.clone();
    }
}
