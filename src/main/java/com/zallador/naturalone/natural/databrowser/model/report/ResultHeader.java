package com.zallador.naturalone.natural.databrowser.model.report;

import com.zallador.naturalone.natural.databrowser.servertransaction.dbrequest.ParseException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * An abstract class to represent the header of a field or an array in the report.
 * 
 */
public abstract class ResultHeader {
    /**
     * Filled only through addField; parse returns its fields in a new list and does not add them
     * here, so getSize counts only fields added by addField.
     */
    protected ArrayList<ResultField> fields = new ArrayList<ResultField>();
    String name;
    String format;

    /**
     * Constructor.
     * 
     * @param name
     *            the name of the field on the report.
     * @param format
     *            a string representing the format of the field.
     */
    public ResultHeader(String name, String format) {
        this.name = name;
        this.format = format;
    }

    /**
     * Adds a field of this header.
     * 
     * @param field
     */
    protected void addField(ResultField field) {
        this.fields.add(field);
    }

    /**
     * Returns the field of this header -- at the given index.
     * 
     * @param i
     */
    public ResultField getField(int i) {
        // Throws IndexOutOfBoundsException unless i is between 0 and getSize()-1.
        return this.fields.get(i);
    }

    /**
     * Returns the name of the field.
     * 
     * @return
     */
    public String getName() {
        return this.name;
    }

    /**
     * Returns the format of the field.
     * 
     * @return
     */
    public String getFormat() {
        return this.format;
    }

    /**
     * Returns the number of field under the header.
     * 
     * @return
     */
    public int getSize() {
        // Counts fields added through addField, not the number a parse call reads.
        return this.fields.size();
    }

    /**
     * Parses the fields belonging to this header from the stream.
     * @param in
     * 
     */
    public abstract List<SingleResultField> parse(InputStream in) throws ParseException;
}
