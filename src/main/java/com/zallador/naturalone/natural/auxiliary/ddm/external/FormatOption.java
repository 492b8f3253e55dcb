/*
 * Maps each format option to the text written after OPTIONS=; toString returns that text, not the
 * constant name.
 */
package com.zallador.naturalone.natural.auxiliary.ddm.external;

/**
 * Format option of an Adabas field with large length values, written as "OPTIONS=LA" or
 * "OPTIONS=LB" in the DDM source.
 */
public enum FormatOption {
    /** an OPTIONS= line with an unknown value */
    FORMAT_OPTION_NONE(""), //$NON-NLS-1$
    /** large alphanumeric (LA) */
    FORMAT_OPTION_LA("LA"), //$NON-NLS-1$
    /** large object (LB) */
    FORMAT_OPTION_LB("LB"), //$NON-NLS-1$
    /** no OPTIONS= line */
    FORMAT_OPTION_UNDEFINED(""); //$NON-NLS-1$

    /**
     * NONE and UNDEFINED both print as empty text, so toString cannot tell them apart; compare the
     * constants instead.
     */
    private final String option;

    private FormatOption(String option) {
        this.option = option;
    }

    @Override
    public String toString() {
        return option;
    }
}
