/*
 * Holds the localized message that report field parsing reports when the stream ends early, loaded
 * by NLS from the report messages bundle.
 */
package com.zallador.naturalone.natural.databrowser.model.report;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.zallador.naturalone.natural.databrowser.model.report.messages"; //$NON-NLS-1$

    public static String SingleResultField_EndOfStream;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
