package com.zallador.naturalone.natural.mapeditor.editor;

/**
 * General constants and definitions for Map Editor.
 * 
 */
public class MapEditorConstants {

    /**
     * These strings serve as tag keys and property names. Each value must stay distinct, or two
     * tags would share one slot.
     */
    public static final String MIRRORED_TAG = "MIRRORED"; //$NON-NLS-1$

    // Tag to be used for the document being edited.
    public static final String DOCUMENT_TAG = "DOCUMENT"; //$NON-NLS-1$

    // Tag to be used for the corresponding parser AST
    public static final String AST_TAG = "AST"; //$NON-NLS-1$

    // Tag to be used for the corresponding INaturalSource object
    public static final String NATURAL_OBJECT_TAG = "NATURAL_OBJECT"; //$NON-NLS-1$

    // Tag to be used in case of temporary projects, i.e. when
    // dealing with Natural remote objects.
    public static final String TEMPORARY_PROJECT_TAG = "TEMPORARY_PROJECT"; //$NON-NLS-1$

    // Tag to be used to signal whether or not a layout needs to be performed.
    public static final String PENDING_LAYOUT_TAG = "PENDING_LAYOUT"; //$NON-NLS-1$

    // Tag used to retrieve the visitor used for parsing
    public static final String VISITOR_TAG = "VISITOR"; //$NON-NLS-1$

    public static final String DELETE_TAG = "DELETE"; //$NON-NLS-1$

    public static final String EDITED_TAG = "EDITED"; //$NON-NLS-1$

    // Tag to be used for the connection properties preference listener instance
    public static final String CONNECTION_PROPERTIES_LISTENER_TAG = "CONNECTION_PROPERTIES_LISTENER"; //$NON-NLS-1$

    // Tag to be used for the parser properties preference listener instance
    public static final String PARSER_PROPERTIES_LISTENER_TAG = "PARSER_PROPERTIES_LISTENER"; //$NON-NLS-1$

    // Tag to be used for the original source
    public static final String ORIGINAL_SOURCE_TAG = "ORIGINAL_SOURCE"; //$NON-NLS-1$

    // Tag to be used for the "file changed" flag
    public static final String FILE_CHANGED_TAG = "FILE_CHANGED"; //$NON-NLS-1$

    // Tag to be used for a property change corresponding to map decimal
    // character change.
    public static final String DEC_CHAR_CHANGED_TAG = "DEC_CHAR_CHANGED"; //$NON-NLS-1$

    // Tag to be used for the last row or column numbers used for the
    // context menu for the map table
    public static final String LAST_CONTEXT_MENU_ROW_TAG = "LAST_CONTEXT_MENU_ROW"; //$NON-NLS-1$
    public static final String LAST_CONTEXT_MENU_COLUMN_TAG = "LAST_CONTEXT_MENU_COLUMN"; //$NON-NLS-1$

    // Tag to denote whether or not a validation (compilation) is currently
    // in progress.
    public static final String VALIDATION_PENDING_TAG = "VALIDATION_PENDING"; //$NON-NLS-1$

    // Tag to denote a save in progress.
    public static final String SAVE_IN_PROGRESS_TAG = "SAVE_IN_PROGRESS"; //$NON-NLS-1$

    // Tag to denote a "deferred selection"
    public static final String DEFERRED_SELECTION_TAG = "DEFERRED_SELECTION"; //$NON-NLS-1$

    // Tag to denote a list of compiler messages
    public static final String NATURAL_PROBLEMS_TAG = "NATURAL_PROBLEMS"; //$NON-NLS-1$

    // Tag to be used for the ASTUpdater instance
    public static final String AST_UPDATER_TAG = "AST_UPDATER"; //$NON-NLS-1$
    
    // Tag to hold status information for the model.
    public static final String NAVIGATION_FAILED_TAG = "NAVIGATION_FAILED"; //$NON-NLS-1$

    // Tag to hold status information for the model.
    public static final String OBSOLETE_TAG = "OBSOLETE"; //$NON-NLS-1$

    // Tag to hold information about compilation/parsing messages posted
    public static final String MESSAGES_TAG = "MESSAGES"; //$NON-NLS-1$

    /**
     * Unlike the other values, this one is lowercase. Changing its case changes the key.
     */
    public static final String NAME_TAG = "name"; //$NON-NLS-1$

    public static final String ARRAY_PROCESSING_TAG = "ARRAY_PROCESSING"; //$NON-NLS-1$

    public static final String ARRAY_PROCESSED_TAG = "ARRAY_PROCESSED"; //$NON-NLS-1$

    public static final String ARRAY_ELEMENT_POSITIONED_TAG = "ARRAY_ELEMENT_POSITIONED"; //$NON-NLS-1$

    // time when last save or generation has taken place
    public static final String LAST_MODIFIED_TAG = "LAST_MODIFIED"; //$NON-NLS-1$

    // property change tag to signal that all field attributes should be
    // regenerated.
    public static final String GENERATE_ALL_FIELD_ATTRIBUTES_TAG = "GENERATE_ALL_FIELD_ATTRIBUTES"; //$NON-NLS-1$

    // property change tag to signal import from defineData for a View automap
    public static final String IMPORT_VIEW_FIELD_FROM_DEFINE_DATA_TAG = "IMPORT_VIEW_FIELD_FROM_DEFINE_DATA"; //$NON-NLS-1$

    // property change tag to signal import from layout editor
    public static final String IMPORTING_FROM_LAYOUT_EDITOR_TAG = "IMPORTING_FROM_LAYOUT_EDITOR"; //$NON-NLS-1$

    /**
     * The value keeps the _TAG suffix, unlike most others. Code matching on the string must use it
     * as written.
     */
    public static final String ARRAY_LOWER_BOUNDS_ADAPTED_TAG = "ARRAY_LOWER_BOUNDS_ADAPTED_TAG"; //$NON-NLS-1$

    /**
     * The value also keeps the _TAG suffix, so it differs from the plain name.
     */
    public static final String CONNECTION_TYPE_TAG = "CONNECTION_TYPE_TAG"; //$NON-NLS-1$
}
