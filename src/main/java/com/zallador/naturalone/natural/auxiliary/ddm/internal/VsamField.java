/*
 * Adds VSAM attributes to the Adabas field: alternate index name, maximum occurrence, redefined
 * field with its offset, and four flags. fromSource lets AdabasField read the field lines, then
 * consumes each following line that starts with AI=, MAXOCC=, REDEF=, OFFSET= or FLAGS= and passes
 * its value to the matching setter. toSource appends the same lines after the Adabas source in a
 * fixed order, leaving out empty or zero values. Validating setters ignore unchanged values and
 * fire a VSAM_FIELD_ event that also marks the model modified, while the flag setters fire on
 * every call.
 */
package com.zallador.naturalone.natural.auxiliary.ddm.internal;

import com.zallador.naturalone.natural.auxiliary.ddm.external.DDMModelInvalidInputException;

/**
 * A field of a VSAM DDM. It has the columns of an Adabas field; its descriptor is ' ', 'P'
 * (primary key), 'A' (alternate key), 'S' (superdescriptor, written as 'U' with one source field)
 * or 'X' (alternate superdescriptor).
 * The VSAM attributes follow the HD= and EM= lines:
 * 
 * <pre>
 *        AI=EMPAIX1
 *        MAXOCC=10
 *        REDEF=PERSONNEL-ID
 *        OFFSET=2
 *        FLAGS=UPGRADE UNIQUE SORT NULL
 * </pre>
 */
public class VsamField extends AdabasField {

    private static final long serialVersionUID = 1L;

    public static final char DESCRIPTOR_PRIMARY_KEY = 'P';
    public static final char DESCRIPTOR_ALTERNATE_SUPER = 'X';

    public static final String TOKEN_AI = "AI="; //$NON-NLS-1$
    public static final String TOKEN_MAXOCC = "MAXOCC="; //$NON-NLS-1$
    public static final String TOKEN_REDEF = "REDEF="; //$NON-NLS-1$
    public static final String TOKEN_OFFSET = "OFFSET="; //$NON-NLS-1$
    public static final String TOKEN_FLAGS = "FLAGS="; //$NON-NLS-1$
    private static final String FLAG_UPGRADE = "UPGRADE"; //$NON-NLS-1$
    private static final String FLAG_UNIQUE = "UNIQUE"; //$NON-NLS-1$
    private static final String FLAG_SORT = "SORT"; //$NON-NLS-1$
    private static final String FLAG_NULL = "NULL"; //$NON-NLS-1$

    /**
     * Limits used by the validators: alternate index names up to 8 characters, occurrences from 1
     * to 191, offsets from 0 to 32767.
     */
    public static final int MAX_AI_NAME_LEN = 8;
    public static final int MIN_OCCURRENCE = 1;
    public static final int MAX_OCCURRENCE = 191;
    public static final int MAX_REDEFINITION_OFFSET = 32767;

    private String alternateIndexName = ""; //$NON-NLS-1$
    /**
     * 0 means no MAXOCC= line; validateMaxOccurrence rejects 0, so once a value is set,
     * setMaxOccurrence cannot bring it back to 0.
     */
    private int maxOccurrence;
    private String redefinitionOfField = ""; //$NON-NLS-1$
    /**
     * 0 means no OFFSET= line is written.
     */
    private int redefinitionOffset;
    private boolean flagUpgrade;
    private boolean flagUnique;
    private boolean flagSort;
    private boolean flagNull;

    @Override
    public boolean validateDescriptor(char descriptor) throws DDMModelInvalidInputException {
        // Comment fields skip the check, so they accept any descriptor.
        if (getType() != TYPE_COMMENT) {
            switch (descriptor) {
            case DESCRIPTOR_NONE:
            case DESCRIPTOR_ALTERNATE_KEY:
            case DESCRIPTOR_PRIMARY_KEY:
            case DESCRIPTOR_SUBSUPER:
            case DESCRIPTOR_SUB_MF:
            case DESCRIPTOR_ALTERNATE_SUPER:
                break;
            // Any code outside these six throws; the check does not look at the field's type or
            // format.
            default:
                throw new DDMModelInvalidInputException(Messages.getString("AdabasField.InvalidDescriptor")); //$NON-NLS-1$
            }
        }
        return true;
    }

    /**
     * @return true for an alternate key, a superdescriptor or an alternate superdescriptor, the
     *         fields that have an alternate index with its flags
     */
    public boolean isAlternateDescriptorOrSuperDescriptor() {
        char descriptor = getDescriptor();
        return descriptor == DESCRIPTOR_ALTERNATE_KEY || descriptor == DESCRIPTOR_SUBSUPER
                || descriptor == DESCRIPTOR_ALTERNATE_SUPER;
    }

    /**
     * @return true for the primary key or an alternate superdescriptor, the fields that may
     *         redefine another field
     */
    public boolean isPrimaryOrAlternateSuperdescriptor() {
        char descriptor = getDescriptor();
        return descriptor == DESCRIPTOR_PRIMARY_KEY || descriptor == DESCRIPTOR_ALTERNATE_SUPER;
    }

    /**
     * @return true for a multiple-value field or a periodic group, the fields with occurrences
     */
    public boolean isMultipleOrPeriodic() {
        return getType() == TYPE_MULTIPLE || getType() == TYPE_PERIODIC;
    }

    public String getAlternateIndexName() {
        return alternateIndexName;
    }

    public void setAlternateIndexName(String alternateIndexName) throws DDMModelInvalidInputException {
        // Validation runs only for a new value; an invalid name throws and the old one stays.
        if (!this.alternateIndexName.equals(alternateIndexName) && validateAlternateIndexName(alternateIndexName)) {
            String old = this.alternateIndexName;
            this.alternateIndexName = alternateIndexName;
            firePropertyChange("VSAM_FIELD_ALTINDEX", old, alternateIndexName); //$NON-NLS-1$
        }
    }

    /**
     * The alternate index name is empty or has up to 8 characters without blanks.
     */
    public boolean validateAlternateIndexName(String alternateIndexName) throws DDMModelInvalidInputException {
        // Empty text passes, which clears the attribute so no AI= line is written; "EMP AIX" fails
        // for its blank and "EMPAIX123" for its nine characters, and null throws on length.
        if (alternateIndexName.length() > MAX_AI_NAME_LEN || alternateIndexName.contains(" ")) { //$NON-NLS-1$
            throw new DDMModelInvalidInputException(
                    String.format(Messages.getString("VsamField.InvalidAlternateIndexName"), MAX_AI_NAME_LEN)); //$NON-NLS-1$
        }
        return true;
    }

    public int getMaxOccurrence() {
        return maxOccurrence;
    }

    public void setMaxOccurrence(int maxOccurrence) throws DDMModelInvalidInputException {
        // An unchanged value skips validation, so an out-of-range value already stored stays
        // without an error.
        if (this.maxOccurrence != maxOccurrence && validateMaxOccurrence(maxOccurrence)) {
            int old = this.maxOccurrence;
            this.maxOccurrence = maxOccurrence;
            firePropertyChange("VSAM_FIELD_MAXOCC", old, maxOccurrence); //$NON-NLS-1$
        }
    }

    public boolean validateMaxOccurrence(int maxOccurrence) throws DDMModelInvalidInputException {
        if (maxOccurrence < MIN_OCCURRENCE || maxOccurrence > MAX_OCCURRENCE) {
            throw new DDMModelInvalidInputException(String.format(
                    Messages.getString("VsamField.InvalidMaxOccurrence"), MIN_OCCURRENCE, MAX_OCCURRENCE)); //$NON-NLS-1$
        }
        return true;
    }

    public String getRedefinitionOfField() {
        return redefinitionOfField;
    }

    /**
     * @param redefinitionOfField empty, or the name of a field of the DDM
     */
    public void setRedefinitionOfField(String redefinitionOfField) throws DDMModelInvalidInputException {
        // An unchanged value returns early, without the check against the DDM and without an
        // event.
        if (this.redefinitionOfField.equals(redefinitionOfField)) {
            return;
        }
        // The name check runs only when getDDM is a VsamDDM; otherwise, and always for empty text,
        // any name is accepted.
        DDM ddm = getDDM();
        if (redefinitionOfField.length() > 0 && ddm instanceof VsamDDM
                && !((VsamDDM) ddm).getRedefineNames().contains(redefinitionOfField)) {
            throw new DDMModelInvalidInputException(Messages.getString("VsamField.InvalidRedefinition")); //$NON-NLS-1$
        }
        String old = this.redefinitionOfField;
        this.redefinitionOfField = redefinitionOfField;
        firePropertyChange("VSAM_FIELD_REDEFFIELD", old, redefinitionOfField); //$NON-NLS-1$
    }

    public int getRedefinitionOffset() {
        return redefinitionOffset;
    }

    public void setRedefinitionOffset(int redefinitionOffset) throws DDMModelInvalidInputException {
        // Offsets from 0 to 32767 pass; 0 stores the value but leaves it out of the source.
        if (this.redefinitionOffset != redefinitionOffset && validateRedefinitionOffset(redefinitionOffset)) {
            int old = this.redefinitionOffset;
            this.redefinitionOffset = redefinitionOffset;
            firePropertyChange("VSAM_FIELD_REDEFOFFSET", old, redefinitionOffset); //$NON-NLS-1$
        }
    }

    public boolean validateRedefinitionOffset(int redefinitionOffset) throws DDMModelInvalidInputException {
        if (redefinitionOffset < 0 || redefinitionOffset > MAX_REDEFINITION_OFFSET) {
            throw new DDMModelInvalidInputException(String.format(
                    Messages.getString("VsamField.InvalidRedefinitionOffset"), 0, MAX_REDEFINITION_OFFSET)); //$NON-NLS-1$
        }
        return true;
    }

    public boolean isFlagUpgrade() {
        return flagUpgrade;
    }

    public void setFlagUpgrade(boolean flagUpgrade) {
        // There is no equality check: each call sets the model modified, though
        // PropertyChangeSupport sends nothing to this object's listeners when the boolean is
        // unchanged.
        boolean old = this.flagUpgrade;
        this.flagUpgrade = flagUpgrade;
        firePropertyChange("VSAM_FIELD_FLAG_UPGRADE", old, flagUpgrade); //$NON-NLS-1$
    }

    public boolean isFlagUnique() {
        return flagUnique;
    }

    public void setFlagUnique(boolean flagUnique) {
        boolean old = this.flagUnique;
        this.flagUnique = flagUnique;
        firePropertyChange("VSAM_FIELD_FLAG_UNIQUE", old, flagUnique); //$NON-NLS-1$
    }

    public boolean isFlagSort() {
        return flagSort;
    }

    public void setFlagSort(boolean flagSort) {
        boolean old = this.flagSort;
        this.flagSort = flagSort;
        firePropertyChange("VSAM_FIELD_FLAG_SORT", old, flagSort); //$NON-NLS-1$
    }

    public boolean isFlagNull() {
        return flagNull;
    }

    public void setFlagNull(boolean flagNull) {
        boolean old = this.flagNull;
        this.flagNull = flagNull;
        firePropertyChange("VSAM_FIELD_FLAG_NULL", old, flagNull); //$NON-NLS-1$
    }

    /**
     * Reads the field as an Adabas field, then the VSAM attribute lines that follow it.
     */
    @Override
    public boolean fromSource(DDMSource ddmSource) throws DDMModelInvalidInputException {
        // The Adabas lines are read first, so the attribute lines that follow them are next in the
        // source.
        boolean parsed = super.fromSource(ddmSource);
        // Lines are trimmed, so indentation does not matter; a line is consumed only when it
        // starts with one of the five tokens, so the next field's first line stays unread.
        String line = ddmSource.peekLine().trim();
        while (isVsamAttribute(line)) {
            ddmSource.getLine(true);
            if (line.startsWith(TOKEN_AI)) {
                setAlternateIndexName(line.substring(TOKEN_AI.length()).trim());
            }
            else if (line.startsWith(TOKEN_MAXOCC)) {
                // Text that is not a number throws from parseNumber; a number outside 1 to 191
                // throws from the validator.
                setMaxOccurrence(Header.parseNumber(line.substring(TOKEN_MAXOCC.length()).trim()));
            }
            else if (line.startsWith(TOKEN_REDEF)) {
                // set without the check against the DDM, whose later fields are not read yet
                redefinitionOfField = line.substring(TOKEN_REDEF.length()).trim();
            }
            else if (line.startsWith(TOKEN_OFFSET)) {
                // Text that is not a number throws from parseNumber; a value outside 0 to 32767
                // throws from the validator.
                setRedefinitionOffset(Header.parseNumber(line.substring(TOKEN_OFFSET.length()).trim()));
            }
            else {
                // isVsamAttribute leaves only FLAGS= here; padding with blanks makes each flag
                // match only as a whole word, so "FLAGS=UNIQUE SORT" gives " UNIQUE SORT " and
                // sets UNIQUE and SORT.
                String flags = " " + line.substring(TOKEN_FLAGS.length()) + " "; //$NON-NLS-1$ //$NON-NLS-2$
                // All four setters run on every FLAGS= line, so flags that are not named are
                // cleared and the model is marked modified even when nothing changes.
                setFlagUpgrade(flags.contains(" " + FLAG_UPGRADE + " ")); //$NON-NLS-1$ //$NON-NLS-2$
                setFlagUnique(flags.contains(" " + FLAG_UNIQUE + " ")); //$NON-NLS-1$ //$NON-NLS-2$
                setFlagSort(flags.contains(" " + FLAG_SORT + " ")); //$NON-NLS-1$ //$NON-NLS-2$
                setFlagNull(flags.contains(" " + FLAG_NULL + " ")); //$NON-NLS-1$ //$NON-NLS-2$
            }
            // The loop stops at the first line without a token, a blank line included.
            line = ddmSource.peekLine().trim();
        }
        // The Adabas result is returned; the attribute lines do not change it.
        return parsed;
    }

    private static boolean isVsamAttribute(String line) {
        return line.startsWith(TOKEN_AI) || line.startsWith(TOKEN_MAXOCC) || line.startsWith(TOKEN_REDEF)
                || line.startsWith(TOKEN_OFFSET) || line.startsWith(TOKEN_FLAGS);
    }

    @Override
    public String toSource() {
        // Each VSAM line below is indented by seven blanks and ends with a line end; fromSource
        // trims the indentation when reading.
        StringBuffer source = new StringBuffer(super.toSource());
        // Comment fields get no attribute lines, even when values are set on them.
        if (getType() != TYPE_COMMENT) {
            if (alternateIndexName.length() > 0) {
                source.append(String.format("       %s%s%n", TOKEN_AI, alternateIndexName)); //$NON-NLS-1$
            }
            if (maxOccurrence > 0) {
                source.append(String.format("       %s%d%n", TOKEN_MAXOCC, maxOccurrence)); //$NON-NLS-1$
            }
            if (redefinitionOfField.length() > 0) {
                // The name is written as stored, without checking it against the DDM again.
                source.append(String.format("       %s%s%n", TOKEN_REDEF, redefinitionOfField)); //$NON-NLS-1$
            }
            if (redefinitionOffset > 0) {
                source.append(String.format("       %s%d%n", TOKEN_OFFSET, redefinitionOffset)); //$NON-NLS-1$
            }
            // Flags keep a fixed order, each followed by a blank except NULL: UNIQUE and SORT give
            // "FLAGS=UNIQUE SORT " with a trailing blank, which the padded match in fromSource
            // still reads.
            if (flagUpgrade || flagUnique || flagSort || flagNull) {
                source.append(String.format("       %s%s%s%s%s%n", TOKEN_FLAGS, //$NON-NLS-1$
                        flagUpgrade ? FLAG_UPGRADE + " " : "", flagUnique ? FLAG_UNIQUE + " " : "", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                        flagSort ? FLAG_SORT + " " : "", flagNull ? FLAG_NULL : "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }
        }
        return source.toString();
    }
}
