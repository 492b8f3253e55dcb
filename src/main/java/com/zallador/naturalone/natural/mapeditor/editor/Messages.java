/*
 * Holds the Map Editor's user-visible strings as public static fields, using Eclipse NLS. When the
 * class loads, the static initializer calls NLS.initializeMessages, which fills each field from
 * the bundle entry whose key equals the field name. Adding a message therefore needs both a field
 * and a bundle key with exactly that name. A field with no matching key receives an NLS "missing
 * message" placeholder rather than null. The private constructor prevents instances, since only
 * the static fields are used.
 */
package com.zallador.naturalone.natural.mapeditor.editor;

import org.eclipse.osgi.util.NLS;

/**
 * Collection of string constants used throughout the Map Editor.
 */
public final class Messages extends NLS {

    /**
     * Suppress default constructor for noninstantiability.
     */
    private Messages() {
    }

    /**
     * Base name of the properties bundle that NLS resolves in this package, including any locale
     * variants.
     */
    private static final String BUNDLE_NAME =
            "com.zallador.naturalone.natural.mapeditor.editor.messages"; //$NON-NLS-1$

    /**
     * Each field below is assigned by NLS, not in code, so none of them should be written to
     * elsewhere.
     */
    public static String MapEditor_ConfirmSave;

    public static String MapEditor_Data;

    public static String MapEditor_DatabaseLineReferenceAdapted;

    public static String MapEditor_DecimalCharChanged;

    public static String MapEditor_DontShowInFuture;

    public static String MapEditor_ErrantDefinitions;

    public static String MapEditor_IncompleteDefinitions;

    public static String MapEditor_IncompleteDefinitionsWithList;

    public static String MapEditor_Inline;

    public static String MapEditor_Layout;

    public static String MapEditor_LayoutMapNotFound;

    public static String MapEditor_List;

    public static String MapEditor_RuleForField;

    public static String MapEditor_RulesButNoFields;

    public static String MapEditor_Save;

    public static String MapEditor_Source;

    public static String MapOutlineLabelProvider_Elements;

    public static String MapOutlineLabelProvider_Fields;

    public static String MapOutlineLabelProvider_LocalData;

    public static String MapOutlineLabelProvider_Menus;

    public static String MapOutlineLabelProvider_ParameterData;

    public static String MapOutlineLabelProvider_Rules;

    public static String MapOutlineToolTip_CriticalErrors;

    public static String MapOutlineToolTip_Errors;

    public static String MapOutlineToolTip_ObjectInvalid;

    public static String MapOutlineToolTip_ObjectNotLoadedSuccessfully;

    public static String MapOutlineToolTip_Warnings;

    public static String DataEditorInput_MultipleDataSections;

    public static String DataEditorInput_NoDataSection;

    public static String ListDocumentProvider_UnsupportedInputType;

    public static String MapEditor_AlsoAvailableInErrorLog;

    public static String MapEditor_AutomaticRuleForField;

    public static String MapEditor_CriticalLoadError;

    public static String MapModelProvider_CriticalErrorNotification;

    public static String MapModelProvider_DecimalCharacterChanged;

    public static String MapEditor_DisclaimerRulesNotConverted;

    public static String MapEditor_FileChanged;

    public static String MapEditor_FileChangedOnFileSystem;

    public static String MapEditor_Free;

    public static String MapEditor_DecimalCharacterMismatch;

    public static String MapEditor_GotoMarker;

    public static String MapEditor_QuerySaveInvalidMap;

    public static String MapEditor_RecommendOpeningWithSourceEditor;

    public static String MapEditor_SeeErrorLog;

    public static String MapEditorMarkerNavigation_MarkerLocationInvalidOrOutOfRange;

    public static String MapEditorMarkerNavigation_MarkerOutOfDate;

    public static String MapEditorMarkerNavigation_NoNavigationInfoAvailable;

    public static String MapEditorMarkerNavigation_NoObjectFoundForMarker;

    /**
     * MapPreferences uses this text as the assertion message when the global preference store
     * cannot be obtained.
     */
    public static String MapPreferences_PreferenceStoreInaccessible;

    public static String RuleEditorInput_MultipleProcessingRules;

    public static String RuleEditorInput_NoProcessingRule;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

}
