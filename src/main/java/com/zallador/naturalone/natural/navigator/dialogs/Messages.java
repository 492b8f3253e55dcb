/*
 * Loads this package's dialog texts from the properties bundle named by BUNDLE_NAME. When the
 * class is first used, the static block runs NLS.initializeMessages, which fills each public
 * static String field from the bundle key with the same name. The private constructor keeps the
 * class from being instantiated, so the fields are reached only statically.
 */
package com.zallador.naturalone.natural.navigator.dialogs;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.zallador.naturalone.natural.navigator.dialogs.messages"; //$NON-NLS-1$

    /**
     * Each field name must match its bundle key exactly, because NLS matches fields to keys by
     * name. A field renamed here without renaming its key no longer gets that key's text.
     */
    public static String DefineFilters_Title;
    public static String DefineFilters_NewButtonText;
    public static String DefineFilters_EditButtonText;
    public static String DefineFilters_DeleteButtonText;
    public static String DefineFilters_DeleteConfirmationTitle;
    public static String DefineFilters_DeleteConfirmationMessage;
    public static String DefineFilters_DeleteConfirmationMessage_FilterUsed;
    public static String SelectFilters_Title;
    public static String SelectFilters_DefineFiltersButtonText;
    public static String DefineFilter_Title;
    public static String DefineFilter_Message;
    public static String DefineFilter_Name;
    public static String DefineFilter_Type;
    public static String DefineFilter_Scopes;
    public static String DefineFilter_ObjectTypes;
    public static String DefineFilter_Pattern;
    public static String DefineFilter_CaseSensitive;
    public static String DefineFilter_RegularExpression;
    public static String DefineFilter_Inherited;
    public static String DefineFilter_ErrorNoName;
    public static String DefineFilter_ErrorNameUsed;
    public static String DefineFilter_ErrorPattern;

    static {
        // This must run before any field is read. The static initializer guarantees that, since it
        // runs on the first access to the class.
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
