/*
 * Holds the localized texts used by the DDM editor classes; NLS fills each public static String
 * field from the properties bundle when the class is loaded, matching each key to a field name.
 */
package com.zallador.naturalone.natural.ddmeditor.editor;

import org.eclipse.osgi.util.NLS;

/**
 * Externalized strings of the DDM Editor .
 */
public final class Messages extends NLS {

    /**
     * Base name of the properties bundle that the fields are loaded from.
     */
    private static final String BUNDLE_NAME = "com.zallador.naturalone.natural.ddmeditor.editor.messages";

    private Messages() {
      // Prevent instantiation.
    }
    
    /**
     * Each field's name must match a key in the bundle, or NLS leaves a placeholder message
     * instead.
     */
    public static String DDMEditor_DDMEditor;   
    public static String DDMEditor_InvalidInput;
    public static String DDMEditor_Reason;
    public static String DDMEditor_NotLoaded;
    public static String DDMEditor_NotSaved;    
    public static String DDMEditorOutlineLabelProvider_NoName;
    public static String DDMEditorContributor_DDMEditor;

    static {
        // initialize messages
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }
}
