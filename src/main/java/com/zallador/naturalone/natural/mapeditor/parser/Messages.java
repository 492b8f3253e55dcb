/*
 * Holds the parser's translated message texts as public static String fields. The static
 * initializer passes BUNDLE_NAME and this class to NLS.initializeMessages, which fills each field
 * from the bundle entry whose key equals the field's name. Renaming a field therefore also means
 * renaming its key in the bundle.
 */
package com.zallador.naturalone.natural.mapeditor.parser;

import org.eclipse.osgi.util.NLS;

/**
 * Manages access to translated strings.
 * 
 * 
 */
public final class Messages extends NLS {
    /**
     * Bundle with strings.
     */
    private static final String BUNDLE_NAME = "com.zallador.naturalone.natural.mapeditor.parser.messages"; //$NON-NLS-1$

    /**
     * The fields have no initial value until the static initializer runs, and NLS writes to them
     * by reflection, so they must stay public static and non-final.
     */
    public static String MapASTVisitor_NoModelSpecified;
    public static String MapASTVisitor_NotInitialized;
    public static String MapASTVisitor_NotTerminated;
    public static String MapCommentVisitor_MapProfileNotFound;
    public static String MapCompositeVisitor_MapContainsGUIControls;
    public static String MapCompositeVisitor_MapContainsOutlineAttributes;
    public static String MapDataVisitor_CommentWarning;
    public static String MapDataVisitor_NameAlreadyExists;
    public static String MapDataVisitor_ErrantDataDefinitions;
    public static String MapEditor_AlsoAvailableInErrorLog;
    public static String MapEditor_DontShowInFuture;
    public static String MapFieldVisitor_AdaptDataDefinitionOfExistingMapField;
    public static String MapFieldVisitor_ImportDataFields;
    public static String MapFieldVisitor_DatafieldsNotImported;
    /**
     * The explicit null is assigned before the static initializer below runs, because static
     * initializers run in textual order, so NLS still sets this field.
     */
    public static String MapDataVisitor_FieldOrDataDefinitionAlreadyPresent = null;
    public static String MapInputVisitor_ArrayDefinitionLineMissing;
    public static String MapInputVisitor_ArrayLowerBoundsAdaptedForField;

    public static String MapInputVisitor_ConstantRepetitionStringExpected;
    public static String MapInputVisitor_DataFieldsIncompletelyLoaded;

    public static String MapIOPresentationVisitor_InvalidTabSetting;

    public static String MapListingPresentationVisitor_GUIControlsNotSupported;

    public static String MapListingPresentationVisitor_KapriMapsNotSupported;

    public static String MapListingPresentationVisitor_OutlineMapsNotSupported;
    public static String MapRuleVisitor_InvalidRuleType;
    public static String MapSetKeyVisitor_OneNaturalKeyForOneGUIElement;

    static {
        // Initialize resource bundle.
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Every member is static, so no instance is ever needed.
     */
    private Messages() {
        // Prevent instantiation.
    }
}
