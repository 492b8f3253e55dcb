package com.zallador.naturalone.natural.databrowser.model.treeelements.report;

import com.zallador.naturalone.natural.databrowser.model.IContent;
import com.zallador.naturalone.natural.databrowser.model.ILabel2;

import org.eclipse.swt.graphics.Image;

/**
 * Sub rows from array.
 */
public class SubRow implements ILabel2, IContent {
    /**
     * the parent row.
     */
    Row parent;

    /**
     * Current Row number, or index.
     */
    int rowindex;


    /**
     * Constructor.
     *
     * @param parent the parent row.
     * @param rowindex the row index.
     */
    public SubRow(Row parent, int rowindex) {
        // rowindex counts from 1. Index 0 belongs to the parent row's own text.
        this.parent = parent;
        this.rowindex = rowindex;
    }

    /**
     * Always {@code null}. A sub-child has no children.
     *
     * @see com.zallador.naturalone.natural.databrowser.model.IContent#getChildren()
     */
    public Object[] getChildren() {
        return null;
    }

    /**
     * No image for a sub row.
     *
     * @see com.zallador.naturalone.natural.databrowser.model.ILabel2#getImage(int)
     */
    public Image getImage(int column) {
        return null;
    }

    /**
     * Getter for the parent row.
     *
     * @return the parent.
     */
    public Row getParentRow() {
        return parent;
    }

    /**
     * @see com.zallador.naturalone.natural.databrowser.model.ILabel2#getText(int)
     */
    public String getText(int column) {
        // Scalar columns stay blank on sub-rows.
        if (parent.isArray(column)) {
            ArrayElementReportField field = (ArrayElementReportField) parent.getItem(column);
            // Null when this array has no element at rowindex. For example, with 5 sub-rows a
            // 3-element array fills only sub-rows 1 and 2.
            return field.getText(rowindex);
        } else {
            return null;
        }
    }

    /**
     * Always {@code false}, cause a sub row has no children.
     *
     * @see com.zallador.naturalone.natural.databrowser.model.IContent#hasChildren()
     */
    public boolean hasChildren() {
        return false;
    }
}
