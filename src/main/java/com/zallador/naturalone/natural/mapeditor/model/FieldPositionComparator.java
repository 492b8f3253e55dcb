package com.zallador.naturalone.natural.mapeditor.model;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Comparator ordering map positionable objects by row, then column
 */
public class FieldPositionComparator implements Comparator<IMapPositionable>, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Compares its two fields for order. Returns a negative integer, zero, or a positive integer if the first field is less, equal, or greater than the
     * second.
     * 
     * @param field1
     *            the first field to be compared.
     * @param field2
     *            the second field to be compared.
     * @return a negative integer, zero, or a positive integer as the first argument is less than, equal to, or greater than the second.
     * @see java.util.Comparator#compare(Object,Object)
     */
    public int compare(IMapPositionable field1, IMapPositionable field2) {
        // Row decides first, and column only breaks ties. Fields at the same row and column
        // compare as 0, so a sorted list cannot tell them apart. Explicit comparisons avoid the
        // overflow that subtracting coordinates could cause.
        int row1 = field1.getRow();
        int row2 = field2.getRow();
        if (row1 < row2) {
            return -1;
        }
        if (row1 > row2) {
            return 1;
        }
        int col1 = field1.getCol();
        int col2 = field2.getCol();
        if (col1 < col2) {
            return -1;
        }
        if (col1 > col2) {
            return 1;
        }
        return 0;
    }

}
