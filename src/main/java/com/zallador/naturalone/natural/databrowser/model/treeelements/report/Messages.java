package com.zallador.naturalone.natural.databrowser.model.treeelements.report;

import org.eclipse.osgi.util.NLS;

/**
 * Access to resources belonging to package 'messages'
 */
public class Messages extends NLS {
    /**
     * The bundle is found by this name. Each public static String field is filled from the key
     * with the same name.
     */
    private static final String BUNDLE_NAME = "com.zallador.naturalone.natural.databrowser.model.treeelements.report.messages"; //$NON-NLS-1$

    /**
     * The number of items needs to be the amount of headers.
     */
    public static String        Report_InvalidItemCount;

    /**
     * The report does not contain this field.
     */
    public static String        Report_ReportContainsNotField;

    static {
        // This must run before any message field is read; otherwise the fields are still null.
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Holds only static messages.
     */
    private Messages() {
        // Do not instantiate
    }
}
