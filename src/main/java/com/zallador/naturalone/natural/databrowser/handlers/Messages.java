/*
 * Holds the localized texts the trace settings handler shows. NLS fills each public static String
 * field from the messages bundle in this package when the class is first loaded, matching property
 * keys to field names.
 */
package com.zallador.naturalone.natural.databrowser.handlers;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    private static final String BUNDLE_NAME = "com.zallador.naturalone.natural.databrowser.handlers.messages"; //$NON-NLS-1$

    public static String TraceSettingsHandler_DebugFunction;
    public static String TraceSettingsHandler_KeyToggleInfo;
    public static String TraceSettingsHandler_SaveFunctionOFF;
    public static String TraceSettingsHandler_SaveFunctionON;
    public static String TraceSettingsHandler_SaveOptionReset;
    public static String TraceSettingsHandler_SaveOptionSet;
    public static String TraceSettingsHandler_TraceReset;
    public static String TraceSettingsHandler_TraceSet;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * The class is only used through its static fields.
     */
    private Messages() {
    }
}
