/*
 * Adds only a name test to the Adabas field: isIndicator is true when the name begins with N@ or
 * L@, so N@SALARY gives true and SALARY false. A null name gives false.
 */
package com.zallador.naturalone.natural.databrowser.model.ddm;

/**
 * Implementation of DDMField for SQL: the columns of an SQL DDM are those of an Adabas DDM. The
 * null and length indicator fields (names N@... and L@...) are no columns of their own.
 */
public class SQLDDMField extends AdabasDDMField {

    /**
     * @param options
     *            all fields of a line
     * @param additionals
     *            additional values in the following lines
     */
    public SQLDDMField(String[] options, String[] additionals) {
        super(options, additionals);
    }

    /**
     * @return true for a null indicator or length indicator field.
     */
    public boolean isIndicator() {
        String name = getName();
        return name != null && (name.startsWith("N@") || name.startsWith("L@")); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
