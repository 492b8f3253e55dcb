package com.zallador.naturalone.natural.mapeditor.model;

import com.zallador.naturalone.natural.mapeditor.model.internal.IFieldAttributes;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapModel;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelInvalidInputException;

/**
 * Default implementation for {@code IFieldAttributes}
 */
public class FieldAttributes extends HierarchyObject implements IFieldAttributes {

    private static final long serialVersionUID = 1L;

    /**
     * Declared as it is to enable reading characters from map source
     */

    public static final char AD_NONE = ' ';

    /**
     * Blinking field content.
     */
    public static final char AD_BLINKING = 'B';

    /**
     * Cursive field content.
     */
    public static final char AD_CURSIVE = 'C';

    /**
     * Normal field content.
     */
    public static final char AD_DEFAULT = 'D';

    /**
     * Intensified field content.
     */
    public static final char AD_INTENSIFIED = 'I';

    /**
     * Field has no content but, nevertheless, occupies space on the screen
     */
    public static final char AD_NON_DISPLAY = 'N';

    /**
     * Underlined field content.
     */
    public static final char AD_UNDERLINED = 'U';

    /**
     * Reversed video field content.
     */
    public static final char AD_REVERSED = 'V';

    /**
     * Dynamic field representation
     */
    public static final char AD_DYNAMIC = 'Y';

    /**
     * Loop count for the representation scan in fromSource. It must equal the number of cases in
     * that switch, since any index past them falls back to AD_NONE and would match a blank in the
     * source.
     */
    private static final int AD_NUM_DISPLAY = 8;

    /**
     * Left adjusted with Blanks filled on right end
     */
    public static final char AD_LEFTADJUST = 'L';

    /**
     * Right adjusted with Blanks filled on left end
     */
    public static final char AD_RIGHTADJUST = 'R';

    /**
     * Right adjusted with Zeros filled on left end
     */
    public static final char AD_LEADINGZEROS = 'Z';

    /**
     * Loop count for the alignment scan in fromSource; same rule as AD_NUM_DISPLAY.
     */
    private static final int AD_NUM_ALIGNMENT = 3;

    /**
     * Input field
     */
    public static final char AD_INPUT_NONPROTECTED = 'A';

    /**
     * Protected field content can be modified. This option is an alternative to output-protected fields, which can only be viewed or highlighted.
     */
    public static final char AD_OUTPUT_MODIFIABLE = 'M';

    /**
     * Output-protected field content
     */
    public static final char AD_OUTPUT_PROTECTED = 'O';

    /**
     * Loop count for the I/O scan in fromSource; same rule as AD_NUM_DISPLAY.
     */
    private static final int AD_NUM_IO = 3;

    /**
     * Field requires no input
     */

    public static final char AD_INPUT_OPTIONAL = 'F';

    /**
     * Field requires input
     */
    public static final char AD_INPUT_MANDATORY = 'E';

    /**
     * Loop count for the mandatory scan in fromSource; same rule as AD_NUM_DISPLAY.
     */
    private static final int AD_NUM_MANDATORY = 2;

    /**
     * Variable length input allowed; the User is not required to enter data up to the full length of the field
     */
    public static final char AD_VARIABLE_INPUT_LENGTH = 'H';

    /**
     * Strict input length checking is turned on
     */
    public static final char AD_FIXED_INPUT_LENGTH = 'G';

    /**
     * Loop count for the length scan in fromSource; same rule as AD_NUM_DISPLAY.
     */
    private static final int AD_NUM_LENGTH = 2;

    /**
     * Translate to uppercase
     */
    public static final char AD_TRANSLATE_TO_UPPERCASE = 'T';

    /**
     * Accept lowercase
     */
    public static final char AD_ACCEPT_LOWERCASE = 'W';

    /**
     * Loop count for the case scan in fromSource; same rule as AD_NUM_DISPLAY.
     */
    private static final int AD_NUM_CASE = 2;

    /**
     * Attribute Characteristic used to display field contents.
     */
    private char representation = AD_DEFAULT;

    /**
     * Specifies whether characters will be right-adjusted, left-adjusted or right-adjusted with leading zeros
     */
    private char alignment = AD_NONE;

    /**
     * Input/output or protected
     */
    private char ioCharacteristics = AD_OUTPUT_MODIFIABLE;

    /**
     * Attribute Characteristic indicating whether the field is mandatory or not
     */
    private char mandatory = AD_INPUT_OPTIONAL;
    /**
     * Attribute Characteristic indicating whether the length characteristics is mandatory or not
     */
    private char lengthCharacteristics = AD_VARIABLE_INPUT_LENGTH;

    /** Attribute Characteristic indicating if the case is of Upper or lower case */
    private char upperLowerCase = AD_NONE;

    /**
     * Attribute Characteristic for character filler
     */
    private char filler;

    /**
     * No-arg constructor
     */
    FieldAttributes() {
    }

    /**
     * Constructor
     * 
     * @param parent
     *            the parent object
     */
    FieldAttributes(HierarchyObject parent) {
        // A failing setParent is swallowed. The assert only trips when assertions are enabled;
        // otherwise the failure passes silently.
        try {
            setParent(parent);
        } catch (MapModelInvalidInputException e) {
            assert (false);
        }
    }

    /**
     * 
     * @return character representation for AD_REPRESENTATION
     */

    public char getRepresentation() {
        return representation;
    }

    /**
     * 
     * @param representation
     *            set AD_REPRESENTATION character representation
     * @throws MapModelInvalidInputException
     *             if representation is not one of the specified characters.
     */
    public void setRepresentation(char representation) throws MapModelInvalidInputException {
        // Events fire on every valid call, even when the value is unchanged. An invalid character
        // throws before any event fires. AD_NONE is accepted here and in every other setter of
        // this class.
        char oldRepresenation = this.representation;
        switch (representation) {
        case AD_NONE:
        case AD_DEFAULT:
        case AD_BLINKING:
        case AD_CURSIVE:
        case AD_INTENSIFIED:
        case AD_NON_DISPLAY:
        case AD_UNDERLINED:
        case AD_REVERSED:
        case AD_DYNAMIC:
            // Listeners see pre-change, then change, then post-change, all with the same old and
            // new values. The field is assigned between the first two.
            this.firePrePropertyChange("AD_REPRESENTATION", oldRepresenation, representation);
            this.representation = representation;
            this.firePropertyChange("AD_REPRESENTATION", oldRepresenation, representation);
            this.firePostPropertyChange("AD_REPRESENTATION", oldRepresenation, representation);
            break;
        default:
            throw new MapModelInvalidInputException(Messages.FieldAttributes_InvalidRepresentation);
        }
    }

    /**
     * 
     * @return character representation for AD_ALIGNMENT
     */

    public char getAlignment() {
        return alignment;
    }

    /**
     * 
     * @param alignment
     *            Set AD_ALIGNMENT character representation
     * @throws MapModelInvalidInputException
     *             if alignment is not one of the specified characters
     */
    public void setAlignment(char alignment) throws MapModelInvalidInputException {
        char oldAlignment = this.alignment;
        switch (alignment) {
        case AD_NONE:
        case AD_LEFTADJUST:
        case AD_RIGHTADJUST:
        case AD_LEADINGZEROS:
            this.firePrePropertyChange("AD_ALIGNMENT", oldAlignment, alignment);
            this.alignment = alignment;
            this.firePropertyChange("AD_ALIGNMENT", oldAlignment, alignment);
            this.firePostPropertyChange("AD_ALIGNMENT", oldAlignment, alignment);
            break;
        default:
            throw new MapModelInvalidInputException(Messages.FieldAttributes_InvalidAlignment);
        }
    }

    /**
     * @return the ioCharacteristics
     */
    public char getIoCharacteristics() {
        return ioCharacteristics;
    }

    /**
     * @param ioCharacteristics
     *            set for AD_IOCHARACTERISTICS property
     * @throws MapModelInvalidInputException
     *             if ioCharacteristics is not one of the specified characters
     */
    public void setIoCharacteristics(char ioCharacteristics) throws MapModelInvalidInputException {
        char oldIoCharacteristics = this.ioCharacteristics;
        switch (ioCharacteristics) {
        case AD_NONE:
        case AD_INPUT_NONPROTECTED:
        case AD_OUTPUT_MODIFIABLE:
        case AD_OUTPUT_PROTECTED:
            this.firePrePropertyChange("AD_IOCHARACTERISTICS", oldIoCharacteristics, ioCharacteristics);
            this.ioCharacteristics = ioCharacteristics;
            this.firePropertyChange("AD_IOCHARACTERISTICS", oldIoCharacteristics, ioCharacteristics);
            this.firePostPropertyChange("AD_IOCHARACTERISTICS", oldIoCharacteristics, ioCharacteristics);
            break;
        default:
            throw new MapModelInvalidInputException(Messages.FieldAttributes_InvalidIOCharacteristics);
        }
    }

    /**
     * @return the mandatory
     */
    public char getMandatory() {
        return mandatory;
    }

    /**
     * @param mandatory
     *            Set the Mandatory field property
     * @throws MapModelInvalidInputException
     *             if mandatory is not one of the specified characters
     */
    public void setMandatory(char mandatory) throws MapModelInvalidInputException {
        char oldMandatory = this.mandatory;
        switch (mandatory) {
        case AD_NONE:
        case AD_INPUT_OPTIONAL:
        case AD_INPUT_MANDATORY:
            this.firePrePropertyChange("AD_MANDATORY", oldMandatory, mandatory);
            this.mandatory = mandatory;
            this.firePropertyChange("AD_MANDATORY", oldMandatory, mandatory);
            this.firePostPropertyChange("AD_MANDATORY", oldMandatory, mandatory);
            break;
        default:
            throw new MapModelInvalidInputException(Messages.FieldAttributes_InvalidMandatoryCharacteristics);
        }
    }

    /**
     * @return the lengthCharacteristics
     */
    public char getLengthCharacteristics() {
        return lengthCharacteristics;
    }

    /**
     * @param lengthCharacteristics
     *            set property AD_LENGTHCHARACTERISTICS
     * @throws MapModelInvalidInputException
     *             if lengthCharacteristics is not one of the specified characters
     */
    public void setLengthCharacteristics(char lengthCharacteristics) throws MapModelInvalidInputException {
        char oldLengthCharacteristics = this.lengthCharacteristics;
        switch (lengthCharacteristics) {
        case AD_NONE:
        case AD_VARIABLE_INPUT_LENGTH:
        case AD_FIXED_INPUT_LENGTH:
            this.firePrePropertyChange("AD_LENGTHCHARACTERISTICS", oldLengthCharacteristics, lengthCharacteristics);
            this.lengthCharacteristics = lengthCharacteristics;
            this.firePropertyChange("AD_LENGTHCHARACTERISTICS", oldLengthCharacteristics, lengthCharacteristics);
            this.firePostPropertyChange("AD_LENGTHCHARACTERISTICS", oldLengthCharacteristics, lengthCharacteristics);
            break;
        default:
            throw new MapModelInvalidInputException(Messages.FieldAttributes_InvalidLengthCharacteristics);
        }
    }

    /**
     * @return the upperLowerCase
     */
    public char getUpperLowerCase() {
        return upperLowerCase;
    }

    /**
     * @param upperLowerCase
     *            set the Upper/lower case property
     * @throws MapModelInvalidInputException
     *             if upperLowerCase is not one of the specified characters
     */
    public void setUpperLowerCase(char upperLowerCase) throws MapModelInvalidInputException {
        char oldUpperLowerCase = this.upperLowerCase;
        switch (upperLowerCase) {
        case AD_NONE:
        case AD_TRANSLATE_TO_UPPERCASE:
        case AD_ACCEPT_LOWERCASE:
            this.firePrePropertyChange("AD_UPPERLOWERCASE", oldUpperLowerCase, upperLowerCase);
            this.upperLowerCase = upperLowerCase;
            this.firePropertyChange("AD_UPPERLOWERCASE", oldUpperLowerCase, upperLowerCase);
            this.firePostPropertyChange("AD_UPPERLOWERCASE", oldUpperLowerCase, upperLowerCase);
            break;
        default:
            throw new MapModelInvalidInputException(Messages.FieldAttributes_InvalidTranslation);
        }
    }

    /**
     * @return AD_FILLER property
     */
    public char getFiller() {
        return filler;
    }

    /**
     * @param filler
     *            set AD_FILLER property
     */
    public void setFiller(char filler) {
        // Any character is accepted, 0 included. 0 is the initial value and means no filler, so
        // toSource leaves it out.
        char oldFiller = this.filler;
        this.firePrePropertyChange("AD_FILLER", oldFiller, filler);
        this.filler = filler;
        this.firePropertyChange("AD_FILLER", oldFiller, filler);
        this.firePostPropertyChange("AD_FILLER", oldFiller, filler);
    }

    /**
     * @return retrieve property as formatted string
     */
    public String toSource() {
        StringBuffer ad = new StringBuffer();

        // The model tag chooses between a compact form, which omits defaults, and a full form,
        // which always writes I/O, mandatory and length.
        boolean generateAllFieldAttributes = isGenerateAllFieldAttributes();

        if (!generateAllFieldAttributes) {
            // In the compact form the I/O letter always comes first, even when it is AD_NONE.
            ad.append(getIoCharacteristics());
            // The default representation D is not AD_NONE, so it is still written.
            if (getRepresentation() != AD_NONE) {
                ad.append(getRepresentation());
            }
            if (getAlignment() != AD_NONE) {
                ad.append(getAlignment());
            }
            if (getUpperLowerCase() != AD_NONE) {
                ad.append(getUpperLowerCase());
            }

            // Mandatory, length and filler are written only for A or M fields; for O or AD_NONE
            // they are dropped. With defaults (M, D, F, H, no alignment, case or filler) the
            // result is "MD". With A, E and filler '*' it is "ADE'*'".
            if (getIoCharacteristics() == AD_INPUT_NONPROTECTED || getIoCharacteristics() == AD_OUTPUT_MODIFIABLE) {
                // F and H are the defaults and are not written.
                if (getMandatory() != AD_INPUT_OPTIONAL) {
                    ad.append(getMandatory());
                }
                if (getLengthCharacteristics() != AD_VARIABLE_INPUT_LENGTH) {
                    ad.append(getLengthCharacteristics());
                }
                // The filler is written quoted, e.g. '*', which is the form fromSource reads back.
                if (getFiller() != 0) {
                    ad.append(String.format("'%c'", getFiller()));
                }
            }
        } else {
            // In the full form, representation and alignment come first, then I/O, mandatory and
            // length. Those three are written even when AD_NONE. Defaults give "DMFH".
            if (getRepresentation() != AD_NONE) {
                ad.append(getRepresentation());
            }
            if (getAlignment() != AD_NONE) {
                ad.append(getAlignment());
            }
            ad.append(getIoCharacteristics());
            ad.append(getMandatory());
            ad.append(getLengthCharacteristics());
            if (getUpperLowerCase() != AD_NONE) {
                ad.append(getUpperLowerCase());
            }
            if (getFiller() != 0) {
                ad.append(String.format("'%c'", getFiller()));
            }
        }

        return ad.toString();
    }

    /**
     * Checks the model tag used to determine whether all field attributes should be generated for outputs
     * 
     * @return the flag for generating all field attributes
     */
    private boolean isGenerateAllFieldAttributes() {
        // False when there is no model or no tag. A tag that is not a Boolean throws
        // ClassCastException.
        boolean generateAllFieldAttributes = false;
        IMapModel model = getModel();
        if (model != null) {
            Object tag = model.getTag("GENERATE_ALL_FIELD_ATTRIBUTES");
            if (tag != null) {
                generateAllFieldAttributes = ((Boolean) tag).booleanValue();
            }
        }
        return generateAllFieldAttributes;
    }

    /**
     * @param adValue
     *            set FieldAttribute property
     * @throws MapModelInvalidInputException
     *             if adValue is not one of the specified characters
     */
    public void fromSource(String adValue) throws MapModelInvalidInputException {
        // Each group is searched for its letters in a fixed order, and the first letter present
        // wins regardless of where it stands: "VB" sets representation B. A group with no letter
        // present keeps its current value, so nothing is reset. An empty string changes nothing,
        // and null throws NullPointerException.
        int index = -1;
        char ch;

        for (int i = 0; i < AD_NUM_DISPLAY; i++) {
            switch (i) {
            case 0:
                ch = AD_BLINKING;
                break;
            case 1:
                ch = AD_CURSIVE;
                break;
            case 2:
                ch = AD_DEFAULT;
                break;
            case 3:
                ch = AD_DYNAMIC;
                break;
            case 4:
                ch = AD_INTENSIFIED;
                break;
            case 5:
                ch = AD_NON_DISPLAY;
                break;
            case 6:
                ch = AD_REVERSED;
                break;
            case 7:
                ch = AD_UNDERLINED;
                break;
            default:
                ch = AD_NONE;
            }

            index = adValue.indexOf(ch);
            if ((index >= 0)) {
                setRepresentation(ch);
                break;
            }
        }
        // Alignment is tried as L, then R, then Z.
        for (int i = 0; i < AD_NUM_ALIGNMENT; i++) {
            switch (i) {
            case 0:
                ch = AD_LEFTADJUST;
                break;
            case 1:
                ch = AD_RIGHTADJUST;
                break;
            case 2:
                ch = AD_LEADINGZEROS;
                break;
            default:
                ch = AD_NONE;
            }

            index = adValue.indexOf(ch);
            if ((index >= 0)) {
                setAlignment(ch);
                break;
            }
        }

        // The order is A, then M, then O; with several I/O letters present the earliest in this
        // order is kept.
        for (int i = 0; i < AD_NUM_IO; i++) {
            switch (i) {
            case 0:
                ch = AD_INPUT_NONPROTECTED;
                break;
            case 1:
                ch = AD_OUTPUT_MODIFIABLE;
                break;
            case 2:
                ch = AD_OUTPUT_PROTECTED;
                break;
            default:
                ch = AD_NONE;

            }

            index = adValue.indexOf(ch);
            if ((index >= 0)) {
                setIoCharacteristics(ch);
                break;
            }
        }

        // F is tried before E, so a string holding both yields optional input.
        for (int i = 0; i < AD_NUM_MANDATORY; i++) {
            switch (i) {
            case 0:
                ch = AD_INPUT_OPTIONAL;
                break;
            case 1:
                ch = AD_INPUT_MANDATORY;
                break;
            default:
                ch = AD_NONE;
            }

            index = adValue.indexOf(ch);
            if ((index >= 0)) {
                setMandatory(ch);
                break;
            }
        }

        // H is tried before G, so a string holding both yields variable length.
        for (int i = 0; i < AD_NUM_LENGTH; i++) {
            switch (i) {
            case 0:
                ch = AD_VARIABLE_INPUT_LENGTH;
                break;
            case 1:
                ch = AD_FIXED_INPUT_LENGTH;
                break;
            default:
                ch = AD_NONE;
            }

            index = adValue.indexOf(ch);
            if ((index >= 0)) {
                setLengthCharacteristics(ch);
                break;
            }
        }

        // T is tried before W, so a string holding both yields uppercase translation.
        for (int i = 0; i < AD_NUM_CASE; i++) {
            switch (i) {
            case 0:
                ch = AD_TRANSLATE_TO_UPPERCASE;
                break;
            case 1:
                ch = AD_ACCEPT_LOWERCASE;
                break;
            default:
                ch = AD_NONE;
            }

            index = adValue.indexOf(ch);
            if ((index >= 0)) {
                setUpperLowerCase(ch);
                break;
            }
        }
        // Determine filler symbol
        index = adValue.indexOf('\'');

        // Only the first apostrophe counts, and the character right after it becomes the filler:
        // "A'*'" gives '*'. A trailing apostrophe with nothing after it leaves the filler
        // unchanged.
        if ((index >= 0) && ((index + 1) < adValue.length())) {
            setFiller(adValue.charAt(index + 1));
        }

    }

    /**
     * @see com.zallador.naturalone.natural.mapeditor.model.internal.IFieldAttributes#isModifiable()
     */
    public boolean isModifiable() {
        // A and M take input; O and AD_NONE do not.
        return getIoCharacteristics() == AD_INPUT_NONPROTECTED || getIoCharacteristics() == AD_OUTPUT_MODIFIABLE;
    }

    /**
     * @see com.zallador.naturalone.natural.mapeditor.model.internal.IFieldAttributes#isOptionalPartial()
     */
    public boolean isOptionalPartial() {
        // These four checks cover F or E combined with H or G. If mandatory or length is AD_NONE,
        // or the field is not modifiable, all four return false.
        return isModifiable() && getMandatory() == AD_INPUT_OPTIONAL && getLengthCharacteristics() == AD_VARIABLE_INPUT_LENGTH;
    }

    /**
     * @see com.zallador.naturalone.natural.mapeditor.model.internal.IFieldAttributes#isOptionalComplete()
     */
    public boolean isOptionalComplete() {
        return isModifiable() && getMandatory() == AD_INPUT_OPTIONAL && getLengthCharacteristics() == AD_FIXED_INPUT_LENGTH;
    }

    /**
     * @see com.zallador.naturalone.natural.mapeditor.model.internal.IFieldAttributes#isRequiredPartial()
     */
    public boolean isRequiredPartial() {
        return isModifiable() && getMandatory() == AD_INPUT_MANDATORY && getLengthCharacteristics() == AD_VARIABLE_INPUT_LENGTH;
    }

    /**
     * @see com.zallador.naturalone.natural.mapeditor.model.internal.IFieldAttributes#isRequiredComplete
     */
    public boolean isRequiredComplete() {
        return isModifiable() && getMandatory() == AD_INPUT_MANDATORY && getLengthCharacteristics() == AD_FIXED_INPUT_LENGTH;
    }

}
