package com.zallador.naturalone.natural.auxiliary.ddm.internal;

import com.zallador.naturalone.natural.auxiliary.ddm.external.DDMModelInvalidInputException;
import com.zallador.naturalone.natural.auxiliary.ddm.external.IField;
import com.zallador.naturalone.natural.auxiliary.ddm.external.IPropertyAwareObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The abstract class for Field.
 */
public abstract class Field extends PropertyAwareObject implements IField {

    /**
     * TYPE_COMMENT - '*', starts comment line<br>
     * TYPE_ELEMENTARY - ' ', starts elementary field<br>
     * TYPE_GROUP - 'G', starts group<br>
     * TYPE_MULTIPLE - 'M', starts multiple value field<br>
     * TYPE_PERIODIC - 'P', starts periodic group<br>
     * TYPE_REDEFINE - 'R', starts redefined field
     */
    private static final long serialVersionUID = 1L;
    public static final char TYPE_COMMENT = '*';
    public static final char TYPE_ELEMENTARY = ' ';
    public static final char TYPE_GROUP = 'G';
    public static final char TYPE_MULTIPLE = 'M';
    public static final char TYPE_PERIODIC = 'P';
    public static final char TYPE_REDEFINE = 'R';

    /**
     * DESCRIPTOR_NONE - ' ', descriptor has no effect<br>
     * DESCRIPTOR_ELEM - 'D', field is an ELEMENT OF DUAL descriptor<br>
     * DESCRIPTOR_HYPER - 'H', field is a HYPERDESCRIPTOR<br>
     * DESCRIPTOR_NON - 'N', field is a NU (non updatable)/FI (fixed) descriptor<br>
     * DESCRIPTOR_PHONETIC - 'P', field is a PHONETIC descriptor<br>
     * DESCRIPTOR_SUBSUPER - 'S', field is a SUB/SUPERDESCRIPTOR<br>
     * DESCRIPTOR_SUB_MF - 'U', field is a SUB/MULTI-FIELD descriptor
     */
    public static final char DESCRIPTOR_NONE = ' ';
    public static final char DESCRIPTOR_ELEM = 'D';
    public static final char DESCRIPTOR_HYPER = 'H';
    public static final char DESCRIPTOR_NON = 'N';
    public static final char DESCRIPTOR_PHONETIC = 'P';
    public static final char DESCRIPTOR_SUBSUPER = 'S';
    public static final char DESCRIPTOR_SUB_MF = 'U';
    public static final char DESCRIPTOR_ALTERNATE_KEY = 'A';

    /**
     * FORMAT_NONE - ' ', no format<br>
     * FORMAT_ALPHA - 'A', alphanumeric format<br>
     * FORMAT_BINARY - 'B', binary format<br>
     * FORMAT_DATE - 'D', date format<br>
     * FORMAT_FLOAT - 'F', floating point format <br>
     * FORMAT_INTEGER - 'I', integer format<br>
     * FORMAT_LOGICAL - 'L', logical format<br>
     * FORMAT_NUMERIC - 'N', numeric format<br>
     * FORMAT_PACKED - 'P', packed format<br>
     * FORMAT_TIME - 'T', time format
     * FORMAT_UNICODE - 'U', Unicode format<br>
     */
    public static final char FORMAT_NONE = ' ';
    public static final char FORMAT_ALPHA = 'A';
    public static final char FORMAT_BINARY = 'B';
    public static final char FORMAT_DATE = 'D';
    public static final char FORMAT_FLOAT = 'F';
    public static final char FORMAT_INTEGER = 'I';
    public static final char FORMAT_LOGICAL = 'L';
    public static final char FORMAT_NUMERIC = 'N';
    public static final char FORMAT_PACKED = 'P';
    public static final char FORMAT_TIME = 'T';
    public static final char FORMAT_UNICODE = 'U';

    /*
     * Defaults - minimum and maximum values for Field 
     */
    public static final int DEFAULT_FIELD_LEVEL = 1;
    
    public static final int DEFAULT_FIXED_LENGTH = 4;
    /**
     * validateLength and adaptLength accept only this value for date fields, and
     * DEFAULT_TIME_LENGTH for time fields.
     */
    public static final int DEFAULT_DATE_LENGTH = 6;
    public static final int DEFAULT_TIME_LENGTH = 12;
    public static final int DEFAULT_LOGICAL_LENGTH = 1;
    public static final int DEFAULT_ALPHA_LENGTH = 10;
    public static final int DEFAULT_BINARY_LENGTH = 10;
    public static final int DEFAULT_UNPACKED_LENGTH = 7;
    public static final int DEFAULT_PACKED_LENGTH = 7;
    public static final int DEFAULT_FLOAT_LENGTH = 4;
    public static final int DEFAULT_INT_LENGTH = 4;
    public static final int DEFAULT_UNICODE_LENGTH = 10;

    /**
     * Precision range checked by validatePrecision; N and P also limit length plus precision to
     * MAX_NAT_PACKED_LEN.
     */
    public static final int MIN_DECIMAL_AMT = 0;
    public static final int MAX_DECIMAL_AMT = 29;

    public static final int MIN_ALPHA_LEN = 1;
    /**
     * adaptLength keeps alphanumeric lengths up to this value; validateLength accepts up to
     * MAX_SIZE_DATA_BIG.
     */
    public static final int MAX_ALPHA_LEN = 253;
    public static final int MAX_ALPHA_LEN_LA = 16381;

    public static final int MIN_BINARY_LEN = 1;
    public static final int MAX_BINARY_LEN = 126;

    public static final int MIN_UNPACKED_LEN = 1;
    public static final int MAX_UNPACKED_LEN = 29;

    /**
     * Float fields may only have length 4 or 8; integer fields only 1, 2 or 4.
     */
    public static final int VALID_FLOAT_VALUE_1 = 4;
    public static final int VALID_FLOAT_VALUE_2 = 8;

    public static final int VALID_INTEGER_VALUE_1 = 1;
    public static final int VALID_INTEGER_VALUE_2 = 2;
    public static final int VALID_INTEGER_VALUE_3 = 4;
    
    public static final int MIN_ADA_PACKED_LEN = 1;
    public static final int MAX_ADA_PACKED_LEN = 14;

    /**
     * Both N and P lengths are checked against this range, in validateLength, adaptLength and
     * validateCombinedLength.
     */
    public static final int MIN_NAT_PACKED_LEN = 1;
    public static final int MAX_NAT_PACKED_LEN = 29;

    public static final int VALID_DATE_LENGTH = 4;
    public static final int VALID_TIME_LENGTH = 7;

    public static final int MAX_LINKINFO_LEN = 50;
    public static final int MAX_EDITMASK_LEN = 50;

    public static final int MIN_UNICODE_LEN = 1;
    public static final int MAX_UNICODE_LEN = 126;
    public static final int MAX_UNICODE_LEN_LA = 8190;
    public static final int MAX_SIZE_DATA_BIG = 1073741824;

    // Properties
    public static final String DYNAMIC_LENGTH = "DYNAMIC";

    public static final int LEVEL_LEN = 1;

    public static final int SHORTNAME_LEN = 2;
    public static final int MIN_NAME_LEN = 1;
    public static final int MAX_NAME_LEN = 32;
    public static final int MAX_LENGTH_LEN = 10;
    public static final int MAX_LENGTH_LEN_ADABAS = 4;
    /**
     * Limits for header, option, edit mask and remarks text, checked by the validate methods,
     * except for comments.
     */
    public static final int MAX_HD_LEN = 50;
    public static final int MAX_OPTION_LEN = 2;
    public static final int MAX_EM_LEN = 50;
    public static final int MAX_REMARKS_LEN = 24;

    /**
     * Defaults used when a field has no occurrence count of its own. The MU-PE form lists the PE
     * count first.
     */
    public static final String DEFAULT_MU_ARRAY_DEFINITION = "1:191";
    public static final int DEFAULT_MU_ARRAY_OCCURRENCES = 191;
    public static final String DEFAULT_PE_ARRAY_DEFINITION = "1:99";
    public static final int DEFAULT_PE_ARRAY_OCCURRENCES = 99;
    public static final String DEFAULT_MUPE_ARRAY_DEFINITION = "1:99,1:191";

    /**
     * The field type / group level.
     * 
     * @see #TYPE_COMMENT
     * @see #TYPE_ELEMENTARY
     * @see #TYPE_GROUP
     * @see #TYPE_MULTIPLE
     * @see #TYPE_PERIODIC
     */
    private char type = TYPE_ELEMENTARY;

    /** The field level. */
    private int level;

    /** The field name, 1 to 32 characters. */
    private String name = "";

    /**
     * Field format.
     * 
     * @see #FORMAT_ALPHA
     * @see #FORMAT_BINARY
     * @see #FORMAT_DATE
     * @see #FORMAT_FLOAT
     * @see #FORMAT_INTEGER
     * @see #FORMAT_LOGICAL
     * @see #FORMAT_NUMERIC
     * @see #FORMAT_PACKED
     * @see #FORMAT_TIME
     * @see #FORMAT_UNICODE
     */
    private char format = FORMAT_NONE;

    /**
     * Field length. For alphanumeric, binary or Unicode fields, a length of 0 is allowed for DYNAMIC fields.
     */
    private int length;

    /** Number of decimal places (numeric, packed fields) between 0 and 29. */
    private int precision;

    /**
     * Descriptor indicator.
     * 
     * @see #DESCRIPTOR_NONE
     * @see #DESCRIPTOR_ELEM
     * @see #DESCRIPTOR_HYPER
     * @see #DESCRIPTOR_NON
     * @see #DESCRIPTOR_PHONETIC
     * @see #DESCRIPTOR_SUBSUPER
     * @see #DESCRIPTOR_SUB_MF
     */
    private char descriptor = DESCRIPTOR_NONE;

    /**
     * Heading line for the field.
     */
    private String header = "";

    /**
     * Options for the field from allowable options.
     */
    private String option = "";

    /**
     * Edit mask.
     */
    private String editMask = "";

    /**
     * Documentation, remarks.
     */
    private String remarks = "";

    /**
     * Cached result of getChildren and its name index; null means it must be rebuilt.
     */
    ArrayList<IPropertyAwareObject> children = null;
    Map<String, Field> childMapping = null;
    /**
     * Layout of this field's source line, set from outside and read by isMatching. These are the
     * start offset, the main line length and the lengths of the extra segments, plus whether EM
     * comes before HD.
     */
    private int lineStartOffset;
    private int lineLength;
    private int linelengthEM;
    private int linelengthHD;
    private int linelengthFormatOption;
    private int linelengthLeDy;
    private boolean isEM1st;
    
    /**
     * Gets the field type.
     * 
     * @return the field type
     * 
     * @see #TYPE_COMMENT
     * @see #TYPE_ELEMENTARY
     * @see #TYPE_GROUP
     * @see #TYPE_MULTIPLE
     * @see #TYPE_PERIODIC
     */
    @Override
    public char getType() {
        return type;
    }

    /**
     * Sets the field type.
     * 
     * @throws DDMModelInvalidInputException
     *             if field type is invalid
     * 
     * @param type1
     *            the new field type
     * @see #TYPE_COMMENT
     * @see #TYPE_ELEMENTARY
     * @see #TYPE_GROUP
     * @see #TYPE_MULTIPLE
     * @see #TYPE_PERIODIC
     */
    @Override
    public void setType(char type1) throws DDMModelInvalidInputException {
        // The old type must be captured before setTypeImmediate overwrites it; format and level
        // adaptation need both values.
        char oldType = type;

        // Nothing happens for an unchanged type, including no change events.
        if (type == type1) {
            return;
        }
        if (!validateType(type1)) {
            return;
        }

        setTypeImmediate(type1);

        // Only Adabas fields attached to a DDM adapt their format and length and shift the levels
        // of following rows.
        if (this instanceof AdabasField) {
            DDM ddm = getDDM();
            if (ddm != null) {
                ((AdabasField) this).adaptFormatAndLength(oldType, type1);

                int row = getFields().indexOf(this);
                int maxRow = getFields().size();
                // The level adjustment applies only when rows follow this one. For a last row,
                // there is nothing below to renumber.
                if ((row + 1) < maxRow) {
                    // The stored type is already the new one here; the old type is passed
                    // separately.
                    int levelDifference = ddm.getLevelDifference(this, oldType, DDM.Command.EDIT_LINE);
                    int startLevel = getLevel();
                    int startRow = row + 1;
    
                    // Rows below this one are shifted by the level difference first, and then the
                    // parent links from this row on are rebuilt.
                    ddm.adjustLevels(startRow, startLevel, levelDifference);
                    ddm.updateParents(row);
                }
            }
        }
    }

    /**
     * Sets the field type without checks.
     */
    void setTypeImmediate(char type1) {
        // Bypasses validation and DDM level adjustment; callers must keep the structure consistent
        // themselves.
        char oldType = type;
        type = type1;

        firePropertyChange("TYPE", oldType, type1);

        // one of the two types was *
        if ((oldType == TYPE_COMMENT) != (type1 == TYPE_COMMENT)) {
            fireChildPropertyChange();
        }
    }

    /**
     * Validates the field type value.
     * 
     * @param type2
     *            the field type value
     * 
     * @return true if valid
     * 
     * @throws DDMModelInvalidInputException
     *             if the field type is invalid
     */
    public boolean validateType(char type2) throws DDMModelInvalidInputException {
        // While the field is a comment, any type code is accepted. Otherwise only the five listed
        // types pass, so TYPE_REDEFINE can only be set through setTypeImmediate.
        if (getType() != TYPE_COMMENT) {
            switch (type2) {
            case TYPE_ELEMENTARY:
            case TYPE_GROUP:
            case TYPE_PERIODIC:
            case TYPE_MULTIPLE:
            case TYPE_COMMENT:
                break;
            default:
                throw new DDMModelInvalidInputException(Messages.getString("Field.InvalidType"));
            }
        }

        // Returns true or throws; it never returns false.
        return true;
    }

    /**
     * Gets the field level.
     * 
     * @return the field level
     */
    @Override
    public int getLevel() {
        return level;
    }

    /**
     * No validation, and rows below are not adjusted.
     */
    void setLevelImmediate(int level1) {
        int oldLevel = level;
        level = level1;

        firePropertyChange("LEVEL", oldLevel, level1);
    }

    /**
     * Gets the field name.
     * 
     * @return the field name
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * Sets field name.
     * 
     * @param name1
     *            field name
     * 
     * @throws DDMModelInvalidInputException
     *             if field name is invalid
     */
    @Override
    public void setName(String name1) throws DDMModelInvalidInputException {
        // The current name is trimmed but the new one is not. A new name with surrounding blanks
        // therefore passes this check and is stored with its blanks.
        if (getName().trim().equals(name1)) {
            return;
        }
        if (!validateName(name1)) {
            return;
        }
        
        setNameImmediate(name1);
    }

    /**
     * Sets the field name without checks.
     */
    void setNameImmediate(String name1) {
        // The DDM's name lookup must be updated around the rename: remove under the old name, then
        // add under the new one. Otherwise getHashField keeps a stale entry and the uniqueness
        // check in validateName reports false duplicates.
        String oldName = name;
        DDM ddm = getDDM();
        
        if (ddm != null) {
            ddm.removeHashField(this);
        }
        
        name = name1;
        
        if (ddm != null) {
            ddm.addHashField(this);
        }
        
        firePropertyChange("NAME", oldName, name1);
    }

    /**
     * Validates the field name value.
     * 
     * @param name2
     *            field name value
     * 
     * @return true if valid
     * 
     * @throws DDMModelInvalidInputException
     *             if field name is invalid
     */
    public boolean validateName(String name2) throws DDMModelInvalidInputException {
        // Comment lines are not checked at all; only the trimmed text counts for the length check.
        if (getType() != TYPE_COMMENT) {
            name2 = name2.trim();
            validateName(name2, MIN_NAME_LEN, MAX_NAME_LEN);
        }

        return true;
    }
    
    /**
     * Validates the field name value for minimum and maximum field name length.
     * 
     * @param name field name value
     * @param minLength minimum allowed field name length
     * @param maxLength maximum allowed field name length
     * 
     * @return true if valid
     * 
     * @throws DDMModelInvalidInputException
     *             if field name is invalid
     */
    public boolean validateName(String name, int minLength, int maxLength) throws DDMModelInvalidInputException {
        // Comment lines bypass every check. Blanks around the name do not count toward the length
        // limits.
        if (getType() != TYPE_COMMENT) {
            name = name.trim();
            if ((name.length() < minLength) || (name.length() > maxLength)) {
                String message = String.format(Messages.getString("Field.InvalidNameLength"), 
                    minLength, maxLength);
                throw new DDMModelInvalidInputException(message);
            }
            
            // The syntax check runs only when a Natural parser is available; otherwise any name of
            // valid length passes.
            if (name.length() > 0) {
                INaturalDDMParser naturalParser = getNaturalParser();
                if (naturalParser != null) {
                    if (naturalParser.parseFieldName(name) == false) {
                        throw new DDMModelInvalidInputException(
                                Messages.getString("Field.InvalidName"));
                    }
                }
            }
            
            DDM ddm = getDDM();
            if (ddm != null) {
                String oldName = this.name;
                
                // Keeping the current name is not a duplicate. Any other name already known to the
                // DDM is rejected.
                if (name.equals(oldName) == false) {
                    if (ddm.getHashField(name) != null) {
                        throw new DDMModelInvalidInputException(
                                Messages.getString("Field.NameExists"));
                    }
                }
            }
        }

        return true;
    }

    /**
     * Gets the field format.
     * 
     * @return the field format code
     * 
     * @see #FORMAT_ALPHA
     * @see #FORMAT_BINARY
     * @see #FORMAT_DATE
     * @see #FORMAT_FLOAT
     * @see #FORMAT_INTEGER
     * @see #FORMAT_LOGICAL
     * @see #FORMAT_NUMERIC
     * @see #FORMAT_PACKED
     * @see #FORMAT_TIME
     * @see #FORMAT_UNICODE
     */
    @Override
    public char getFormat() {
        return format;
    }

    /**
     * Sets the field format.
     * 
     * @param format1
     *            the field format code
     * 
     * @throws DDMModelInvalidInputException
     *             if this field is of invalid type
     * 
     * @see #FORMAT_ALPHA
     * @see #FORMAT_BINARY
     * @see #FORMAT_DATE
     * @see #FORMAT_FLOAT
     * @see #FORMAT_INTEGER
     * @see #FORMAT_LOGICAL
     * @see #FORMAT_NUMERIC
     * @see #FORMAT_PACKED
     * @see #FORMAT_TIME
     * @see #FORMAT_UNICODE
     */
    @Override
    public void setFormat(char format1) throws DDMModelInvalidInputException {
        // No validation. A format change always adapts length and precision to the new format.
        setFormatImmediate(format1);
    }

    /**
     * Sets the field format without checks.
     */
    void setFormatImmediate(char format1) {
        char oldFormat = format;
        format = format1;

        // FORMAT is fired before the dependent LENGTH and PRECISION events.
        firePropertyChange("FORMAT", oldFormat, format1);

        // Comments keep their length and precision. A format change resets them to valid values;
        // for example, A10 changed to D becomes length 6 with precision 0, and N7.2 changed to A
        // keeps length 7 but drops the precision to 0.
        if (getType() != TYPE_COMMENT) {
            if (format1 != oldFormat) {
                setLengthImmediate(adaptLength(this, format1, length));
                setPrecisionImmediate(adaptPrecision(format1, precision));
            }
        }
    }

    /**
     * Gets the field length.
     * 
     * @return the field length
     */
    @Override
    public int getLength() {
        return length;
    }

    /**
     * Sets the field length.
     * 
     * @param length1
     *            the field length
     * 
     * @throws DDMModelInvalidInputException
     *             if field length is invalid
     * @throws DDMModelInvalidInputException
     *             if this field is of invalid type
     */
    @Override
    public void setLength(int length1) throws DDMModelInvalidInputException, DDMModelInvalidInputException {
        // Only the length is validated against the current format. The length plus precision sum
        // is checked by setPrecision, not here.
        if (getLength() == length1) {
            return;
        }
        if (!validateLength(length1)) {
            return;
        }

        setLengthImmediate(length1);
    }

    /**
     * Validates the field length value.
     * 
     * @param length2
     *            the field length value
     * 
     * @return true if valid
     * 
     * @throws DDMModelInvalidInputException
     *             if field length is invalid
     */
    public boolean validateLength(int length2) throws DDMModelInvalidInputException {
        // The check depends on the current format, so set the format before the length.
        boolean bValid = true;

        if (getType() != Field.TYPE_COMMENT) {
            switch (format) {
            // A field with no format must have length 0.
            case FORMAT_NONE:
                if (length2 != 0) {
                    bValid = false;
                }
                break;

            // Length 0 (DYNAMIC) is accepted for A, B, N, P and U. The other formats accept only
            // their fixed values.
            case FORMAT_ALPHA:
                if ((length2 != 0) && ((length2 < Field.MIN_ALPHA_LEN) || (length2 > MAX_SIZE_DATA_BIG))) {
                    bValid = false;
                }
                break;

            case FORMAT_BINARY:
                if ((length2 != 0) && ((length2 < Field.MIN_BINARY_LEN) || (length2 > MAX_SIZE_DATA_BIG))) {
                    bValid = false;
                }
                break;

            case FORMAT_NUMERIC:
                if ((length2 != 0) && ((length2 < Field.MIN_NAT_PACKED_LEN) || (length2 > Field.MAX_NAT_PACKED_LEN))) {
                    bValid = false;
                }

                break;

            case FORMAT_PACKED:
                if ((length2 != 0) && ((length2 < Field.MIN_NAT_PACKED_LEN) || (length2 > Field.MAX_NAT_PACKED_LEN))) {
                    bValid = false;
                }

                break;

            case FORMAT_FLOAT:
                if ((length2 != VALID_FLOAT_VALUE_1) && (length2 != VALID_FLOAT_VALUE_2)) {
                    bValid = false;
                }

                break;

            case FORMAT_INTEGER:
                if ((length2 != VALID_INTEGER_VALUE_1) && (length2 != VALID_INTEGER_VALUE_2) && (length2 != VALID_INTEGER_VALUE_3)) {
                    bValid = false;
                }

                break;

            case FORMAT_DATE:
                // Date, time and logical fields accept exactly 6, 12 and 1.
                if (length2 != Field.DEFAULT_DATE_LENGTH) {
                    bValid = false;
                }
                break;

            case FORMAT_TIME:
                if (length2 != Field.DEFAULT_TIME_LENGTH) {
                    bValid = false;
                }
                break;

            case FORMAT_LOGICAL:
                if (length2 != Field.DEFAULT_LOGICAL_LENGTH) {
                    bValid = false;
                }
                break;

            case FORMAT_UNICODE:
                // The Unicode upper bound, 536870912, is half of MAX_SIZE_DATA_BIG.
                if ((length2 != 0) && ((length2 < Field.MIN_UNICODE_LEN) || (length2 > 536870912))) {
                    bValid = false;
                }

                break;
            }

            // A format not listed here accepts any length. The method returns true or throws; it
            // never returns false.
            if (!bValid) {
                throw new DDMModelInvalidInputException(Messages.getString("Field.InvalidLength"));
            }
        }

        return true;
    }

    /**
     * Validates the field length and precision combined value.
     * 
     * @param length
     *            the field length value
     * @param precision
     *            the field precision value
     * 
     * @return true if valid
     * 
     * @throws DDMModelInvalidInputException
     *             if field length is invalid
     */
    private boolean validateCombinedLength(int length, int precision) throws DDMModelInvalidInputException {
        boolean bValid = true;

        // Negative values are rejected for every format. Only N and P also limit the sum: N7.2
        // gives 9 and passes, while N28.2 gives 30 and is rejected.
        if ((length < 0) || (precision < 0)) {
            bValid = false;
        } else {
            int combinedLength = length + precision;
            switch (format) {
            case FORMAT_NUMERIC:
                if ((combinedLength < Field.MIN_NAT_PACKED_LEN) || (combinedLength > Field.MAX_NAT_PACKED_LEN)) {
                    bValid = false;
                }

                break;

            case FORMAT_PACKED:
                if ((combinedLength < Field.MIN_NAT_PACKED_LEN) || (combinedLength > Field.MAX_NAT_PACKED_LEN)) {
                    bValid = false;
                }

                break;
            }
        }

        if (!bValid) {
            throw new DDMModelInvalidInputException(Messages.getString("Field.InvalidLength"));
        }

        return true;
    }

    /**
     * Sets the field level.
     * 
     * @param level
     *            the field level
     * 
     * @throws DDMModelInvalidInputException
     *             if this field is of invalid type
     */
    @Override
    public abstract void setLevel(int level) throws DDMModelInvalidInputException;

    /**
     * Sets the field length without checks.
     */
    void setLengthImmediate(int length) {
        int oldLength = this.length;
        this.length = length;

        firePropertyChange("LENGTH", oldLength, length);
    }

    /**
     * Gets the descriptor value.
     * 
     * @return the descriptor value
     * 
     * @see #DESCRIPTOR_NONE
     * @see #DESCRIPTOR_ELEM
     * @see #DESCRIPTOR_HYPER
     * @see #DESCRIPTOR_NON
     * @see #DESCRIPTOR_PHONETIC
     * @see #DESCRIPTOR_SUBSUPER
     */
    @Override
    public char getDescriptor() {
        return descriptor;
    }

    /**
     * Validates the field as being a DESCRIPTOR.
     * 
     * @return true if this field is descriptor
     */
    @Override
    public boolean isDescriptor() {
        // NONE, SUB_MF and ALTERNATE_KEY all count as not a descriptor.
        switch (descriptor) {
        case DESCRIPTOR_ELEM:
        case DESCRIPTOR_HYPER:
        case DESCRIPTOR_NON:
        case DESCRIPTOR_PHONETIC:
        case DESCRIPTOR_SUBSUPER:
            return true;
        default:
            return false;
        }
    }

    /**
     * Sets the descriptor code.
     * 
     * @param descriptor1
     *            the descriptor value
     * 
     * @throws DDMModelInvalidInputException
     *             if this field is of invalid type
     * 
     * @see #DESCRIPTOR_NONE
     * @see #DESCRIPTOR_ELEM
     * @see #DESCRIPTOR_HYPER
     * @see #DESCRIPTOR_NON
     * @see #DESCRIPTOR_PHONETIC
     * @see #DESCRIPTOR_SUBSUPER
     * @see #DESCRIPTOR_SUB_MF
     */
    @Override
    public abstract void setDescriptor(char descriptor1) throws DDMModelInvalidInputException;

    /**
     * Sets the descriptor code without checks.
     */
    void setDescriptorImmediate(char descriptor1) {
        char oldDescriptor = descriptor;

        // 'U' is stored and reported as 'S'; getDescriptor never returns DESCRIPTOR_SUB_MF after
        // this.
        if (descriptor1 == DESCRIPTOR_SUB_MF) {
            descriptor1 = DESCRIPTOR_SUBSUPER;
        }

        descriptor = descriptor1;

        firePropertyChange("DESCRIPTOR", oldDescriptor, descriptor1);
    }

    /**
     * Gets the header value.
     * 
     * @return the header value
     */
    @Override
    public String getHeader() {
        return header;
    }

    /**
     * Gets the options value.
     * 
     * @return the options value
     */
    public String getOption() {
        return option;
    }

    /**
     * Sets the header.
     * 
     * @param header1
     *            the header value
     * 
     * @throws DDMModelInvalidInputException
     *             if header property is invalid
     * @throws DDMModelInvalidInputException
     *             if this field is of invalid type
     */
    @Override
    public void setHeader(String header1) throws DDMModelInvalidInputException {
        // The current header is trimmed but the new value is not; the value is stored as given.
        if (getHeader().trim().equals(header1)) {
            return;
        }
        if (!validateHeader(header1)) {
            return;
        }

        setHeaderImmediate(header1);
    }

    /**
     * Sets the options.
     * 
     * @param option1
     *            options value
     * @throws DDMModelInvalidInputException if option is invalid. 
     */
    @Override
    public void setOptions(String option1) throws DDMModelInvalidInputException {
        // Same comparison as setHeader; the option is limited to MAX_OPTION_LEN characters.
        if (getOption().trim().equals(option1)) {
            return;
        }
        if (!validateOption(option1)) {
            return;
        }

        setOptionImmediate(option1);
    }

    /**
     * Sets the header without checks.
     */
    void setHeaderImmediate(String header1) {
        String oldHeader = header;
        header = header1;

        firePropertyChange("HEADER", oldHeader, header1);
    }

    /**
     * Sets the options without checks.
     */
    void setOptionImmediate(String option1) {
        String oldOption = option;
        option = option1;

        firePropertyChange("OPTION", oldOption, option1);
    }

    /**
     * Validates the field header value.
     * 
     * @param header2
     *            header value
     * 
     * @return true if valid
     * 
     * @throws DDMModelInvalidInputException
     *             if header value is invalid
     */
    public boolean validateHeader(String header2) throws DDMModelInvalidInputException {
        if (getType() != TYPE_COMMENT) {
            if (header2.length() > MAX_HD_LEN) {
                throw new DDMModelInvalidInputException(Messages.getString("Field.HeaderTooLong"));
            }
        }

        return true;
    }

    /**
     * Validates the field options value.
     * 
     * @param option2
     *            option value
     * 
     * @return true if valid
     * 
     * @throws DDMModelInvalidInputException
     *             if option value is invalid
     */
    public boolean validateOption(String option2) throws DDMModelInvalidInputException {
        if (getType() != TYPE_COMMENT) {
            if (option2.length() > MAX_OPTION_LEN) {
                throw new DDMModelInvalidInputException(Messages.getString("Field.OptionTooLong"));
            }
        }

        return true;
    }

    /**
     * Gets the edit mask.
     * 
     * @return the edit mask
     */
    @Override
    public String getEditMask() {
        return editMask;
    }

    /**
     * Sets the edit mask.
     * 
     * @param editMask1
     *            the edit mask
     * 
     * @throws DDMModelInvalidInputException
     *             if edit mask is invalid
     * @throws DDMModelInvalidInputException
     *             if this field is of invalid type
     */
    @Override
    public void setEditMask(String editMask1) throws DDMModelInvalidInputException {
        if (getEditMask().trim().equals(editMask1)) {
            return;
        }
        if (!validateEditMask(editMask1)) {
            return;
        }

        setEditMaskImmediate(editMask1);
    }

    /**
     * Validates the edit mask value.
     * 
     * @param editMask2
     *            the edit mask value
     * 
     * @return true is valid
     * 
     * @throws DDMModelInvalidInputException
     *             if edit mask value is invalid
     */
    public boolean validateEditMask(String editMask2) throws DDMModelInvalidInputException {
        // The mask is checked against the format current at this call. A later format change does
        // not re-check it.
        if (getType() != TYPE_COMMENT) {
            if (editMask2.length() > MAX_EM_LEN) {
                throw new DDMModelInvalidInputException(Messages.getString("Field.EditMaskTooLong"));
            }
            if (editMask2.length() > 0) {
                INaturalDDMParser naturalParser = getNaturalParser();
                if (naturalParser != null) {
                    if (naturalParser.parseEditMask(editMask2, getFormat()) == false) {
                        throw new DDMModelInvalidInputException(Messages.getString(
                                "Field.InvalidEditMask"));
                    }
                }
            }
        }
        
        return true;
    }

    /**
     * Sets the edit mask without checks.
     */
    void setEditMaskImmediate(String editMask1) {
        String oldEditMask = editMask;
        editMask = editMask1;

        firePropertyChange("EDITMASK", oldEditMask, editMask1);
    }

    /**
     * Gets the remarks.
     * 
     * @return the remarks
     */
    @Override
    public String getRemarks() {
        return remarks;
    }

    /**
     * Sets the remarks.
     * 
     * @param remarks1
     *            the remarks
     * 
     * @throws DDMModelInvalidInputException
     *             if remarks are invalid
     * @throws DDMModelInvalidInputException
     *             if this field is of invalid type
     */
    @Override
    public void setRemarks(String remarks1) throws DDMModelInvalidInputException {
        // Unlike the other setters, this compares the remarks untrimmed.
        if (getRemarks().equals(remarks1)) {
            return;
        }
        if (!validateRemarks(remarks1)) {
            return;
        }

        setRemarksImmediate(remarks1);
    }

    /**
     * Sets the remarks without checks.
     */
    void setRemarksImmediate(String remarks1) {
        String oldRemarks = remarks;
        remarks = remarks1;

        firePropertyChange("REMARKS", oldRemarks, remarks1);
    }

    /**
     * Validates the remarks value.
     * 
     * @param remarks2
     *            the remarks value
     * 
     * @return true if valid
     * 
     * @throws DDMModelInvalidInputException
     *             is remarks value is invalid
     */
    public boolean validateRemarks(String remarks2) throws DDMModelInvalidInputException {
        if (getType() != TYPE_COMMENT) {
            if (remarks2.length() > MAX_REMARKS_LEN) {
                throw new DDMModelInvalidInputException(Messages.getString("Field.RemarkTooLong"));
            }
        }

        return true;
    }

    /**
     * Gets the precision value.
     * 
     * @return the precision value
     */
    @Override
    public int getPrecision() {
        return precision;
    }

    /**
     * Sets the precision.
     * 
     * @param precision1
     *            the precision value
     * 
     * @throws DDMModelInvalidInputException
     *             if precision value is invalid
     * @throws DDMModelInvalidInputException
     *             if this field is of invalid type
     */
    @Override
    public void setPrecision(int precision1) throws DDMModelInvalidInputException {
        if (getPrecision() == precision1) {
            return;
        }
        // Precision is checked together with the current length, so change the length first when
        // both change.
        if (!validatePrecision(getLength(), precision1)) {
            return;
        }

        setPrecisionImmediate(precision1);
    }

    /**
     * Sets the precision without checks.
     */
    void setPrecisionImmediate(int precision1) {
        int oldPrecision = precision;
        precision = precision1;

        firePropertyChange("PRECISION", oldPrecision, precision1);
    }

    /**
     * Validates the precision value.
     * 
     * @param length
     *            field length
     * @param precision2
     *            precision value
     * 
     * @return true is precision is valid
     * 
     * @throws DDMModelInvalidInputException
     *             if precision is invalid
     */
    public boolean validatePrecision(int length, int precision2) throws DDMModelInvalidInputException {
        // Comments skip the check. Others need 0 to 29 decimals, and for N or P a length plus
        // precision of at most 29.
        if (getType() != TYPE_COMMENT) {
            // check that precision is at least zero and within valid range
            if ((precision2 < Field.MIN_DECIMAL_AMT) || (precision2 > Field.MAX_DECIMAL_AMT)) {
                throw new DDMModelInvalidInputException(Messages.getString("Field.InvalidPrecision"));
            }

            // check that the length and precision combined value is valid
            validateCombinedLength(length, precision2);
        }

        return true;
    }

    /**
     * Adapts the length to one that is valid for the given format.
     * 
     * @param field
     *            field instance
     * @param format
     *            field format
     * @param length
     *            field length
     * 
     * @return the length
     */
    public static int adaptLength(Field field, char format, int length) {
        // Lengths that are valid for the format are kept. Anything else is replaced by the
        // format's default.
        int retLength = length;

        switch (format) {
        case FORMAT_ALPHA:
            // A and U keep length 0 as DYNAMIC, but B does not: B0 becomes B10. Limits here are
            // narrower than in validateLength, so A300 validates but is reset to A10 when the
            // format is reapplied.
            if ((length != 0) && ((length < Field.MIN_ALPHA_LEN) || (length > Field.MAX_ALPHA_LEN))) {
                retLength = Field.DEFAULT_ALPHA_LENGTH;
            }

            break;

        case FORMAT_BINARY:
            if ((length < Field.MIN_BINARY_LEN) || (length > Field.MAX_BINARY_LEN)) {
                retLength = Field.DEFAULT_BINARY_LENGTH;
            }

            break;

        case FORMAT_DATE:
            if (length != Field.DEFAULT_DATE_LENGTH) {
                retLength = Field.DEFAULT_DATE_LENGTH;
            }

            break;

        case FORMAT_TIME:
            if (length != Field.DEFAULT_TIME_LENGTH) {
                retLength = Field.DEFAULT_TIME_LENGTH;
            }

            break;

        case FORMAT_LOGICAL:
            if (length != Field.DEFAULT_LOGICAL_LENGTH) {
                retLength = Field.DEFAULT_LOGICAL_LENGTH;
            }

            break;

        case FORMAT_FLOAT:
            if ((length != VALID_FLOAT_VALUE_1) && (length != VALID_FLOAT_VALUE_2)) {
                retLength = Field.DEFAULT_FLOAT_LENGTH;
            }

            break;

        case FORMAT_INTEGER:
            if ((length != Field.VALID_INTEGER_VALUE_1) && (length != VALID_INTEGER_VALUE_2) && (length != VALID_INTEGER_VALUE_3)) {
                retLength = Field.DEFAULT_INT_LENGTH;
            }

            break;

        case FORMAT_NUMERIC:
            // N or P with length 0 becomes length 7.
            if ((length < Field.MIN_NAT_PACKED_LEN) || (length > Field.MAX_NAT_PACKED_LEN)) {
                retLength = Field.DEFAULT_UNPACKED_LENGTH;
            }

            break;

        case FORMAT_PACKED:
            if ((length < Field.MIN_NAT_PACKED_LEN) || (length > Field.MAX_NAT_PACKED_LEN)) {
                retLength = Field.DEFAULT_PACKED_LENGTH;
            }

            break;

        case FORMAT_UNICODE:
            if ((length != 0) && ((length < Field.MIN_UNICODE_LEN) || (length > Field.MAX_UNICODE_LEN))) {
                retLength = Field.DEFAULT_UNICODE_LENGTH;
            }

            break;
        }

        return retLength;
    }

    /**
     * Adapts the precision to the given format; formats without decimal places get 0.
     * 
     * @param format
     *            the field format
     * @param precision
     *            precision value
     * 
     * @return the precision value
     */
    public static int adaptPrecision(char format, int precision) {
        int retPrecision = precision;

        // Only N, P and formats not listed (including FORMAT_NONE) keep their precision; every
        // other listed format gets 0.
        switch (format) {
        case FORMAT_ALPHA:
        case FORMAT_BINARY:
        case FORMAT_DATE:
        case FORMAT_FLOAT:
        case FORMAT_INTEGER:
        case FORMAT_LOGICAL:
        case FORMAT_TIME:
        case FORMAT_UNICODE:
            retPrecision = 0;
        }

        return retPrecision;
    }

    /**
     * Parses the length part of the passed in source string value that represents a DDM field length in the
     * source.
     * 
     * @param ddmSource
     *            the <code>DDM</code> source
     * @param s
     *            field value to parse
     * 
     * @return the length value
     * 
     * @throws DDMModelInvalidInputException
     *             if source value is invalid
     */
    public int parseLength(DDMSource ddmSource, String s) throws DDMModelInvalidInputException {
        int length1 = 0;

        if (getType() != TYPE_COMMENT) {
            // The length is the text before the first '.', or before the first ',' when there is
            // no '.'. For example, "7.2" and "7,2" give 7, and " 10 " gives 10.
            int pos = s.indexOf('.');

            if (pos < 0) {
                // also allow , as delimiter
                pos = s.indexOf(',');
            }
            String lengthStr;
            if (pos >= 0) {
                // get length part of string
                lengthStr = s.substring(0, pos);
            } else {
                lengthStr = s;
            }
            lengthStr = lengthStr.trim();
            // Blank text or DYNAMIC gives length 0. Comments always give 0.
            if ((lengthStr.length() > 0) && (!lengthStr.equals(DYNAMIC_LENGTH))) {
                try {
                    length1 = Integer.parseInt(lengthStr);
                } catch (NumberFormatException e) {
                    throw new DDMModelInvalidInputException(Messages.getString("Field.InvalidLength"));
                }
            }
        }

        return length1;
    }

    /**
     * Parses the precision part of the passed in source string value that represents a field length in the
     * source.
     * 
     * @param s
     *            field value to parse
     * 
     * @return the precision value
     * 
     * @throws DDMModelInvalidInputException
     *             if precision value is invalid
     */
    public int parsePrecision(String s) throws DDMModelInvalidInputException {
        int precision1 = 0;

        if (getType() != TYPE_COMMENT) {
            // The precision is the text after the first '.' or ','. For example, "7.2" gives 2,
            // while "7" and "7." give 0.
            int pos = s.indexOf('.');

            if (pos < 0) {
                // also allow , as delimiter
                pos = s.indexOf(',');
            }

            String precisionStr;
            if (pos >= 0) {
                try {
                    precisionStr = s.substring(pos + 1);
                } catch (IndexOutOfBoundsException e) {
                    throw new DDMModelInvalidInputException(Messages.getString("Field.InvalidPrecision"));
                }
            } else {
                precisionStr = "";
            }

            if (precisionStr.length() > 0) {
                precisionStr = precisionStr.trim();
                try {
                    precision1 = Integer.parseInt(precisionStr);
                } catch (NumberFormatException e) {
                    throw new DDMModelInvalidInputException(Messages.getString("Field.InvalidPrecision"));
                }
            }
        }

        return precision1;
    }

    /**
     * Populates the field instance from the values passed in the source string.
     * 
     * @param ddmSource
     *            the DDM source
     * 
     * @return true if successful
     */
    public abstract boolean fromSource(DDMSource ddmSource) throws DDMModelInvalidInputException;

    /**
     * Creates and returns the source string containing the definition of the field.
     * 
     * @return the source string containing the definition of the field
     */
    public abstract String toSource();

    /**
     * Gets a String representation of the object.
     * 
     * @return a String representation of the object
     */
    @Override
    public String toString() {
        StringBuffer field = new StringBuffer();

        String levelString = Integer.toString(getLevel());
        // Level 0 prints as an empty string. For example, a group at level 1 named GRP gives "G 1
        // GRP".
        field.append(String.format("%c %s %s", getType(), (getLevel() != 0) ? levelString : "", getDefinition()));

        return field.toString();
    }

    /**
     * Returns the complete field definition.
     * 
     * @return field definition
     */
    @Override
    public String getDefinition() {
        int periodicGroupOccurrences = 0;
        return getDefinition(periodicGroupOccurrences, false);
    }

    /**
     * Returns the complete field definition.
     * 
     * @param periodicGroupOccurrences
     *            the occurrence count for periodic groups owning the MU field
     * 
     * @param useDDMFieldLength
     *            generate field definition with length from DDM
     * @return field definition
     */
    public String getDefinition(int periodicGroupOccurrences, boolean useDDMFieldLength) {
        StringBuffer field = new StringBuffer();
        String arrayDefinition = "";
        DDM ddm = getDDM();
        // The decimal character comes from the DDM. Without a DDM it is '.', as in "AMOUNT
        // (N7.2)".
        char dc = (ddm != null) ? ddm.getDc() : '.';
        boolean generateNoFormatAndLength = false;

        int length = getFieldLength(getName(), useDDMFieldLength);
        int precision = getFieldPrecision(getName(), useDDMFieldLength);

        switch (getType()) {
        case TYPE_MULTIPLE:
            // multiple value field (MU) or PE-MU
            if (this instanceof PredictField) {
                int occurrences = ((PredictField)this).getOccurrences();
                if (periodicGroupOccurrences == 0) {
                    arrayDefinition = String.format("1:%d", occurrences);
                } else {
                    arrayDefinition = String.format("1:%d,1:%d", periodicGroupOccurrences, occurrences);
                }
            } else {
                // Other MU fields always use 191 occurrences. With 99 PE occurrences this gives
                // DEFAULT_MUPE_ARRAY_DEFINITION.
                if (periodicGroupOccurrences == 0) {
                    arrayDefinition = Field.DEFAULT_MU_ARRAY_DEFINITION;
                } else {
                    arrayDefinition = String.format("1:%d,1:%d", periodicGroupOccurrences,
                            Field.DEFAULT_MU_ARRAY_OCCURRENCES);
                }
            }
            break;
        case TYPE_PERIODIC:
            // periodic group (PE)
            if (this instanceof PredictField) {
                arrayDefinition = "";
                int occurrences = periodicGroupOccurrences;
                if (occurrences > 0) {
                    arrayDefinition = String.format("1:%d", occurrences);
                }
            } else {
                arrayDefinition = Field.DEFAULT_PE_ARRAY_DEFINITION;
            }
            break;
        case TYPE_REDEFINE:
            // redefine field
            // store REDEFINE command
            field.append("REDEFINE ");
            // store redefined field name
            field.append(this.getName());
            generateNoFormatAndLength = true;
            break;
        default:
            // determine array definition for fields within periodic groups
            if (this instanceof PredictField) {
                arrayDefinition = "";
                int occurrences = periodicGroupOccurrences;
                if (occurrences > 0) {
                    arrayDefinition = String.format("1:%d", occurrences);
                }
            }
        }

        if (generateNoFormatAndLength) {
            return field.toString();
        }

        switch (getFormat()) {
        case FORMAT_NONE:
            if (arrayDefinition.length() == 0) {
                field.append(getName());
            } else {
                field.append(String.format("%s (%s)", getName(), arrayDefinition));
            }
            break;
        case FORMAT_ALPHA:
        case FORMAT_BINARY:
        case FORMAT_UNICODE:
            // Length 0 is written as DYNAMIC, for example "TEXT (A) DYNAMIC".
            if (length > 0) {
                if (arrayDefinition.length() == 0) {
                    field.append(String.format("%s (%c%d)", getName(), getFormat(), length));
                } else {
                    field.append(String.format("%s (%c%d/%s)", getName(), getFormat(), length, arrayDefinition));
                }
            } else {
                if (arrayDefinition.length() == 0) {
                    field.append(String.format("%s (%c) DYNAMIC", getName(), getFormat()));
                } else {
                    field.append(String.format("%s (%c/%s) DYNAMIC", getName(), getFormat(), arrayDefinition));
                }
            }
            break;
        case FORMAT_DATE:
        case FORMAT_LOGICAL:
        case FORMAT_TIME:
            // D, L and T have fixed lengths, so no length is written.
            if (arrayDefinition.length() == 0) {
                field.append(String.format("%s (%c)", getName(), getFormat()));
            } else {
                field.append(String.format("%s (%c/%s)", getName(), getFormat(), arrayDefinition));
            }
            break;
        case FORMAT_NUMERIC:
        case FORMAT_PACKED:
            if (arrayDefinition.length() == 0) {
                field.append(String.format("%s (%c%d%c%d)", getName(), getFormat(), length, dc, precision));
            } else {
                field.append(String.format("%s (%c%d%c%d/%s)", getName(), getFormat(), length, dc, precision,
                        arrayDefinition));
            }
            break;
        default:
            if (arrayDefinition.length() == 0) {
                field.append(String.format("%s (%c%d)", getName(), getFormat(), length));
            } else {
                field.append(String.format("%s (%c%d/%s)", getName(), getFormat(), length, arrayDefinition));
            }
            break;
        }

        if (getEditMask().length() > 0) {
            field.append(String.format(" (EM=%s)", getEditMask()));
        }

        if (getRemarks().length() > 0) {
            field.append(String.format(" /* %s", getRemarks()));
        }

        return field.toString();
    }
    
    /**
     * In DDM-length mode a Predict field takes its length from the DDM field of the same name, and
     * uses its own length if there is none. This mode assumes the field belongs to a DDM.
     */
    private int getFieldLength(String name, boolean useDDMFieldLength) {
        int length = 0;
        
        if (this instanceof PredictField) {
            if (useDDMFieldLength) {
                DDM ddm = getDDM();
                Field field = ddm.getHashField(name);
                if (field != null) {
                    length = field.getLength();
                } else {
                    length = getLength();
                }
            } else {
                length = getLength();
            }
        } else {
            length = getLength();
        }
        
        return length;
    }
    
    /**
     * Same lookup as getFieldLength, for the precision.
     */
    private int getFieldPrecision(String name, boolean useDDMFieldPrecision) {
        int precision = 0;
        
        if (this instanceof PredictField) {
            if (useDDMFieldPrecision) {
                DDM ddm = getDDM();
                
                Field field = ddm.getHashField(name);
                if (field != null) {
                    precision = field.getPrecision();
                } else {
                    precision = getPrecision();
                }
            } else {
                precision = getPrecision();
            }
        } else {
            precision = getPrecision();
        }
        
        return precision;
    }

    /**
     * Returns a text string with basic field definition.
     * 
     * @return string containing field definition
     */
    @Override
    public String getDDMBaseFieldDefinition() {
        StringBuffer fieldDefinition = new StringBuffer();
        String arrayDefinition = "";

        // Only groups, elementary, MU and PE fields have a base definition. Comments and
        // redefinitions give null.
        switch (getType()) {
        case Field.TYPE_GROUP:
        case Field.TYPE_ELEMENTARY:
            break;
        case Field.TYPE_MULTIPLE:
            // Unlike getDefinition, a Predict PE here uses its own occurrence count. Neither the
            // edit mask nor the remarks are included.
            if (this instanceof PredictField) {
                // array occurrence count must be provided by the predict field
                int occurrences = ((PredictField) this).getOccurrences();
                arrayDefinition = String.format("1:%d", occurrences);
            } else {
                arrayDefinition = Field.DEFAULT_MU_ARRAY_DEFINITION;
            }
            break;
        case Field.TYPE_PERIODIC:
            if (this instanceof PredictField) {
                // array occurrence count must be provided by the predict field
                int occurrences = ((PredictField) this).getOccurrences();
                arrayDefinition = String.format("1:%d", occurrences);
            } else {
                arrayDefinition = Field.DEFAULT_PE_ARRAY_DEFINITION;
            }
            break;
        default:
            return null;
        }

        switch (getFormat()) {
        case Field.FORMAT_NONE:
            if (arrayDefinition.length() == 0) {
                fieldDefinition.append(getName());
            } else {
                fieldDefinition.append(String.format("%s (%s)", getName(), arrayDefinition));
            }
            break;
        case Field.FORMAT_ALPHA:
        case Field.FORMAT_BINARY:
        case Field.FORMAT_UNICODE:
            if (getLength() > 0) {
                if (arrayDefinition.length() == 0) {
                    fieldDefinition.append(String.format("%s (%c%d)", getName(), getFormat(), getLength()));
                } else {
                    fieldDefinition.append(String.format("%s (%c%d/%s)", getName(), getFormat(), getLength(),
                            arrayDefinition));
                }
            } else {
                if (arrayDefinition.length() == 0) {
                    fieldDefinition.append(String.format("%s (%c) DYNAMIC", getName(), getFormat()));
                } else {
                    fieldDefinition.append(String.format("%s (%c/%s) DYNAMIC", getName(), getFormat(), arrayDefinition));
                }
            }
            break;
        case Field.FORMAT_DATE:
        case Field.FORMAT_LOGICAL:
        case Field.FORMAT_TIME:
            if (arrayDefinition.length() == 0) {
                fieldDefinition.append(String.format("%s (%c)", getName(), getFormat()));
            } else {
                fieldDefinition.append(String.format("%s (%c/%s)", getName(), getFormat(), arrayDefinition));
            }
            break;
        case Field.FORMAT_NUMERIC:
        case Field.FORMAT_PACKED:
            DDM ddm = getDDM();
            char dc = (ddm != null) ? ddm.getDc() : '.';
            if (arrayDefinition.length() == 0) {
                fieldDefinition.append(String.format("%s (%c%d%c%d)", getName(), getFormat(), getLength(), dc,
                        getPrecision()));
            } else {
                fieldDefinition.append(String.format("%s (%c%d%c%d/%s)", getName(), getFormat(), getLength(), dc,
                        getPrecision(), arrayDefinition));
            }
            break;
        default:
            if (arrayDefinition.length() == 0) {
                fieldDefinition.append(String.format("%s (%c%d)", getName(), getFormat(), getLength()));
            } else {
                fieldDefinition.append(String.format("%s (%c%d/%s)", getName(), getFormat(), getLength(),
                        arrayDefinition));
            }
            break;
        }

        return fieldDefinition.toString();
    }

    /**
     * Determines if this field has children, i.e. if a following non-comment field is exactly one level deeper
     * before one at the same or a higher level is reached.
     * 
     * @return true if there are child objects
     */
    @Override
    public boolean hasChildren() {
        // Returns false when the field is not in a DDM. For example, levels 1, comment, 2 give
        // true, while levels 1, 3, 1 give false because no field at level 2 appears before the
        // next level-1 field.
        boolean hasChildren = false;

        List<IField> fields = getFields();
        if (fields == null) {
            return hasChildren;
        }
        
        int index = fields.indexOf(this);
        int startLevel = getLevel();
        int nextIndex = index + 1;
        if (nextIndex < fields.size()) {
            IField nextField = fields.get(nextIndex);
            int nextLevel = fields.get(nextIndex).getLevel();
            while (nextField != null) {
                if (nextField.getType() != Field.TYPE_COMMENT) {
                    nextLevel = nextField.getLevel();
    
                    if (nextLevel <= startLevel) {
                        break;
                    }
    
                    if (nextLevel == (startLevel + 1)) {
                        hasChildren = true;
                        break;
                    }
                }
    
                ++nextIndex;
                nextField = (nextIndex < fields.size()) ? fields.get(nextIndex) : null;
            }
        }

        return hasChildren;
    }

    @Override
    public List<IField> getFields() {
        // Parent links are followed upwards through enclosing fields until the first non-field
        // object. The result is null unless that object is a DDM, including when a parent is null.
        PropertyAwareObject object = getParent();

        List<IField> fields = null;
        while (object instanceof Field) {
            object = object.getParent();
        }

        if (object instanceof DDM) {
            fields = ((DDM) object).getFields();
        }

        return fields;
    }

    /**
     * @return the DDM model object that this field belongs to or null
     */
    @Override
    public DDM getDDM() {
        // Same upward walk as getFields; null when the chain does not end in a DDM.
        PropertyAwareObject object = getParent();

        DDM ddm = null;
        while (object instanceof Field) {
            object = object.getParent();
        }

        if (object instanceof DDM) {
            ddm = (DDM) object;
        }

        return ddm;
    }

    /**
     * The cached children must be dropped before listeners run, so a listener that calls
     * getChildren sees the new state. Only property changes of this field reset the cache here.
     */
    @Override
    protected void firePropertyChange(String prop, Object oldValue, Object newValue) {
        children = null;
        childMapping = null;
        super.firePropertyChange(prop, oldValue, newValue);
    }

    /**
     * @return the direct child fields of this field
     */
    @Override
    public List<IPropertyAwareObject> getChildren() {
        // The child list is built lazily and kept until the next property change of this field
        // clears it.
        if (children == null) {
            children = new ArrayList<IPropertyAwareObject>();
            childMapping = new HashMap<String, Field>();

            List<IField> fields = getFields();
            int index = fields.indexOf(this);
            // A field that is not in the DDM's field list has no children.
            if (index < 0) {
                return children;
            }

            // the comment field is never a parent to anybody
            if (index >= 0) {
                IField field = fields.get(fields.indexOf(this));
                // Comment fields never own children, even when deeper fields follow them.
                if (field.getType() == Field.TYPE_COMMENT) {
                    return children;
                }
            }

            int startLevel = getLevel();
            int nextLevel = startLevel + 1;
            int nextIndex = fields.indexOf(this) + 1;
            if (nextIndex >= 0) {
                IField nextField = (nextIndex < fields.size()) ? fields.get(nextIndex) : null;
                // Comment lines in between are skipped. The scan ends at the first non-comment
                // field at this level or higher. Only fields exactly one level deeper are direct
                // children; deeper ones belong to those children.
                while (nextField != null) {
                    if (nextField.getType() != Field.TYPE_COMMENT) {
                        nextLevel = nextField.getLevel();

                        if (nextLevel <= startLevel) {
                            break;
                        }

                        if (nextLevel == (startLevel + 1)) {
                            children.add(nextField);
                        }
                    }

                    ++nextIndex;
                    nextField = (nextIndex < fields.size()) ? fields.get(nextIndex) : null;
                }
            }

            // The name map holds only children whose parent link points to this field. A field in
            // the child list can therefore still be missing from getChild lookups.
            for (IPropertyAwareObject object : children) {
                if (object instanceof IField) {
                    if (((PropertyAwareObject) object).getParent() == this) {
                        childMapping.put(((Field) object).getName(), (Field) object);
                    }
                }
            }
        }

        return children;
    }

    /**
     * @param name
     *            child name
     * @return the named child or null
     */
    public Field getChild(String name) {
        // getChildren fills childMapping as a side effect, so the map is never null after this
        // call.
        if (childMapping == null) {
            getChildren();
        }
        // Returns null for an unknown name. The key is the stored name, which is not trimmed.
        return childMapping.get(name);
    }

    /**
     * @return true if this field is a comment
     */
    @Override
    public boolean isComment() {
        return (getType() == TYPE_COMMENT);
    }

    /**
     * @return true if a dynamic field
     */
    @Override
    public boolean isDynamic() {
        // Only A, B and U with length 0 are dynamic; other formats with length 0 are not.
        boolean dynamic = false;
        switch (getFormat()) {
        case FORMAT_ALPHA:
        case FORMAT_BINARY:
        case FORMAT_UNICODE:
            dynamic = (this.length == 0);
            break;
        }

        return (dynamic);
    }

    private void fireChildPropertyChange() {
        // Outside a DDM there are no parents to update and nobody is notified.
        DDM ddm = getDDM();
        if (ddm != null) {
            ddm.updateParents(getFields().indexOf(this));
            ddm.firePropertyChange("CHILD", null, this);
        }
    }

    /**
     * Maps a selection [start, end] in the source text to the index of the DDM column it falls in.
     * It returns -1 when nothing matches. The selection must lie wholly inside one range; touching
     * two columns matches neither.
     */
    @Override
    public int isMatching(int start, int end, int[] columns) {
        int rangeStart = 0;
        int rangeEnd = 0;
        int startOffset = getStartOffsetOfLine();
        // The line span is the main line plus every extra segment (EM, HD, format/option,
        // length/DYNAMIC). For example, a main line of 60 with a 12-character EM segment gives a
        // span of 72.
        int lineLength = getLineLength() +  getLineLengthEM() + getLineLengthHD() +
                getLineLengthFormatOption() + getLineLengthLeDy();
        
        // Only start is checked against the line; end is checked against each column's range
        // below.
        if ((start >= (startOffset + lineLength)) || (start < startOffset)) {
            return -1;
        }

        // A comment line has no columns, so any position inside it counts as the NAME column.
        if (this.getType() == Field.TYPE_COMMENT) {
            return DDMSource.DDMColumn.NAME.ordinal();
        }

        int endIndex = 0;
        // columns holds the start offsets of the columns within the line. Column i runs from
        // columns[i] to columns[i+1]. For example, with a line start of 100, columns[i] = 4 and
        // columns[i+1] = 7, a selection 104..107 returns i.
        for (int i = 0; i < (columns.length - 1); i++) {
            rangeStart = startOffset + columns[i];
            
            // The descriptor column spans three column slots, so its range ends at columns[i + 3].
            if (i == DDMSource.DDMColumn.DESCRIPTOR.ordinal()) {
                endIndex = i + 3;
            } else {
                endIndex = i + 1;
            }
                   
            rangeEnd = startOffset + columns[endIndex];

            if (start >= rangeStart && end <= rangeEnd) {
                return i;
            }
            
            // This skips the two slots already covered by the descriptor range, so they are never
            // matched on their own.
            if (i == DDMSource.DDMColumn.DESCRIPTOR.ordinal()) {
                i += 2;
            }
        }
        // The last column has no following start offset; it runs to the end of the main line.
        rangeStart = startOffset + columns[columns.length - 1];
        rangeEnd = startOffset + getLineLength();

        if (start >= rangeStart && end <= rangeEnd) {
            return columns.length - 1;
        }
        
        // The EM and HD segments follow the main line in the order given by isEM1st. Each segment
        // starts where the previous one ends.
        if (isEM1st()) {
            startOffset += getLineLength();
            rangeStart = startOffset;
            rangeEnd = rangeStart + getLineLengthEM();

            if (start >= rangeStart && end <= rangeEnd) {
                return DDMSource.DDMColumn.EM.ordinal();
            }

            if (!getHeader().isEmpty()) {
                startOffset += getLineLengthEM();
                rangeStart = startOffset;
                rangeEnd = rangeStart + getLineLengthHD();

                if (start >= rangeStart && end <= rangeEnd) {
                    return DDMSource.DDMColumn.HD.ordinal();
                }
            }
        } else {
            // Here HD comes first when a header is present. EM then starts after HD, or after the
            // main line if there is no header.
            boolean isHd = false;
            if (!getHeader().isEmpty()) {
                startOffset += getLineLength();
                rangeStart = startOffset;
                rangeEnd = rangeStart + getLineLengthHD();
    
                if (start >= rangeStart && end <= rangeEnd) {
                    return DDMSource.DDMColumn.HD.ordinal();
                }
                isHd = true;
            }

            if (!getEditMask().isEmpty()) {
                if (isHd) {
                    startOffset += getLineLengthHD();
                } else {
                    startOffset += getLineLength();
                }
                rangeStart = startOffset;
                rangeEnd = rangeStart + getLineLengthEM();
    
                if (start >= rangeStart && end <= rangeEnd) {
                    return DDMSource.DDMColumn.EM.ordinal();
                }
            }
        }
        
        // The length/DYNAMIC segment is only checked when the layout recorded a non-zero length
        // for it.
        if (getLineLengthLeDy() > 0) {
            startOffset += getLineLength();
            rangeStart = startOffset;
            rangeEnd = rangeStart + getLineLengthLeDy();

            if (start >= rangeStart && end <= rangeEnd) {
                return DDMSource.DDMColumn.LENGTH.ordinal();
            }
        }

        // The format/option segment follows the length/DYNAMIC segment if there is one, otherwise
        // the main line.
        if (getLineLengthFormatOption() > 0) {
            if (getLineLengthLeDy() > 0) {
                startOffset += getLineLengthLeDy();
            } else {
                startOffset += getLineLength();
            }
            rangeStart = startOffset;
            rangeEnd = rangeStart + getLineLengthFormatOption();

            if (start >= rangeStart && end <= rangeEnd) {
                return 11;
            }
        }
        
        return -1;
    }

    @Override
    public void setStartOffsetOfLine(int offset) {
        lineStartOffset = offset;
    }

    @Override
    public int getStartOffsetOfLine() {
        return lineStartOffset;
    }

    @Override
    public void setLineLength(int lineLength2) {
        lineLength = lineLength2;
    }

    @Override
    public int getLineLength() {
        return lineLength;
    }
    @Override
    public void setLineLengthHD(int length) {
        linelengthHD = length;        
    }

    @Override
    public int getLineLengthHD() {
        return linelengthHD;        
    }

    @Override
    public void setLineLengthEM(int length) {
        linelengthEM = length;        
    }

    @Override
    public int getLineLengthEM() {
        return linelengthEM;        
    }

    @Override
    public boolean isEM1st() {
        return isEM1st;
    }

    @Override
    public void setEMfst(boolean state) {
        isEM1st = state;
    }
    
    @Override
    public void setLineLengthFormatOption(int length) {
        this.linelengthFormatOption = length; 
    }
    
    @Override
    public void setLineLengthLeDy(int length) {
        this.linelengthLeDy = length;        
    }
    
    @Override
    public int getLineLengthFormatOption() {
        return linelengthFormatOption; 
    }

    @Override
    public int getLineLengthLeDy() {
        return linelengthLeDy;
    }
}
