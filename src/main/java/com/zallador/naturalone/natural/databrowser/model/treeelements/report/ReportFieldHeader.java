package com.zallador.naturalone.natural.databrowser.model.treeelements.report;

/**
 * Columns header for the table, normally this associate to the data browse field.
 */
public class ReportFieldHeader {
    /**
     * Field name.
     */
    protected String name;

    /**
     * Constructor.
     * @param name the name to use.
     */
    public ReportFieldHeader(String name) {
        // Protected, so the array header can set the name after construction.
        this.name = name;
    }

    /**
     * Field Name.
     * @return the name of the field.
     */
    public String getName() {
        return name;
    }
}
