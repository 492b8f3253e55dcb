package com.zallador.naturalone.natural.databrowser.model.report;

/**
 * An abstract class, which represents a field of the report.
 * 
 */
public abstract class ResultField {
    /**
     * Raw field text, stored as given by the constructor without any check.
     */
    String value;

    /**
     * Creates a result field and store its value.
     * 
     * @param value
     */
    public ResultField(String value) {
        this.value = value;
    }

    /**
     * Returns the value of the result field.
     * 
     * @return
     */
    public String getValue() {
        return this.value;
    }
}
