/*
 * Models one map-positioned element of a field array: it holds its own row and column, checks new
 * positions against the owning field or, when detached, only against the map profile maximums, and
 * takes width and height from its array manager. Each setter fires pre, normal and post
 * property-change events in that order, and only when the value differs and validation returns
 * true. toSource renders the element as map source lines and needs a FieldArrayManager parent
 * whose own parent is a DataField.
 */
package com.zallador.naturalone.natural.mapeditor.model;

import com.zallador.naturalone.natural.mapeditor.model.internal.IField;
import com.zallador.naturalone.natural.mapeditor.model.internal.IFieldElement;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelInvalidInputException;

/**
 * Default implementation for {@code IFieldElement}
 */
public class FieldElement extends ArrayElement implements IMapPositionable, IFieldElement {

    private static final long serialVersionUID = 1L;

    /**
     * The row coordinate of the element on the map.
     */
    private int row;

    /**
     * The column coordinate of the element on the map.
     */
    private int col;

    /**
     * No-arg constructor
     */
    FieldElement() {
    }

    /**
     * @see com.zallador.naturalone.natural.mapeditor.model.IMapPositionable#getRow()
     */
    public int getRow() {
        return row;
    }

    /**
     * @see com.zallador.naturalone.natural.mapeditor.model.IMapPositionable#setRow(int)
     */
    public void setRow(int row) throws MapModelInvalidInputException {
        int oldRow = this.row;
        // An unchanged value fires no events; a value for which validateRow returns false leaves
        // the row as it was without any event.
        if ((oldRow != row) && validateRow(row)) {
            this.firePrePropertyChange("ROW", oldRow, row);
            this.row = row;
            this.firePropertyChange("ROW", oldRow, row);
            this.firePostPropertyChange("ROW", oldRow, row);
        }
    }

    /**
     * @see com.zallador.naturalone.natural.mapeditor.model.IMapPositionable#validateRow(int)
     */
    public boolean validateRow(int row) throws MapModelInvalidInputException {
        IField field = getField();
        if (field != null) {
            // The owning field decides the valid range; otherwise only the upper bound against the
            // page-size maximum is checked.
            return field.validateRow(row);
        } else {
            return row <= MapProfile.MAX_PAGESIZE;
        }
    }

    /**
     * @see com.zallador.naturalone.natural.mapeditor.model.IMapPositionable#getCol()
     */
    public int getCol() {
        return col;
    }

    /**
     * @see com.zallador.naturalone.natural.mapeditor.model.IMapPositionable#setCol(int)
     */
    public void setCol(int col) throws MapModelInvalidInputException {
        int oldCol = this.col;
        if ((oldCol != col) && validateCol(col)) {
            this.firePrePropertyChange("COLUMN", oldCol, col);
            this.col = col;
            this.firePropertyChange("COLUMN", oldCol, col);
            this.firePostPropertyChange("COLUMN", oldCol, col);
        }
    }

    /**
     * @see com.zallador.naturalone.natural.mapeditor.model.IMapPositionable#validateCol(int)
     */
    public boolean validateCol(int col) throws MapModelInvalidInputException {
        IField field = getField();
        if (field != null) {
            // Same split as validateRow, with the line-size maximum as the bound when no field
            // owns the element.
            return field.validateCol(col);
        } else {
            return col <= MapProfile.MAX_LINESIZE;
        }
    }

    /**
     * @return property as formatted string
     */
    public String toSource() {
        StringBuffer sb = new StringBuffer();
        StringBuffer testLine = new StringBuffer();
        StringBuffer tabs = new StringBuffer();
        FieldArrayManager manager = (FieldArrayManager) getParent();
        DataField field = (DataField) manager.getParent();

        boolean flushLine = false;

        // The column is zero-padded to three digits after a space, so column 7 becomes " 007T".
        tabs.append(String.format(" %03dT", getCol()));

        String fieldName = field.getName();
        // The superclass renders this element's index part, which follows the field name on the
        // first line.
        String fieldIndex = super.toSource();
        String vcb = field.generateVariableControlBlock();

        sb.append(String.format("%s %s %s %s%n", tabs, fieldName, fieldIndex, vcb));

        for (int i = 0; i < DataField.SESSION_PARM_NUM; i++) {
            String parm = field.getSessionParm(i);
            String sessionParm = field.generateSessionParameterDefinition(parm, this);
            if (sessionParm.length() != 0) {
                // The 6 counts the six-space indent written before each parameter line; when the
                // buffered line plus the next parameter would pass GEN_LINE_LENGTH, the buffer is
                // written out and the parameter starts a new line.
                if ((testLine.length() + sessionParm.length() + 6) > Map.GEN_LINE_LENGTH) {
                    flushLine = true;
                }
                if (flushLine) {
                    flushLine = false;
                    sb.append(String.format("      %s%n", testLine));
                    testLine.setLength(0);
                    testLine.append(sessionParm);
                } else {
                    testLine.append(sessionParm);
                }

            }
        }
        if (testLine.length() > 0) {
            // The last parameter line gets no line separator, so the result ends without one
            // unless the array definition follows.
            sb.append(String.format("      %s", testLine));
        }

        // Only the element that reports hasFirstIndex adds the manager's array definition line, so
        // it is written once per array.
        if (hasFirstIndex()) {
            sb.append(String.format("%n"));
            sb.append(String.format("   %s", manager.generateArrayDefinitionLine()));
        }
        return sb.toString();
    }

    /**
     * @see com.zallador.naturalone.natural.mapeditor.model.internal.IFieldElement#getField()
     */
    public IField getField() {
        // Returns null when the element is detached or the manager's parent is not an IField,
        // which is what makes the validators fall back to profile limits.
        FieldArrayManager manager = (FieldArrayManager) this.getParent();
        if (manager != null) {
            Object host = manager.getParent();
            if (host instanceof IField) {
                return (IField) host;
            }
        }
        return null;
    }

    /**
     * @see com.zallador.naturalone.natural.mapeditor.model.internal.IFieldElement#getWidth()
     */
    public int getWidth() {
        // All elements of one manager share its width; a detached element reports 0.
        FieldArrayManager manager = (FieldArrayManager) this.getParent();
        if (manager != null) {
            return manager.getWidth();
        }
        return 0;
    }

    /**
     * @see com.zallador.naturalone.natural.mapeditor.model.internal.IFieldElement#getHeight()
     */
    public int getHeight() {
        FieldArrayManager manager = (FieldArrayManager) this.getParent();
        if (manager != null) {
            return manager.getHeight();
        }
        return 0;
    }

}
