/*
 * Localized strings for the report view: its context menu labels and the error text for a rejected
 * report, bound by field name from the views bundle through NLS.
 */
package com.zallador.naturalone.natural.databrowser.gui.views;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.zallador.naturalone.natural.databrowser.gui.views.messages"; //$NON-NLS-1$

    public static String ReportView_ContextCollapseAll;

    public static String ReportView_ContextExpandAll;

    public static String ReportView_InvalidReport;

    static {
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
