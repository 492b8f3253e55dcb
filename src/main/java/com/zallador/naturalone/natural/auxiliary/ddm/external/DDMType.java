/*
 * Each database kind carries its source spelling, and toString returns that spelling instead of
 * the constant name.
 */
package com.zallador.naturalone.natural.auxiliary.ddm.external;

/**
 * The kind of database a DDM describes. {@link #toString()} gives the name written after "TYPE:" in
 * the DDM source header.
 */
public enum DDMType {
    TYPE_ADABAS("ADABAS"), //$NON-NLS-1$
    TYPE_COMMAND("COMMAND"), //$NON-NLS-1$
    /**
     * The printed spelling contains a slash, so it differs from the constant name DL1.
     */
    TYPE_DL1("DL/I"), //$NON-NLS-1$
    TYPE_PROCESS("PROCESS"), //$NON-NLS-1$
    TYPE_SQL("SQL"), //$NON-NLS-1$
    TYPE_VSAM("VSAM"), //$NON-NLS-1$
    TYPE_XML("XML"), //$NON-NLS-1$
    /**
     * Prints as empty text, so nothing appears after the label for an unknown type.
     */
    TYPE_UNKNOWN(""); //$NON-NLS-1$

    private final String name;

    private DDMType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
