/*
 * Holds the VSAM file settings of a VSAM DDM header and converts them between their "KEY: value"
 * source lines and typed fields. parseAttribute takes one parsed line at a time and routes it to
 * the matching setter. Name, prefix and logical file number go through validators that throw
 * DDMModelInvalidInputException, so a bad value never reaches the field. Each setter fires a
 * property change with its own event name. toSource writes the lines back in a fixed order, and it
 * writes the logical file line only when logicalDDM is set.
 */
package com.zallador.naturalone.natural.auxiliary.ddm.internal;

import com.zallador.naturalone.natural.auxiliary.ddm.external.DDMModelInvalidInputException;
import com.zallador.naturalone.natural.auxiliary.ddm.external.VSAMType;
import com.zallador.naturalone.natural.auxiliary.ddm.external.VSAMZones;

/**
 * The VSAM file of a VSAM DDM. In the source it takes the header lines after the TYPE line:
 * 
 * <pre>
 * VSAM NAME: EMPLOY
 * PREFIX: EM
 * ORGANISATION: KSDS
 * ZONES: F
 * COMPRESSED: NO
 * EXTENDED: NO
 * LOGICAL FILE: 3
 * </pre>
 * 
 * The LOGICAL FILE line is there only for a logical DDM.
 */
public class VsamFileInfo extends PropertyAwareObject {

    private static final long serialVersionUID = 1L;

    /**
     * parseAttribute matches these labels exactly and toSource writes them followed by ": ", so
     * reading and writing share one spelling.
     */
    public static final String KEY_NAME = "VSAM NAME"; //$NON-NLS-1$
    public static final String KEY_PREFIX = "PREFIX"; //$NON-NLS-1$
    public static final String KEY_ORGANISATION = "ORGANISATION"; //$NON-NLS-1$
    public static final String KEY_ZONES = "ZONES"; //$NON-NLS-1$
    public static final String KEY_COMPRESSED = "COMPRESSED"; //$NON-NLS-1$
    public static final String KEY_EXTENDED = "EXTENDED"; //$NON-NLS-1$
    public static final String KEY_LOGICAL_FILE = "LOGICAL FILE"; //$NON-NLS-1$
    /**
     * On reading, only the exact text YES gives true; "yes", "Y" or anything else gives false.
     */
    private static final String YES = "YES"; //$NON-NLS-1$
    private static final String NO = "NO"; //$NON-NLS-1$

    public static final int MAX_NAME_LEN = 8;
    public static final int MAX_PREFIX_LEN = 8;
    public static final int MIN_LOGICAL_FNR = 1;
    public static final int MAX_LOGICAL_FNR = 255;

    /**
     * Name and prefix start empty; an empty name would fail validateName, so this start value is
     * one the setter never produces.
     */
    private String name = ""; //$NON-NLS-1$
    private String prefix = ""; //$NON-NLS-1$
    private VSAMType type = VSAMType.VSAM_TYPE_ESDS;
    private VSAMZones zones = VSAMZones.VSAM_ZONES_0F;
    private boolean compressed;
    private boolean extended;
    private boolean logicalDDM;
    /**
     * Starts at 1 even when the DDM is not logical, because 0 would be outside the validated
     * range; it is written out only when logicalDDM is true.
     */
    private int logicalFileNumber = MIN_LOGICAL_FNR;

    public String getName() {
        return name;
    }

    public void setName(String name) throws DDMModelInvalidInputException {
        // Validation runs only when the name differs from the current one. An invalid name throws
        // inside validateName, so the && never sees false, and both the field and the listeners
        // stay unchanged.
        if (!this.name.equals(name) && validateName(name)) {
            String oldName = this.name;
            this.name = name;
            firePropertyChange("VSAM_FILE_NAME", oldName, name); //$NON-NLS-1$
        }
    }

    /**
     * The VSAM name has 1 to 8 letters or digits and starts with a letter.
     */
    public boolean validateName(String name) throws DDMModelInvalidInputException {
        // Throws instead of returning false, so true is the only value this method returns.
        if (!isVsamName(name, 1, MAX_NAME_LEN)) {
            throw new DDMModelInvalidInputException(
                    String.format(Messages.getString("VsamFileInfo.InvalidName"), 1, MAX_NAME_LEN)); //$NON-NLS-1$
        }
        return true;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) throws DDMModelInvalidInputException {
        if (!this.prefix.equals(prefix) && validatePrefix(prefix)) {
            String oldPrefix = this.prefix;
            this.prefix = prefix;
            firePropertyChange("VSAM_FILE_PREFIX", oldPrefix, prefix); //$NON-NLS-1$
        }
    }

    /**
     * The prefix is empty or has up to 8 letters or digits and starts with a letter.
     */
    public boolean validatePrefix(String prefix) throws DDMModelInvalidInputException {
        // With a minimum length of 0, the empty prefix passes because the character loop never
        // runs.
        if (!isVsamName(prefix, 0, MAX_PREFIX_LEN)) {
            throw new DDMModelInvalidInputException(
                    String.format(Messages.getString("VsamFileInfo.InvalidPrefix"), MAX_PREFIX_LEN)); //$NON-NLS-1$
        }
        return true;
    }

    /**
     * Besides A to Z, the characters '#', '@' and '$' count as letters, and digits are allowed
     * only after the first position. For example, "EMPLOY" and "E#1" pass, "1EMP" fails at i = 0,
     * and "emp" fails because lower case is not accepted.
     */
    private static boolean isVsamName(String name, int minLength, int maxLength) {
        if (name.length() < minLength || name.length() > maxLength) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            boolean letter = (c >= 'A' && c <= 'Z') || c == '#' || c == '@' || c == '$';
            // A non-letter is rejected at position 0, or anywhere if it is not a digit.
            if (!letter && (i == 0 || c < '0' || c > '9')) {
                return false;
            }
        }
        return true;
    }

    public VSAMType getType() {
        return type;
    }

    /**
     * Unlike setName, no comparison or validation happens here, so the event is fired even for the
     * same value.
     */
    public void setType(VSAMType type) {
        VSAMType oldType = this.type;
        this.type = type;
        firePropertyChange("VSAM_FILE_TYPE", oldType, type); //$NON-NLS-1$
    }

    public VSAMZones getZones() {
        return zones;
    }

    public void setZones(VSAMZones zones) {
        VSAMZones oldZones = this.zones;
        this.zones = zones;
        firePropertyChange("VSAM_FILE_ZONES", oldZones, zones); //$NON-NLS-1$
    }

    public boolean isCompressed() {
        return compressed;
    }

    public void setCompressed(boolean compressed) {
        boolean oldCompressed = this.compressed;
        this.compressed = compressed;
        firePropertyChange("VSAM_FILE_COMPRESSED", oldCompressed, compressed); //$NON-NLS-1$
    }

    public boolean isExtended() {
        return extended;
    }

    public void setExtended(boolean extended) {
        boolean oldExtended = this.extended;
        this.extended = extended;
        firePropertyChange("VSAM_FILE_EXTENDED", oldExtended, extended); //$NON-NLS-1$
    }

    public boolean isLogicalDDM() {
        return logicalDDM;
    }

    public void setLogicalDDM(boolean logicalDDM) {
        boolean oldLogicalDDM = this.logicalDDM;
        this.logicalDDM = logicalDDM;
        firePropertyChange("VSAM_FILE_LOGICALDDM", oldLogicalDDM, logicalDDM); //$NON-NLS-1$
    }

    public int getLogicalFileNumber() {
        return logicalFileNumber;
    }

    public void setLogicalFileNumber(int logicalFileNumber) throws DDMModelInvalidInputException {
        // Valid numbers run from MIN_LOGICAL_FNR to MAX_LOGICAL_FNR, that is 1 to 255.
        if (this.logicalFileNumber != logicalFileNumber && validateLogicalFileNumber(logicalFileNumber)) {
            int oldLogicalFileNumber = this.logicalFileNumber;
            this.logicalFileNumber = logicalFileNumber;
            firePropertyChange("VSAM_FILE_LOGICALFNR", oldLogicalFileNumber, logicalFileNumber); //$NON-NLS-1$
        }
    }

    public boolean validateLogicalFileNumber(int logicalFileNumber) throws DDMModelInvalidInputException {
        if (logicalFileNumber < MIN_LOGICAL_FNR || logicalFileNumber > MAX_LOGICAL_FNR) {
            throw new DDMModelInvalidInputException(String.format(
                    Messages.getString("VsamFileInfo.InvalidLogicalFileNumber"), MIN_LOGICAL_FNR, MAX_LOGICAL_FNR)); //$NON-NLS-1$
        }
        return true;
    }

    /**
     * Keys that match none of the labels are ignored without an error.
     */
    void parseAttribute(String key, String value) throws DDMModelInvalidInputException {
        if (key.equals(KEY_NAME)) {
            setName(value);
        }
        else if (key.equals(KEY_PREFIX)) {
            setPrefix(value);
        }
        else if (key.equals(KEY_ORGANISATION)) {
            // A value that matches no constant leaves the type unchanged; the loop does not break,
            // so every matching constant calls setType.
            for (VSAMType vsamType : VSAMType.values()) {
                if (vsamType.toString().equals(value)) {
                    setType(vsamType);
                }
            }
        }
        else if (key.equals(KEY_ZONES)) {
            for (VSAMZones vsamZones : VSAMZones.values()) {
                if (vsamZones.toString().equals(value)) {
                    setZones(vsamZones);
                }
            }
        }
        else if (key.equals(KEY_COMPRESSED)) {
            setCompressed(value.equals(YES));
        }
        else if (key.equals(KEY_EXTENDED)) {
            setExtended(value.equals(YES));
        }
        else if (key.equals(KEY_LOGICAL_FILE)) {
            // The DDM is marked logical before the number is checked, so an out-of-range number
            // throws after logicalDDM is already true and leaves the previous number in place.
            setLogicalDDM(true);
            setLogicalFileNumber(Header.parseNumber(value));
        }
    }

    /**
     * @return the lines of the VSAM file information, each after a line end
     */
    public String toSource() {
        // Every line starts with a line separator and none ends with one, so the text can follow
        // the TYPE line directly.
        String source = String.format("%n%s: %s%n%s: %s%n%s: %s%n%s: %s%n%s: %s%n%s: %s", KEY_NAME, getName(), //$NON-NLS-1$
                KEY_PREFIX, getPrefix(), KEY_ORGANISATION, getType(), KEY_ZONES, getZones(), KEY_COMPRESSED,
                isCompressed() ? YES : NO, KEY_EXTENDED, isExtended() ? YES : NO);
        if (isLogicalDDM()) {
            source += String.format("%n%s: %d", KEY_LOGICAL_FILE, getLogicalFileNumber()); //$NON-NLS-1$
        }
        return source;
    }
}
