package com.zallador.naturalone.natural.mapeditor.model;

import com.zallador.naturalone.natural.mapeditor.model.internal.IArrayElement;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelInvalidInputException;

/**
 * An array element is identified by its index. The index starts with {0,0,0}.
 * 
 * @see ArrayManager
 */
public class ArrayElement extends HierarchyObject implements IArrayElement {
    private static final long serialVersionUID = 1L;

    public static final int START_INDEX = 0;
    public static final String OPENING_BRACKET = "("; //$NON-NLS-1$
    public static final String CLOSING_BRACKET = ")"; //$NON-NLS-1$

    /**
     * The array index has three dimensions. Only the beginning dimensions are
     * used as needed.
     */
    private int[] index = new int[] {0, 0, 0};
    private static final String INDEX_STRING_FORMAT1 = "%d,"; //$NON-NLS-1$
    private static final String INDEX_STRING_FORMAT2 = "%s+%d,"; //$NON-NLS-1$

    /**
     * Default constructor.
     */
    ArrayElement() {
        super();
    }

    /**
     * Gets the index position of this array element.
     * 
     * @return the index for this array element.
     * @see ArrayElement#setIndex(int[])
     */
    @Override
    public int[] getIndex() {
        // A copy is returned so callers cannot change the stored index without going through
        // setIndex and its change events.
        return index.clone();
    }

    /**
     * Sets the index position for this array element.
     * 
     * @see ArrayElement#validateIndex(int[])
     * @see ArrayElement#getIndex()
     * @param index the index for this arry element.
     */
    @Override
    public void setIndex(int[] index) {
        int[] oldIndex = this.index;
        boolean indexChanged = false;
        int i;
        // Only the first index.length entries are compared. A shorter array that matches those
        // entries counts as no change, so nothing is stored and no event fires.
        for (i = 0; i < index.length && !indexChanged; ++i) {
            if (oldIndex[i] != index[i]) {
                indexChanged = true;
            }
        }

        if (indexChanged) {
            if (validateIndex(index)) {
                // The pre event fires before the copy is stored, so pre listeners still read the
                // old index through getIndex. All three events carry the caller's array as the new
                // value.
                firePrePropertyChange("ARRAY_ELEMENT_INDEX", oldIndex, index); //$NON-NLS-1$
                // The stored value is a clone, so later writes to the caller's array do not reach
                // this element.
                this.index = index.clone();
                firePropertyChange("ARRAY_ELEMENT_INDEX", oldIndex, index); //$NON-NLS-1$
                firePostPropertyChange("ARRAY_ELEMENT_INDEX", oldIndex, index); //$NON-NLS-1$
            }
        }
    }

    /**
     * Validate new index.
     * 
     * @param index a new index.
     * @return <code>true</code> if new index is valid.
     * @see ArrayElement#setIndex(int[])
     */
    @Override
    public boolean validateIndex(int[] index) {
        return true;
    }

    @Override
    public String toString() {
        return buildIndex(INDEX_STRING_FORMAT1, INDEX_STRING_FORMAT2);
    }

    @Override
    public String toSource() {
        return toString();
    }

    /**
     * Get the index string for this array element.
     * 
     * @param dimensions the number of dimensions
     * @return the index string
     * @throws MapModelInvalidInputException
     */
    public String toSource(int dimensions) throws MapModelInvalidInputException {
        // The caller chooses the dimension count, and it must not exceed the length of the stored
        // index.
        return buildIndexDims(INDEX_STRING_FORMAT1, INDEX_STRING_FORMAT2, dimensions);
    }

    /**
     * Get the index string for this array element.
     * 
     * @param format1 string format to use for integer start value
     * @param format2 string format to use for non-integer start value
     * @return the index string
     */
    private String buildIndex(String format1, String format2) {
        // The parent must be an ArrayManager. Any other parent makes the cast throw.
        ArrayManager manager = (ArrayManager) getParent();
        int dimensions = manager.getDimensions();
        String s = ""; //$NON-NLS-1$
        try {
            s = buildIndexDims(format1, format2, dimensions);
        }
        catch (MapModelInvalidInputException e) {
            // A failure is reported only when assertions are enabled. Otherwise the empty string
            // is returned.
            assert false : Messages.ArrayElement_BuildOfIndexStringforArrayElementFailed;
        }
        return s;
    }

    /**
     * Get the index string for this array element.
     * 
     * @param format1 string format to use for integer start value
     * @param format2 string format to use for non-integer start value
     * @param dimensions the number of dimensions
     * @return the index string
     * @throws MapModelInvalidInputException
     */
    private String buildIndexDims(String format1, String format2, int dimensions)
            throws MapModelInvalidInputException {
        StringBuffer sb = new StringBuffer();
        ArrayManager manager = (ArrayManager) getParent();
        if (dimensions > 0) {
            sb.append(OPENING_BRACKET);
        }
        for (int i = 0; i < dimensions; i++) {
            // With no start value the absolute position is printed, for example lower bound 1 and
            // index 2 give "3,". Otherwise the start value plus the offset is printed, for example
            // start "X" and index 2 give "X+2,".
            if (manager.getStartValue(i + 1).equals("")) { //$NON-NLS-1$
                sb.append(String.format(format1, manager.getLowerBounds(i + 1) + getIndex()[i]));
            }
            else {
                sb.append(String.format(format2, manager.getStartValue(i + 1), getIndex()[i]));
            }
        }
        if (dimensions > 0) {
            // Every entry ends with a comma, and the last one is replaced by the closing bracket.
            // For example, lower bounds 1 and 1 with index {0,2} give "(1,3)". Zero dimensions
            // give "".
            sb.replace(sb.length() - 1, sb.length(), CLOSING_BRACKET);
        }

        return sb.toString();
    }

    /**
     * Determine if this array element is the first element of the array.
     * 
     * @return <code>true</code> if the array index is the starting index for all
     *         dimensions
     */
    public boolean hasFirstIndex() {
        boolean firstElement = true;
        ArrayManager manager = (ArrayManager) getParent();
        int dimensions = manager.getDimensions();
        int[] index = getIndex();
        // Only the dimensions in use are checked, and the loop stops at the first entry that is
        // not START_INDEX.
        for (int i = 0; i < dimensions && firstElement; ++i) {
            firstElement = index[i] == START_INDEX;
        }
        return firstElement;
    }

    @Override
    public boolean canRemove() {
        return false;
    }

}
