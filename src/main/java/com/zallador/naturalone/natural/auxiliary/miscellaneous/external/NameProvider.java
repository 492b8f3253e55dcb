/*
 * Maps Natural object names to file names and generates unique short DDM names. It relies on two
 * pairs of parallel lists set by a subclass, and each lookup or removal uses one index in both
 * lists of a pair, so a pair must stay aligned. generateDdmShortName and removeDDMLongName add and
 * remove entries in both DDM lists together. The static checks test file names for characters and
 * Windows device names that cannot be used.
 */
package com.zallador.naturalone.natural.auxiliary.miscellaneous.external;

import java.util.List;
import java.util.Locale;

/**
 * Provides the file names of the Natural objects of a library and checks file names. The name
 * lists are filled by a subclass; entries at the same position in ddmNames and ddmLongNames, or
 * in objectNames and objectFileNames, describe the same object.
 */
public class NameProvider {

    /** Maximum length of a Natural object name. */
    public static final int MAX_NAME_LENGTH = 8;
    /** Maximum length of a long name (DDMs) and of a file name. */
    public static final int MAX_LONGNAME_LENGTH = 32;

    /**
     * A character below ' ', meaning a control character 0 to 31, is rejected as well.
     */
    private static final String INVALID_CHARACTERS = "\\/:*?\"<>|"; //$NON-NLS-1$
    private static final String[] RESERVED_NAMES = { "CON", "PRN", "AUX", "NUL", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        "COM1", "COM2", "COM3", "COM4", "COM5", "COM6", "COM7", "COM8", "COM9", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$
        "LPT1", "LPT2", "LPT3", "LPT4", "LPT5", "LPT6", "LPT7", "LPT8", "LPT9" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$

    private String library;
    private List<String> ddmNames;
    private List<String> ddmLongNames;
    private List<String> objectNames;
    private List<String> objectFileNames;

    protected NameProvider() {
    }

    /**
     * @param library the library name; the name lists stay unset
     */
    public NameProvider(String library) {
        this.library = library;
    }

    /**
     * Gets the file name of an object: a DDM gets its long name (maxLength MAX_LONGNAME_LENGTH),
     * another object the file name it has in the library. A name that is not in the library, or
     * a DDM without a long name, keeps its name. The result is cut to maxLength.
     */
    public String getFilename(String name, int maxLength) {
        String fileName = null;
        // Only a maxLength of exactly 32 selects the DDM lists; any other length uses the object
        // lists.
        if (maxLength == MAX_LONGNAME_LENGTH) {
            // The lookup matches case exactly, and null or unset lists fall through to the plain
            // name.
            fileName = lookUp(ddmNames, ddmLongNames, name);
        } else {
            fileName = lookUp(objectNames, objectFileNames, name);
        }
        if (fileName == null) {
            fileName = name;
        }
        return cut(fileName, maxLength);
    }

    /**
     * Generates a DDM name from a long name and registers it with the long name, so the next
     * call does not give it again: the long name in upper case, with the characters that a name
     * must not hold left out and a leading "D" where it does not start with a letter, cut to
     * MAX_NAME_LENGTH. Where a DDM of the library has that name already, its end is replaced by a
     * number, from 1 on: "CUSTOMERS" gives "CUSTOMER", then "CUSTOME1".
     */
    public String generateDdmShortName(String longName) {
        StringBuilder base = new StringBuilder();
        // Upper-casing comes first, so lower-case letters survive, while every character outside
        // A-Z, 0-9, '-' and '_' is dropped.
        for (char c : (longName == null ? "" : longName).toUpperCase(Locale.ROOT).toCharArray()) { //$NON-NLS-1$
            if ((c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-' || c == '_') {
                base.append(c);
            }
        }
        // "9lives" becomes "D9LIVES", and a null or empty long name gives just "D".
        if (base.length() == 0 || base.charAt(0) < 'A' || base.charAt(0) > 'Z') {
            base.insert(0, 'D');
        }
        String name = cut(base.toString(), MAX_NAME_LENGTH);
        // The base is shortened to make room for the number: the tenth try uses 6 characters plus
        // "10". The comparison ignores case.
        for (int number = 1; isDdmName(name); number++) {
            String suffix = String.valueOf(number);
            name = cut(base.toString(), MAX_NAME_LENGTH - suffix.length()) + suffix;
        }
        // The new name is registered only when both DDM lists exist, so that the pair stays
        // aligned.
        if (ddmNames != null && ddmLongNames != null) {
            ddmNames.add(name);
            ddmLongNames.add(longName);
        }
        return name;
    }

    /**
     * Removes a DDM, given by its name, with its long name from the DDMs of the library.
     */
    public void removeDDMLongName(String name) {
        // Only the first entry with that exact name is removed.
        int index = ddmNames == null ? -1 : ddmNames.indexOf(name);
        if (index >= 0) {
            ddmNames.remove(index);
            // The long name is removed at the same index, which keeps the pair aligned.
            if (ddmLongNames != null && index < ddmLongNames.size()) {
                ddmLongNames.remove(index);
            }
        }
    }

    private boolean isDdmName(String name) {
        if (ddmNames != null) {
            for (String ddmName : ddmNames) {
                if (name.equalsIgnoreCase(ddmName)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String cut(String string, int maxLength) {
        return string.length() > maxLength ? string.substring(0, maxLength) : string;
    }

    private static String lookUp(List<String> names, List<String> values, String name) {
        if (names != null && values != null) {
            int index = names.indexOf(name);
            if (index >= 0 && index < values.size()) {
                return values.get(index);
            }
        }
        return null;
    }

    /**
     * @return true if the name holds a character that a file name must not hold (\ / : * ? " < >
     *         | or a control character)
     */
    public static boolean isFilenameWithInvalidCharacters(String fileName) {
        for (char c : fileName.toCharArray()) {
            if (c < ' ' || INVALID_CHARACTERS.indexOf(c) >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true if the name, without its extension, is a device name that cannot be a file
     *         name on Windows (CON, PRN, AUX, NUL, COM1 to COM9, LPT1 to LPT9), in any case
     */
    public static boolean isInvalidFilename(String fileName) {
        int dot = fileName.indexOf('.');
        // Only the text before the first dot counts, trimmed and upper-cased: "con.txt" and " Nul
        // " are rejected, while "COM10" passes.
        String baseName = (dot >= 0 ? fileName.substring(0, dot) : fileName).trim().toUpperCase(Locale.ROOT);
        for (String reserved : RESERVED_NAMES) {
            if (reserved.equals(baseName)) {
                return true;
            }
        }
        return false;
    }

    public String getLibrary() {
        return library;
    }

    protected void setLibrary(String library) {
        this.library = library;
    }

    protected List<String> getDdmNames() {
        return ddmNames;
    }

    protected void setDdmNames(List<String> ddmNames) {
        this.ddmNames = ddmNames;
    }

    protected List<String> getDdmLongNames() {
        return ddmLongNames;
    }

    protected void setDdmLongNames(List<String> ddmLongNames) {
        this.ddmLongNames = ddmLongNames;
    }

    protected List<String> getObjectNames() {
        return objectNames;
    }

    protected void setObjectNames(List<String> objectNames) {
        this.objectNames = objectNames;
    }

    protected List<String> getObjectFileNames() {
        return objectFileNames;
    }

    protected void setObjectFileNames(List<String> objectFileNames) {
        this.objectFileNames = objectFileNames;
    }
}
