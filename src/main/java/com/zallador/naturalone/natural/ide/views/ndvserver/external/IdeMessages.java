/*
 * Exposes the localized texts of the server view, its commands, dialogs, project helpers and
 * search as public static string fields, filled once from a properties bundle when the class is
 * first initialized. The static initializer passes the bundle name and this class to the Eclipse
 * NLS loader. The loader matches each property key to the field with the same name and assigns the
 * looked-up text by reflection. Callers read the fields directly, so any read through this class
 * sees the values loaded during class initialization, and no other call or ordering is required.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver.external;

import org.eclipse.osgi.util.NLS;

/**
 * 
 * Provides access to externalized messages.
 * 
 */
public class IdeMessages extends NLS {

    /**
     * Base name of the resource bundle as a dotted path. NLS resolves it to a messages properties
     * file in this package plus any locale-specific variants, and uses the best match for the
     * current locale. Changing the package or this string without moving the properties files
     * leaves the fields below without their texts.
     */
    private static final String BUNDLE_NAME = "com.zallador.naturalone.natural.ide.views.ndvserver.external.messages"; //$NON-NLS-1$

	// -------------------START EXTERNALIZING-------------------

    public static String CommandContext_FileNameContainsInvalidCharacters;
    /**
     * Each field stays public, static and non-final because the NLS loader writes to it
     * reflectively after declaration, and making it final would block that assignment. The field
     * name is the lookup key, so renaming a field means renaming its key in every messages file;
     * otherwise the field gets the NLS placeholder text for a missing message.
     */
    public static String CommandContext_FileNameEmpty;
    public static String CommandContext_FileNameTooLong;
    public static String CommandContext_IOExceptionDuringStow;
    public static String CommandContext_NameConflict;
    public static String CommandContext_ObjectWithSameNameAlreadyExists;
    public static String CommandContext_ReservedFileName;
    public static String CommandContext_Error;
    public static String CommandContext_FileCreationFailed;
    public static String CommandContext_Reason;
    /**
     * Fields are grouped by the prefix before the underscore only to make them easier to read. NLS
     * ignores both grouping and declaration order and matches on the full field name alone.
     */
    public static String CommandContextCompile_CatalogOn;
    public static String CommandContextCompile_CheckOn;
    public static String CommandContextCompile_Executing;
    public static String CommandContextCompile_Line;
    public static String CommandContextCompile_StowOn;
    public static String CommandContextDelete_AreYouSure;
    public static String CommandContextDelete_Delete;
    public static String CommandContextDelete_DeleteObject;
    public static String CommandContextDelete_Deleting;
    public static String CommandContextEdit_Edit;
    public static String CommandContextEdit_edit1;
    public static String CommandContextEdit_FormatIncorrect;
    public static String CommandContextDownLoad_UnsupportedEncoding;
    public static String CommandContextDownLoad_Illegal;
    /**
     * If a text contains positional arguments in braces such as {0}, callers fill them in with
     * NLS.bind. The field itself always holds the raw pattern loaded from the bundle, not a
     * formatted result.
     */
    public static String CommandContextPaste_CopyingFromTo;
    public static String CommandContextPaste_CopyLibrary;
    public static String CommandContextPaste_MoveLibrary;
    public static String CommandContextPaste_MovingFromTo;
    public static String CommandContextPaste_NewLibraryName;
    public static String CommandContextPaste_Paste;
    public static String CommandContextProject_Add;
    public static String CommandContextProject_Adding;
    public static String CommandContextProject_SourceFormatIncorrect;
    public static String CommandContextRename_Rename;
    public static String CommandContextRename_RenamingTo;
    public static String CommandJob_InProgress;
    /**
     * The bundle key for a field like this is the whole identifier with its prefix, for example a
     * line starting NdvView_ItemsSelected=, not just the part after the underscore.
     */
    public static String NdvView_ItemsSelected;
    public static String NdvView_ProblemsDuringReconnect;
    public static String NdvView_Refreshing;
    public static String NdvView_RefreshingServerView;
    public static String NdvViewCommandAction_ExecutingCatalog;
    public static String NdvViewCommandAction_ExecutingCheck;
    public static String NdvViewCommandAction_ExecutingEdit;
    public static String NdvViewCommandAction_ExecutingList;
    public static String NdvViewCommandAction_ExecutingStow;
    public static String NdvViewCommandAction_ExecutingMFNavigation;
    public static String NdvViewCommandsActionGroup_CatalogsSource;
    public static String NdvViewCommandsActionGroup_ChecksSource;
    public static String NdvViewCommandsActionGroup_EditsSource;
    public static String NdvViewCommandsActionGroup_StowsSource;
    public static String NdvViewConfirm_ObjectInLibraryAlreadyExists;
    public static String NdvViewConfirm_ConfirmMovingNaturalObject;
    public static String NdvViewConfirm_OverwriteNaturalObject;
    public static String NdvViewConfirm_MoveNaturalObject;
    public static String NdvViewConfirm_DDMAlreadyExists;
    public static String NdvViewConfirm_ConfirmMovingDDM;
    public static String NdvViewConfirm_OverwriteNaturalSource;
    public static String NdvViewConfirm_MoveNaturalSource;
    public static String NdvViewConfirm_SourceAlreadyExists;
    public static String NdvViewConfirm_ConfirmMovingNaturalSource;
    public static String NdvViewCopyAction_CopyClipboardObjects;
    public static String NdvViewDeleteAction_DeleteObjects;
    public static String NdvViewDeleteAction_DeletingObject;
    public static String NdvViewDropAdapter_CopyingObject;
    public static String NdvViewDropAdapter_MovingObject;
    public static String NdvViewExecuteAction_Executing;
    public static String NdvViewGroupNode_LoadingObjects;
    /**
     * This name has no underscore between prefix and rest, and its bundle key must be spelled the
     * same way. NLS applies no naming convention, so a key written with an underscore would not
     * reach this field.
     */
    public static String NdvViewPopulating;
    public static String NdvViewGroupNode_LoadingResourceObjects;
    public static String NdvViewGroupNode_RetrievingGroupInformation;
    public static String NdvViewGroupNode_Type;
    public static String NdvViewId_DDMs;
    public static String NdvViewId_Libraries;
    public static String NdvViewId_SystemLibraries;
    public static String NdvViewId_UserLibraries;
    public static String NdvViewLibraryNode_LoadingObjectTypes;
    public static String NdvViewLibraryNode_NaturalGroups;
    public static String NdvViewLibraryNode_NaturalGroupsFailedToRetrieve;
    public static String NdvViewLibraryNode_RetrievingLibraryInformation;
    public static String NdvViewMainActionGroup_CollapseAll;
    public static String NdvViewMainActionGroup_CollapseAllNodes;
    public static String NdvViewMainActionGroup_ExecuteSelectedObjects;
    public static String NdvViewMainActionGroup_Refresh;
    public static String NdvViewMainActionGroup_UnlockObjects;
    public static String NdvViewMoveAction_Move;
    public static String NdvViewMoveAction_MovingObject;
    public static String NdvViewNaturalNameValidator_InvalidLibraryName;
    public static String NdvViewNaturalNameValidator_InvalidObjectName;
    public static String NdvViewObjectNode_Type;
    public static String NdvViewPasteAction_CopyingObject;
    public static String NdvViewPasteAction_PasteClipboardObjects;
    public static String NdvViewPluginDropAdapter_AddToExistingProject;
    public static String NdvViewPluginDropAdapter_DroppingIsOnlyPossibleOnProjectNodes;
    public static String NdvViewPluginDropAdapter_FuntionDisallowedByNSC;
    public static String NdvViewProjectAction_AddToExistingProject;
    public static String NdvViewProjectAction_AddToNewProject;
    public static String NdvViewProjectAction_ProjectName;
    public static String NdvViewProjectActionGroup_AddObjectsToExistingProject;
    public static String NdvViewProjectActionGroup_AddObjectsToNewProject;
    public static String NdvViewProjectActionGroup_AddToExistingProject;
    public static String NdvViewProjectActionGroup_AddToNewProject;
    public static String NdvViewRefreshAction_Refreshing;
    public static String NdvViewRefreshAction_RefreshingServerView;
    public static String NdvViewRefreshJob_Refresh;
    public static String NdvViewRefreshJob_RefreshingServerViewFinished;
    public static String NdvViewRenameAction_NewLibraryName;
    public static String NdvViewRenameAction_NewObjectName;
    public static String NdvViewRenameAction_RenameLibrary;
    public static String NdvViewRenameAction_RenameObject;
    public static String NdvViewRenameAction_RenamingLibrary;
    public static String NdvViewRenameAction_RenamingObject;
    /**
     * These root-node texts are separate fields from similar ones under other prefixes. Each field
     * is loaded from its own key, so changing one text in the bundle leaves the others unchanged.
     */
    public static String NdvViewRootNode_DDMs;
    public static String NdvViewRootNode_Error;
    public static String NdvViewRootNode_InactiveLibraries;
    public static String NdvViewRootNode_LoadingSystemFiles;
    public static String NdvViewRootNode_SystemLibraries;
    public static String NdvViewRootNode_UserLibraries;
    public static String NdvViewRootNode_Warning;
    public static String NdvViewRootNodeInactiveSystemFiles_InactiveLibraries;
    public static String NdvViewRootNodeInactiveSystemFiles_Libraries;
    public static String NdvViewRootNodeInactiveSystemFiles_LoadingSystemFiles;
    public static String NdvViewServerActionGroup_MapEnvironment;
    public static String NdvViewServerActionGroup_UnmapEnvironment;
    public static String NdvViewSortAndFilterActionGroup_DefineFilters;
    public static String NdvViewSortAndFilterActionGroup_SetFilter;
    public static String NdvViewSystemFileDdmNode_LoadingDDMs;
    public static String NdvViewSystemFileNode_LoadingLibraries;
    public static String NdvViewSystemFileNode_RetrievingLibraryInformation;
    public static String NdvViewUnlockAction_CannotUnlock;
    public static String NdvViewUnlockAction_Error;
    public static String NdvViewUnlockAction_ErrorInReadData;
    public static String NdvViewUnlockAction_FdicMissing;
    public static String NdvViewUnlockAction_InUnlockOccurred;
    public static String NdvViewUnlockAction_NoLockedObjectsFound;
    public static String NdvViewUnlockAction_NotAllowed;
    public static String NdvViewUnlockAction_NotLocked;
    public static String NdvViewUnlockAction_NotLockedOrCannotUnlock;
    public static String NdvViewUnlockAction_Object;
    public static String NdvViewUnlockAction_SuccessfullyUnlocked;
    public static String NdvViewUnmapAction_AreYouShureYouWantToDelete;
    public static String NdvViewUnmapAction_ConfirmMultipleServerNodesDelete;
    public static String NdvViewUnmapAction_ConfirmServerNodesDelete;
    public static String NdvViewUnmapAction_EnvironmentNodes;
    /**
     * The ProjectUtilities group follows the same rule as the rest: one key per field, and each
     * text is resolved for the locale once, at load time, not on every read.
     */
    public static String ProjectUtilities_AddToExistingProject;
    public static String ProjectUtilities_NaturalProject;
    public static String ProjectUtilities_NaturalProjectAlreadyExists;
    public static String ProjectUtilities_OverwriteNaturalSource;
    public static String ProjectUtilities_OverwriteNaturalResource;
    public static String ProjectUtilities_ProjectAlreadyExists;
    public static String ProjectUtilities_ProjectNameMustNotBeEmpty;
    public static String ProjectUtilities_SelectProject;
    public static String ProjectUtilities_SourceAlreadyExists;
    public static String ProjectUtilities_ResourceAlreadyExists;
    public static String ProjectUtilities_ObjectAlreadyExists;
    public static String ProjectUtilities_NaturalProjectFilesOnDisk;
    /**
     * This field sits after the ProjectUtilities group although its prefix belongs to an earlier
     * group. Position has no effect on loading, so a new message can be declared anywhere inside
     * the marked block.
     */
    public static String CommandContextEdit_UnsupportedEncoding;
    public static String NdvView_Caption;
    public static String NdvView_SuppressReconnectMessage;
    /**
     * The search texts from here to the end of the block share one prefix. Adding another message
     * needs only a declaration here and a matching key in the bundle, with no further registration
     * anywhere.
     */
    public static String NdvSearch_Filter;
    public static String NdvSearch_UserID;
    public static String NdvSearch_MatchingSourceAndCatDate;
    public static String NdvSearch_MatchingAll;
    public static String NdvSearch_DateBetween;
    public static String NdvSearch_DateFromToConnector;
    public static String NdvSearch_ScopeSection;
    public static String NdvSearch_ScopeLibraries;
    public static String NdvSearch_EmptyString;
    public static String NdvSearch_ScopeSystemFile;
    public static String NdvSearch_ObjectTypes;
    public static String NdvSearch_Choose;
    public static String NdvSearch_EnvironmentSection;
    public static String NdvSearch_ContentsSection;
    public static String NdvSearch_ContainingText;
    public static String NdvSearch_CaseSensitive;
    public static String NdvSearch_WholeWord;
    public static String NdvSearch_FirstOccOnly;
    public static String NdvSearch_Replace;
    public static String NdvSearch_ConfirmReplace;
    public static String NdvSearch_Delete;
    public static String NdvSearch_LocalRuntimePrefix;
    public static String NdvSearch_FileSection;
    public static String NdvSearch_FileNames;
    public static String NdvSearch_NatTypes;
    public static String NdvSearch_Resources;
    public static String NdvSearch_Source;
    public static String NdvSearch_FileHelp;
    public static String NdvSearch_Cataloged;
    public static String NdvSearch_LongNames;
    public static String NdvSearch_TypesFilterMessage;
    public static String NdvSearch_Error;
    public static String NdvSearch_ProgressStart;
    public static String NdvSearch_ConsoleStart;
    public static String NdvSearch_ConsoleStop1;
    public static String NdvSearch_ConsoleStop2;
    public static String NdvSearch_ConsoleHeader;
    public static String NdvSearch_ReplaceDelete;
    public static String NdvSearch_ReplaceInLine;
    public static String NdvSearch_ReplaceWith;
    public static String NdvSearch_ReplaceConfirm;
    public static String NdvSearch_ReplaceDelLc;
    public static String NdvSearch_ReplaceReplLc;
    public static String NdvSearch_Ddms;
    public static String NdvSearch_ReplaceLib;
    public static String NdvSearch_ReplaceObj;
    public static String NdvSearch_ReplaceRepl;
    public static String NdvSearch_Processing;
    public static String NdvSearch_StatSysFiles;
    public static String NdvSearch_StatLibraries;
    public static String NdvSearch_StatObjects;
    public static String NdvSearch_StatFoundIn;
    public static String NdvSearch_StatOccs;
    public static String NdvSearch_Aborted;
    public static String NdvSearch_Locked;
    public static String NdvSearch_WrongType;
    public static String NdvSearch_ScanRecjected;
    public static String NdvSearch_ObjectInvalid;
    public static String NdvSearch_SysfError;
    public static String NdvSearch_Prefix;
    public static String NdvSearch_SrcOrGp;
    public static String NdvSearch_SrcOnly;
    public static String NdvSearch_GpOnly;
    public static String NdvSearch_SrcAndGp;

	
	// -------------------END EXTERNALIZING-------------------

    static {
        // Runs once when the class is initialized, before any field can be read through this
        // class. A key in the bundle with no matching field, or a field with no key, does not
        // raise an exception. Instead, a field without a key receives placeholder text naming the
        // missing message, so a mismatch shows up as wrong text at runtime rather than as a
        // failure here.
        NLS.initializeMessages(BUNDLE_NAME, IdeMessages.class);
    }

    /**
     * The constructor is private and empty because the class holds only static fields. Callers
     * never need an instance, and the NLS loader works on the class object passed to it, not on an
     * instance.
     */
    private IdeMessages() {}
    

}
