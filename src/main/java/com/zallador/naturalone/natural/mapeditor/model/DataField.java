package com.zallador.naturalone.natural.mapeditor.model;

import com.zallador.naturalone.natural.mapeditor.model.internal.IColorDefinition;
import com.zallador.naturalone.natural.mapeditor.model.internal.IDataField;
import com.zallador.naturalone.natural.mapeditor.model.internal.IDataItem;
import com.zallador.naturalone.natural.mapeditor.model.internal.IFieldArrayDefinition;
import com.zallador.naturalone.natural.mapeditor.model.internal.IFieldArrayManager;
import com.zallador.naturalone.natural.mapeditor.model.internal.IFieldAttributes;
import com.zallador.naturalone.natural.mapeditor.model.internal.IHierarchyObject;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMap;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapData;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapDataSection;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapModel;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapProfile;
import com.zallador.naturalone.natural.mapeditor.model.internal.IRadioButton;
import com.zallador.naturalone.natural.mapeditor.model.internal.IRule;
import com.zallador.naturalone.natural.mapeditor.model.internal.IRuleList;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelException;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelInvalidInputException;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelInvalidOperationException;
import com.zallador.naturalone.natural.parser.external.EFormat;
import com.zallador.naturalone.natural.parser.internal.EMapRuleType;
import com.zallador.naturalone.natural.parser.internal.INaturalParserInternal;
import com.zallador.naturalone.natural.parser.internal.NaturalParserEditMaskData;
import com.zallador.naturalone.natural.parser.rules.base.internal.ESystemVariable;

import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * This class describes the data fields of a map.
 */
public class DataField extends Field implements IArraySupport<IFieldArrayManager>, IDataField {

    private static final long serialVersionUID = 1L; // important for serializable classes

    /** Maximum length of data field names. */
    public static final int MAX_NAME_LENGTH = 65;

    /** Maximum length of data field/parameter fields. (in Bytes) */
    public static final int MAX_DATA_SIZE = 1073741824;

    /** Minimum length of alphanumeric data fields. (in Byte or unicode characters) */
    public static final int MIN_FLD_LENGTH_A = 0;

    /** Maximum length of alphanumeric data fields. (in Bytes or unicode characters) */
    public static final int MAX_FLD_LENGTH_A = MAX_DATA_SIZE;

    /**
     * Maximum length of alphanumeric data fields in short variable control block. (in Bytes or unicode
     * characters)
     */
    public static final int MAX_FLD_LENGTH_A_SHORT = 253;

    /** Minimum length of binary data fields. (in Bytes) */
    public static final int MIN_FLD_LENGTH_B = 0;

    /** Maximum length of binary data fields. (in Bytes) */
    public static final int MAX_FLD_LENGTH_B = MAX_DATA_SIZE;

    /** Maximum length of binary data fields in short variable control block. (in Bytes) */
    public static final int MAX_FLD_LENGTH_B_SHORT = 126;

    /** Length of float data fields (single). (in Bytes) */
    public static final int FLD_LENGTH_F4 = 4;

    /** Length of float data fields (double). (in Bytes) */
    public static final int FLD_LENGTH_F8 = 8;

    /** Length of integer data fields (1-byte-integer). (in Bytes) */
    public static final int FLD_LENGTH_I1 = 1;

    /** Length of integer data fields (2-byte-integer). (in Bytes) */
    public static final int FLD_LENGTH_I2 = 2;

    /** Length of integer data fields (4-byte-integer). (in Bytes) */
    public static final int FLD_LENGTH_I4 = 4;

    /** Minimum length of numeric and packed data fields. (in Bytes or digits) */
    public static final int MIN_FLD_LENGTH_NP = 1;

    /** Maximum length of numeric and packed data fields. (in Bytes or digits) */
    public static final int MAX_FLD_LENGTH_NP = 29;

    /** Minimum precision of numeric and packed data fields. (in Bytes) */
    public static final int MIN_FLD_PREC = 0;

    /** Maximum precision of numeric and packed data fields. (in Bytes) */
    public static final int MAX_FLD_PREC = MAX_FLD_LENGTH_NP;

    /** Minimum length of unicode data fields, (in Bytes or unicode characters). */
    public static final int MIN_FLD_LENGTH_U = 0;

    /** Maximum length of unicode data fields, (in Bytes or unicode characters). */
    public static final int MAX_FLD_LENGTH_U = MAX_DATA_SIZE / 2;

    /**
     * Maximum length of unicode data fields in short variable control block, (in Bytes or unicode
     * characters).
     */
    public static final int MAX_FLD_LENGTH_U_SHORT = 253;

    /** Length of extended floating point format */
    public static final int MAX_FL = 23;

    /** Length of extended numeric format */
    public static final int MAX_NL = 29;

    /** Default length of character field. */
    public static final int DEFAULT_FLD_LEN_A = 10;

    /** Default length of binary field. */
    public static final int DEFAULT_FLD_LEN_B = 10;

    /** Default length of float field. */
    public static final int DEFAULT_FLD_LEN_F = FLD_LENGTH_F4;

    /** Default length of integer field. */
    public static final int DEFAULT_FLD_LEN_I = FLD_LENGTH_I4;

    /** Default length of numeric and packed data field. */
    public static final int DEFAULT_FLD_LEN_NP = 7;

    /** Default length of unicode character field. */
    public static final int DEFAULT_FLD_LEN_U = 10;

    /** Default print mode, means print mode is undefined. */
    public static final char PRINT_MODE_DEFAULT = ' ';

    /** {@link #PRINT_MODE_C}. */
    public static final char PRINT_MODE_C = 'C';

    /** {@link #PRINT_MODE_D}. */
    public static final char PRINT_MODE_D = 'D';

    /** {@link #PRINT_MODE_I}. */
    public static final char PRINT_MODE_I = 'I';

    /** {@link #PRINT_MODE_N}. */
    public static final char PRINT_MODE_N = 'N';

    /** Default format, means no choice of date format. */
    public static final char DATEFORMAT_NONE = ' ';

    /** {@link #DATEFORMAT_SHORT} */
    public static final char DATEFORMAT_SHORT = 'S';

    /** {@link #DATEFORMAT_INTERNAL} */
    public static final char DATEFORMAT_INTERNAL = 'I';

    /** {@link #DATEFORMAT_LONG} */
    public static final char DATEFORMAT_LONG = 'L';

    /** Prefix of variable control block */
    public static final String VCB_PREFIX = "/*.";

    /** Long format indicator */
    private static final int VCB_LONG_IND = 254;

    /** Constant part of radio button session parameter */
    private static final String PREFIX_RB = "RB=";

    /** Constant part of selection box session parameter */
    private static final String PREFIX_SB = "SB=";

    /** Constant part of toggle section box session parameter */
    private static final String PREFIX_TB = "TB=";

    /** Constant part of attributes definition block session parameter */
    public static final String PREFIX_AD = "AD=";

    /** Constant part of alphanumeric length session parameter */
    private static final String PREFIX_AL = "AL=";

    /** Constant part of color definition session parameter */
    public static final String PREFIX_CD = "CD=";

    /** Constant part of control variable session parameter */
    private static final String PREFIX_CV = "CV=";

    /** Constant part of date format session parameter */
    private static final String PREFIX_DF = "DF=";

    /** Constant part of display length session parameter */
    private static final String PREFIX_DL = "DL=";

    /** Constant part of dynamic attribute session parameter */
    private static final String PREFIX_DY = "DY=";

    /** Constant part of edit mask session parameter */
    private static final String PREFIX_EM = "EM=";

    /** Constant part of floating point length session parameter */
    private static final String PREFIX_FL = "FL=";

    /** Constant part of help routine session parameter */
    private static final String PREFIX_HE = "HE=";

    /** Constant part of numeric length session parameter */
    private static final String PREFIX_NL = "NL=";

    /** Constant part of print mode session parameter */
    public static final String PREFIX_PM = "PM=";

    /** Constant part of signed data session parameter */
    private static final String PREFIX_SG = "SG=";

    /** Constant part of zero print session parameter */
    private static final String PREFIX_ZP = "ZP=";

    /** Constant part of box definition session parameter */
    public static final String PREFIX_BX = "BX=";

    /** Number of session parameters. */
    static final int SESSION_PARM_NUM = 18;

    /** Opening bracket of a data field inside of map source definition */
    private static final char DATAFIELD_OPENING_BRACKET = '(';

    /** Closing bracket of a data field inside of map source definition */
    private static final char DATAFIELD_CLOSING_BRACKET = ')';

    /** Keyword for dynamic length */
    private static final String DATAFIELD_DYNAMIC = "DYNAMIC";

    /** Char to separate full array definition of data field */
    private static final char DATAFIELD_SLASH = '/';

    /** Char as delimiter in variable control block */
    private static final char DOT = '.';

    /** Maximum number of layout maps in which a field can be used. */
    public static final int MAX_USE_COUNT = 98;

    /** Number used for input fields. */
    public static final int INPUT_FIELD_SEQ_NUMBER = MAX_USE_COUNT + 1;

    /** Data var type, used in variable control block */
    private static final char DATA_VAR = 'D';

    /** System var type, used in variable control block */
    private static final char SYSTEM_VAR = 'S';

    /** User var type, used in variable control block */
    private static final char USER_VAR = 'U';

    /** View var type, used in variable control block */
    private static final char VIEW_VAR = 'V';

    /** System variable identifier */
    private static final char SYSTEM_VAR_START = '*';

    /** Dot character as separater for section and data name */
    private static final char DOT_CHAR = '.';

    /** Session parameter value ON */
    private static final String SESSION_PARM_ON = "ON";

    /** List of attached rules */
    private RuleList rules = new RuleList(this);

    /** Field type */
    private DataFieldType type = DataFieldType.UNDEFINED;

    /** Field name */
    private String name;

    /** Format */
    private EFormat format = FORMAT_A;

    /** Length [bytes or digits] */
    private int length = DEFAULT_FLD_LEN_A;

    /** Precision [bytes] */
    private int precision;

    /** Alphanumeric Length [bytes] */
    private int al;

    /** Display length for A, B and U fields [Bytes or unicode characters] */
    private int dl;

    /** Floating point length */
    private int fl;

    /** Numeric length of in- and output */
    private int nl;

    /** Precision of in- and output */
    private int nl_dp;

    /** Flag meaning: data are signed */
    private boolean sg;

    /** Date format */
    private char df = DATEFORMAT_NONE;

    /** Attribute definition of this field */
    private FieldAttributes attributes = new FieldAttributes(this);

    /** Print mode */
    private char pm = PRINT_MODE_DEFAULT;

    /** Color definition for this field */
    private ColorDefinition cd = new ColorDefinition(this);

    /** Control variable for dynamic attributes */
    private String cv = "";

    /** Constant value for dynamic attributes */
    private String dy = "";

    /** Edit mask for display only */
    private String em = "";

    /** Output length of the edit mask. If no length is defined, the output length can be set to 0. */
    private int emOutputLength;

    /** Routine name */
    private String helpRoutine = "";

    /** Parameter specifications for help routine */
    private String helpParameters = "";

    /** Value for zero printing: true = show, false = hide */
    private boolean zp;

    /** Number of layout maps in which a field is used. */
    private int useCount = INPUT_FIELD_SEQ_NUMBER;

    /**
     * Type of field.
     */
    public enum DataFieldType {
        /** Data field defined in data area */
        DATA_AREA {
            @Override
            public String toString() {
                // This character is written at position 5 of the variable control block and read
                // back by parseVariableControlBlock().
                return Character.toString(DATA_VAR);
            }
        },

        /** System field */
        SYSTEM {
            @Override
            public String toString() {
                return Character.toString(SYSTEM_VAR);
            }
        },

        /** User defined field */
        USER_DEFINED {
            @Override
            public String toString() {
                return Character.toString(USER_VAR);
            }
        },

        /** Field defined in view */
        VIEW {
            @Override
            public String toString() {
                return Character.toString(VIEW_VAR);
            }
        },

        /** Undefined field, used for input type fields or to recognize changes */
        UNDEFINED {
            @Override
            public String toString() {
                // A blank type character is written at position 5 for input fields.
                return " ";
            }
        }
    }

    /** Thread local state flag to indicate adjustWidth() is running. */
    private static ThreadLocal<Integer> nAdjustWidth = new ThreadLocal<Integer>() {
        @Override
        protected Integer initialValue() {
            return 0;
        }
    };

    /**
     * Creates a new data field with element width 0
     */
    DataField() {
        this(0);
    }

    /**
     * Creates a new data field
     *
     * @param width
     *            Element width of this field
     */
    DataField(int width) {
        // The initial length is taken from the width passed in, so a new field starts as A with
        // length equal to its width.
        super(width);
        setFormatImmediate(FORMAT_A);
        setLengthImmediate(this.getWidth());
        // The field listens to its own attributes, so I/O-characteristics changes can update use
        // count, filler and case (see propertyChange).
        attributes.addPropertyChangeListener(this);
    }

    /**
     * Customized read object to set 'parent' fields of contained objects.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // After deserialization the contained attributes, colors and rules are linked back to this
        // field, and the field registers as a listener on its attributes again, as the constructor
        // does.
        in.defaultReadObject();

        if (attributes != null) {
            attributes.setParentImmediate(this);
            attributes.addPropertyChangeListener(this);
        }
        if (cd != null) {
            cd.setParentImmediate(this);
        }
        if (rules != null) {
            rules.setParentImmediate(this);
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        super.propertyChange(evt);

        // property changes for this (posted into result)
        if (evt.getSource() instanceof DataField) {
            // format changed
            if (evt.getPropertyName().equals("FORMAT")) {
                // useProfile false: a format that is not F, I, N, P or T switches zero printing
                // off, and numeric formats keep the current setting.
                adaptZeroPrint(false);
            }

            // name changed
            if (evt.getPropertyName().equals("NAME")) {
                // A renamed field may get a different sequence number from the map, so the use
                // count is refreshed.
                adaptSequenceNumber();
            }
        }

        // property changes for attributes (posted into result)
        if (evt.getSource() instanceof IFieldAttributes) {
            // io characteristics changed
            if (evt.getPropertyName().equals("AD_IOCHARACTERISTICS")) {
                adaptSequenceNumber();
            }

            // mandatory field, length characteristics or io characteristics changed
            if (evt.getPropertyName().equals("AD_MANDATORY")
                    || evt.getPropertyName().equals("AD_LENGTHCHARACTERISTICS")
                    || evt.getPropertyName().equals("AD_IOCHARACTERISTICS")) {
                // Filler depends on mandatory, length and I/O characteristics, so a change of any
                // of them re-evaluates it.
                adaptFillerCharacter();
            }

            // io characteristics changed
            if (evt.getPropertyName().equals("AD_IOCHARACTERISTICS")) {
                adaptCaseDefault(false);
            }
        }
    }

    /**
     * Set filler character as suggested by the representation rules.
     */
    void adaptFillerCharacter() {
        IFieldAttributes att = getAttributes();

        // No profile? - nothing to do...
        if (getProfile() == null) {
            return;
        }

        // Output-only fields never have a filler.
        if (att.getIoCharacteristics() == 'O') {
            att.setFiller('\0');
        } else if (att.getFiller() != '\0') {
            return;
        } else {
            // The checks run in this order and each match overwrites the previous one. The last
            // matching category with a non-blank profile filler wins, so required-complete takes
            // priority.
            if (att.isOptionalPartial()) {
                char filler = getProfile().getOptionalPartial();
                if (filler != ' ') {
                    att.setFiller(filler);
                }
            }
            if (att.isOptionalComplete()) {
                char filler = getProfile().getOptionalComplete();
                if (filler != ' ') {
                    att.setFiller(filler);
                }
            }
            if (att.isRequiredPartial()) {
                char filler = getProfile().getRequiredPartial();
                if (filler != ' ') {
                    att.setFiller(filler);
                }
            }
            if (att.isRequiredComplete()) {
                char filler = getProfile().getRequiredComplete();
                if (filler != ' ') {
                    att.setFiller(filler);
                }
            }
        }
    }

    /**
     * Set zero printing as suggested by the profile.
     *
     * @param useProfile
     *            true if default for profile should be used
     */
    void adaptZeroPrint(boolean useProfile) {
        switch (this.getFormat()) {
            case FLOAT:
            case INTEGER:
            case NUMERIC:
            case PACKED:
            case TIME:
                // Only an explicit request applies the profile default. Otherwise numeric-like
                // formats keep their current zero printing.
                if (useProfile) {
                    IMapProfile profile = getProfile();
                    if (profile != null) {
                        setZp(profile.isZeroPrinting());
                    }
                }
                break;
            default:
                setZp(false);
        }
    }

    /**
     * Set upper lower case attribute as suggested by the profile.
     *
     * @param useProfile
     *            true if default for profile should be used
     */
    void adaptCaseDefault(boolean useProfile) {
        IMapProfile profile = getProfile();

        // No map profile (check required)? - nothing to do...
        if (profile == null) {
            return;
        }

        IFieldAttributes att = getAttributes();

        try {
            // Check case has become default?
            if (att.isModifiable()) {
                if (useProfile) {
                    att.setUpperLowerCase(profile.isUpperCase() ? 'T' : 'W');
                }
            }
        } catch (MapModelInvalidInputException e) {
            assert false;
        }
    }

    /**
     * Set 'justified' as suggested by the profile.
     */
    void adaptJustified() {
        IMapProfile profile = getProfile();

        // No map profile (check required)? - nothing to do...
        if (profile == null) {
            return;
        }

        IFieldAttributes att = getAttributes();

        // Profile justification applies only to data-area and view fields of format I, N, P or A.
        switch (this.getType()) {
            case DATA_AREA:
            case VIEW:
                switch (this.getFormat()) {
                    case INTEGER:
                    case NUMERIC:
                    case PACKED:
                    case ALPHA:
                        try {
                            att.setAlignment(profile.isRightJustified() ? 'R' : 'L');
                        } catch (MapModelInvalidInputException e) {
                            assert false;
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    void adaptWriteStatement() {
        IMapProfile profile = getProfile();

        // No map profile? - nothing to do...
        if (profile == null) {
            return;
        }

        // A profile for WRITE statements forces every field to output only.
        if (profile.isWriteStatement()) {
            IFieldAttributes att = getAttributes();

            try {
                // Write statement: field is output only.
                att.setIoCharacteristics('O');
            } catch (MapModelInvalidInputException e) {
                assert false;
            }
        }
    }

    void adaptSequenceNumber() {
        Map map = getMap();

        // No parent? - nothing to do...
        if (map == null) {
            return;
        }

        // The use count written in the control block comes from the map's sequence number for this
        // field.
        setUseCount(map.getSequenceNumber(this));
    }

    @Override
    public void setParent(IHierarchyObject parent) throws MapModelInvalidInputException {
        IMap oldParent = getMap();
        super.setParent(parent);
        // The parent is stored first, so getMap() already returns the new map.
        Map newParent = getMap();

        // Set automatically name if not present (and this field belongs to map).
        if ((newParent != null) && (newParent != oldParent)) {
            String namePrefix = newParent.getFieldNamePrefix();
            // Loops until a generated name neither matches an existing field nor conflicts with
            // field, local or parameter data. Each pass takes the next value from
            // getSerialForField(); if no value ever gives a free name, the loop does not end.
            do {
                if (name == null) {
                    setNameImmediate(namePrefix + newParent.getSerialForField());
                    if (newParent.findDataField(name) == null) {
                        setType(evalAndSetType(getName()));
                        if (newParent.hasFieldConflict(this) || newParent.hasLocalDataConflict(this)
                                || newParent.hasParameterDataConflict(this)) {
                            name = null;
                        }
                    } else {
                        name = null;
                    }
                }
            } while (name == null);
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) throws MapModelInvalidInputException {
        // The name must not be null. Setting the same name again does nothing, and validation
        // throws for invalid names instead of returning false.
        if ((!name.equals(this.name)) && (validateName(name))) {
            setNameImmediate(name);
            // The type follows the name: empty gives UNDEFINED, a known system variable gives
            // SYSTEM, and anything else gives USER_DEFINED.
            setType(evalAndSetType(name));
            DataFieldType type = getType();

            switch (type) {
                case VIEW:
                    generateAutomaticRule();
                    break;
                case SYSTEM:
                    // System field?
                    ESystemVariable systemVariable = Map.findSystemVariable(name);
                    if (systemVariable != null) {
                        // A system field takes format, length and precision from the system
                        // variable definition and is always output only.
                        setFormat(systemVariable.getFmtLen().getFormat());
                        setLengthImmediate((int) systemVariable.getFmtLen().getLength());
                        setPrecisionImmediate(systemVariable.getFmtLen().getFrac());
                        IFieldAttributes attributes = getAttributes();
                        attributes.setIoCharacteristics('O');
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Evaluates name to determine the type of the data field. If the name is not empty or unknown system
     * variable it's set to USER_DEFINED.
     * Name and type are presumed to be valid.
     *
     * @param name the name
     * @return the DataFieldType
     */
    private DataFieldType evalAndSetType(String name) {
        DataFieldType type = DataFieldType.UNDEFINED;
        // An empty name gives UNDEFINED, which also keeps isSystemVariable() from reading the
        // first character of an empty string.
        if (name.length() > 0) {
            if (isSystemVariable(name)) {
                type = DataFieldType.SYSTEM;
            } else {
                type = DataFieldType.USER_DEFINED;
            }
        }
        return type;
    }

    /**
     * Checks name for system variable.
     *
     * @param name data field name
     * @return true if given name identifies a system variable
     */
    private static boolean isSystemVariable(String name) {
        boolean systemVariable = false;

        // Contains a system variable?
        if (name.charAt(0) == SYSTEM_VAR_START && name.length() >= 2) {
            systemVariable = (Map.findSystemVariable(name) != null);
        }

        return systemVariable;
    }

    /**
     * Set name without validation.
     *
     * @param name
     *            the new name
     */
    void setNameImmediate(String name) {
        String oldName = this.name;
        // setNameImmediate skips validation, conflict checks and type evaluation, but still fires
        // all three change events.
        firePrePropertyChange("NAME", oldName, name);
        this.name = name;
        firePropertyChange("NAME", oldName, name);
        firePostPropertyChange("NAME", oldName, name);
    }

    @Override
    public boolean validateName(String name) throws MapModelInvalidInputException {
        boolean valid = true;

        // The length limit is checked first, so a 66-character name is rejected before any other
        // rule. An empty name passes the format checks.
        if (name.length() > MAX_NAME_LENGTH) {
            throw new MapModelInvalidInputException(Messages.DataField_FieldNameTooLong);
        }

        if (name.length() > 0 && name.charAt(0) == SYSTEM_VAR_START) { // System variable?
            if (!isSystemVariable(name)) {
                throw new MapModelInvalidInputException(Messages.DataField_InvalidSystemVariableName);
            }
        } else if (name.length() > 0) {
            valid = isIdentifier(name);
        }

        if (!valid) {
            throw new MapModelInvalidInputException(Messages.DataField_InvalidFieldName);
        }

        Map map = getMap();

        // Conflict with other field or data names?
        if (map != null) {
            String oldName = this.name;
            // The conflict checks read the name from the field itself, so the candidate name is
            // set temporarily and then restored.
            this.name = name;
            valid = (!map.hasFieldConflict(this)) && (!map.hasParameterDataConflict(this))
                    && (!map.hasLocalDataConflict(this));
            this.name = oldName;
            if (!valid) {
                String message = String.format(Messages.DataField_FieldOrDataDefinitionAlreadyPresent, name);
                throw new MapModelInvalidInputException(message);
            }
        }

        // Conflict with other field in layout maps? (Non dynamic maps doesn't have layout maps!)
        if (map != null) {
            Map layoutMap = (Map) map.getLayoutMap();
            // Only dynamic-layout profiles use a layout map, so the layout map is checked only in
            // that case.
            if ((layoutMap != null) && (map.getProfile().isDynamicLayout())) {
                String oldName = this.name;
                this.name = name;
                boolean hasFieldConflict = layoutMap.hasFieldConflict(this);
                this.name = oldName;
                if (hasFieldConflict) {
                    throw new MapModelInvalidInputException(Messages.DataField_FieldAlreadyPresentInLayoutMap);
                }
            }
        }

        return true;
    }

    /**
     * Get the format of the data field
     *
     * @return Format of the data field
     */
    @Override
    public EFormat getFormat() {
        return format;
    }

    @Override
    public void setFormat(EFormat format) throws MapModelInvalidInputException {
        EFormat oldFormat = this.format;
        // The format is validated against the current length and precision. Once stored, length
        // and precision are adapted together through the validating setter, so they are checked
        // against the new format.
        if ((format != oldFormat) && (validateFormat(format))) {
            firePrePropertyChange("FORMAT", oldFormat, format);
            this.format = format;
            firePropertyChange("FORMAT", oldFormat, format);

            setLength(adaptLength(format, length), adaptPrecision(format, precision));
            // The width is recalculated once more here, because adaptLength/adaptPrecision may
            // leave the values unchanged, and then the setter does nothing.
            adjustWidth();
            firePostPropertyChange("FORMAT", oldFormat, format);
        }
    }

    /**
     * Set format without validation and without adapting length, precision or width.
     *
     * @param format
     *            the new format
     */
    public void setFormatImmediate(EFormat format) {
        // Only the format changes here; length, precision and width stay as they are and may not
        // fit the new format until they are set too.
        EFormat oldFormat = this.format;
        if (format != oldFormat) {
            firePrePropertyChange("FORMAT", oldFormat, format);
            this.format = format;
            firePropertyChange("FORMAT", oldFormat, format);
            firePostPropertyChange("FORMAT", oldFormat, format);
        }
    }

    /**
     * Get the length of the data field
     *
     * @return the length of this field as specified in the format attribute.
     */
    @Override
    public int getLength() {
        return length;
    }

    @Override
    public void setLength(int length, int precision) throws MapModelInvalidInputException {
        // Length and precision are validated together, because for N/P the rule is on their sum.
        int oldLength = this.length;
        int oldPrecision = this.precision;
        boolean lengthChanged = (length != oldLength);
        boolean precisionChanged = (precision != oldPrecision);

        if ((lengthChanged || precisionChanged) && validateLength(length, precision)) {
            // Both pre-change events fire before either value is stored. Precision is stored
            // before length, and the width is recalculated only after both are stored.
            if (lengthChanged) {
                firePrePropertyChange("LENGTH", oldLength, length);
            }
            if (precisionChanged) {
                firePrePropertyChange("PRECISION", oldPrecision, precision);
                this.precision = precision;
                firePropertyChange("PRECISION", oldPrecision, precision);
            }
            if (lengthChanged) {
                this.length = length;
                firePropertyChange("LENGTH", oldLength, length);

                // A dynamic A or U field (length 0) needs AL and DL of at least 1, because
                // validateAl() and validateDl() demand 1 for length 0. A dynamic binary field
                // likewise gets an NL of at least 1.
                if (length == 0) {
                    if (format == FORMAT_A || format == FORMAT_U) {
                        if (getAl() < 1) {
                            setAl(1);
                        }
                        if (getDl() < 1) {
                            setDl(1);
                        }
                    } else if (format == FORMAT_B) {
                        if (getNl() < 1) {
                            setNl(1);
                        }
                    }
                }
            }

            // The width is recalculated before the post-change events, so listeners of the post
            // events see the new width.
            adjustWidth();

            if (lengthChanged) {
                firePostPropertyChange("LENGTH", oldLength, length);
            }
            if (precisionChanged) {
                firePostPropertyChange("PRECISION", oldPrecision, precision);
            }
        }
    }

    @Override
    public void setLength(int length) throws MapModelInvalidInputException {
        setLength(length, precision);
    }

    @Override
    public boolean validateLength(int length, int precision) throws MapModelInvalidInputException {
        // Besides the format rules, the resulting width must be an allowed element width. The
        // width is computed with the new values and the current DL, AL, NL, FL, sign, date format
        // and edit mask.
        if (!validateLength(format, length, precision)) {
            return false;
        }

        if (!validateElementWidth(
                calcWidth(format, length, precision, dl, al, nl, nl_dp, fl, sg, df, em, emOutputLength))) {
            return false;
        }
        return true;
    }

    @Override
    public boolean validateLength(int length) throws MapModelInvalidInputException {
        return validateLength(length, precision);
    }

    /**
     * Set a new length of the format attribute without validation and without adapting the width.
     *
     * @param length
     *            the new length
     */
    @Override
    public void setLengthImmediate(int length) {
        int oldLength = this.length;
        if (length != oldLength) {
            firePrePropertyChange("LENGTH", oldLength, length);
            this.length = length;
            firePropertyChange("LENGTH", oldLength, length);
            firePostPropertyChange("LENGTH", oldLength, length);
        }
    }

    /**
     * Returns the display length of this data field.
     *
     * @return maximum number of characters displayed at runtime
     *
     * @see DataField#setDl(int)
     */
    @Override
    public int getDl() {
        return dl;
    }

    /**
     * Sets the display length for in- and output of the field.
     *
     * @param dl
     *            the new display length
     *
     * @throws MapModelInvalidInputException
     *             invalid input detected
     *
     * @see DataField#getDl()
     */
    @Override
    public void setDl(int dl) throws MapModelInvalidInputException {
        int oldDl = this.dl;
        if ((dl != oldDl) && (validateDl(dl))) {
            firePrePropertyChange("DL", oldDl, dl);
            this.dl = dl;
            firePropertyChange("DL", oldDl, dl);
            adjustWidth();
            firePostPropertyChange("DL", oldDl, dl);
        }
    }

    @Override
    public boolean validateDl(int dl) throws MapModelInvalidInputException {
        // Without a profile the line size is unknown, and any DL is accepted without width check.
        IMapProfile profile = getProfile();

        // Can be checked?
        if (profile != null) {
            // Create range.
            int minDl = (getLength() == 0) ? 1 : MIN_FLD_LENGTH_A;
            int maxDl = profile.getLineSize();

            // Check range.
            if ((dl < minDl) || (dl > maxDl)) {
                throw new MapModelInvalidInputException(Messages.DataField_InvalidDisplayLengthForOutput);
            }

            if (!validateElementWidth(
                    calcWidth(format, length, precision, dl, al, nl, nl_dp, fl, sg, df, em, emOutputLength))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns the display length of this data field (only for character fields).
     *
     * @return maximum number of characters displayed at runtime
     *
     * @see {@link DataField#setAl(int)}
     */
    @Override
    public int getAl() {
        return al;
    }

    /**
     * Sets the display length for in- and output of the character field.
     *
     * @param al
     *            the new display length
     *
     * @throws MapModelInvalidInputException
     *             invalid input detected
     *
     * @see {@link DataField#getAl()}
     */
    @Override
    public void setAl(int al) throws MapModelInvalidInputException {
        int oldAl = this.al;
        if ((al != oldAl) && (validateAl(al))) {
            firePrePropertyChange("AL", oldAl, al);
            this.al = al;
            firePropertyChange("AL", oldAl, al);
            adjustWidth();
            firePostPropertyChange("AL", oldAl, al);
        }
    }

    @Override
    public boolean validateAl(int al) throws MapModelInvalidInputException {
        IMapProfile profile = getProfile();

        // Can be checked?
        if (profile != null) {
            // Create range.
            int minal = (getLength() == 0) ? 1 : MIN_FLD_LENGTH_A;
            int maxal = profile.getLineSize();

            // Check range.
            if ((al < minal) || (al > maxal)) {
                throw new MapModelInvalidInputException(Messages.DataField_InvalidAlphanumericLengthForOutput);
            }

            if (!validateElementWidth(
                    calcWidth(format, length, precision, dl, al, nl, nl_dp, fl, sg, df, em, emOutputLength))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns the floating point length of this data field.
     *
     * @return the floating point length of this field (only for FORMAT_F fields)
     *
     * @see {@link DataField#setFl(int)}
     */
    @Override
    public int getFl() {
        return fl;
    }

    /**
     * Sets the floating point length for in- and output of the field.
     *
     * @param fl
     *            the new floating point length
     *
     * @throws MapModelInvalidInputException
     *             invalid input detected
     *
     * @see {@link DataField#getFl()}
     */
    @Override
    public void setFl(int fl) throws MapModelInvalidInputException {
        int oldfl = this.fl;
        if ((fl != oldfl) && (validateFl(fl))) {
            firePrePropertyChange("FL", oldfl, fl);
            this.fl = fl;
            firePropertyChange("FL", oldfl, fl);
            adjustWidth();
            firePostPropertyChange("FL", oldfl, fl);
        }
    }

    @Override
    public boolean validateFl(int fl) throws MapModelInvalidInputException {
        // FL must be within 0..23. FL 0 means the default width for F4 or F8.
        if ((fl >= 0) && (fl <= MAX_FL)) {
            if (!validateElementWidth(
                    calcWidth(format, length, precision, dl, al, nl, nl_dp, fl, sg, df, em, emOutputLength))) {
                return false;
            }
        } else {
            throw new MapModelInvalidInputException(Messages.DataField_InvalidFloatingPointLength);
        }

        return true;
    }

    /**
     * Get the attributes of the data field
     *
     * @return Data field attributes
     */
    @Override
    public FieldAttributes getAttributes() {
        return attributes;
    }

    @Override
    public void setAttributes(IFieldAttributes attributes) {
        this.attributes = (FieldAttributes) attributes;
    }

    /**
     * Get the precision of the data field. The precision has a meaning only in case of the FORMAT_N or
     * FORMAT_P field.
     *
     * @return Precision of this field
     */
    @Override
    public int getPrecision() {
        return precision;
    }

    @Override
    public void setPrecision(int precision) throws MapModelInvalidInputException {
        setLength(length, precision);
    }

    public void setPrecisionImmediate(int precision) {
        int oldPrecision = this.precision;
        if (precision != oldPrecision) {
            firePrePropertyChange("PRECISION", oldPrecision, precision);
            this.precision = precision;
            firePropertyChange("PRECISION", oldPrecision, precision);
            firePostPropertyChange("PRECISION", oldPrecision, precision);
        }
    }

    @Override
    public boolean validatePrecision(int precision) throws MapModelInvalidInputException {
        if (!validateLength(format, length, precision)) {
            return false;
        }
        if (!validateElementWidth(
                calcWidth(format, length, precision, dl, al, nl, nl_dp, fl, sg, df, em, emOutputLength))) {
            return false;
        }
        return true;
    }

    /**
     * Returns the in- and outout length of this data field (only for numeric and packed fields).
     *
     * @see {@link DataField#setNl(int)}
     *
     * @return the length of this field
     */
    @Override
    public int getNl() {
        return nl;
    }

    /**
     * Sets the display length for in- and output of a numeric field with specifying a new precision,
     * too.
     *
     * @param nl
     *            the new display length
     * @param nl_dp
     *            the new precision
     *
     * @throws MapModelInvalidInputException
     *             invalid input detected
     *
     * @see {@link DataField#getNl()}
     */
    @Override
    public void setNl(int nl, int nl_dp) throws MapModelInvalidInputException {
        int oldNl = this.nl;
        int oldNl_dp = this.nl_dp;
        boolean nlChanged = nl != oldNl;
        boolean nl_dpChanged = nl_dp != oldNl_dp;

        // NL and NL_dp are validated as a pair, and NL_dp is stored before NL. The width is
        // recalculated once, after both are stored.
        if ((nlChanged || nl_dpChanged) && (validateNl(nl, nl_dp))) {
            if (nlChanged) {
                firePrePropertyChange("NL", oldNl, nl);
            }
            if (nl_dpChanged) {
                firePrePropertyChange("NL_DP", oldNl_dp, nl_dp);
                this.nl_dp = nl_dp;
                firePropertyChange("NL_DP", oldNl_dp, nl_dp);
            }
            if (nlChanged) {
                this.nl = nl;
                firePropertyChange("NL", oldNl, nl);
            }
            adjustWidth();
            if (nlChanged) {
                firePostPropertyChange("NL", oldNl, nl);
            }
            if (nl_dpChanged) {
                firePostPropertyChange("NL_DP", oldNl_dp, nl_dp);
            }
        }
    }

    @Override
    public void setNl(int nl) throws MapModelInvalidInputException {
        setNl(nl, nl_dp);
    }

    @Override
    public boolean validateNl(int nl, int nl_dp) throws MapModelInvalidInputException {
        // NL_dp is allowed only for N and P, up to 29. For every other format it must be 0.
        int maxPrec = ((format == EFormat.NUMERIC) || (format == EFormat.PACKED)) ? MAX_NL : 0;
        if ((nl_dp >= 0) && (nl_dp <= maxPrec)) {
            // NL + NL_dp must be within 0..29, or 1..29 for a dynamic field. For example, NL 20
            // with NL_dp 10 (sum 30) is rejected.
            int minNl = (getLength() == 0) ? 1 : 0;
            int combinedLength = nl + nl_dp;
            if ((combinedLength >= minNl) && (combinedLength <= MAX_NL)) {
                if (!validateElementWidth(
                        calcWidth(format, length, precision, dl, al, nl, nl_dp, fl, sg, df, em, emOutputLength))) {
                    return false;
                }
            } else if (nl_dp == 0) {
                throw new MapModelInvalidInputException(Messages.DataField_InvalidNumericLength);
            } else {
                throw new MapModelInvalidInputException(String
                        .format(Messages.DataField_InvalidSumOfLengthAndPrecison, minNl, MAX_NL));
            }
        } else {
            throw new MapModelInvalidInputException(Messages.DataField_InvalidPrecision);
        }

        return true;
    }

    @Override
    public boolean validateNl(int nl) throws MapModelInvalidInputException {
        return validateNl(nl, nl_dp);
    }

    /**
     * Returns the precision of in- and output of this data field (only for numeric and packed fields).
     *
     * @see {@link DataField#setNl(int, int)}
     *
     * @return the precision of in- and output
     */
    @Override
    public int getNl_dp() {
        return nl_dp;
    }

    @Override
    public void setNl_dp(int nl_dp) throws MapModelInvalidInputException {
        setNl(nl, nl_dp);
    }

    @Override
    public boolean validateNl_dp(int nl_dp) throws MapModelInvalidInputException {
        return validateNl(nl, nl_dp);
    }

    /**
     * Get flag whether data are signed
     *
     * @return true if data are signed, false otherwise.
     */
    @Override
    public boolean isSg() {
        return sg;
    }

    /**
     * Set flag whether data are signed
     *
     * @param sg
     *            true for signed data, false for unsigned data
     * @throws MapModelInvalidInputException
     *             Invalid input detected.
     */
    @Override
    public void setSg(boolean sg) throws MapModelInvalidInputException {
        boolean oldSg = this.sg;
        if ((sg != oldSg) && (validateSg(sg))) {
            firePrePropertyChange("SG", oldSg, sg);
            this.sg = sg;
            firePropertyChange("SG", oldSg, sg);
            adjustWidth();
            firePostPropertyChange("SG", oldSg, sg);
        }
    }

    @Override
    public boolean validateSg(boolean sg) throws MapModelInvalidInputException {
        if (!validateElementWidth(
                calcWidth(format, length, precision, dl, al, nl, nl_dp, fl, sg, df, em, emOutputLength))) {
            return false;
        }
        return true;
    }

    /**
     * Get print mode
     *
     * @return print mode (fixed values or space)
     */
    @Override
    public char getPm() {
        return pm;
    }

    /**
     * Set print mode
     *
     * @param pm
     *            print mode (fixed values or space)
     * @throws MapModelInvalidInputException
     *             Invalid input detected.
     */
    @Override
    public void setPm(char pm) throws MapModelInvalidInputException {
        char oldPm = this.pm;
        if ((pm != oldPm) && (validatePm(pm))) {
            firePrePropertyChange("PM", oldPm, pm);
            this.pm = pm;
            firePropertyChange("PM", oldPm, pm);
            firePostPropertyChange("PM", oldPm, pm);
        }
    }

    @Override
    public boolean validatePm(char pm) throws MapModelInvalidInputException {
        switch (pm) {
            case PRINT_MODE_DEFAULT:
            case PRINT_MODE_C:
            case PRINT_MODE_D:
            case PRINT_MODE_I:
            case PRINT_MODE_N:
                return true;
            default:
                throw new MapModelInvalidInputException(Messages.DataField_InvalidPrintMode);

        }
    }

    /**
     * Get color definition
     *
     * @return Color definition of this data field
     */
    @Override
    public IColorDefinition getCd() {
        return cd;
    }

    @Override
    public void setCd(IColorDefinition cd) {
        this.cd = (ColorDefinition) cd;
    }

    /**
     * Returns the control variable for the dynamic attribute definition.
     *
     * @see {@link #setCv(String)}
     *
     * @return variable name, empty string if variable is not defined
     */
    @Override
    public String getCv() {
        return cv;
    }

    @Override
    public void setCv(String cv) throws MapModelInvalidInputException {
        String oldCv = this.cv;

        // The CV must not be null. When it changes, the map adjusts the generated control
        // parameter (format C) from the old name to the new one.
        if ((!cv.equals(oldCv)) && (validateCv(cv))) {
            firePrePropertyChange("CV", oldCv, cv);
            this.cv = cv;
            firePropertyChange("CV", oldCv, cv);

            // Find map to serve as source for controlled parameter modification.
            Map map = getMap();
            // A field not yet in a map falls back to the model's root map, so the parameter still
            // gets updated.
            if (map == null) {
                IMapModel model = getModel();
                if (model != null) {
                    map = (Map) model.getRoot();
                }
            }

            // Map exist?
            if (map != null) {
                // Change controlling data of this parameter (if necessary).
                map.generateAutomaticParameter(oldCv, cv, FORMAT_C, 0, this);
            }

            firePostPropertyChange("CV", oldCv, cv);
        }
    }

    /**
     * Set control variable for the dynamic attribute definition without validation.
     */
    void setCvImmediate(String cv) {
        // Fires the change events even when the value does not change.
        String oldCv = this.cv;

        firePrePropertyChange("CV", oldCv, cv);
        this.cv = cv;
        firePropertyChange("CV", oldCv, cv);
        firePostPropertyChange("CV", oldCv, cv);
    }

    @Override
    public boolean validateCv(String cv) throws MapModelInvalidInputException {
        boolean valid = true;
        // An empty CV is always valid; otherwise it must be an identifier.
        if (cv.length() > 0) {
            valid = isIdentifier(cv);
        }
        if (!valid) {
            throw new MapModelInvalidInputException(Messages.DataField_InvalidControlVariable);
        }
        return true;
    }

    /**
     * Returns the dynamic attribute definition.
     *
     * @see {@link #setDy(String)}
     *
     * @return definition, empty string if attributes are not defined
     */
    @Override
    public String getDy() {
        return dy;
    }

    @Override
    public void setDy(String dy) throws MapModelInvalidInputException {
        String oldDy = this.dy;

        if ((!dy.equals(oldDy)) && (validateDy(dy))) {
            firePrePropertyChange("DY", oldDy, dy);
            this.dy = dy;
            firePropertyChange("DY", oldDy, dy);
            firePostPropertyChange("DY", oldDy, dy);
        }
    }

    @Override
    public boolean validateDy(String dy) throws MapModelInvalidInputException {
        boolean valid = true;
        if (dy.length() > 0) {
            // Without a parser the DY value is accepted unchecked. The parser reports an error by
            // returning a non-null result.
            INaturalParserInternal naturalParser = getNaturalParser();
            if (naturalParser != null) {
                try {
                    valid = (naturalParser.parseParameter(dy, INaturalParserInternal.ENaturalSessionParameter.DY,
                            getFormat(), null, null, null) == null);
                } catch (Exception e) {
                    assert false : Messages.DataField_ExceptionDuringDynamicAttributesValidation;
                }
            }
        }
        if (!valid) {
            throw new MapModelInvalidInputException(Messages.DataField_InvalidDynamicVariable);
        }
        return true;
    }

    /**
     * Returns the edit mask of this data field.
     *
     * @see DataField#setEm(String)
     *
     * @return the edit mask
     */
    @Override
    public String getEm() {
        return em;
    }

    /**
     * Sets the edit mask of the field.
     *
     * @param em
     *            the new edit mask
     *
     * @throws MapModelInvalidInputException
     *             the new value is invalid
     *
     * @see DataField#getEm()
     */
    @Override
    public void setEm(String em) throws MapModelInvalidInputException {
        String oldEm = this.em;

        if ((!em.equals(oldEm)) && (validateEm(em))) {
            firePrePropertyChange("EM", oldEm, em);
            this.em = em;
            firePropertyChange("EM", oldEm, em);
            adjustWidth();
            firePostPropertyChange("EM", oldEm, em);
        }
    }

    @Override
    public boolean validateEm(String em) throws MapModelInvalidInputException {
        boolean valid = true;
        // Besides validating, a valid mask stores its output length. calcWidth() below and later
        // width calculations use that stored value.
        NaturalParserEditMaskData editMaskData = new NaturalParserEditMaskData(em);

        if (em.length() > 0) {
            INaturalParserInternal naturalParser = getNaturalParser();
            if (naturalParser != null) {
                try {
                    editMaskData.setFieldFormat(getFormat());
                    editMaskData.setLength(getLength());
                    editMaskData.setFrac(getPrecision());
                    valid = (naturalParser.parseEditMask(editMaskData, null, null, null) == null);
                    if (valid) {
                        setEmOutputLength(editMaskData.getOutputLength());
                        // Masks that are not allowed for input are rejected on fields with I/O
                        // characteristics 'A' or 'M'.
                        if (!editMaskData.isAllowedForInputFields()) {
                            char ioCharacteristics = getAttributes().getIoCharacteristics();
                            valid = (ioCharacteristics != 'A') && (ioCharacteristics != 'M');
                        }
                    }
                } catch (Exception e) {
                    assert false : Messages.DataField_ExceptionDuringEditMaskValidation;
                }
            }
        }
        if (!valid) {
            throw new MapModelInvalidInputException(Messages.DataField_InvalidEditMask);
        }
        if (!validateElementWidth(
                calcWidth(format, length, precision, dl, al, nl, nl_dp, fl, sg, df, em, emOutputLength))) {
            return false;
        }
        return true;
    }

    /**
     * Returns the routine name for a user defined help system.
     *
     * @see {@link #setHelpRoutine(String)}
     *
     * @return routine name, empty string if helproutine is not defined
     */
    @Override
    public String getHelpRoutine() {
        return helpRoutine;
    }

    @Override
    public void setHelpRoutine(String helpRoutine) throws MapModelInvalidInputException {
        String oldHelpRoutine = this.helpRoutine;

        // The routine must not be null. When it changes, the map updates its generated
        // help-routine parameter.
        if ((!helpRoutine.equals(oldHelpRoutine)) && (validateHelpRoutine(helpRoutine))) {
            firePrePropertyChange("HR", oldHelpRoutine, helpRoutine);
            this.helpRoutine = helpRoutine;
            firePropertyChange("HR", oldHelpRoutine, helpRoutine);

            // Find map to serve as source for controlled parameter modification.
            Map map = getMap();
            if (map == null) {
                IMapModel model = getModel();
                if (model != null) {
                    map = (Map) model.getRoot();
                }
            }

            // Map exist?
            if (map != null) {
                // Change controlling data of this parameter (if necessary).
                map.generateHelpRoutineParameter(oldHelpRoutine, helpRoutine, this);
            }

            // A field without a help routine keeps no help parameters.
            if (helpRoutine.length() == 0) {
                setHelpParameters("");
            }

            firePostPropertyChange("HR", oldHelpRoutine, helpRoutine);
        }

    }

    /**
     * Set routine name for a user defined help system without validation.
     */
    void setHelpRoutineImmediate(String helpRoutine) {
        String oldHelpRoutine = this.helpRoutine;

        firePrePropertyChange("HR", oldHelpRoutine, helpRoutine);
        this.helpRoutine = helpRoutine;
        firePropertyChange("HR", oldHelpRoutine, helpRoutine);
        firePostPropertyChange("HR", oldHelpRoutine, helpRoutine);
    }

    @Override
    public boolean validateHelpRoutine(String helpRoutine) throws MapModelInvalidInputException {
        boolean valid = true;
        IMap map = find(IMap.class);
        if (map != null) {
            valid = map.validateHelpRoutine(helpRoutine);
        }
        return valid;
    }

    /**
     * Returns the parameter specifications for a user defined help system.
     *
     * @see {@link #setHelpParameters(String)}
     *
     * @return parameter definition, empty string if no such definition exists
     */
    @Override
    public String getHelpParameters() {
        return helpParameters;
    }

    @Override
    public void setHelpParameters(String helpParameters) throws MapModelInvalidInputException {
        String oldHelpParameters = this.helpParameters;

        // Set up temporary data section so we can use code reuse from map section.
        MapDataSection section = new MapDataSection(null, MapDataSection.DataType.PARAMETER_DATA);
        if ((!helpParameters.equals(oldHelpParameters)) && (validateHelpParameters(helpParameters, section))) {
            firePrePropertyChange("HP", oldHelpParameters, helpParameters);
            this.helpParameters = helpParameters;
            firePropertyChange("HP", oldHelpParameters, helpParameters);

            // Check is difficult (multiple source name conflicts). Let map handle that...
            Map map = find(Map.class);
            if (map != null) {
                map.mergeHelpParameters(oldHelpParameters, section, this);
            }

            firePostPropertyChange("HP", oldHelpParameters, helpParameters);
        }

    }

    void setHelpParametersImmediate(String helpParameters) {
        String oldHelpParameters = this.helpParameters;

        firePrePropertyChange("HP", oldHelpParameters, helpParameters);
        this.helpParameters = helpParameters;
        firePropertyChange("HP", oldHelpParameters, helpParameters);
        firePostPropertyChange("HP", oldHelpParameters, helpParameters);
    }

    @Override
    public boolean validateHelpParameters(String helpParameters, IMapDataSection section)
            throws MapModelInvalidInputException {
        boolean valid = true;
        IMap map = find(IMap.class);
        if (map != null) {
            if (section == null) {
                section = new MapDataSection(null, MapDataSection.DataType.PARAMETER_DATA);
            }
            // Help parameters are checked against the current help routine.
            valid = map.validateHelpParameters(getHelpRoutine(), helpParameters, section);
        }
        return valid;
    }

    @Override
    public boolean validateHelpParameters(String helpParameters) throws MapModelInvalidInputException {
        return validateHelpParameters(helpParameters, null);
    }

    /**
     * Returns this object as IField if possible.
     *
     * @return the IField interface for this object
     */
    @Override
    public IDataField getField() {
        return this;
    }

    @Override
    public boolean validateFormat(EFormat format) throws MapModelInvalidInputException {
        // Besides the basic format check, the current length, precision and output parameters must
        // give an allowed width under the new format.
        if (!DataItem.validateFormat(format)) {
            return false;
        }
        if (!validateElementWidth(
                calcWidth(format, length, precision, dl, al, nl, nl_dp, fl, sg, df, em, emOutputLength))) {
            return false;
        }
        return true;
    }

    /**
     * Returns true if given combination of format, length and precision is valid.
     *
     * @param format
     *            the format
     * @param length
     *            the length
     * @param precision
     *            the precision
     * @return true if given combination of format, length and precision is valid
     * @throws MapModelInvalidInputException
     *             given combination of format, length and precision isn't valid
     */
    public static boolean validateLength(EFormat format, int length, int precision)
            throws MapModelInvalidInputException {

        // Precision other than 0 is accepted only for N and P.
        if ((precision != MIN_FLD_PREC) && (format != EFormat.NUMERIC) && (format != EFormat.PACKED)) {
            throw new MapModelInvalidInputException(
                    String.format(Messages.DataField_PrecisionNotSupportedForType, format.getFormatChar().toUpperCase()));
        }

        switch (format) {
            case FLOAT:
                if ((length != FLD_LENGTH_F4) && (length != FLD_LENGTH_F8)) {
                    throw new MapModelInvalidInputException(Messages.DataField_Invalidlength);
                }
                break;
            case INTEGER:
                if ((length != FLD_LENGTH_I1) && (length != FLD_LENGTH_I2) && (length != FLD_LENGTH_I4)) {
                    throw new MapModelInvalidInputException(Messages.DataField_Invalidlength);
                }
                break;
            case NUMERIC:
            case PACKED:
                if ((precision < MIN_FLD_PREC) || (precision > MAX_FLD_PREC)) {
                    throw new MapModelInvalidInputException(Messages.DataField_InvalidPrecision);
                }
                // For N and P the sum of length and precision must be within 1..29. For example,
                // N7.2 (sum 9) is accepted and N28.2 (sum 30) is not. With precision 0 the plain
                // length message is used.
                int sum = length + precision;
                if ((sum < MIN_FLD_LENGTH_NP) || (sum > MAX_FLD_LENGTH_NP)) {
                    if (precision == 0) {
                        throw new MapModelInvalidInputException(Messages.DataField_Invalidlength);
                    } else {
                        String message = String.format(Messages.DataField_InvalidSumOfLengthAndPrecison,
                                MIN_FLD_LENGTH_NP, MAX_FLD_LENGTH_NP);
                        throw new MapModelInvalidInputException(message);
                    }
                }
                break;
            case TIME:
                // Fall Through!
            case CONTROL:
                // Fall Through!
            case DATE:
                // Fall Through!
            case LOGICAL:
                // TIME, CONTROL, DATE and LOGICAL carry no length; only 0 is accepted.
                if (length != 0) {
                    throw new MapModelInvalidInputException(Messages.DataField_Invalidlength);
                }
                break;
            case ALPHA:
                if ((length < MIN_FLD_LENGTH_A) || (length > MAX_FLD_LENGTH_A)) {
                    throw new MapModelInvalidInputException(Messages.DataField_Invalidlength);
                }
                break;
            case BINARY:
                if ((length < MIN_FLD_LENGTH_B) || (length > MAX_FLD_LENGTH_B)) {
                    throw new MapModelInvalidInputException(Messages.DataField_Invalidlength);
                }
                break;
            case UNICODE:
                if ((length < MIN_FLD_LENGTH_U) || (length > MAX_FLD_LENGTH_U)) {
                    throw new MapModelInvalidInputException(Messages.DataField_Invalidlength);
                }
                break;
            default:
                throw new MapModelInvalidInputException(Messages.DataField_InvalidFormat);
        }

        return true;
    }

    /**
     * Returns length matched to given format.
     *
     * @param format
     *            the format
     * @param length
     *            the length
     * @return length matched to given format
     */
    static int adaptLength(EFormat format, int length) {
        // Replaces a length that is out of range for the format with its default. Lengths that fit
        // are kept. For example, A50 switched to N gives 7, A10 switched to F gives 4, and A10
        // switched to N keeps 10. CONTROL and unknown formats keep the length unchanged.
        int retLength = length;

        switch (format) {
            case FLOAT:
                if ((length != FLD_LENGTH_F4) && (length != FLD_LENGTH_F8)) {
                    retLength = FLD_LENGTH_F4;
                }
                break;
            case INTEGER:
                if ((length != FLD_LENGTH_I1) && (length != FLD_LENGTH_I2) && (length != FLD_LENGTH_I4)) {
                    retLength = FLD_LENGTH_I4;
                }
                break;
            case NUMERIC: // Fall Through!
            case PACKED:
                if ((length < MIN_FLD_LENGTH_NP) || (length > MAX_FLD_LENGTH_NP)) {
                    retLength = DEFAULT_FLD_LEN_NP;
                }
                break;
            case TIME:
                // Fall Through!
            case DATE:
                // Fall Through!
            case LOGICAL:
                if (length != 0) {
                    retLength = 0;
                }
                break;
            case ALPHA:
                if ((length < MIN_FLD_LENGTH_A) || (length > MAX_FLD_LENGTH_A)) {
                    retLength = DEFAULT_FLD_LEN_A;
                }
                break;
            case BINARY:
                if ((length < MIN_FLD_LENGTH_B) || (length > MAX_FLD_LENGTH_B)) {
                    retLength = DEFAULT_FLD_LEN_B;
                }
                break;
            case UNICODE:
                if ((length < MIN_FLD_LENGTH_U) || (length > MAX_FLD_LENGTH_U)) {
                    retLength = DEFAULT_FLD_LEN_U;
                }
                break;
            default:
                break;
        }

        return retLength;
    }

    /**
     * Returns precision matched to given format.
     *
     * @param format
     *            the format
     * @param precision
     *            the precision
     * @return precision matched to given format
     */
    static int adaptPrecision(EFormat format, int precision) {
        // Every format except N, P and CONTROL drops the precision to 0.
        int retPrecision = precision;
        switch (format) {
            case FLOAT: // Fall Through!
            case INTEGER: // Fall Through!
            case TIME: // Fall Through!
            case ALPHA: // Fall Through!
            case BINARY: // Fall Through!
            case DATE: // Fall Through!
            case UNICODE: // Fall Through!
            case LOGICAL:
                retPrecision = MIN_FLD_PREC;
                break;
            default:
                break;
        }

        return retPrecision;
    }

    /**
     * Helper function to specify type of DataField.
     *
     * @return true if this is a GUI field
     */
    @Override
    public boolean isGUIField() {
        return false;
    }

    /**
     * Get the date format
     *
     * @return date format
     */
    @Override
    public char getDf() {
        return df;
    }

    /**
     * Set date format
     *
     * @param df
     *            date format
     * @throws MapModelInvalidInputException
     *             Invalid value.
     */
    @Override
    public void setDf(char df) throws MapModelInvalidInputException {
        char oldDf = this.df;

        if ((df != oldDf) && (validateDf(df))) {
            firePrePropertyChange("DF", oldDf, df);
            this.df = df;
            firePropertyChange("DF", oldDf, df);
            adjustWidth();
            firePostPropertyChange("DF", oldDf, df);
        }
    }

    /**
     * Check whether a specified a specified date time format is valid for this field
     *
     * @param df
     *            date time format
     * @return true for valid input
     * @throws MapModelInvalidInputException
     *             Invalid date time format
     */
    @Override
    public boolean validateDf(char df) throws MapModelInvalidInputException {

        switch (df) {
            case DATEFORMAT_NONE:
                // Fall through!
            case DATEFORMAT_INTERNAL:
                // Fall through!
            case DATEFORMAT_LONG:
                // Fall through!
            case DATEFORMAT_SHORT:
                if (!validateElementWidth(
                        calcWidth(format, length, precision, dl, al, nl, nl_dp, fl, sg, df, em, emOutputLength))) {
                    return false;
                }
                break;
            default:
                throw new MapModelInvalidInputException(Messages.DataField_InvalidDateFormat);
        }

        return true;
    }

    @Override
    protected int getMaxScalarWidth() {
        // Without DL, an edit mask fixes the width, so minimum and maximum are both its output
        // length.
        if ((getDl() == 0) && getEm().length() > 0) {
            return getEmOutputLength();
        } else {
            switch (getFormat()) {
                case FLOAT: // Fall through!
                case INTEGER:
                    return isSg() ? 30 : 29;
                case NUMERIC: // Fall through!
                case PACKED:
                    // A decimal point counts only when there is a fractional part: NL_dp when
                    // NL/NL_dp are set, otherwise the precision.
                    boolean bDecPoint = ((getNl() + getNl_dp() > 0) ? (getNl_dp() > 0) : (getPrecision() > 0));
                    return (isSg() ? 30 : 29) + (bDecPoint ? 1 : 0);
                case TIME: // Fall through!
                case DATE: // Fall through!
                case LOGICAL:
                    return getMinScalarWidth();
                case BINARY:
                    // Binary widths must be even. For example, an inherited maximum of 75 becomes
                    // 74.
                    return (super.getMaxScalarWidth() / 2) * 2; // round down to next even number
                default:
                    return super.getMaxScalarWidth();
            }
        }
    }

    @Override
    protected int getMinScalarWidth() {
        if ((getDl() == 0) && getEm().length() > 0) {
            return getEmOutputLength();
        } else {
            switch (getFormat()) {
                case BINARY:
                    return 2;
                case FLOAT:
                    return (isSg() ? 8 : 7);
                case INTEGER: // Fall through!
                case NUMERIC: // Fall through!
                case PACKED:
                    return (isSg() ? 2 : 1);
                case TIME:
                    return 8;
                case DATE:
                    // DATE needs at least 8 positions, or 10 for the long format.
                    return (getDf() != DATEFORMAT_LONG ? 8 : 10);
                default:
                    return super.getMinScalarWidth();
            }
        }
    }

    /**
     * Generates the Fieldvorlage (VCB) of this data field.
     *
     * @return image of the Fieldvorlage
     */
    @Override
    public String toSource() {
        // Writes one field in map source form. The first line holds column, name and control
        // block; the following lines hold the session parameters, each indented by six blanks.
        StringBuffer dataField = new StringBuffer();
        StringBuffer testLine = new StringBuffer();
        StringBuffer tabs = new StringBuffer();
        boolean flushLine = false;

        // First put field name and own vcb...
        tabs.append(String.format(" %03dT", getCol()));
        String fieldName = getName();
        String vcb = generateVariableControlBlock();
        dataField.append(String.format("%s %s %s%n", tabs, fieldName, vcb));

        // ...then put parameter definitions.
        for (int i = 0; i < SESSION_PARM_NUM; i++) {
            String parm = getSessionParm(i);
            String sessionParm = generateSessionParameterDefinition(parm, null);
            if (sessionParm.length() != 0) {
                // A continuation line is limited to 74 characters, including the six leading
                // blanks. A parameter that would cross the limit starts a new line.
                if (testLine.length() + sessionParm.length() + 6 > Map.GEN_LINE_LENGTH) {
                    flushLine = true;
                }
                if (flushLine) {
                    flushLine = false;
                    dataField.append(String.format("      %s%n", testLine));
                    testLine.setLength(0);
                    testLine.append(sessionParm);
                } else {
                    testLine.append(sessionParm);
                }
            }
        }

        // The last collected line is added without a trailing line separator.
        if (testLine.length() > 0) {
            dataField.append(String.format("      %s", testLine));
        }

        return dataField.toString();
    }

    /**
     * Generates the accessing part of this Field observing the possibility, that original defined array
     * definition should be replaced by the chosen one.
     *
     * @param replaceArrayDefinition
     *            use hard coded placeholder for array definition ("%s")
     * @return image of the data field definition
     */
    public String toSourceDefinition(boolean replaceArrayDefinition) {
        StringBuffer sb = new StringBuffer();

        // write field name
        sb.append(String.format("%s ", getName()));

        // write opening bracket
        // write format information
        // write format specifier
        switch (getFormat()) {
            case FLOAT: // Fall Through!
            case INTEGER:
                sb.append(String.format("%c%s%d", DATAFIELD_OPENING_BRACKET, getFormat().getFormatChar().toUpperCase(),
                        getLength()));
                break;
            case NUMERIC: // Fall Through!
            case PACKED:
                // Example: N7.2 gives "N07", the decimal character and "2", after the opening
                // bracket and name.
                sb.append(String.format("%c%s%02d%c%d", DATAFIELD_OPENING_BRACKET,
                        getFormat().getFormatChar().toUpperCase(), getLength(), getDecimalCharacter(), getPrecision()));
                break;
            case TIME: // Fall Through!
            case DATE: // Fall Through!
            case LOGICAL:
                sb.append(String.format("%c%s", DATAFIELD_OPENING_BRACKET, getFormat().getFormatChar().toUpperCase()));
                break;
            case ALPHA: // Fall Through!
            case BINARY: // Fall Through!
            case UNICODE:
                // Length 0 (dynamic) writes no length digits; " DYNAMIC" is appended after the
                // bracket instead.
                if (getLength() > 0) {
                    sb.append(String.format("%c%s%03d", DATAFIELD_OPENING_BRACKET,
                            getFormat().getFormatChar().toUpperCase(), getLength()));
                } else {
                    sb.append(String.format("%c%s", DATAFIELD_OPENING_BRACKET,
                            getFormat().getFormatChar().toUpperCase()));
                }
                break;
            case CONTROL:
                // nothing to do
                break;
            default:
                break;
        }

        // write dimensions
        if (getArrayManager() != null) {
            sb.append(DATAFIELD_SLASH);
            // With replaceArrayDefinition true, "%s" stands where the array definition goes, so
            // the caller can insert another definition with String.format.
            sb.append(!replaceArrayDefinition ? getArrayManager().toString() : "%s");
        }
        // write bracket-closing
        sb.append(DATAFIELD_CLOSING_BRACKET);

        // fields with length 0 get the keyword "dynamic"
        if ((getName().length() > 0) && (getFormat() != null) && (getLength() == 0)) {
            switch (getFormat()) {
                case ALPHA: // Fall Through!
                case BINARY: // Fall Through!
                case UNICODE:
                    sb.append(String.format(" %s", DATAFIELD_DYNAMIC));
                    break;
                default:
                    break;
            }
        }

        return sb.toString();
    }

    /**
     * Generates the accessing part of this Field.
     *
     * @return image of Fieldvorlage
     */
    public String toSourceDefinition() {
        return toSourceDefinition(false);
    }

    /**
     * Returns a short description for this object.
     *
     * @return representation of this object
     */
    @Override
    public String toString() {
        return getName();
    }

    /**
     * Returns the complete rule list.
     *
     * @return the complete rule list.
     */
    @Override
    public IRuleList getRuleList() {
        return rules;
    }

    /**
     * Returns a copy of the list of the existing Rules for this field.
     *
     * @return copied list of the existing rules
     */
    @Override
    public List<IRule> getRules() {
        return new ArrayList<IRule>(rules);
    }

    /**
     * Search a Rule specified by its rank
     *
     * @param rank
     *            Rank of the rule (>= 0)
     * @return Rule Rule if found, or null
     */
    @Override
    public Rule findRule(int rank) {
        Rule found = null;

        // Iterates over a copy, so the rule list itself is not touched.
        for (IRule rule : getRules()) {
            if (rank == rule.getRank()) {
                found = (Rule) rule;
                break;
            }
        }

        return found;
    }

    /**
     * Add a new rule to this field with handling of rank-conflicts.
     *
     * @param rule
     *            new rule
     * @throws MapModelInvalidInputException
     *             Invalid input
     * @return true if item was added, false otherwise.
     */
    @Override
    public boolean add(IRule rule) throws MapModelInvalidInputException {
        try {
            if (!canAdd(rule)) {
                return false;
            }
            int rank = rule.getRank();

            // Is there no rank and if so no free number available?
            if ((rank == -1) || (rules.isRankAvailable(rank))) {
                rules.add(rule);
            } else {
                ((Rule) rule).resetRank();
                rules.add(rule);
            }
            return true;
        } catch (IllegalArgumentException e) {
            throw new MapModelInvalidInputException(e.getMessage());
        }
    }

    @Override
    public boolean canAdd(IHierarchyObject obj) {
        if (obj instanceof IRule) {
            return canAdd((IRule) obj);
        }
        return super.canAdd(obj);
    }

    @Override
    public boolean addChild(IHierarchyObject child) throws MapModelException {
        if (child instanceof IRule) {
            return add((IRule) child);
        }
        return super.addChild(child);
    }

    /**
     * Determines if the given rule can be added. Multi-occurcences are accepted for PredictRules or
     * DataFields for instance out of an array.
     *
     * @param rule
     *            Rule child to be added
     * @return yes or no
     */
    private boolean canAdd(IRule rule) {
        boolean addRule = true;
        switch (rule.getType()) {
            case AUTOMATIC_RULE:
                // Only a PredictRule may be the automatic rule, and a field holds at most one
                // automatic rule.
                if (rule instanceof PredictRule) {
                    // Check for additional automatic rule: if there is one, return false...
                    checkRule: for (IRule checkRule : rules) {
                        if (checkRule.getType() == EMapRuleType.AUTOMATIC_RULE) {
                            addRule = false;
                            break checkRule;
                        }
                    }
                } else {
                    addRule = false;
                }
                break;
            default:
                addRule = true;

        }
        // When the map holds several fields with this name, only the first one (index 0) accepts
        // rules.
        if (addRule) { // check for first occurrence; means index 0 in rule list of this field name
            Map map = getMap();
            if (map != null) {
                List<IDataField> fieldInstances = map.findDataFields(getName());
                if (!fieldInstances.isEmpty()) {
                    addRule = (this == fieldInstances.get(0));
                }
            }
        }
        return addRule;
    }

    /**
     * Remove a rule from this field.
     *
     * @param rule
     *            the rules to be removed
     * @return true if the rule was removed.
     */
    @Override
    public boolean remove(IRule rule) {
        return rules.remove(rule);
    }

    @Override
    public boolean removeChild(IHierarchyObject child) throws MapModelInvalidOperationException {
        if (child instanceof IRule) {
            return remove((IRule) child);
        } else if (child instanceof DynamicPropertyAwareList) {
            ((DynamicPropertyAwareList) child).clear();
            return true;
        } else {
            return super.removeChild(child);
        }
    }

    @Override
    public boolean hasChildren() {
        return super.hasChildren() || !getRules().isEmpty();
    }

    @Override
    public List<IHierarchyObject> getChildren() {
        List<IHierarchyObject> children = super.getChildren();
        // Attributes and colors are always children; the rule list is a child only when it holds
        // rules.
        children.add(attributes);
        children.add(cd);
        if (!rules.isEmpty()) {
            children.add(rules);
        }
        return children;
    }

    /**
     * Generate the variable control block for this field.
     *
     * @return the variable control block
     */
    String generateVariableControlBlock() {
        // Builds the variable control block. parseVariableControlBlock() reads fixed positions
        // from it, so the order and widths of the leading parts must not change: prefix at 0-2,
        // use count at 3-4, type character at 5, width at 6-8.
        StringBuffer sb = new StringBuffer();
        String length;
        boolean useShortVCB = true; // use short variable control block if possible

        // Prepare length part.
        switch (getFormat()) {
            case NUMERIC: // Fall Through!
            case PACKED:
                // Example: length 7, precision 2 gives "07", the decimal character, then "2".
                length = String.format("%02d%c%d", getLength(), getDecimalCharacter(), getPrecision());
                break;
            case TIME: // Fall Through!
            case DATE: // Fall Through!
            case LOGICAL:
                // TIME, DATE and LOGICAL have no length, so four blanks keep the block aligned.
                length = "    "; // 4 chars
                break;
            case ALPHA:
                // Length 0 marks a dynamic field, which needs the long block with an empty,
                // blank-padded length.
                if (getLength() == 0) { // dynamic char field => normal vcb
                    length = "           ";
                    useShortVCB = false;
                } else if (getLength() <= MAX_FLD_LENGTH_A_SHORT) {
                    String lengthFormat = String.format("%03d", getLength());
                    // The short block carries a three-digit length followed by a blank. For
                    // example, length 5 gives "005 ".
                    length = String.format("%-3s ", lengthFormat);
                } else { // length to long for short vcb => normal vcb
                    String lengthFormat = String.format("%d", getLength());
                    // A length beyond the short limit is written left-aligned in ten columns. For
                    // example, 1000 gives "1000" plus six blanks, then a blank.
                    length = String.format("%-10s ", lengthFormat);
                    useShortVCB = false;
                }
                break;
            case BINARY: {
                if (getLength() == 0) { // dynamic binary field => normal vcb
                    length = "           ";
                    useShortVCB = false;
                } else if (getLength() <= MAX_FLD_LENGTH_B_SHORT) {
                    String lengthFormat = String.format("%03d", getLength());
                    length = String.format("%03d ", getLength());
                } else { // length to long for short vcb => normal vcb
                    String lengthFormat = String.format("%d", getLength());
                    length = String.format("%-10s ", getLength());
                    useShortVCB = false;
                }
                break;
            }
            case UNICODE:
                if (getLength() == 0) { // dynamic unicode field => normal vcb
                    length = "           ";
                    useShortVCB = false;
                } else if (getLength() <= MAX_FLD_LENGTH_U_SHORT) {
                    String lengthFormat = String.format("%03d", getLength());
                    length = String.format("%-3s ", lengthFormat);
                } else { // length to long for short vcb => normal vcb
                    String lengthFormat = String.format("%d", getLength());
                    length = String.format("%-10s ", lengthFormat);
                    useShortVCB = false;
                }
                break;
            default:
                // Other formats (I, F, C) use a three-digit length. I4 gives "004 ".
                length = String.format("%03d ", getLength());
                break;
        }

        // Prepare variable control block a) short format or b) long format
        if (useShortVCB) { // short format
            sb.append(String.format(
                    VCB_PREFIX + "%02d%c%03d %s%s%c",
                    getUseCount(),
                    getType().toString().charAt(0),
                    (getArrayManager() == null) ? getWidth() : getArrayManager().getWidth(),
                    getFormat().getFormatChar().toUpperCase(),
                    length,
                    DOT));
        } else { // use long vcb => special format indicator = 254 + realLength String
            // The long block puts the indicator 254 between the format character and the length.
            // For example, a dynamic field gives the format character, "254", a blank, eleven
            // blanks and ".".
            sb.append(String.format(
                    VCB_PREFIX + "%02d%c%03d %s%s %s%c",
                    getUseCount(),
                    getType().toString().charAt(0),
                    (getArrayManager() == null) ? getWidth() : getArrayManager().getWidth(),
                    getFormat().getFormatChar().toUpperCase(),
                    VCB_LONG_IND,
                    length,
                    DOT));
        }

        return sb.toString();
    }

    /**
     * Parse the meaning of the variable control block for this field
     *
     * @param vcb
     *            the variable control block
     * @throws MapModelInvalidInputException
     *             parsing of VCB failed. An exception with a descriptive message will be thrown.
     */
    public void parseVariableControlBlock(String vcb) throws MapModelInvalidInputException {
        // Only use count, width and type are read. The positions must match those written by
        // generateVariableControlBlock(). A too-short block or non-digits turn into
        // MapModelInvalidInputException.
        try {
            // Hint: Format, length and precision are not parsed here; only use count, width and type.
            setUseCount(Integer.parseInt(vcb.substring(3, 5)));
            setWidthImmediate(Integer.parseInt(vcb.substring(6, 9)));
            switch (vcb.charAt(5)) {
                case DATA_VAR:
                    setType(DataFieldType.DATA_AREA);
                    break;
                case SYSTEM_VAR:
                    setType(DataFieldType.SYSTEM);
                    break;
                case USER_VAR:
                    setType(DataFieldType.USER_DEFINED);
                    break;
                case VIEW_VAR:
                    setType(DataFieldType.VIEW);
                    break;
                // An unknown type character is not rejected; it becomes UNDEFINED.
                default:
                    setType(DataFieldType.UNDEFINED);
                    break;
            }
        } catch (Exception e) {
            throw new MapModelInvalidInputException(Messages.DataField_InvalidVariableControlBlock);
        }

    }

    /**
     * Generates an explicit session parameter definition with all needed parentheses. This method should
     * only be called from within a parameter context, i.e. there should be already other session parameters defined.
     *
     * @param parm
     *            definition-part of current Fieldvorlage permeter
     * @param element
     *            Information about array element if this is a substructure.
     *
     * @return created session parameter
     */
    String generateSessionParameterDefinition(String parm, ArrayElement element) {
        StringBuffer sessionParms = new StringBuffer();
        int dimensions;

        // RB=<fieldname> - radiobutton
        if (parm.equals(PREFIX_RB) && this instanceof RadioButton) {
            sessionParms.append(String.format("%c", DATAFIELD_OPENING_BRACKET));
            sessionParms.append(String.format("%s%s ", PREFIX_RB, toString()));
            if (element != null) {
                // determine label action
                dimensions = getGUILabelDimensions(this, 0);
                // An array index is appended only when the label item is an array in the parameter
                // data. A scalar (0 dimensions) gets none.
                if (dimensions > 0) {
                    try {
                        sessionParms.append(String.format("%s ", element.toSource(dimensions)));
                    } catch (MapModelInvalidInputException e1) {
                        assert false : Messages.DataField_BuildOfArrayIndexStringFailed;
                    }
                }
            }
        }

        // SB=(item1,... itemN) - selection box
        if (parm.equals(PREFIX_SB) && this instanceof SelectionBox) {
            sessionParms.append(String.format("%c", DATAFIELD_OPENING_BRACKET));
            sessionParms.append(String.format("%s", PREFIX_SB));
            SelectionBox sb = (SelectionBox) this;
            for (int i = 0; i < sb.getItems().size(); i++) {
                // The flag tells SelectionBox whether this output belongs to an array element.
                sessionParms.append(String.format("%s", ((SelectionBox) this).toString(i, (element != null))));
                if (element != null) {
                    dimensions = getGUILabelDimensions(this, i);
                    if (dimensions > 0) {
                        try {
                            sessionParms.append(String.format(" %s", element.toSource(dimensions)));
                        } catch (MapModelInvalidInputException e1) {
                            assert (false) : Messages.DataField_BuildOfArrayIndexStringFailed;
                        }
                    }
                }
                // Every item gets a comma behind it.
                sessionParms.append(",");
            }
            // delete last comma because of unterminated list
            sessionParms.setLength(sessionParms.length() - 1);
            sessionParms.append(" ");
        }

        // TB=<fieldname> - toggle box
        if (parm.equals(PREFIX_TB) && this instanceof ToggleButton) {
            sessionParms.append(String.format("%c", DATAFIELD_OPENING_BRACKET));
            sessionParms.append(String.format("%s%s ", PREFIX_TB, toString()));
            if (element != null) {
                // determine label action
                dimensions = getGUILabelDimensions(this, 0);
                if (dimensions > 0) {
                    try {
                        sessionParms.append(String.format("%s ", element.toSource(dimensions)));
                    } catch (MapModelInvalidInputException e) {
                        assert false : Messages.DataField_BuildOfArrayIndexStringFailed;
                    }
                }
            }
        }

        // AD=... - Attributes
        if (parm.equals(PREFIX_AD)) {
            // GUI fields opened the bracket in their RB/SB/TB part already. Plain data fields open
            // it here, so AD always comes right after the bracket.
            if (!isGUIField()) {
                sessionParms.append(String.format("%c", DATAFIELD_OPENING_BRACKET));
            }
            sessionParms.append(String.format("%s%s ", PREFIX_AD, getAttributes().toSource()));
        } else

        // EM=... - EditMask
        if (parm.equals(PREFIX_EM)) {
            if (getEm().length() > 0) {
                sessionParms.append(String.format("%s%s ", PREFIX_EM, getEm()));
            }
        } else

        // CD=... - Colors
        if (parm.equals(PREFIX_CD)) {
            if (getCd().getCd() != ColorDefinition.Color.CD_DEFAULT) {
                sessionParms.append(String.format("%s%s ", PREFIX_CD, ((ColorDefinition) getCd()).toSource()));
            }
        } else

        // AL=... - ALength Parameter
        if ((parm.equals(PREFIX_AL)) && (getEm().length() == 0)) {
            switch (getFormat()) {
                case ALPHA: // fall through
                case UNICODE:
                    // If field is dynamic or has default value (Width) don't add al.
                    if ((getAl() > 0) && (getLength() != getWidth())) {
                        sessionParms.append(String.format("%s%03d ", PREFIX_AL, getAl()));
                    }
                    break;
                default:
                    break;
            }
        } else

        // DF=... - Date-Format Parameter
        if (parm.equals(PREFIX_DF)) {
            if ((getFormat() == EFormat.DATE) && (getDf() != DATEFORMAT_NONE)) {
                sessionParms.append(String.format("%s%c ", PREFIX_DF, getDf()));
            }
        } else

        // FL=... - extended length for float
        if ((parm.equals(PREFIX_FL)) && (getEm().length() == 0)) {
            // write attribute only when ...
            if (getFormat() == EFormat.FLOAT) {
                if (getFl() > 0) {
                    // ... length = 4 and width != 7 or length = 8 and width != 16
                    if ((getLength() == FLD_LENGTH_F4 && getWidth() != 7) || (getLength() == FLD_LENGTH_F8 && getWidth() != 16)) {
                        sessionParms.append(String.format("%s%03d ", PREFIX_FL, getFl()));
                    }
                }
            }
        } else

        // NL=... - extended length for numeric and packed, precision, bins for binary
        if ((parm.equals(PREFIX_NL)) && (getEm().length() == 0)) {
            int sg;
            int length;

            switch (getFormat()) {
                case BINARY:
                    // Fall through
                case NUMERIC:
                    // Fall through
                case PACKED:
                    // Don't add Nl or any precision if both are 0
                    if ((getNl() > 0) || (getNl_dp() > 0)) {
                        // calculate the length of the field
                        sg = (isSg()) ? 1 : 0;
                        // Default width of a binary field is two characters per byte. For example,
                        // length 4 gives 8.
                        if (getFormat().equals(EFormat.BINARY)) {
                            length = 2 * getLength();
                        } else {
                            if (getPrecision() != 0) {
                                // Default width of N/P: length, plus point and precision when
                                // precision is set, plus sign. N5.2 signed gives 5 + 1 + 2 + 1 =
                                // 9.
                                length = getLength() + 1 + getPrecision() + sg;
                            } else {
                                length = getLength() + sg;
                            }
                        }

                        // only add Nl if it's different from calculated default Nl and Nl_dp (= 0)
                        if (length != getWidth()) {
                            sessionParms.append(String.format("%s%02d%c%d ",
                                    PREFIX_NL,
                                    getNl(),
                                    getDecimalCharacter(),
                                    getNl_dp()));
                        }
                    }
                    break;
                case INTEGER:
                    // Don't add Nl, if 0.
                    if (getNl() > 0) {
                        // only add Nl if it's different from calculated default Nl
                        if ((getLength() == FLD_LENGTH_I1 && getWidth() != 3) || (getLength() == FLD_LENGTH_I2 && getWidth() != 5)
                                || (getLength() == FLD_LENGTH_I4 && getWidth() != 10)) {
                            sessionParms.append(String.format("%s%02d%c%d ",
                                    PREFIX_NL,
                                    getNl(),
                                    getDecimalCharacter(),
                                    getNl_dp()));
                        }
                    }
                    break;
                default:
                    break;
            }
        } else

        // DL=... - Display Length
        if (parm.equals(PREFIX_DL)) {
            if (getDl() > 0) {
                sessionParms.append(String.format("%s%03d ", PREFIX_DL, getDl()));
            }
        } else

        // BX=... - Box Length
        if (parm.equals(PREFIX_BX)) {
            if (this instanceof BoxDataField) {
                BoxDataField boxDataField = (BoxDataField) this;
                if (boxDataField.getBx().length() > 0) {
                    sessionParms.append(String.format("%s%s ", PREFIX_BX, boxDataField.getBx()));
                }
            }
        } else

        // CV=... - Control Variable
        if (parm.equals(PREFIX_CV)) {
            if (getCv().length() > 0) {
                sessionParms.append(String.format("%s%s", PREFIX_CV, getCv()));
                if (element != null) {
                    // determine label action
                    dimensions = getCvDimensions();
                    if (dimensions > 0) {
                        try {
                            sessionParms.append(String.format("%s", element.toSource(dimensions)));
                        } catch (MapModelInvalidInputException e) {
                            assert false : Messages.DataField_BuildOfArrayIndexStringFailed;
                        }
                    }
                }
                sessionParms.append(" ");
            }
        } else

        // HE=... - Help
        // A HE line is split after a maximum of 74 byte.
        // A split has the following form:
        // 1. HE=helproutine,help_param1,help_param2,
        // 2. help_param3,...
        if (parm.equals(PREFIX_HE)) {
            String helpRoutine = (getHelpRoutine().length() > 0) ? getHelpRoutine() : "";
            String helpParameters = (getHelpParameters().length() > 0) ? getHelpParameters() : "";
            if (helpRoutine.length() > 0) {
                sessionParms.append(String.format("%s%s", PREFIX_HE, helpRoutine));
                if (helpParameters.length() > 0) {
                    // The 6 counts the indentation of a continuation line. When the whole HE
                    // parameter would exceed 74 characters, the parameter list is split over
                    // several lines.
                    int lineLength = 6 + PREFIX_HE.length() + helpRoutine.length() + helpParameters.length();
                    if (lineLength > Map.GEN_LINE_LENGTH) {
                        helpParameters = breakHelpLine(helpParameters);
                    }
                    sessionParms.append(String.format(",%s", helpParameters));
                }
                sessionParms.append(' ');
            }
        } else

        // PM=... - Print Mode
        if (parm.equals(PREFIX_PM)) {
            if (getPm() != PRINT_MODE_DEFAULT) {
                sessionParms.append(String.format("%s%c ", PREFIX_PM, getPm()));
            }
        } else

        // DY=... - Dynamic Attributes
        if (parm.equals(PREFIX_DY)) {
            if (getDy().length() > 0) {
                sessionParms.append(String.format("%s%s ", PREFIX_DY, getDy()));
            }
        } else

        // SG=... - Sign
        if (parm.equals(PREFIX_SG)) {
            if (isSg()) {
                sessionParms.append(String.format("%s%s ", PREFIX_SG, SESSION_PARM_ON));
            }
        } else

        // ZP=... - Zero Print
        if (parm.equals(PREFIX_ZP)) {
            if (isZp()) {
                sessionParms.append(String.format("%s%s ", PREFIX_ZP, SESSION_PARM_ON));
            }
            // ZP is the last parameter in getSessionParm(), so the closing bracket is always added
            // here, whether or not ZP itself is written.
            sessionParms.append(String.format("%c", DATAFIELD_CLOSING_BRACKET));
        }

        return sessionParms.toString();
    }

    /**
     * Splits a help parameters line into multiple lines, if needed. A HE line is split after a maximum
     * of 74 byte.
     *
     * @param parms
     *            complete line to split up
     * @return HE line splited into multiple lines (if necessary)
     */
    private String breakHelpLine(String parms) {
        StringBuffer splitLine = new StringBuffer();
        final int MAX_SRC_LINE_LEN = Map.GEN_LINE_LENGTH;
        final int INITIAL_WHITESPACES = 9;
        final int CROSSING_WHITESPACES = 6;

        // The first line already holds nine characters before the parameters. Continuation lines
        // start with six blanks.
        int usedLineLength = INITIAL_WHITESPACES;
        String[] helpParms = parms.split(String.valueOf(','));
        for (String helpParm : helpParms) {
            int parmLength = helpParm.length();
            // Only parameter lengths are summed; the commas are not counted.
            usedLineLength += parmLength;
            if (usedLineLength <= MAX_SRC_LINE_LEN) {
                splitLine.append(String.format("%s,", helpParm));
            } else {
                // A parameter that does not fit starts a new line, indented by six blanks, and the
                // used length restarts at 6.
                splitLine.append(String.format("%n      %s,", helpParm));
                usedLineLength = CROSSING_WHITESPACES;
            }
        }
        // Every parameter was followed by a comma, so the last one is removed.
        splitLine.deleteCharAt(splitLine.length() - 1);

        return splitLine.toString();
    }

    /**
     * Returns dimensions of all items belonging to the GUI-field
     *
     * @param field
     *            GUI-field of type "toggle", "radio" or "selection box"
     * @param index
     *            index of item in the list of items (only needed for fieldSB)
     * @return dimensions of the item if item is a field variable, otherwise 0
     */
    private int getGUILabelDimensions(DataField field, int index) {
        int dimensions = 0;
        IDataItem item = null;
        String name = "";
        DataItemList items;

        if (field instanceof RadioButton) {
            IRadioButton rb = (IRadioButton) this;
            item = rb.getItem();
        } else if (field instanceof SelectionBox) {
            SelectionBox sb = (SelectionBox) this;
            items = sb.getItems();
            if (index < items.size()) {
                item = items.get(index);
            }
        } else if (field instanceof ToggleButton) {
            ToggleButton tb = (ToggleButton) this;
            item = tb.getItem();
        }

        if (item != null) {
            // Only data or view variables are looked up. For other items the lookup uses an empty
            // name.
            if ((item.getItemType() == DataItem.ItemType.ITEM_DATA_VARIABLE)
                    || (item.getItemType() == DataItem.ItemType.ITEM_VIEW_VARIABLE)) {
                name = item.getName();
            }

            IMap map = getMap();
            if (map != null) {
                IMapDataSection parameterDataSection =
                        getMap().findDataSection(MapDataSection.DataType.PARAMETER_DATA);
                if (parameterDataSection != null) {
                    IMapData data = parameterDataSection.findDataByName(name);
                    if (data != null) {
                        dimensions = data.getData().getArrayDef().getDimensions();
                    }
                }
            }
        }
        return dimensions;
    }

    /**
     * Find belonging map and return its map profile.
     *
     * @return the map profile of the associated map.
     */
    private IMapProfile getProfile() {
        IMapProfile profile = null;

        IMap map = find(IMap.class);
        if (map != null) {
            profile = map.getProfile();
        }

        return profile;
    }

    /**
     * Returns the field type
     *
     * @return type of field
     */
    @Override
    public DataFieldType getType() {
        return type;
    }

    /**
     * Sets the field type
     *
     * @param type
     *            the new type
     */
    public void setType(DataFieldType type) {
        DataFieldType oldType = this.type;
        // Events fire only on a real type change.
        if (!(type == oldType)) {
            firePrePropertyChange("FIELDTYPE", oldType, type);
            this.type = type;
            firePropertyChange("FIELDTYPE", oldType, type);
            firePostPropertyChange("FIELDTYPE", oldType, type);
        }
    }

    @Override
    public boolean isEqual(IDataField compareField) {
        // Two fields are equal only when both have names and name, format, length and precision
        // match. They must also both lack an array manager, or both have one with equal array
        // definitions.
        boolean compareName = ((compareField.getName() != null));
        boolean name = (getName() != null);
        boolean arrayManager = (getArrayManager() != null);
        boolean compareArrayManager = (compareField.getArrayManager() != null);

        if (compareName && name) {
            if (compareField.getName().equals(this.getName()) && (compareField.getFormat() == this.getFormat())
                    && (compareField.getLength() == this.getLength())
                    && (compareField.getPrecision() == this.getPrecision())) {
                if (compareArrayManager && arrayManager) {
                    FieldArrayManager m1 = (FieldArrayManager) compareField.getArrayManager();
                    FieldArrayManager m2 = (FieldArrayManager) this.getArrayManager();
                    return m1.getArrayDef().isEqual(m2.getArrayDef());
                } else if (arrayManager == compareArrayManager) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    @Override
    public int getUseCount() {
        return useCount;
    }

    public void setUseCount(int useCount) {
        this.useCount = useCount;
    }

    /**
     * Returns one of the 18 session parameters belonging to the current data field, with a constant
     * prefix of 3 characters without a following length and content specification.
     *
     * @param id
     *            index of the session parameter
     *
     * @return constant, three character string representing a session parameter keyword, empty string for
     *         an unknown index
     */
    String getSessionParm(int id) {
        // The index range 0-17 must match SESSION_PARM_NUM, which toSource() iterates. An index
        // outside this range gives an empty string, and that produces no output.
        String parm = "";

        switch (id) {
            case 0:
                parm = PREFIX_RB;
                break;
            case 1:
                parm = PREFIX_SB;
                break;
            case 2:
                parm = PREFIX_TB;
                break;
            case 3:
                parm = PREFIX_AD;
                break;
            case 4:
                parm = PREFIX_EM;
                break;
            case 5:
                parm = PREFIX_CD;
                break;
            case 6:
                parm = PREFIX_AL;
                break;
            case 7:
                parm = PREFIX_FL;
                break;
            case 8:
                parm = PREFIX_NL;
                break;
            case 9:
                parm = PREFIX_DF;
                break;
            case 10:
                parm = PREFIX_DL;
                break;
            case 11:
                parm = PREFIX_BX;
                break;
            case 12:
                parm = PREFIX_CV;
                break;
            case 13:
                parm = PREFIX_HE;
                break;
            case 14:
                parm = PREFIX_PM;
                break;
            case 15:
                parm = PREFIX_DY;
                break;
            case 16:
                parm = PREFIX_SG;
                break;
            case 17:
                parm = PREFIX_ZP;
                break;
            default:
                break;
        }

        return parm;
    }

    /** Generates an auto rule on demand */
    private void generateAutomaticRule() throws MapModelInvalidInputException {
        boolean automaticRuleExists = false;
        for (IRule rule : getRules()) {
            // Automatic rule exists?
            if (rule.getType() == EMapRuleType.AUTOMATIC_RULE) {
                automaticRuleExists = true;
                break;
            }
        }

        // No auto rule yet? create one!
        if (!automaticRuleExists) {
            Rule rule = new PredictRule(EMapRuleType.AUTOMATIC_RULE);
            // Without a profile the automatic rule gets rank 1.
            rule.setRank(getProfile() != null ? getProfile().getAutoRuleRank() : 1);
            add(rule);
        }
    }

    /**
     * Adjusts length of a specific field type according to changes on the width of this data field.
     *
     * @see Field#setWidth(int)
     *
     * @param width
     *            the width to set
     * @throws MapModelInvalidInputException
     *             invalid input on setting width
     */
    @Override
    public void setWidth(int width) throws MapModelInvalidInputException {
        int oldWidth = getWidth();

        super.setWidth(width);
        // If width has changed: adapt format lengths to new size according to dependence.
        if (width != oldWidth) {
            // If this method run is executed inside an already running "adjustWidth()" the nAdjustWidth value
            // will be greater > 0. In that case the lengths are not adapted again.
            if (nAdjustWidth.get() == 0) {
                // Array fields keep their format values unchanged when the width changes; only the
                // width is stored.
                if (getArrayManager() != null) {
                    return;
                }

                DataFieldType type = getType();
                // Fields of type UNDEFINED (input fields) may have their base length changed by
                // the width. Typed fields change only the output parameters NL or AL and leave the
                // data definition alone.
                boolean setDisplayLength = !(type.equals(DataFieldType.UNDEFINED));
                int fl;

                switch (getFormat()) {
                    case FLOAT: // adapt FL && set FL=0, if FL and LENGTH match the default.
                        if (getEm().length() == 0) {
                            // Reverses the float width rule: width = FL + 6, plus 1 when signed.
                            // For example, width 14 on a signed field gives FL 7.
                            fl = isSg() ? width - 6 - 1 : width - 6;
                            int len = getLength();
                            // check, if FL=0 is valid
                            if (((fl == 7 && len == FLD_LENGTH_F4) || (fl == 16 && len == FLD_LENGTH_F8))) {
                                setFl(0);
                            } else {
                                setFl(fl);
                            }
                        }
                        break;
                    case INTEGER: // adapt NL && set NL=0, if NL and LENGTH match the default.
                        if (getEm().length() == 0) {
                            int nl;
                            int sg = isSg() ? (1) : (0);

                            // For integers the width is NL plus one position for the sign. Width
                            // 11 on a signed field gives NL 10.
                            nl = width - sg;
                            int len = getLength();
                            // check, if NL=0 is valid and set NL
                            if ((nl == 3 && len == FLD_LENGTH_I1) || (nl == 5 && len == FLD_LENGTH_I2) || (nl == 10 && len == FLD_LENGTH_I4)) {
                                setNl(0);
                            } else {
                                setNl(nl);
                            }
                        }
                        break;
                    case PACKED: // fall through
                    case NUMERIC: // NL or LENGTH depending on PRECISION default or not
                        if (getEm().length() == 0) {
                            int sg = isSg() ? 1 : 0;

                            // The base length or precision is changed only when neither NL nor
                            // NL_dp is set and the field is UNDEFINED. Otherwise the new width
                            // goes into NL.
                            if (getNl() == 0 && !setDisplayLength) {
                                if (getNl_dp() == 0 && !setDisplayLength) {
                                    if (getPrecision() == 0) {
                                        setLength(width - sg);
                                    } else {
                                        // One position is reserved for the decimal point. For
                                        // example, width 9 on a signed field with precision 2
                                        // gives length 9 - 1 - 2 - 1 = 5.
                                        setLength(width - 1 - getPrecision() - sg);
                                    }
                                } else {
                                    // Uses width minus sign minus decimal point as the new NL_dp.
                                    setNl_dp(width - sg - 1);
                                }
                            } else {
                                if (getNl_dp() == 0) {
                                    setNl(width - sg);
                                } else {
                                    // NL gets what is left after the decimal point, NL_dp and
                                    // sign. Width 10 with NL_dp 3, unsigned, gives NL 6.
                                    setNl(width - 1 - getNl_dp() - sg);
                                }
                            }
                        }
                        break;
                    case ALPHA: // fall through
                    case UNICODE: // DL, AL or LENGTH depending on DL default or not
                        // An explicit display length takes priority and takes the new width
                        // directly.
                        if (getDl() != 0) {
                            setDl(width);
                        } else {
                            if (getEm().length() == 0) {
                                if (getAl() == 0 && !setDisplayLength) {
                                    setLength(width);
                                } else {
                                    setAl(width);
                                }
                            }
                        }
                        break;
                    case BINARY: // NL or LENGTH depending on NL default or not
                        if (getEm().length() == 0) {
                            // Binary output shows two characters per byte, so an odd width is
                            // rounded up. For example, width 7 becomes 8, which gives length or NL
                            // 4.
                            if ((width % 2) != 0) {
                                width += 1;
                            }

                            if (getNl() == 0 && !setDisplayLength) {
                                setLength(width / 2);
                            } else {
                                setNl(width / 2);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }

    }

    /**
     * Calculates the width for the given parameters.
     *
     * @param format
     *            the format
     * @param length
     *            the length
     * @param precision
     *            the precision
     * @param dl
     *            the display length
     * @param al
     *            the text length
     * @param nl
     *            the integer length
     * @param nl_dp
     *            the precision
     * @param fl
     *            the float length
     * @param sg
     *            whether the length is signed
     * @param df
     *            the date format character
     * @param em
     *            the edit mask
     * @param emOutputLength the output length of the edit mask
     * @return the calculated width in bytes.
     */
    private static int calcWidth(EFormat format, int length, int precision, int dl, int al, int nl, int nl_dp, int fl,
            boolean sg, char df, String em, int emOutputLength) {
        // Formats without a branch below, such as CONTROL, get width 0.
        int width = 0;
        switch (format) {
            case BINARY:
                if (em.length() > 0) {
                    // An edit mask decides the width for every format except A and U, where an
                    // explicit DL still wins.
                    width = emOutputLength;
                } else if (nl != 0) {
                    width = 2 * nl;
                } else {
                    // Two characters per byte. A dynamic binary field (length 0) still counts as
                    // one byte, so its width is 2.
                    width = 2 * Math.max(length, 1);
                }
                break;
            case FLOAT:
                if (em.length() > 0) {
                    width = emOutputLength;
                } else if (fl != 0) {
                    // Example: FL 7 gives width 13, or 14 when signed.
                    width = (sg == false) ? fl + 6 : (fl + 6) + 1; // Width = FL + 6 + (Sign)
                } else if (length == FLD_LENGTH_F4) {
                    // Default float widths are 13 for F4 and 22 for F8, plus 1 when signed. Any
                    // other length leaves the width at 0.
                    width = (sg == false) ? 13 : 13 + 1;
                } else if (length == FLD_LENGTH_F8) {
                    width = (sg == false) ? 22 : 22 + 1;
                }
                break;
            case NUMERIC: // Fall Through!
            case PACKED:
                if (em.length() > 0) {
                    width = emOutputLength;
                } else if (nl + nl_dp > 0) {
                    if (nl_dp == 0) {
                        width = (sg == false) ? nl : (nl + 1); // Width = NL + (Sign)
                    } else {
                        // Example: NL 5, NL_dp 2, signed gives 5 + 2 + 1 (point) + 1 (sign) = 9.
                        width = (sg == false) ? (nl + nl_dp + 1) : (nl + nl_dp + 1) + 1; // Width = NL + '.' +
                                                                                         // DP + (Sign)
                    }
                } else if (precision == 0) {
                    width = (sg == false) ? length : length + 1; // Width = LENGTH + (Sign)
                } else {
                    // Example: length 7, precision 2, unsigned gives 7 + 2 + 1 = 10.
                    width = (sg == false) ? length + precision + 1 : (length + precision + 1) + 1; // Width = LENGTH +
                                                                                                    // '.' +
                                                                                                    // PRECISION +
                                                                                                    // (Sign)
                }
                break;
            case ALPHA: // Fall Through!
            case UNICODE:
                // Priority for A and U is DL, then edit mask, then AL, then length. A dynamic
                // field (length 0) without DL or AL is given width 1.
                if (dl != 0) // default case
                {
                    width = dl;
                } else if (em.length() > 0) {
                    width = emOutputLength;
                } else if (al != 0) {
                    width = al;
                } else {
                    width = Math.max(length, 1);
                }
                break;
            case DATE:
                if (em.length() > 0) {
                    width = emOutputLength;
                } else {
                    // DATE width is 8, or 10 for the long date format.
                    width = (df != DATEFORMAT_LONG) ? 8 : 10; // Width = 8 or 10 (LONG)
                }
                break;
            case LOGICAL:
                if (em.length() > 0) {
                    width = emOutputLength;
                } else {
                    width = 1; // TRUE or FALSE
                }
                break;
            case TIME:
                if (em.length() > 0) {
                    width = emOutputLength;
                } else {
                    width = 8; // HH:MM:SS
                }
                break;
            default:
                break;
        }
        return width;

    }

    /**
     * Calculates the width for the current format, length and precision.
     *
     * @throws MapModelInvalidInputException
     *             the new value for the width is invalid
     */
    private void adjustWidth() throws MapModelInvalidInputException {
        // The thread-local counter marks that a width recalculation is running on this thread.
        // setWidth() adapts the format lengths only while the counter is 0. Without this, a width
        // change caused by a length change would write back into NL, FL, AL, DL or length and
        // start another round of adjustments. The old count is restored in the finally block, so a
        // thrown validation error does not leave the thread stuck in the "running" state.
        int count = nAdjustWidth.get();
        try {
            nAdjustWidth.set(count + 1);
            // The element width is always derived from the full set of format values. It is never
            // edited independently here, so every setter that touches one of these values calls
            // this method after storing it.
            setElementWidth(calcWidth(format, length, precision, dl, al, nl, nl_dp, fl, sg, df, em, emOutputLength));
        } finally {
            nAdjustWidth.set(count);
        }
    }

    /**
     * Returns value for zero printing: true = show, false = hide
     *
     * @return true to show, false to hide
     */
    @Override
    public boolean isZp() {
        return zp;
    }

    /**
     * Sets value for zero printing: true = show, false = hide
     *
     * @param zp
     *            value for zero printing: true = show, false = hide
     */
    @Override
    public void setZp(boolean zp) {
        // Fires the change events even when the value does not change.
        boolean oldZp = this.zp;
        firePrePropertyChange("ZP", oldZp, zp);
        this.zp = zp;
        firePropertyChange("ZP", oldZp, zp);
        firePostPropertyChange("ZP", oldZp, zp);
    }

    /**
     * Returns the dimension of the control variable or 0 for non array control variables.
     *
     * @return dimension
     */
    @Override
    public int getCvDimensions() {
        int dimensions = 0;

        IDataItem item = findCvDefinition(getCv());

        if (item != null) {
            dimensions = item.getArrayDef().getDimensions();
        }

        return dimensions;
    }

    /**
     * Sets the dimension of the control variable
     *
     * @param dimensions
     *            new dimension
     * @throws MapModelInvalidInputException
     *             the dimension value is negative or greater than this fields dimension
     */
    public void setCvDimensions(int dimensions) throws MapModelInvalidInputException {
        int oldDimensions = getCvDimensions();

        if ((dimensions != oldDimensions) && (validateCvDimensions(dimensions))) {
            IDataItem item = findCvDefinition(getCv());
            IFieldArrayManager manager = getArrayManager();

            if (item != null) {
                // The CV's array definition copies the bounds of the first dimensions of this
                // field's array. If the field has no array manager, the CV gets an empty
                // definition.
                IFieldArrayDefinition arrayDef = new FieldArrayDefinition();
                if ((manager != null)) {
                    arrayDef.setDimensions(dimensions);
                    for (int i = 1; i <= dimensions; i++) {
                        arrayDef.setLowerBounds(manager.getLowerBounds(i), i);
                        arrayDef.setUpperBounds(manager.getUpperBounds(i), i);
                    }
                }
                item.setArrayDef(arrayDef);
            }
        }
    }

    /**
     * Validate the new dimension value of the control variable
     *
     * @param dimensions
     *            new dimensions
     * @return true if value is valid, otherwise false
     * @throws MapModelInvalidInputException
     *             the dimension value is negative or greater than this fields dimension
     */
    public boolean validateCvDimensions(int dimensions) throws MapModelInvalidInputException {
        // The CV may have 0 up to as many dimensions as this field.
        if ((dimensions >= 0) && (dimensions <= getDimensions())) {
            return true;
        } else {
            throw new MapModelInvalidInputException(Messages.DataField_InvalidCvDims);
        }
    }

    /**
     * Find parameter definition for CV variable
     *
     * @param name
     *            name of cv variable
     * @return parameter definition for CV variable, <code>null</code> if CV wasn't defined
     */
    IDataItem findCvDefinition(String name) {
        String cvName = getCv();
        IDataItem item = null;

        // With an empty CV no lookup is done and null is returned.
        if (cvName.length() > 0) {
            IMap map = getMap();
            if (map != null) {
                IMapDataSection section = map.findDataSection(MapDataSection.DataType.PARAMETER_DATA);
                IMapData data = section.findDataByName(cvName);
                if (data != null) {
                    item = data.getData();
                }
            }
        }

        return item;
    }

    /**
     * Returns the output length of the edit mask (only for internal use).
     *
     * @return the output length
     */
    private int getEmOutputLength() {
        return emOutputLength;
    }

    /**
     * Sets the output length of the edit mask for internal use.
     *
     * @param emOutputLength the output length
     */
    private void setEmOutputLength(int emOutputLength) {
        this.emOutputLength = emOutputLength;
    }

    /**
     * Returns the first part of a dotted notation.
     *
     * @param name
     *            dotted notation string
     * @return a workfile name or for parameters a section name
     */
    public static String extractFileName(String name) {
        String fileName = name;
        int index = name.indexOf(DOT_CHAR);

        // Example: "WF.FIELD" gives "WF", a name without a dot stays as it is, and ".FIELD" gives
        // an empty string.
        if (index >= 0) {
            fileName = name.substring(0, index);
        }

        return fileName;
    }

    /**
     * Returns the second part of a dotted notation.
     *
     * @param name
     *            dotted notation string
     * @return a data field name or for parameters a type name
     */
    public static String extractFieldName(String name) {
        String fieldName = name;
        int index = name.indexOf(DOT_CHAR);

        if (index >= 0) {
            // Example: "WF.FIELD" gives "FIELD", while "WF." and "FIELD" are returned unchanged.
            if (!name.endsWith(Character.toString(DOT_CHAR))) {
                fieldName = name.substring(index + 1);
            }
        }

        return fieldName;
    }

    /**
     * Cleanup of all links in which this data field is part of. Especially the use of a data field as
     * control variable for dynamic attributes is annulment.
     *
     * @param parent
     *            used for inheritance
     */
    @Override
    protected void unlink(HierarchyObject parent) {
        // CV, help parameters and help routine are cleared first, so the map drops the parameters
        // it generated for them before the field is unlinked. Validation errors here are ignored.
        try {
            setCv("");
        } catch (MapModelInvalidInputException e) {
            // Do nothing here!
        }
        try {
            setHelpParameters("");
        } catch (MapModelInvalidInputException e) {
            // Do nothing here!
        }
        try {
            setHelpRoutine("");
        } catch (MapModelInvalidInputException e) {
            // Do nothing here!
        }
        super.unlink(parent);
    }
}
