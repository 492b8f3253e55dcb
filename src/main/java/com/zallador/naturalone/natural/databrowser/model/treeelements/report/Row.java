package com.zallador.naturalone.natural.databrowser.model.treeelements.report;

import com.zallador.naturalone.natural.databrowser.model.IContent;
import com.zallador.naturalone.natural.databrowser.model.ILabel2;

import org.eclipse.swt.graphics.Image;

public class Row implements IContent, ILabel2 {
    Report      report;
    ReportField []    values;
    SubRow []   subrows;

    /**
     * Constructor.
     *
     * @param report the report.
     * @param values the values.
     */
    public Row(Report report, ReportField[] values) {
        this.report = report;
        // Shallow copy of the cell array. The fields themselves are shared.
        this.values = values.clone();
    }

    /**
     * @see com.zallador.naturalone.natural.databrowser.model.IContent#getChildren()
     */
    public Object[] getChildren() {
        // Null rather than an empty array when the report has no arrays.
        if (report.getMaxSubRows() == 0) {
            return null;
        } else if ((subrows == null) || (report.getMaxSubRows() != subrows.length)) {
            subrows = new SubRow[report.getMaxSubRows()];
            for (int i = 0; i < subrows.length; i++) {
                // Sub-row indexes start at 1, because array element 0 is shown on this row.
                subrows[i] = new SubRow(this, i + 1);
            }
        }
        return subrows.clone();
    }

    /**
     * Getter for the image by column.
     *
     * @see com.zallador.naturalone.natural.databrowser.model.ILabel2#getImage(int)
     */
    public Image getImage(int column) {
        return null;
    }

    /**
     * Item based on index.
     *
     * @param column the column.
     * @return the field of the column.
     */
    public ReportField getItem(int column) {
        return values[column];
    }

    /**
     * The amount of columns on this row.
     *
     * @return the amount of columns.
     */
    public int getItemCount() {
        return values.length;
    }
    /**
     * Getter for report which this row belongs
     * @return report
     */
    public Report getReport() {
        return report;
    }
    /**
     * Getter for text by column.
     *
     * @see com.zallador.naturalone.natural.databrowser.model.ILabel2#getText(int)
     */
    public String getText(int column) {
        return getValue(column);
    }

    /**
     * Get text by column.
     *
     * @param column the column index.
     * @return the string for the cell.
     */
    public String getValue(int column) {
        // For an array column, this gives the first element with its marker.
        return values[column].getText();
    }

    /**
     * @see com.zallador.naturalone.natural.databrowser.model.IContent#hasChildren()
     */
    public boolean hasChildren() {
        // Matches getChildren: children exist exactly when the report needs sub-rows.
        return (report.getMaxSubRows() > 0);
    }

    /**
     * Is it an array?
     *
     * @param column the column.
     * @return {@code true} is an array. {@code false} is not.
     */
    public boolean isArray(int column) {
        return values[column] instanceof ArrayElementReportField;
    }

    /**
     * Return the values of this row.
     *
     * @return the values.
     */
    public ReportField[] getValues() {
        return values == null ? null : values.clone();
    }
}
