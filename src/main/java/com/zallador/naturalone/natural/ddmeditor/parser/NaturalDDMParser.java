package com.zallador.naturalone.natural.ddmeditor.parser;

import com.zallador.naturalone.natural.auxiliary.ddm.internal.INaturalDDMParser;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.INaturalProjectParserProperties;
import com.zallador.naturalone.natural.parser.external.EFormat;
import com.zallador.naturalone.natural.parser.internal.INaturalParserInternal;
import com.zallador.naturalone.natural.parser.internal.NaturalParserInternalFactory;

import java.io.Serializable;

/**
 * A helper class to validate Editmask, Fieldname and Ddmname according to the Natural Language.
 *
 */
public class NaturalDDMParser implements INaturalDDMParser, Serializable
{
    private static final long serialVersionUID = 1L;

    /** The Natural parser. */
    private INaturalParserInternal naturalParser;

    /**
     * Constructor.
     */
    public NaturalDDMParser()
    {
        // The cast selects the INaturalProject overload, since a bare null would match both
        // constructors; no parser is created, so every parse method answers true.
        this( (INaturalProject) null );
    }

    /**
     * Constructor.
     *
     * @param naturalProject
     *            the Natural project
     */
    public NaturalDDMParser( INaturalProject naturalProject )
    {
        // A null project or missing parser properties leaves naturalParser null, and then every
        // parse method accepts any input.
        if ( naturalProject != null )
        {
            INaturalProjectParserProperties naturalParserProperties = naturalProject.getNaturalParserProperties();
            if ( naturalParserProperties != null )
            {
                naturalParser = NaturalParserInternalFactory.create();
                naturalParser.setNaturalParserProperties( naturalParserProperties );
                naturalParser.setNaturalParserIdentifierProperties( naturalParserProperties.getParserIdentifier() );
            }
        }
    }

    /**
     * Constructor.
     *
     * @param naturalLibrary
     *            the Natural library
     */
    public NaturalDDMParser( INaturalLibrary naturalLibrary )
    {
        // Same setup as the project constructor, with the parser properties taken from the library
        // instead.
        if ( naturalLibrary != null )
        {
            INaturalProjectParserProperties naturalParserProperties = naturalLibrary.getNaturalParserProperties();
            if ( naturalParserProperties != null )
            {
                naturalParser = NaturalParserInternalFactory.create();
                naturalParser.setNaturalParserProperties( naturalParserProperties );
                naturalParser.setNaturalParserIdentifierProperties( naturalParserProperties.getParserIdentifier() );
            }
        }
    }

    /**
     * Gets the natural parser.
     *
     * @return the natural parser
     */
    public INaturalParserInternal getNaturalParser()
    {
        return naturalParser;
    }

    /**
     * Sets the natural parser.
     *
     * @param naturalParser
     *            INaturalParserInternal
     */
    public void setNaturalParser( INaturalParserInternal naturalParser )
    {
        this.naturalParser = naturalParser;
    }

    /**
     * Parses the edit mask according to the Natural Language.
     *
     * @param em
     *            the edit mask
     * @param format
     *            the format
     * @return <code>true</code> if the edit mask is valid according to the current NaturalParser
     */
    public boolean parseEditMask( String em, char format )
    {
        boolean valid = true;

        // Without a parser there is nothing to check against, so the input counts as valid.
        if ( getNaturalParser() != null )
        {
            try
            {
                // A null result from parseParameter means the mask passed for the given format;
                // any non-null result counts as invalid.
                valid = getNaturalParser()
                    .parseParameter( em, INaturalParserInternal.ENaturalSessionParameter.EM, getParserFormat( format ),
                        null, null, null ) == null;
            }
            catch ( Exception e )
            {
                // With assertions disabled the exception is swallowed and valid stays true, so a
                // check that throws accepts the mask.
                assert ( false ) : Messages.NaturalDDMParser_ExceptionDuringEditMaskValidation;
            }
        }

        return valid;
    }

    /**
     * Gets the parser format according to the format character.
     *
     * @param format
     *            the format character
     * @return the parser format
     */
    private EFormat getParserFormat( char format )
    {
        EFormat defaultFormat = EFormat._NONE;
        // Any letter outside this set, including lowercase letters, maps to _NONE.
        switch ( format )
        {
        case 'A':
            defaultFormat = EFormat.ALPHA;
            break;

        case 'B':
            defaultFormat = EFormat.BINARY;
            break;

        case 'D':
            defaultFormat = EFormat.DATE;
            break;

        case 'F':
            defaultFormat = EFormat.FLOAT;
            break;

        case 'I':
            defaultFormat = EFormat.INTEGER;
            break;

        case 'L':
            defaultFormat = EFormat.LOGICAL;
            break;

        case 'N':
            defaultFormat = EFormat.NUMERIC;
            break;

        case 'P':
            defaultFormat = EFormat.PACKED;
            break;

        case 'T':
            defaultFormat = EFormat.TIME;
            break;

        case 'U':
            defaultFormat = EFormat.UNICODE;
            break;

        default:
            break;
        }
        return defaultFormat;
    }

    /**
     * Parses the field name according to the Natural Language.
     * 
     * @param name
     *            the field name
     * @return <code>true</code> if the field name is valid according to the current Natural Parser
     */
    public boolean parseFieldName( String name )
    {
        boolean valid = true;

        if ( getNaturalParser() != null )
        {
            try
            {
                valid = getNaturalParser().parseIdentifier( name, null, null, null ) == null;
            }
            catch ( Exception e )
            {
                // As with edit masks, an exception yields true when assertions are disabled.
                assert ( false ) : Messages.NaturalDDMParser_ExceptionDuringIdentifierValidation;
            }
        }

        return valid;
    }

    /**
     * Parses the DDM name according to the Natural Language.
     * 
     * @param name
     *            the DDM name
     * @return <code>true</code> if the DDM name is valid according to the current Natural Parser
     */
    public boolean parseDDMName( String name )
    {
        boolean valid = true;

        if ( getNaturalParser() != null )
        {
            try
            {
                valid = getNaturalParser().parseDDMName( name, null, null, null ) == null;
            }
            catch ( Exception e )
            {
                // DDM name failures reuse the identifier-validation message.
                assert ( false ) : Messages.NaturalDDMParser_ExceptionDuringIdentifierValidation;
            }
        }

        return valid;
    }
}
