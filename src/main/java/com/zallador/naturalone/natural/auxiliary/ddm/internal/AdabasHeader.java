/*
 * Adds the default sequence to the common header. parseDatabaseLineRest cuts it off the end of the
 * database line when reading, and printDatabaseLineRest writes it back. The value is checked as a
 * short name with mixed case allowed, and each change fires a DEFAULT_SEQUENCE property change.
 */
package com.zallador.naturalone.natural.auxiliary.ddm.internal;

import com.zallador.naturalone.natural.auxiliary.ddm.AdabasUtil;
import com.zallador.naturalone.natural.auxiliary.ddm.external.DDMModelInvalidInputException;
import com.zallador.naturalone.natural.auxiliary.ddm.external.DDMType;

/**
 * Header of an Adabas DDM. The default sequence, the short name of the field that gives the
 * default read order, follows the name on the database line: "DEFAULT SEQUENCE: AA".
 */
public class AdabasHeader extends Header {

    private static final long serialVersionUID = 1L;

    public static final String TOKEN_DEFAULT_SEQUENCE = "DEFAULT SEQUENCE:"; //$NON-NLS-1$

    /**
     * Starts empty. A null argument to the setter fails on its length call, so the field never
     * becomes null.
     */
    private String defaultSequence = ""; //$NON-NLS-1$

    public AdabasHeader() {
        super(DDMType.TYPE_ADABAS);
    }

    public String getDefaultSequence() {
        return defaultSequence;
    }

    public void setDefaultSequence(String defaultSequence) throws DDMModelInvalidInputException {
        // An equal value skips both validation and the event. An invalid value throws inside
        // validation, so the field stays unchanged.
        if (!this.defaultSequence.equals(defaultSequence) && validateDefaultSequence(defaultSequence)) {
            String oldDefaultSequence = this.defaultSequence;
            this.defaultSequence = defaultSequence;
            // Fired only on a real change, with the old and new values.
            firePropertyChange("DEFAULT_SEQUENCE", oldDefaultSequence, defaultSequence); //$NON-NLS-1$
        }
    }

    /**
     * The default sequence is empty or a valid short name.
     */
    public boolean validateDefaultSequence(String defaultSequence) throws DDMModelInvalidInputException {
        // Mixed case is always allowed here, so 'ab' is accepted.
        return defaultSequence.length() == 0 || AdabasUtil.validateShortName(defaultSequence, true);
    }

    @Override
    String parseDatabaseLineRest(String rest) throws DDMModelInvalidInputException {
        // The label is found anywhere in the remainder. For the rest "X  DEFAULT SEQUENCE: AA",
        // the sequence becomes AA and "X  " is returned to the caller.
        int pos = rest.indexOf(TOKEN_DEFAULT_SEQUENCE);
        if (pos < 0) {
            return rest;
        }
        // Everything after the label is trimmed and validated, so extra words such as "AA BB" fail
        // the length check and throw.
        setDefaultSequence(rest.substring(pos + TOKEN_DEFAULT_SEQUENCE.length()).trim());
        return rest.substring(0, pos);
    }

    @Override
    String printDatabaseLineRest() {
        // The label is always printed, even when the sequence is empty. Reading that output back
        // trims to an empty value, which passes validation.
        return String.format("  %s %s", TOKEN_DEFAULT_SEQUENCE, getDefaultSequence()); //$NON-NLS-1$
    }
}
