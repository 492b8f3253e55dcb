/*
 * Reads and writes one field of an XML DDM in its fixed-column text form. fromSource cuts the
 * field line into columns at the OFFSET_ positions and applies each value through the validating
 * setters. It then consumes the indented attribute lines that follow and stores them in the
 * XML-specific fields. toSource reverses the process, padding the columns so that the same offsets
 * line up again, and it emits only the attributes that have a value. Comment fields keep just a
 * type and a name.
 */
package com.zallador.naturalone.natural.auxiliary.ddm.internal;

import com.zallador.naturalone.natural.auxiliary.ddm.external.DDMModelInvalidInputException;
import com.zallador.naturalone.natural.auxiliary.miscellaneous.internal.StringTrimmer;

/**
 * A field of an XML DDM. Its line has the XML columns (type, a two-digit level, name, format,
 * length, descriptor, remarks); the XML attributes follow on lines of their own:
 * 
 * <pre>
 * T L  Name                             F Leng       D Remark
 * - -- -------------------------------- - ---------- - ------------------------
 *    1 PERSONNEL-ID                     A 8          D
 *        TAG=personnel-id
 *        XPATH=/employee/personnel-id
 *        OCC=1:10
 *        FLAGS=3,5
 *        DEFAULT=0
 *        FIXED=1
 * </pre>
 */
public class XmlField extends Field {

    private static final long serialVersionUID = 1L;

    /**
     * toSource's format "%c %2s %-32s %c %-10s %c" places type at 0, level at 2 to 3, name at 5 to
     * 36, format at 38, length at 40 to 49, descriptor at 51 and remarks at 53, which matches
     * these offsets.
     */
    public static final int OFFSET_TYPE = 0;
    public static final int OFFSET_LEVEL = 2;
    public static final int OFFSET_NAME = 5;
    public static final int OFFSET_FORMAT = 38;
    public static final int OFFSET_LENGTH = 40;
    public static final int OFFSET_DESCRIPTOR = 51;
    public static final int OFFSET_REMARKS = 53;

    public static final int MIN_LEVEL = 1;
    public static final int MAX_LEVEL = 99;

    public static final String TOKEN_HD = "HD="; //$NON-NLS-1$
    public static final String TOKEN_EM = "EM="; //$NON-NLS-1$
    public static final String TOKEN_TAG = "TAG="; //$NON-NLS-1$
    public static final String TOKEN_XPATH = "XPATH="; //$NON-NLS-1$
    public static final String TOKEN_OCC = "OCC="; //$NON-NLS-1$
    public static final String TOKEN_FLAGS = "FLAGS="; //$NON-NLS-1$
    public static final String TOKEN_DEFAULT = "DEFAULT="; //$NON-NLS-1$
    public static final String TOKEN_FIXED = "FIXED="; //$NON-NLS-1$
    /**
     * The index order must stay the same as the values array in toSource, which pairs each token
     * with its value by position.
     */
    private static final String[] TOKENS = { TOKEN_HD, TOKEN_EM, TOKEN_TAG, TOKEN_XPATH, TOKEN_OCC, TOKEN_FLAGS,
            TOKEN_DEFAULT, TOKEN_FIXED };

    private String tagName = ""; //$NON-NLS-1$
    private String xPath = ""; //$NON-NLS-1$
    private String array = ""; //$NON-NLS-1$
    /**
     * Both flags default to 0; toSource writes a FLAGS line only when at least one of them is
     * non-zero.
     */
    private int flag1;
    private int flag2;
    private String defaultValue = ""; //$NON-NLS-1$
    private String fixedValue = ""; //$NON-NLS-1$

    public String getTagName() {
        return tagName;
    }

    public String getXPath() {
        return xPath;
    }

    /**
     * @return the occurrences of the element, e.g. "1:10", or an empty string
     */
    public String getArray() {
        return array;
    }

    public int getFlag1() {
        return flag1;
    }

    public int getFlag2() {
        return flag2;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public String getFixedValue() {
        return fixedValue;
    }

    /**
     * @param flags XML flags
     * @return the flags as a hexadecimal constant, e.g. H'05'
     */
    public String printInoFlags(int flags) {
        // The output is two upper-case hex digits padded with 0: 5 gives H'05' and 171 gives
        // H'AB'. Values above 255 print more digits.
        return String.format("H'%02X'", flags); //$NON-NLS-1$
    }

    @Override
    public void setLevel(int level) throws DDMModelInvalidInputException {
        // When the level really changes, the DDM is told where this field sits, so it can
        // recompute parent links from that index.
        if (getLevel() != level && validateLevel(level)) {
            setLevelImmediate(level);
            DDM ddm = getDDM();
            if (ddm != null) {
                ddm.updateParents(getFields().indexOf(this));
            }
        }
    }

    /**
     * The level of a field is 1 to 99; comments are not checked.
     */
    public boolean validateLevel(int level) throws DDMModelInvalidInputException {
        // Comments are exempt so that their level, which stays unset, never fails validation.
        if (getType() != TYPE_COMMENT && (level < MIN_LEVEL || level > MAX_LEVEL)) {
            throw new DDMModelInvalidInputException(
                    String.format(Messages.getString("XmlField.InvalidLevel"), MIN_LEVEL, MAX_LEVEL)); //$NON-NLS-1$
        }
        return true;
    }

    /**
     * The descriptor is blank or 'D'.
     */
    @Override
    public void setDescriptor(char descriptor) throws DDMModelInvalidInputException {
        // Only DESCRIPTOR_NONE and DESCRIPTOR_ELEM are accepted for non-comment fields; anything
        // else throws before the field changes.
        if (getType() != TYPE_COMMENT && descriptor != DESCRIPTOR_NONE && descriptor != DESCRIPTOR_ELEM) {
            throw new DDMModelInvalidInputException(Messages.getString("AdabasField.InvalidDescriptor")); //$NON-NLS-1$
        }
        setDescriptorImmediate(descriptor);
    }

    @Override
    public boolean fromSource(DDMSource ddmSource) throws DDMModelInvalidInputException {
        String line = ddmSource.getLine(true);
        // An empty line leaves the type as it was.
        if (line.length() > OFFSET_TYPE) {
            setType(line.charAt(OFFSET_TYPE));
        }
        if (getType() == TYPE_COMMENT) {
            // For comments, everything from offset 5 on is the name, untrimmed, which matches the
            // four spaces toSource writes after the type.
            setNameImmediate(line.length() > OFFSET_NAME ? line.substring(OFFSET_NAME) : ""); //$NON-NLS-1$
        }
        else {
            String level = column(line, OFFSET_LEVEL, OFFSET_NAME);
            // A blank level column leaves the level unset instead of failing.
            if (level.length() > 0) {
                try {
                    setLevel(Integer.parseInt(level));
                }
                catch (NumberFormatException e) {
                    // Non-numeric level text reports the same range message as an out-of-range
                    // number.
                    throw new DDMModelInvalidInputException(
                            String.format(Messages.getString("XmlField.InvalidLevel"), MIN_LEVEL, MAX_LEVEL)); //$NON-NLS-1$
                }
            }
            setName(column(line, OFFSET_NAME, OFFSET_FORMAT));
            String format = column(line, OFFSET_FORMAT, OFFSET_LENGTH);
            if (format.length() > 0) {
                setFormat(format.charAt(0));
            }
            String length = column(line, OFFSET_LENGTH, OFFSET_DESCRIPTOR);
            setLength(parseLength(ddmSource, length));
            setPrecision(parsePrecision(length));
            String descriptor = column(line, OFFSET_DESCRIPTOR, OFFSET_REMARKS);
            // A blank descriptor column becomes DESCRIPTOR_NONE.
            setDescriptor(descriptor.length() > 0 ? descriptor.charAt(0) : DESCRIPTOR_NONE);
            if (line.length() > OFFSET_REMARKS) {
                // Only trailing whitespace is removed, so leading spaces in the remarks are kept.
                setRemarks(StringTrimmer.trimTrailingWhitespace(line.substring(OFFSET_REMARKS)));
            }
        }
        // Attribute lines are peeked before they are consumed, so the first line that is not an
        // attribute stays in the source for the next field.
        for (String attribute = attribute(ddmSource.peekLine()); attribute != null; attribute = attribute(ddmSource
                .peekLine())) {
            ddmSource.getLine(true);
            parseAttribute(attribute);
        }
        return true;
    }

    private static String column(String line, int start, int end) {
        // Short lines give "" for columns they do not reach, and the end is clamped: on a
        // 45-character line, column(40, 51) returns the trimmed characters 40 to 44.
        if (line.length() <= start) {
            return ""; //$NON-NLS-1$
        }
        return line.substring(start, Math.min(end, line.length())).trim();
    }

    /**
     * @return the trimmed line if it is an attribute line, else null
     */
    private static String attribute(String line) {
        String trimmed = line.trim();
        // An attribute line must begin with a blank and, once trimmed, start with a known token. A
        // field line with a blank type also begins with a blank, but its trimmed text starts with
        // the level, so it is not taken for an attribute.
        if (line.length() > 0 && line.charAt(0) == ' ') {
            for (String token : TOKENS) {
                if (trimmed.startsWith(token)) {
                    return trimmed;
                }
            }
        }
        return null;
    }

    private void parseAttribute(String attribute) throws DDMModelInvalidInputException {
        // The value is everything after the first '=', so "XPATH=/a/b=c" gives "/a/b=c".
        String value = attribute.substring(attribute.indexOf('=') + 1);
        if (attribute.startsWith(TOKEN_HD)) {
            setHeader(value);
        }
        else if (attribute.startsWith(TOKEN_EM)) {
            setEditMask(value);
        }
        else if (attribute.startsWith(TOKEN_TAG)) {
            tagName = value;
        }
        else if (attribute.startsWith(TOKEN_XPATH)) {
            xPath = value;
        }
        else if (attribute.startsWith(TOKEN_OCC)) {
            array = value;
        }
        else if (attribute.startsWith(TOKEN_FLAGS)) {
            String[] flags = value.split(","); //$NON-NLS-1$
            flag1 = Header.parseNumber(flags[0].trim());
            // "3,5" gives flag1 3 and flag2 5, while "3" gives flag1 3 and flag2 0.
            flag2 = flags.length > 1 ? Header.parseNumber(flags[1].trim()) : 0;
        }
        else if (attribute.startsWith(TOKEN_DEFAULT)) {
            defaultValue = value;
        }
        else {
            fixedValue = value;
        }
    }

    @Override
    public String toSource() {
        StringBuffer source = new StringBuffer();
        if (getType() == TYPE_COMMENT) {
            source.append(String.format("%c    %s%n", getType(), getName())); //$NON-NLS-1$
            return source.toString();
        }
        String length;
        // FORMAT_NONE writes an empty length column.
        if (getFormat() == FORMAT_NONE) {
            length = ""; //$NON-NLS-1$
        }
        else if (getFormat() == FORMAT_NUMERIC || getFormat() == FORMAT_PACKED) {
            DDM ddm = getDDM();
            // Numeric and packed lengths carry a precision after the DDM's decimal character, so a
            // length of 7 with precision 2 prints "7.2" when DC_DOT is used. A field without a DDM
            // falls back to DC_DOT.
            length = String.format("%d%c%d", getLength(), ddm != null ? ddm.getDc() : DDM.DC_DOT, getPrecision()); //$NON-NLS-1$
        }
        else if (isDynamic()) {
            length = DYNAMIC_LENGTH;
        }
        else {
            length = Integer.toString(getLength());
        }
        // A level of 0 prints as blanks so that an unset level is not written as "0".
        source.append(String.format("%c %2s %-32s %c %-10s %c %s%n", getType(), //$NON-NLS-1$
                getLevel() > 0 ? Integer.toString(getLevel()) : "", getName(), getFormat(), length, //$NON-NLS-1$
                getDescriptor(), getRemarks()));
        String[] values = { getHeader(), getEditMask(), tagName, xPath, array,
                flag1 != 0 || flag2 != 0 ? flag1 + "," + flag2 : "", defaultValue, fixedValue }; //$NON-NLS-1$ //$NON-NLS-2$
        for (int i = 0; i < TOKENS.length; i++) {
            if (values[i].length() > 0) {
                // The seven-space indent makes each line start with a blank, which is what
                // attribute requires when the text is read back.
                source.append(String.format("       %s%s%n", TOKENS[i], values[i])); //$NON-NLS-1$
            }
        }
        return source.toString();
    }
}
