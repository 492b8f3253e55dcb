package com.zallador.naturalone.natural.databrowser.model.treeelements.report;

import java.util.ArrayList;

/**
 * Holds an array field's name and its ranges. Each range is {begin, end}, both inclusive.
 */
public class ReportArrayField {
    private String name;
    private int[][] dimall;
    private int[][] dimcurrent;

    /**
     * Constructor.
     *
     * @param name the name of the field.
     * @param dimall all the dimensions.
     */
    public ReportArrayField(String name, int[][] dimall) {
        this.name = name;
        // Shallow copy: the inner range arrays are still shared with the caller.
        this.dimall = dimall == null ? null : dimall.clone();
        // The current ranges are the same array as the full ranges, so both getters return the
        // same values.
        dimcurrent = this.dimall;
    }

    /**
     * Create {@link ReportFieldHeader} for this field.
     *
     * @return array of headers.
     */
    public ReportFieldHeader[] createHeadersForField() {
        ArrayList<ReportFieldHeader> list = new ArrayList<ReportFieldHeader>();

        // Always exactly one header per array field. Report relies on this to keep formats
        // aligned.
        list.add(new ReportArrayFieldHeader(this));

        return list.toArray(new ReportFieldHeader[0]);
    }

    /**
     * @param dimension the dimension.
     * @return the range available.
     */
    public int[] getCurrentRange(int dimension) {
        return dimcurrent[dimension];
    }

    /**
     * @return the number of the dimensions.
     */
    public int getDimensions() {
        return dimall.length;
    }

    /**
     * Return the index before the first dimension whose range ends with zero.
     *
     * @return the end for occurrence.
     */
    public int getEndOccurence() {
        // Returns -1 when the first dimension ends at 0, and the last index when no dimension
        // does.
        for (int i = 0; i < dimall.length; i++) {
            if (dimall[i][1] == 0) {
                return (i - 1);
            }
        }
        return dimall.length - 1;
    }

    /**
     * Getter for name.
     *
     * @return the field name.
     */
    public String getName() {
        return name;
    }

    /**
     * @param dimension the dimension.
     * @return the range.
     */
    public int[] getRange(int dimension) {
        return dimall[dimension];
    }

    /**
     * Chose the begin of range for currently selected occurrence.
     *
     * @param dim the dimension.
     * @param index the index.
     */
    public void setCurrentRangeBegin(int dim, int index) {
        // do nothing for now.
    }

    /**
     * Chose the end for the currently selected occurrence.
     *
     * @param dim the dimension.
     * @param index the index.
     */
    public void setCurrentRangeEnd(int dim, int index) {
        // do nothing for now.
    }

}
