package com.zallador.naturalone.natural.ddmeditor.preferences;

import org.eclipse.osgi.util.NLS;

/**
 * Class Messages contains all strings needed for preferences.
 */
@SuppressWarnings("all")
public class Messages extends NLS
{
    /** The properties file with the Strings. */
    private static final String BUNDLE_NAME = "com.zallador.naturalone.natural.ddmeditor.preferences.messages"; //$NON-NLS-1$

    /** The Auto fit button. */
    public static String NaturalPreferencePageDDMEditor_AutoFit;

    /** The Best fit button. */
    public static String NaturalPreferencePageDDMEditor_BestFit;

    /** The Display Settings group. */
    public static String NaturalPreferencePageDDMEditor_DisplaySettings;

    /** The Insert after button. */
    public static String NaturalPreferencePageDDMEditor_InsertAfter;

    /** The Insert before button. */
    public static String NaturalPreferencePageDDMEditor_InsertBefore;
    /** The Insert Location group. */
    public static String NaturalPreferencePageDDMEditor_InsertLocation;

    /**
     * Runs once when the class loads; NLS sets each public static String field from the entry with
     * the same key in the bundle named by BUNDLE_NAME.
     */
    static
    {
        // initialize resource bundle
        NLS.initializeMessages( BUNDLE_NAME, Messages.class );
    }

    /**
     * Only the static fields are used, so no instances are created.
     */
    private Messages()
    {
    }
}
