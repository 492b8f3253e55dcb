/*
 * Loads the localized operation labels from the messages bundle into the public static String
 * fields once, when the class is initialized, matching each field name to a bundle key; the
 * private constructor prevents instances.
 */
package com.zallador.naturalone.natural.ddmeditor.editor.operation;

import org.eclipse.osgi.util.NLS;

public final class Messages extends NLS
{

    private static final String BUNDLE_NAME = "com.zallador.naturalone.natural.ddmeditor.editor.operation.messages"; //$NON-NLS-1$

    public static String DDMEditorOperation_Cut;

    public static String DDMEditorOperation_Delete;

    public static String DDMEditorOperation_Insert;

    public static String DDMEditorOperation_Paste;

    public static String DDMEditorOperation_Typing;

    static
    {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages()
    {
    }

}
