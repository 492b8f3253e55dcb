/*
 * Holds the report actions' localized strings; NLS fills the three public static fields from the
 * named properties bundle when the class first loads.
 */
package com.zallador.naturalone.natural.databrowser.action;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    private static final String BUNDLE_NAME = "com.zallador.naturalone.natural.databrowser.action.messages";

    public static String Report_NothingToSave, Report_NothingToCopy, Report_SelectFile;

    static {
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
