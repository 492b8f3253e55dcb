package com.zallador.naturalone.natural.databrowser.preferences;

import org.eclipse.osgi.util.NLS;

/**
 * Message class which has the cquired text for the user interface.
 */
public class Messages extends NLS {

    /** Bundle name */
    private static final String BUNDLE_NAME = "com.zallador.naturalone.natural.databrowser.preferences.messages";

    /** Collects the acquired text for this preference page. */
    public static String NaturalPreferencePageDataBrowser_reportOptions;
    /** Collects the acquired text for this preference page. */
    public static String NaturalPreferencePageDataBrowser_useMaximumNumberOfOccurrences;

    /** Private constructor since all message constants are static */
    private Messages() {
        super();
    }

    /**
     * Loads the message values from the bundle.
     */
    static {
        // initializeMessages fills each public static String field from the bundle key of the same
        // name, so renaming a field means renaming its key as well.
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }
}
