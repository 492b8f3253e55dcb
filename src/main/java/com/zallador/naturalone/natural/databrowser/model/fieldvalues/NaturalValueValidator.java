/*
 * Validates Natural field edit masks and constant field values by handing them to the Natural
 * parser with fixed options and with the parser properties of the given project. Callers get the
 * shared instance through getInstance. That call also creates a new parser and stores it in a
 * static field, so getInstance must run before either validate method. Both validate methods
 * return the long text of the first parser message, or null when the parser returns no messages.
 * Both turn any exception raised inside their try block into the internal-error text followed by
 * the exception's message.
 */
package com.zallador.naturalone.natural.databrowser.model.fieldvalues;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.auxiliary.parser.external.EParserMode;
import com.zallador.naturalone.natural.auxiliary.parser.external.EProgrammingMode;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.parser.external.EFormat;
import com.zallador.naturalone.natural.parser.internal.INaturalParserInternal;
import com.zallador.naturalone.natural.parser.internal.NatMessages;
import com.zallador.naturalone.natural.parser.internal.NaturalParserInternalFactory;
import com.zallador.naturalone.natural.parser.properties.internal.INaturalParserOptionsInternal;

/**
 * This class wraps Natural parser functionalities for validation of field edit masks
 * and constant field values.
 * <p>
 * Class is a singleton.
 * 
 */
public class NaturalValueValidator {

    /**
     * Created lazily on the first getInstance call and then reused by every later call.
     */
    private static NaturalValueValidator instance = null;
    /**
     * Static and replaced on every getInstance call, so both validate methods use whichever parser
     * the most recent call created; it is null until getInstance has run once.
     */
    private static INaturalParserInternal naturalParser;

    /**
     * private constructor
     */
    private NaturalValueValidator() {
    }

    /**
     * Provides instance (creates one if null)
     * 
     * @return new or existing instance
     */
    public static NaturalValueValidator getInstance() {
        if (instance == null) {
            instance = new NaturalValueValidator();
        }
        // This runs on every call, not only the first, so each call hands back the same instance
        // with a newly created parser.
        naturalParser = NaturalParserInternalFactory.create();
        return instance;
    }

    /**
     * Options passed to every parse call: the input is parsed as a program, in error-tolerant mode
     * and in structured mode.
     */
    INaturalParserOptionsInternal parserOptions = new INaturalParserOptionsInternal() {

        @Override
        public ENaturalObjectType getNaturalObjectType() {
            return ENaturalObjectType.PROGRAM;
        }

        @Override
        public EParserMode getParserMode() {
            return EParserMode.ERROR_TOLERANT_MODE;
        }

        @Override
        public EProgrammingMode getProgrammingMode() {
            return EProgrammingMode.STRUCTURED_MODE;
        }
    };

    /**
     * parses edit mask
     * <p>
     * returns string with error messages or null
     * 
     * @param editmask
     * @param format
     * @param naturalProject
     * @return mesage content
     */
    public String validateEditMask(String editmask, String format, INaturalProject naturalProject) {
        String message = null;
        try {
            // The mask is passed as the EM session parameter, the format string is mapped through
            // EFormat, and the parser identifier and properties both come from the project.
            NatMessages[] natMessages = naturalParser.parseParameter(editmask,
                    INaturalParserInternal.ENaturalSessionParameter.EM,
                    EFormat.getFormat(format), naturalProject.getNaturalParserProperties().getParserIdentifier(),
                    naturalProject.getNaturalParserProperties(), parserOptions);

            // Only the first message's long text is kept and later messages are dropped; an empty
            // array throws inside the try and ends in the catch below.
            if (natMessages != null) {
                message = natMessages[0].getLongText();
            }
        } catch (Exception e) {
            // Any exception from the parser, the format lookup or the project lookups becomes the
            // internal-error text followed by the exception's message.
            message = Messages.NaturalValueValidator_InternalError + e.getMessage();
        }
        return message;
    }

    /**
     * parses field value
     * <p>
     * returns string with error messages or null
     * 
     * @param value
     * @param format
     *            type of value
     * @param length
     *            field length (can contain floating point for decimals)
     * @param naturalProject
     * @return message content
     */
    public String validateConstantValue(String value, String format, String length, INaturalProject naturalProject) {
        String message = null;
        // The decimal count stays 0 when the length has no fractional part.
        String decimals = "0";
        // Splitting on any non-digit separates total length from decimals: "7.2" gives length 7
        // and decimals 2, while "10" gives length 10 and decimals 0.
        String[] parts = length.split("[^0-9]");
        length = parts[0];
        if (parts.length > 1) {
            decimals = parts[1];
        }
        NatMessages[] natMessages = null;
        try {
            // Each format calls its own parser method. Alpha, binary, float, integer and unicode
            // get the total length. Numeric and packed also get the decimal count. Date, time and
            // logical get no length.
            switch (EFormat.getFormat(format)) {
                case ALPHA:
                    // Integer.parseInt runs inside the try, so a length that is not a number, such
                    // as an empty string, throws NumberFormatException and yields the
                    // internal-error text.
                    natMessages = naturalParser.parseConstantAlphaValue(value, Integer.parseInt(length),
                            naturalProject.getNaturalParserProperties().getParserIdentifier(),
                            naturalProject.getNaturalParserProperties(), parserOptions);
                    break;
                case BINARY:
                    natMessages = naturalParser.parseConstantBinaryValue(value, Integer.parseInt(length),
                            naturalProject.getNaturalParserProperties().getParserIdentifier(),
                            naturalProject.getNaturalParserProperties(), parserOptions);
                    break;
                case DATE:
                    natMessages = naturalParser.parseConstantDateValue(value, naturalProject
                            .getNaturalParserProperties()
                            .getParserIdentifier(),
                            naturalProject.getNaturalParserProperties(), parserOptions);
                    break;
                case FLOAT:
                    natMessages = naturalParser.parseConstantFloatValue(value, Integer.parseInt(length),
                            naturalProject.getNaturalParserProperties().getParserIdentifier(),
                            naturalProject.getNaturalParserProperties(), parserOptions);
                    break;
                case INTEGER:
                    natMessages = naturalParser.parseConstantIntegerValue(value, Integer.parseInt(length),
                            naturalProject.getNaturalParserProperties().getParserIdentifier(),
                            naturalProject.getNaturalParserProperties(), parserOptions);
                    break;
                case LOGICAL:
                    natMessages = naturalParser.parseConstantLogicalValue(value,
                            naturalProject.getNaturalParserProperties().getParserIdentifier(),
                            naturalProject.getNaturalParserProperties(), parserOptions);
                    break;
                case NUMERIC:
                    natMessages = naturalParser.parseConstantNumericValue(value, Integer.parseInt(length),
                            Integer.parseInt(decimals),
                            naturalProject.getNaturalParserProperties().getParserIdentifier(),
                            naturalProject.getNaturalParserProperties(), parserOptions);
                    break;
                case PACKED:
                    natMessages = naturalParser.parseConstantPackedValue(value, Integer.parseInt(length),
                            Integer.parseInt(decimals),
                            naturalProject.getNaturalParserProperties().getParserIdentifier(),
                            naturalProject.getNaturalParserProperties(), parserOptions);
                    break;
                case TIME:
                    natMessages = naturalParser.parseConstantTimeValue(value,
                            naturalProject.getNaturalParserProperties().getParserIdentifier(),
                            naturalProject.getNaturalParserProperties(), parserOptions);
                    break;
                case UNICODE:
                    natMessages = naturalParser.parseConstantUnicodeValue(value, Integer.parseInt(length),
                            naturalProject.getNaturalParserProperties().getParserIdentifier(),
                            naturalProject.getNaturalParserProperties(), parserOptions);
                    break;
                // Any other format skips parsing and leaves natMessages null, so the method
                // returns null, the same result as a valid value.
                default:
                    break;
            }
        } catch (Exception e) {
            // Returns at once with the internal-error text and the exception's message, so the
            // message lookup below is skipped.
            return Messages.NaturalValueValidator_InternalError + e.getMessage();
        }
        // As for edit masks, only the first message's long text is returned.
        if (natMessages != null) {
            message = natMessages[0].getLongText();
        }
        return message;
    }
}
