/*
 * Reports source tokens whose text would change under case translation. run walks the editor token
 * stream of a parsable, non-DDM Natural object and passes each relevant token's classification
 * flag and text to convertToken. It adds an error for each token whose converted text differs, up
 * to a configured count. readProperties must run before the loop, because convertToken reads the
 * mode and the comment and quote switches it sets. Two header fields, reset per run, carry state
 * between successive convertToken calls so that comment lines between the header start and end
 * markers are skipped.
 */
package com.zallador.naturalone.natural.natstyle.check.src.parser;

import com.zallador.naturalone.natural.natstyle.NATstyleCheckerParserImpl;
import com.zallador.naturalone.natural.natstyle.NATstyleException;
import com.zallador.naturalone.natural.natstyle.NATstyleParameterImpl;
import com.zallador.naturalone.natural.natstyle.external.ENATstyleParameterType;
import com.zallador.naturalone.natural.parser.attributes.internal.EAF;
import com.zallador.naturalone.natural.parser.internal.ITokenForEditor;
import com.zallador.naturalone.natural.parser.tokenizer.internal.ESrcType;

import java.util.Iterator;

/**
 * Test if all tokens in source are converted to uppercase.
 * 
 */
public class CheckTestUppercaseTranslation extends NATstyleCheckerParserImpl {

    /**
     * Reset at the start of each run and changed only by convertToken, and only while comment
     * translation is enabled.
     */
    private boolean isHeaderProcessed = false;
    private boolean isInsideHeaderComment = false;
    /**
     * These initial values are overwritten by readProperties on every run; the catch fallbacks
     * there use the same values.
     */
    private boolean isSingleQuoteStringEnabled = false;
    private boolean isDoubleQuoteStringEnabled = true;
    private boolean isCommentEnabled = false;
    private int transMode = ENUM_UPPER;

    /**
     * Only the upper entry is compared with the mode property, so any other mode value selects
     * lower translation.
     */
    private static final String[] MODE_ENUM = { "upper", "lower" };
    private static final int ENUM_UPPER = 0;
    private static final int ENUM_LOWER = 1;

    private static final String LIMITITEMS = "limitItems";
    private static final String COMMENT = "comment";
    private static final String SINGLEQUOTE = "singleQuote";
    private static final String DOUBLEQUOTE = "doubleQuote";
    private static final String MODE = "mode";

    private static final String lineSeparator = System.getProperty("line.separator");

    /**
     * The flag getFirstSet picks from this list selects the branch in convertToken. Any listed
     * flag without its own case falls to the default, which always converts: statement keywords,
     * keywords, identifiers, numbers, system functions and system variables.
     */
    private final EAF tokenClassificationFlags[] = new EAF[] { EAF.STMT_KEYWORD, EAF.KEYWORD, EAF.IDENTIFIER,
            EAF.NUMBER, EAF.COMMENT, EAF.STRING_UNICODE_SINGLE_QUOTED, EAF.STRING_UNICODE_DOUBLE_QUOTED,
            EAF.STRING_UNICODE_HEXADECIMAL, EAF.STRING_SINGLE_QUOTED, EAF.STRING_DOUBLE_QUOTED,
            EAF.STRING_HEXADECIMAL, EAF.SYSTEM_FUNCTION, EAF.SYSTEM_VARIABLE, EAF.TIME, EAF.DATE,
            EAF.EXTENDED_DATE_TIME };

    /**
     * countItems counts mismatching tokens in one run, and itemLimit caps how many of them are
     * reported.
     */
    private int countItems = -1;
    private int itemLimit = -1;

    private StringBuffer result;

    /**
     * set plugins parameters
     */
    @Override
    public void initParameterList() {
        setParameterList(new NATstyleParameterImpl[] {
                new NATstyleParameterImpl(LIMITITEMS, ENATstyleParameterType.INT, "Limit visible items"),
                new NATstyleParameterImpl(COMMENT, ENATstyleParameterType.BOOLEAN, "Use case translation on comments"),
                new NATstyleParameterImpl(SINGLEQUOTE, ENATstyleParameterType.BOOLEAN,
                        "Use case translation on single quote strings"),
                new NATstyleParameterImpl(DOUBLEQUOTE, ENATstyleParameterType.BOOLEAN,
                        "Use case translation on double quote strings") });
    }

    /**
     * Result string representation for checking.
     * 
     * @return String
     */
    @Override
    public String run() {

        // A fresh buffer per run keeps messages from an earlier run out of this result.
        result = new StringBuffer();

        if (!isInputFileValid() || getNaturalParserTokenForEditor() == null) {

            result = setFatal(result, "No input file or parser not initialized.");
            return result.toString();
        }

        // Other object types skip the scan and return an empty result.
        if (getNaturalObjectType().isParsable() && !getNaturalObjectType().isDDMType()) {

            // Properties are re-read and the counter and header flags are reset, so each run
            // starts from the first token with the current settings.
            readProperties();
            countItems = 0;
            isHeaderProcessed = false;
            isInsideHeaderComment = false;
            Iterator<ITokenForEditor> iterator = getNaturalParserTokenForEditor().iterator();

            while (iterator.hasNext()) {

                ITokenForEditor token = iterator.next();

                // Skips null tokens, tokens without a source description or whose source type is
                // not Root, and whitespace that is not a comment.
                if (token == null || token.getSourceDescription() == null
                        || token.getSourceDescription().getSourceType() != ESrcType.Root
                        || (token.isWhitespace() && !token.isComment())) {

                    continue;
                }

                String image = token.getImage();
                String imageUpper = convertToken(token.getFirstSet(tokenClassificationFlags), image);

                // The short-circuit increments countItems only on a mismatch. With itemLimit 1,
                // the first mismatch tests 0 < 1 and is reported; the next tests 1 < 1 and is not.
                // A limit of 0 reports nothing.
                if (!image.equals(imageUpper) && (countItems++ < itemLimit)) {

                    // Comment images get a line separator before the closing period.
                    if (token.isComment())
                        result = setError(result, token.getLine(),
                                "Source is not translated to upper case: " + image + lineSeparator + ".");
                    else
                        result = setError(result, token.getLine(),
                                "Source is not translated to upper case: " + image + ".");
                }
            }
        }

        return result.toString();
    }

    /**
     * Read plugins parameters
     */
    private void readProperties() {

        try {
            // A missing mode property makes getStringProperty throw, which selects upper mode.
            if (getStringProperty(MODE).equals(MODE_ENUM[ENUM_UPPER]))
                transMode = ENUM_UPPER;
            else
                transMode = ENUM_LOWER;
        } catch (NATstyleException ex) {
            transMode = ENUM_UPPER;
        }

        try {
            itemLimit = getIntegerProperty(LIMITITEMS);
        } catch (NATstyleException ex) {
            // When the limit cannot be read, only the first mismatch is reported.
            itemLimit = 1;
        }

        try {
            isCommentEnabled = getBooleanProperty(COMMENT);
        } catch (NATstyleException ex) {
            isCommentEnabled = false;
        }

        try {
            isSingleQuoteStringEnabled = getBooleanProperty(SINGLEQUOTE);
        } catch (NATstyleException ex) {
            isSingleQuoteStringEnabled = false;
        }

        try {
            isDoubleQuoteStringEnabled = getBooleanProperty(DOUBLEQUOTE);
        } catch (NATstyleException ex) {
            isDoubleQuoteStringEnabled = true;
        }

    }

    /**
     * Convert a {@link ITokenForEditor} from source to upper or lowercase. Exclude
     * some {@link EAF} types from conversion.
     * 
     * @param firstValidTokenFlag {@link EAF}
     * @param image               {@link String}
     * @return {@link String} converted token
     */
    private String convertToken(final EAF firstValidTokenFlag, String image) {

        String convertedString = null;

        boolean performOperation = false;

        // Only the flag chooses whether to convert. The actual upper or lower conversion is
        // applied afterwards in one place.
        switch (firstValidTokenFlag) {

        case COMMENT:
            performOperation = isCommentEnabled;

            // special handling of header comment
            if (performOperation && !isHeaderProcessed) {

                // Marker comments are never converted. The start marker opens the header region
                // and the end marker closes it. Once the end marker is seen, all later comments
                // are converted normally.
                if (image.indexOf(">Natural Source Header") != -1) {

                    isInsideHeaderComment = true;
                    performOperation = false;
                    break;
                } else if (image.indexOf("<Natural Source Header") != -1) {

                    isInsideHeaderComment = false;
                    isHeaderProcessed = true;
                    performOperation = false;
                    break;
                }

                // lines inside the header comment are left unchanged
                if (isInsideHeaderComment)
                    performOperation = false;
            }
            break;

        case STRING_UNICODE_SINGLE_QUOTED:
            performOperation = isSingleQuoteStringEnabled;
            // The prefix letter is rewritten whether or not performOperation is set. For example,
            // "u'ab'" in upper mode with single quotes disabled comes back as "U'ab'", which
            // differs from the image in run.
            if (transMode == ENUM_UPPER)
                image = "U" + image.substring(1);
            else if (transMode == ENUM_LOWER)
                image = "u" + image.substring(1);
            break;
        case STRING_UNICODE_DOUBLE_QUOTED:
            performOperation = isDoubleQuoteStringEnabled;
            if (transMode == ENUM_UPPER)
                image = "U" + image.substring(1);
            else if (transMode == ENUM_LOWER)
                image = "u" + image.substring(1);
            break;

        case STRING_SINGLE_QUOTED:
            performOperation = isSingleQuoteStringEnabled;
            break;
        case STRING_DOUBLE_QUOTED:
            performOperation = isDoubleQuoteStringEnabled;
            break;
        // Hexadecimal strings and date and time literals are converted regardless of the quote and
        // comment switches.
        case STRING_UNICODE_HEXADECIMAL:
        case STRING_HEXADECIMAL:
        case TIME:
        case DATE:
        case EXTENDED_DATE_TIME:
            performOperation = true;
            break;

        default:
            performOperation = true;
            break;
        }

        if (performOperation) {

            switch (transMode) {

            case ENUM_UPPER:
                convertedString = image.toUpperCase();
                break;
            case ENUM_LOWER:
                convertedString = image.toLowerCase();
                break;
            default:
                convertedString = image;
                break;
            }

        } else {

            // Unconverted text equals the input unless a unicode prefix was rewritten above, so
            // run reports no mismatch in that case.
            convertedString = image;
        }

        return convertedString;
    }
}
