/*
 * Holds and converts the first lines of a DDM source: database id, file number, name and type.
 * fromSource consumes lines until a blank line or a field title line, sends the DB: line to
 * parseDatabaseLine and other "KEY: value" lines to parseAttribute, and skips the TYPE: line
 * because the type is fixed when the header is built. Each setter validates only a changed value
 * and then fires a property change, so a rejected value leaves the old one in place.
 * parseDatabaseLineRest, parseAttribute, printDatabaseLineRest and printAttributes are
 * package-private hooks that add nothing here and can be overridden.
 */
package com.zallador.naturalone.natural.auxiliary.ddm.internal;

import com.zallador.naturalone.natural.auxiliary.ddm.external.DDMModelInvalidInputException;
import com.zallador.naturalone.natural.auxiliary.ddm.external.DDMType;
import com.zallador.naturalone.natural.auxiliary.ddm.external.IHeader;

/**
 * The header of a DDM. In the source it is the first lines before the field titles:
 * 
 * <pre>
 * DB: 10 FILE: 11  - EMPLOYEES
 * TYPE: ADABAS
 * </pre>
 * 
 * Each kind of DDM may add lines of the form "KEY: value" after the TYPE line; a blank line ends
 * the header.
 */
public class Header extends PropertyAwareObject implements IHeader {

    private static final long serialVersionUID = 1L;

    public static final String TOKEN_DB = "DB:"; //$NON-NLS-1$
    public static final String TOKEN_FILE = "FILE:"; //$NON-NLS-1$
    public static final String TOKEN_NAME = " -"; //$NON-NLS-1$
    public static final String TOKEN_TYPE = "TYPE:"; //$NON-NLS-1$

    /**
     * Bounds that the validators check: database ids run from 0 to 65535 and file numbers from 1
     * to 65535.
     */
    public static final int MIN_DBID = 0;
    public static final int MAX_DBID = 65535;
    public static final int MIN_FNR = 1;
    public static final int MAX_FNR = 65535;
    public static final int MAX_NAME_LEN = 32;

    private final DDMType type;
    private String name = ""; //$NON-NLS-1$
    private int dbid;
    /**
     * Starts at MIN_FNR because 0 would fail validateFnr; dbid may start at 0 because MIN_DBID is
     * 0.
     */
    private int fnr = MIN_FNR;
    /**
     * Set only through setLineCount; fromSource does not count the lines it reads.
     */
    private int lineCount;

    public Header(DDMType type) {
        this.type = type;
    }

    /**
     * @param typeName the name written after "TYPE:", e.g. "ADABAS"
     * @return the DDM type of that name, TYPE_UNKNOWN if there is none
     */
    public static DDMType getDDMType(String typeName) {
        // The name is trimmed, then compared without case against each type's toString and against
        // its constant name with "TYPE_" added, so " sql " finds TYPE_SQL; TYPE_UNKNOWN is skipped
        // so it is only the fallback, and a null typeName throws on trim.
        String name = typeName.trim();
        for (DDMType ddmType : DDMType.values()) {
            if (ddmType != DDMType.TYPE_UNKNOWN
                    && (ddmType.toString().equalsIgnoreCase(name) || ddmType.name().equalsIgnoreCase("TYPE_" + name))) { //$NON-NLS-1$
                return ddmType;
            }
        }
        return DDMType.TYPE_UNKNOWN;
    }

    @Override
    public DDMType getType() {
        return type;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) throws DDMModelInvalidInputException {
        // The && means validateName runs only for a new value, and because it throws instead of
        // returning false, an invalid name leaves the old one and fires nothing.
        if (!this.name.equals(name) && validateName(name)) {
            String oldName = this.name;
            this.name = name;
            firePropertyChange("HEADER_NAME", oldName, name); //$NON-NLS-1$
        }
    }

    /**
     * The name has 1 to 32 characters and, when a Natural parser is set, is a valid DDM name.
     */
    public boolean validateName(String name) throws DDMModelInvalidInputException {
        // Length is checked before the parser, so the parser only sees names of 1 to 32 characters
        // and an empty name always throws here.
        if (name.length() < 1 || name.length() > MAX_NAME_LEN) {
            throw new DDMModelInvalidInputException(
                    String.format(Messages.getString("Header.InvalidNameLength"), 1, MAX_NAME_LEN)); //$NON-NLS-1$
        }
        // The parser comes from the model root; with no parser set there, any name of valid length
        // passes.
        INaturalDDMParser naturalParser = getNaturalParser();
        if (naturalParser != null && !naturalParser.parseDDMName(name)) {
            throw new DDMModelInvalidInputException(Messages.getString("Header.InvalidName")); //$NON-NLS-1$
        }
        return true;
    }

    @Override
    public int getDbid() {
        return dbid;
    }

    public void setDbid(int dbid) throws DDMModelInvalidInputException {
        // Same pattern as setName: an unchanged dbid does nothing, and an out-of-range one throws
        // before the field changes.
        if (this.dbid != dbid && validateDbid(dbid)) {
            int oldDbid = this.dbid;
            this.dbid = dbid;
            firePropertyChange("HEADER_DBID", oldDbid, dbid); //$NON-NLS-1$
        }
    }

    public boolean validateDbid(int dbid) throws DDMModelInvalidInputException {
        if (dbid < MIN_DBID || dbid > MAX_DBID) {
            throw new DDMModelInvalidInputException(
                    String.format(Messages.getString("Header.InvalidDbid"), MIN_DBID, MAX_DBID)); //$NON-NLS-1$
        }
        return true;
    }

    @Override
    public int getFnr() {
        return fnr;
    }

    public void setFnr(int fnr) throws DDMModelInvalidInputException {
        if (this.fnr != fnr && validateFnr(fnr)) {
            int oldFnr = this.fnr;
            this.fnr = fnr;
            firePropertyChange("HEADER_FNR", oldFnr, fnr); //$NON-NLS-1$
        }
    }

    public boolean validateFnr(int fnr) throws DDMModelInvalidInputException {
        // File number 0 is rejected, unlike database id 0.
        if (fnr < MIN_FNR || fnr > MAX_FNR) {
            throw new DDMModelInvalidInputException(
                    String.format(Messages.getString("Header.InvalidFnr"), MIN_FNR, MAX_FNR)); //$NON-NLS-1$
        }
        return true;
    }

    /**
     * @return the number of source lines before the first field
     */
    public int getLineCount() {
        return lineCount;
    }

    public void setLineCount(int lineCount) {
        // Stored as given, with no range check and no change event.
        this.lineCount = lineCount;
    }

    /**
     * Reads the header lines from the current line of the source up to the first blank line or
     * field title line, which is left unread.
     */
    public boolean fromSource(DDMSource ddmSource) throws DDMModelInvalidInputException {
        // Only peekLine decides whether to stop, so the line that ends the header stays in the
        // source for whatever reads next.
        while (!ddmSource.isEndOfDDM()) {
            String line = ddmSource.peekLine();
            String trimmed = line.trim();
            // Title lines are matched on the untrimmed line, so only "T L" or "TYL" starting in
            // the first column ends the header; a blank or all-space line ends it too.
            if (trimmed.length() == 0 || line.startsWith("T L") || line.startsWith("TYL")) { //$NON-NLS-1$ //$NON-NLS-2$
                break;
            }
            // The line is consumed before it is parsed, so when parsing throws the source is
            // already past the bad line.
            ddmSource.getLine(true);
            if (trimmed.startsWith(TOKEN_DB)) {
                parseDatabaseLine(trimmed);
            }
            else if (!trimmed.startsWith(TOKEN_TYPE)) {
                int colon = trimmed.indexOf(':');
                // colon > 0 skips lines without a colon and lines that start with one; "KEY:
                // value" becomes key "KEY" and value "value".
                if (colon > 0) {
                    parseAttribute(trimmed.substring(0, colon).trim(), trimmed.substring(colon + 1).trim());
                }
            }
        }
        return true;
    }

    private void parseDatabaseLine(String line) throws DDMModelInvalidInputException {
        // For "DB: 10 FILE: 11  - EMPLOYEES", filePos is 7 and the " -" search finds index 16, so
        // the dbid text is " 10 ", the fnr text is " 11 ", and the rest " EMPLOYEES" becomes the
        // name.
        int filePos = line.indexOf(TOKEN_FILE);
        // Searching from FILE: onward keeps a " -" before it, such as in "DB: -1", from being
        // taken as the name marker; without FILE: the search starts at 0.
        int namePos = line.indexOf(TOKEN_NAME, Math.max(filePos, 0));
        // Without FILE: the dbid text runs to the end of the line.
        String dbidText = line.substring(TOKEN_DB.length(), filePos >= 0 ? filePos : line.length()).trim();
        // Parsing goes through the setters, so each value that differs from the current one fires
        // a change event and marks the model modified.
        setDbid(parseNumber(dbidText));
        if (filePos >= 0) {
            String fnrText = line.substring(filePos + TOKEN_FILE.length(), namePos >= 0 ? namePos : line.length());
            setFnr(parseNumber(fnrText.trim()));
        }
        // An empty name after the hook is skipped, so the previous name stays instead of failing
        // the one-character minimum.
        if (namePos >= 0) {
            String rest = line.substring(namePos + TOKEN_NAME.length());
            String nameText = parseDatabaseLineRest(rest).trim();
            if (nameText.length() > 0) {
                setName(nameText);
            }
        }
    }

    /**
     * Takes what the kind of header adds after the name on the database line.
     * 
     * @param rest the text after the name token
     * @return the text that is left for the name
     */
    String parseDatabaseLineRest(String rest) throws DDMModelInvalidInputException {
        // Returns the text unchanged, so all of it becomes the name.
        return rest;
    }

    /**
     * Takes a "KEY: value" line that the kind of header adds after the TYPE line.
     */
    void parseAttribute(String key, String value) throws DDMModelInvalidInputException {
        // the plain header has no further attributes
    }

    /**
     * Integer.parseInt rejects blanks, empty text and values outside int range, which is why
     * callers trim first; every failure becomes a DDMModelInvalidInputException.
     */
    static int parseNumber(String text) throws DDMModelInvalidInputException {
        try {
            return Integer.parseInt(text);
        }
        catch (NumberFormatException e) {
            throw new DDMModelInvalidInputException(Messages.getString("Header.InvalidNumber")); //$NON-NLS-1$
        }
    }

    /**
     * @return the header lines of the source; the last line has no line end
     */
    public String toSource() {
        // With dbid 10, fnr 11 and name EMPLOYEES the first line is "DB: 10 FILE: 11 - EMPLOYEES",
        // with one blank before the dash; the second line is "TYPE: " plus the type's toString,
        // which getDDMType matches when the line is read back.
        return String.format("%s %d %s %d%s %s%s%n%s %s%s", TOKEN_DB, getDbid(), TOKEN_FILE, getFnr(), //$NON-NLS-1$
                TOKEN_NAME, getName(), printDatabaseLineRest(), TOKEN_TYPE, getType(), printAttributes());
    }

    /**
     * Returns nothing, so by default nothing follows the name on the database line.
     */
    String printDatabaseLineRest() {
        return ""; //$NON-NLS-1$
    }

    /**
     * @return the "KEY: value" lines of the kind of header, each after a line end
     */
    String printAttributes() {
        return ""; //$NON-NLS-1$
    }
}
