package com.zallador.naturalone.natural.databrowser.model.report;

import com.zallador.naturalone.natural.databrowser.servertransaction.dbrequest.ParseException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents Java object, which provides access to multible fields.
 * 
 */
public class MultibleFieldHeader extends ResultHeader {

    /**
     * One row per dimension, each a {low, high} index pair.
     */
    int[][] dimensions;

    /**
     * @param name
     * @param format
     * @param dimensions
     */
    public MultibleFieldHeader(String name, String format, int[][] dimensions) {
        super(name, format);
        // clone copies only the outer array; the inner pairs stay shared with the caller.
        this.dimensions = dimensions == null ? null : dimensions.clone();
    }

    /**
     * Product of the dimension lengths, stopping at the first dimension whose high bound is not
     * positive. E.g. {{1,3},{1,2}} gives 3*2 = 6, and {{1,3},{1,0}} gives 3.
     */
    private int calculateFieldCount() {
        int result = 1;
        for (int i = 0; i < dimensions.length && dimensions[i][1] > 0; i++) {
            result *= (dimensions[i][1] + 1 - dimensions[i][0]);
        }
        return result;
    }

    /**
     * Returns array describing ranges for each dimension. Length of dimension is defined by r[1]+1-r[0]
     */
    public int[][] getRanges() {
        // Outer array only; changing an inner pair also changes this header.
        return dimensions == null ? null : dimensions.clone();
    }

    @Override
    public List<SingleResultField> parse(InputStream in) throws ParseException {
        List<SingleResultField> list = new ArrayList<SingleResultField>();
        // Reads exactly one stream field per element, in stream order.
        int fieldcount = calculateFieldCount();
        for (int i = 0; i < fieldcount; i++) {
            list.add(SingleResultField.createFromStream(in));
        }
        return list;
    }
}
