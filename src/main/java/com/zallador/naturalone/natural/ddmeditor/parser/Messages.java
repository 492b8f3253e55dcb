package com.zallador.naturalone.natural.ddmeditor.parser;

import org.eclipse.osgi.util.NLS;

/**
 * Contains all strings needed for the DDM editor.
 */
@SuppressWarnings("all")
public final class Messages extends NLS
{
    private static final String BUNDLE_NAME = "com.zallador.naturalone.natural.ddmeditor.parser.messages"; //$NON-NLS-1$

    public static String NaturalDDMParser_ExceptionDuringEditMaskValidation;
    public static String NaturalDDMParser_ExceptionDuringIdentifierValidation;

    /**
     * Runs once on class load; NLS fills each public static String field from the bundle entry
     * with the same key.
     */
    static
    {
        // initialize resource bundle
        NLS.initializeMessages( BUNDLE_NAME, Messages.class );
    }

    private Messages()
    {
    }
}
