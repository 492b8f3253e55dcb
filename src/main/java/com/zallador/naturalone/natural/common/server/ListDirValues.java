/*
 * Abstract holder for attributes of a source object and of its cataloged form, filled by a
 * subclass either from a fixed-width utility buffer string or from an INdvObject with its
 * IPalTypeObject. The protected helpers cut a field out of the buffer by offset and length and
 * trim it. They return it as a string, a string array or an int, and print each value when
 * debugLevel is above 9000. Every field starts at an empty string, zero or a one-element
 * empty-string array, so getters called before a store method return those initial values.
 */
package com.zallador.naturalone.natural.common.server;

import com.zallador.naturalone.natural.common.interfaces.external.INdvObject;
import com.zallador.naturalone.natural.pal.external.IPalTypeObject;

public abstract class ListDirValues {

    /**
     * Both flags start false and this class never changes them; they are only exposed through
     * isInitialized() and isFromPAL(), so setting them is up to subclasses.
     */
    protected boolean isInitialized = false;
    protected boolean isFromPAL = false;

    // Header length
    public static final int HEADER_LENGTH = 30;

    // Position of return code (as String)
    public static final int RETURN_CODE_OFFSET = 24;
    /**
     * The return code covers buffer positions 24 and 25 (end index 26), inside the 30-character
     * header.
     */
    public static final int RETURN_CODE_LENGTH = 2;

    // Strings and ints to initialize declarations
    public static final String INITIAL_STRING = "";
    /**
     * A single shared array: every instance's catExtSubroutines and catExtSubNames start out
     * pointing at this same object, so writing into that array instead of replacing the reference
     * would change the default seen by all instances.
     */
    public static final String[] INITIAL_STRING_ARRAY = { "" };
    public static final int INITIAL_INT = 0;

    protected static final String MODE_STRUCTURED = "Structured";
    protected static final String MODE_REPORTING  = "Reporting";

    // common declarations
    protected String accDateTime = INITIAL_STRING;

    protected String srcObjType = INITIAL_STRING;
    protected String srcObjTypeName = INITIAL_STRING;
    protected String srcObjName = INITIAL_STRING;
    protected String srcLibrary = INITIAL_STRING;

    protected String srcDateTime = INITIAL_STRING;
    protected String srcUser = INITIAL_STRING;
    protected String srcProgMode = INITIAL_STRING;

    protected String srcTPSystem = INITIAL_STRING;
    protected String srcTerminalID = INITIAL_STRING;
    protected String srcOPSystem = INITIAL_STRING;
    protected String srcTAName = INITIAL_STRING;

    protected int srcAPPLVersion = INITIAL_INT;
    protected int srcCNTLVersion = INITIAL_INT;
    protected String srcNATVersion = INITIAL_STRING;

    protected String srcCodepage = INITIAL_STRING;

    protected int srcSize = INITIAL_INT;

    // declarations for cataloged objects
    protected String catObjType = INITIAL_STRING;
    protected String catObjTypeName = INITIAL_STRING;
    protected String catObjName = INITIAL_STRING;
    protected String catLibrary = INITIAL_STRING;

    protected int catLibraryDBID = INITIAL_INT;
    protected int catLibraryFNR = INITIAL_INT;

    protected String catDateTime = INITIAL_STRING;
    protected String catTimestampDateTime = INITIAL_STRING;

    protected String catUser = INITIAL_STRING;
    protected String catProgMode = INITIAL_STRING;

    protected String catTPSystem = INITIAL_STRING;
    protected String catTerminalID = INITIAL_STRING;
    protected String catOPSystem = INITIAL_STRING;
    protected String catOPSysVers = INITIAL_STRING;
    protected String catTAName = INITIAL_STRING;

    protected int catAPPLVersion = INITIAL_INT;
    protected int catCNTLVersion = INITIAL_INT;
    protected String catNATVersion = INITIAL_STRING;
    protected String catCodepage = INITIAL_STRING;

    protected int catBPSize = INITIAL_INT;
    protected String catEndianMode = INITIAL_STRING;

    protected String catGDAName = INITIAL_STRING;
    protected int catGDASize = INITIAL_INT;
    protected String catGDACataloged = INITIAL_STRING; // Cataloged Date Time
    protected String catGDATimestampGDA = INITIAL_STRING;
    protected String catGDATimestampInObj = INITIAL_STRING;

    protected int catNumberExtSubr = INITIAL_INT;

    protected int catNOCSize = INITIAL_INT;
    protected int catDATSize = INITIAL_INT;
    protected int catArchLevel = INITIAL_INT;
    protected String catOptNOCString = INITIAL_STRING;
    protected String catOptPgmNOCString = INITIAL_STRING;

    protected String catOptCompInit = INITIAL_STRING;
    protected String catOptCompFinal = INITIAL_STRING;
    protected String catOptCompChanged = INITIAL_STRING;

    protected String catContainedLongName = INITIAL_STRING;

    protected String[] catExtSubroutines = INITIAL_STRING_ARRAY;
    protected String[] catExtSubNames = INITIAL_STRING_ARRAY;

    /**
     * Read only by the three getValue helpers; a level above 9000 prints each extracted key and
     * value to standard output.
     */
    private int debugLevel = 0;

    public ListDirValues(int pDebugLevel) {
        this.debugLevel = pDebugLevel;
    }

    /**
     * Takes the characters from offset up to offset + length and trims surrounding whitespace; key
     * is only used for the debug line. For example, buffer "AB  CD  " with offset 2 and length 4
     * gives "  CD", returned as "CD". A buffer shorter than offset + length makes substring throw,
     * and nothing here catches it.
     */
    protected String getValueString(String utilityBuffer, String key,
            int offset, int length) {

        String value = utilityBuffer.substring(offset, offset + length).trim();

        if (debugLevel > 9000) {
            System.out.println(String.format("%25s = %s", key, value));
        }

        return value;

    }

    /**
     * Reads up to occurences consecutive slots of length characters each, starting at offset. For
     * example, offset 10, length 8, occurences 3 reads positions 10-17, 18-25 and 26-33. The
     * result always has 50 entries: the first blank slot is kept as "" and ends the loop, and
     * every unread entry stays null. If occurences exceeds 50 and no blank slot comes first,
     * storing into index 50 throws.
     */
    protected String[] getValueStringArray(String utilityBuffer, String key,
            int offset, int length, int occurences) {

        // TODO Hardcoded occurences max
        String values[] = new String[50];
        for (int occurence = 0; occurence < occurences; occurence++) {
            values[occurence] = utilityBuffer.substring(offset,
                    offset + length).trim();

            // stop at the first empty entry
            if (values[occurence] == null || values[occurence].isBlank() ||
                    values[occurence].isEmpty()) {
                break;
            }

            if (debugLevel > 9000) {
                // The first value carries the key and an equals sign; later values print under a
                // blank label so they line up beneath it.
                if (occurence == 0) {
                    System.out.println(String.format("%25s = [%s]",
                            key, values[occurence]));
                } else {
                    System.out.println(String.format("%25s   [%s]",
                            " ", values[occurence]));
                }
            }

            // Moves to the next slot only after a non-blank value, so each slot is read exactly
            // once.
            offset += length;
        }

        return values;
    }

    /**
     * A blank field yields 0 instead of a parse failure, so unfilled numeric fields read as zero.
     * Non-numeric text makes Integer.valueOf throw NumberFormatException, which is not caught
     * here. For example, " 42 " trims to "42" and returns 42.
     */
    protected int getValueInt(String utilityBuffer, String key, int offset,
            int length) {

        String valueString = utilityBuffer.substring(offset, offset + length).trim();

        int value = 0;
        if (!valueString.isBlank()) {
            // Cuts and trims the same range again, so the parsed text is identical to valueString.
            value = Integer.valueOf(utilityBuffer.substring(offset, offset + length).trim());
        }

        if (debugLevel > 9000) {
            System.out.println(String.format("%25s = %d", key, value));
        }

        return value;
    }

    public boolean isInitialized() {
        return isInitialized;
    }

    public boolean isFromPAL() {
        return isFromPAL;
    }

    /**
     * Get return code from utility buffer
     * @return the return code, -1 if it can't be determined
     */
    protected int getReturnCodeFromUtilityBuffer(String utilityBuffer) {
        // Any failure yields -1: a buffer shorter than 26 characters, blank or non-numeric text,
        // or a null buffer. For example, a header holding " 4" at positions 24-25 returns 4.
        try {
            return Integer.valueOf(utilityBuffer.substring(RETURN_CODE_OFFSET,
                    RETURN_CODE_OFFSET + RETURN_CODE_LENGTH).trim());
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Each subclass decides which offsets map to which fields and what its boolean result means.
     */
    public abstract boolean storeValuesFromUtilityBuffer(
            String utilityBuffer);

    /**
     * The second way to fill the same fields, using the object pair instead of a text buffer.
     */
    public abstract boolean storeValuesFromPalObject(
            INdvObject ndvObject, IPalTypeObject palObj);

    /**
     * The getters below return the stored fields as they are; none of them parses or converts
     * anything.
     */
    public String getAccDateTime() {
        return accDateTime;
    }

    public String getSrcObjType() {
        return srcObjType;
    }

    public String getSrcObjTypeName() {
        return srcObjTypeName;
    }

    public String getSrcObjName() {
        return srcObjName;
    }

    public String getSrcLibrary() {
        return srcLibrary;
    }

    public String getSrcDateTime() {
        return srcDateTime;
    }

    public String getSrcUser() {
        return srcUser;
    }

    public String getSrcProgMode() {
        return srcProgMode;
    }

    public String getSrcTPSystem() {
        return srcTPSystem;
    }

    public String getSrcTerminalID() {
        return srcTerminalID;
    }

    public String getSrcOPSystem() {
        return srcOPSystem;
    }

    public String getSrcTAName() {
        return srcTAName;
    }

    public int getSrcAPPLVersion() {
        return srcAPPLVersion;
    }

    public int getSrcCNTLVersion() {
        return srcCNTLVersion;
    }

    public String getSrcNATVersion() {
        return srcNATVersion;
    }

    public int getSrcSize() {
        return srcSize;
    }

    public String getSrcCodepage() {
        return srcCodepage;
    }

    public String getCatObjType() {
        return catObjType;
    }

    public String getCatObjTypeName() {
        return catObjTypeName;
    }

    public String getCatObjName() {
        return catObjName;
    }

    public String getCatLibrary() {
        return catLibrary;
    }

    public int getCatLibraryDBID() {
        return catLibraryDBID;
    }

    public int getCatLibraryFNR() {
        return catLibraryFNR;
    }

    public String getCatDateTime() {
        return catDateTime;
    }

    public String getCatTimestampDateTime() {
        return catTimestampDateTime;
    }

    public String getCatUser() {
        return catUser;
    }

    public String getCatProgMode() {
        return catProgMode;
    }

    public String getCatTPSystem() {
        return catTPSystem;
    }

    public String getCatTerminalID() {
        return catTerminalID;
    }

    public String getCatOPSystem() {
        return catOPSystem;
    }

    public String getCatOPSysVers() {
        return catOPSysVers;
    }

    public String getCatTAName() {
        return catTAName;
    }

    public int getCatAPPLVersion() {
        return catAPPLVersion;
    }

    public int getCatCNTLVersion() {
        return catCNTLVersion;
    }

    public String getCatNATVersion() {
        return catNATVersion;
    }

    public String getCatCodepage() {
        return catCodepage;
    }

    public int getCatBPSize() {
        return catBPSize;
    }

    public String getCatEndianMode() {
        return catEndianMode;
    }

    public String getCatGDAName() {
        return catGDAName;
    }

    public int getCatGDASize() {
        return catGDASize;
    }

    public String getCatGDACataloged() {
        return catGDACataloged;
    }

    public String getCatGDATimestampGDA() {
        return catGDATimestampGDA;
    }

    public String getCatGDATimestampInObj() {
        return catGDATimestampInObj;
    }

    public int getCatNumberExtSubr() {
        return catNumberExtSubr;
    }

    public int getCatNOCSize() {
        return catNOCSize;
    }

    public int getCatDATSize() {
        return catDATSize;
    }

    public int getCatArchLevel() {
        return catArchLevel;
    }

    public String getCatOptNOCString() {
        return catOptNOCString;
    }

    public String getCatOptPgmNOCString() {
        return catOptPgmNOCString;
    }

    public String getCatOptCompInit() {
        return catOptCompInit;
    }

    public String getCatOptCompFinal() {
        return catOptCompFinal;
    }

    public String getCatOptCompChanged() {
        return catOptCompChanged;
    }

    public String getCatContainedLongName() {
        return catContainedLongName;
    }

    /**
     * Returns the stored array reference itself, so changes a caller makes to its elements are
     * seen by this object and, while the default is still in place, by every other instance.
     */
    public String[] getCatExtSubroutines() {
        return catExtSubroutines;
    }

    /**
     * Same sharing as getCatExtSubroutines: the caller receives the live array.
     */
    public String[] getCatExtSubNames() {
        return catExtSubNames;
    }

}
