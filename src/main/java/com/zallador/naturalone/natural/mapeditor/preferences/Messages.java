/*
 * Holds the localized texts for the map editor preference pages as public static String fields
 * that NLS fills when the class is loaded. The static initializer hands the bundle name and this
 * class to NLS.initializeMessages, which assigns each field the value of the property whose key
 * equals the field name. Both preference pages in this package read these fields for group titles,
 * labels and check box texts, and the class is never instantiated.
 */
package com.zallador.naturalone.natural.mapeditor.preferences;

import org.eclipse.osgi.util.NLS;

/**
 * This is the class with the messages of Natural map editor preference page.
 * For details see messages.properties.
 */
@SuppressWarnings("all")
public class Messages extends NLS {
    /**
     * Base name of the properties bundle; it must match the package path and file name of the
     * messages properties file, or no field receives its intended text.
     */
    private static final String BUNDLE_NAME = "com.zallador.naturalone.natural.mapeditor.preferences.messages"; //$NON-NLS-1$

    
    /**
     * Each field name must equal a key in the bundle exactly, so renaming a field also means
     * renaming its key in the properties file.
     */
    public static String NaturalPreferencePageMapEditor_DefaultTrailingFillerCharacters;
    public static String NaturalPreferencePageMapEditor_GenerateAllFieldAttributes;
    public static String NaturalPreferencePageMapEditor_SaveErrors;
    public static String NaturalPreferencePageMapEditor_WarnOnArrayElementClipboardOperation;
    public static String NaturalPreferencePageMapEditor_InheritFromEnvironenment;
    public static String NaturalPreferencePageMapEditor_LayoutOrientation;
    public static String NaturalPreferencePageMapEditor_LeftToRight;
    public static String NaturalPreferencePageMapEditor_MapSourceGeneration;
    public static String NaturalPreferencePageMapEditor_OtherOptions;
    public static String NaturalPreferencePageMapEditor_RightToLeft;
    public static String NaturalPreferencePageMapEditor_SuppressibleMessageDialogs;
    public static String NaturalPreferencePageMapEditor_TextConstants;
    public static String NaturalPreferencePageMapEditor_VisualMode;
    public static String NaturalPreferencePageMapEditor_WarnIfDecCharChanged;
    public static String NaturalPreferencePageMapEditor_WarnIfImportDataFieldAdaptsDataDefinitionForMapField;
    public static String NaturalPreferencePageMapEditor_WarnIfValidationOK;

    /**
     * Texts for the coloring page: its group title and one label per colorable background.
     */
    public static String NaturalPreferencePageMapEditor_LayoutColoring;
    public static String NaturalPreferencePageMapEditor_LayoutColorBackground;
    public static String NaturalPreferencePageMapEditor_DataFieldColorBackground;
    public static String NaturalPreferencePageMapEditor_DataFieldReadOnlyColorBackground;
    public static String NaturalPreferencePageMapEditor_TextConstantColorBackground;
  
    /**
     * Texts for the mainframe group of the general page, plus the label of the attribute
     * placeholder color on the coloring page.
     */
    public static String NaturalPreferencePageMapEditor_MainframeSpecifics;
    public static String NaturalPreferencePageMapEditor_ShowAttributeFieldPlaceHolder;
    public static String NaturalPreferencePageMapEditor_AttributePlaceholderColorBackground;
    
    

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Only the static fields are used, so a private constructor prevents instances.
     */
    private Messages() {
        // not instantiable
    }
}
