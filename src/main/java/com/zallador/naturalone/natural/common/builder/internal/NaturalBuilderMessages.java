/*
 * Holds the builder's user-visible texts as public static String fields, which Eclipse NLS fills
 * from a properties bundle when the class is first initialized. Each field's name is its key in
 * the bundle, so code reads a text just by naming the field. A field whose key is absent gets a
 * placeholder text instead of null. The fields are grouped by name prefix, but their order has no
 * effect on loading.
 */
package com.zallador.naturalone.natural.common.builder.internal;

import org.eclipse.osgi.util.NLS;

/**
 * Extending NLS lets initializeMessages find and assign these fields by reflection. Each field has
 * to stay public, static and non-final for NLS to write it.
 */
public class NaturalBuilderMessages extends NLS 
{
	/**
	 * Dotted base name of the properties bundle. NLS looks for messages.properties, and locale
	 * variants such as messages_de.properties, in this package's folder on the bundle class path.
	 */
	private static final String BUNDLE_NAME = "com.zallador.naturalone.natural.common.builder.messages";//$NON-NLS-1$

	/**
	 * Each field name must match its bundle key exactly. Renaming a field without renaming its key
	 * leaves the field with a missing-message placeholder and the old entry unused.
	 */
	public static String NaturalBuilder_Formatter_ConnectingToServer_host_port_parameters;
	public static String NaturalBuilder_Formatter_DisconnectingFromServer_host_port;
	public static String NaturalBuilder_Formatter_Uploading_typ_lib_sep_obj_priv;
	public static String NaturalBuilder_Formatter_Cataloging_typ_lib_sep_obj_priv;
	public static String NaturalBuilder_Formatter_Stowing_typ_lib_sep_obj_priv;
	public static String NaturalBuilder_Formatter_Scratching_typ_lib_sep_obj_priv;
    public static String NaturalBuilder_Formatter_Purging_typ_lib_sep_obj_priv;
    public static String NaturalBuilder_Formatter_Uncat_typ_lib_sep_obj_priv;
	public static String NaturalBuilder_Formatter_CheckingSourceForConsolidation_typ_lib_sep_obj_priv;
	public static String NaturalBuilder_Formatter_CheckingContentsForConsolidation_typ_lib_sep_obj_priv;
	public static String NaturalBuilder_Formatter_CheckingGPForConsolidation_typ_lib_sep_obj_priv;
	public static String NaturalBuilder_Formatter_ObjectFeedbackCaption;
	public static String NaturalBuilder_Formatter_typ_lib_sep_obj_FailedToLoad;
    public static String NaturalBuilder_Formatter_typ_lib_sep_obj_FailedToSave;
	/**
	 * Short words kept as separate keys, so each one can be translated on its own.
	 */
	public static String NaturalBuilder_action;
	public static String NaturalBuilder_done;
	public static String NaturalBuilder_failed;
	public static String NaturalBuilder_yes;
	public static String NaturalBuilder_no;
	public static String NaturalBuilder_internal_error;
	public static String NaturalBuilder_ResolvingObjectDependencies;
	public static String NaturalBuilder_RestoreBuilderSettings;
	public static String NaturalBuilder_StoreBuilderSettings;
	public static String NaturalBuilder_CanceledByUser;
	public static String NaturalBuilder_Formatter_DoneElapsedTime_msec;
	public static String NaturalBuilder_SummarizedFormatterFinish_DoneElapsedTime_msec;
	public static String NaturalBuilder_SummarizedFormatterFinishExcluded_DoneElapsedTime_msec;
	public static String NaturalBuilder_SummarizedFormatterFail_DoneElapsedTime_msec;
    public static String NaturalBuilder_SummarizedFormatterFailExcluded_DoneElapsedTime_msec;
	public static String NaturalBuilder_Error_ConnectionFailed;
	public static String NaturalBuilder_Error_InvalidConnectionProperties;
	public static String NaturalBuilder_Warning_Duplicate_Object_Names;
	public static String NaturalBuilder_InvalidConnectionProperties;
	public static String NaturalBuilder_Option_BuildProjectsAutomaticallyTurnedOff;
	public static String NaturalBuilder_Option_ScratchServerObjectsTurnedOff;
	public static String NaturalBuilder_Formatter_Project_proj_Cleaned;
	/**
	 * Texts for argument checks. Once loaded they are plain strings and do no checking themselves.
	 */
	public static String NaturalBuilder_SpecifiedListenerMustNotBeNull;
	public static String NaturalBuilder_SpecifiedNaturalProjectReferenceMustNotBeNull;
	public static String NaturalBuilder_SpecifiedProjectReferenceMustNotBeNull;
	public static String NaturalBuilder_Formatter_StartBuildingProject_proj;
	public static String NaturalBuilder_Formatter_StartCleaningProject_proj;
	public static String NaturalBuilder_ResettingBuilder;
	public static String NaturalBuilder_Formatter_ResolvingObjectDependenciesOfProject_proj;
	public static String NaturalBuilder_CollectingInlineSubroutines;
	
	/**
	 * Numbered keys are independent entries. NLS never joins them, so whichever code shows them
	 * together decides their order.
	 */
	public static String NaturalBuilder_Formatter_ProjectOutOfSync1;
	public static String NaturalBuilder_Formatter_ProjectOutOfSync2;
	public static String NaturalBuilder_Formatter_ProjectOutOfSync3;
	public static String NaturalBuilder_Formatter_BuildAutomaticallyIsTurnedOff;

	/**
	 * The groups below follow a class-name prefix. The order is only there for reading, since NLS
	 * matches by name and not by position.
	 */
	public static String NaturalBuilderCatalogVisitor_Formatter_Catalog_lib_sep_obj;
	public static String NaturalBuilderCatalogVisitor_Formatter_typ_lib_sep_obj_Cataloged;
	public static String NaturalBuilderCatalogVisitor_Formatter_typ_lib_sep_obj_FailedToCatalog;
    public static String NaturalBuilderCatalogVisitor_Formatter_typ_lib_sep_obj_FailedToStow;
    public static String NaturalBuilderCatalogVisitor_Formatter_typ_lib_sep_obj_FailedToUpdate;
	public static String NaturalBuilderCatalogVisitor_Formatter_typ_lib_sep_obj_Stowed;
	public static String NaturalBuilderCatalogVisitor_Formatter_typ_lib_sep_obj_CatalogIgnored;

	public static String NaturalBuilderCatalogWaitVisitor_Formatter_typ_lib_sep_obj_WaitingForCatalog;
	public static String NaturalBuilderCatalogWaitVisitor_Formatter_typ_lib_sep_obj_WaitingForStow;

	public static String NaturalBuilderConnection_Formatter_ConnectionToServerFailed;
	public static String NaturalBuilderConnection_DoYouWantToCreateLibrary;
	public static String NaturalBuilderConnection_Formatter_CannotCreateLibrary_lib;
	public static String NaturalBuilderConnection_Formatter_ConnectionToServer_host_port_Failed;
	public static String NaturalBuilderConnection_Formatter_host_port;
	public static String NaturalBuilderConnection_Formatter_LogonToLibrary_lib;
	public static String NaturalBuilderConnection_Formatter_PrivateLibrary_lib_Creating;
	public static String NaturalBuilderConnection_Formatter_PrivateLibrary_lib_Created;
	public static String NaturalBuilderConnection_Formatter_PrivateLibrary_lib_Update;
	public static String NaturalBuilderConnection_NaturalBuilder;
	public static String NaturalBuilderConnection_PrivateLibrary;
	public static String NaturalBuilderConnection_SettingLibrarySearchOrder;
	public static String NaturalBuilderConnection_ComparingLibrarySearchOrder;

	/**
	 * Every field is a shared static, so assigning a new value at run time changes the text for
	 * all callers.
	 */
	public static String NaturalBuilderJob_Formatter_BuildingNatProject_proj;
	public static String NaturalBuilderJob_ResolveObjectDependencies;

	public static String NaturalBuilderManager_Formatter_Adding_typ_lib_sep_obj;
	public static String NaturalBuilderManager_Formatter_Reading_typ_lib_sep_obj;
	public static String NaturalBuilderManager_Formatter_Writing_typ_lib_sep_obj;
	public static String NaturalBuilderManager_Formatter_BuildingNatProject_proj;
	public static String NaturalBuilderManager_Formatter_CleaningNatProject_proj;
	public static String NaturalBuilderManager_Formatter_DependenciesOfProject_proj_FailedToLoad;
	public static String NaturalBuilderManager_Formatter_DependenciesOfProject_proj_Loaded;
	public static String NaturalBuilderManager_Formatter_DependenciesOfProject_proj_Saved;
	public static String NaturalBuilderManager_Formatter_Modifying_typ_lib_sep_obj;
	public static String NaturalBuilderManager_Formatter_obj_WithTheLongName_name_AlreadyExists;
	public static String NaturalBuilderManager_Formatter_Project_proj_msg;
	public static String NaturalBuilderManager_Formatter_Removing_typ_lib_sep_obj;
	public static String NaturalBuilderManager_INaturalObjectNotFound;
	public static String NaturalBuilderManager_NaturalBuilderObjectNotFound;
	public static String NaturalBuilderManager_ObjectWithNameIsUnknown;
	public static String NaturalBuilderManager_ObjectWithNewNameAlreadyExists;
	public static String NaturalBuilderManager_ResetingProjectsPrivateLibrary;
	public static String NaturalBuilderManager_ResetOfPrivateLibrariesFailed;
	public static String NaturalBuilderManager_SpecifiedFileIsNotNaturalSource;
	public static String NaturalBuilderManager_SpecifiedFileMustNotBeNull;
	public static String NaturalBuilderManager_SpecifiedNameMustNotBeNull;
	public static String NaturalBuilderManager_SpecifiedNewNameIsInvalid;
	public static String NaturalBuilderManager_SpecifiedNewNameMustNotBeNull;
	public static String NaturalBuilderManager_SpecifiedOldNameIsInvalid;
	public static String NaturalBuilderManager_SpecifiedOldNameMustNotBeNull;
	public static String NaturalBuilderManager_VersionMismatchInDependencies;
	public static String NaturalBuilderManager_Timestamp_Mismatch;
	public static String NaturalBuilderManager_Source_Mismatch;
	

	
	public static String NaturalBuilderParseVisitor_Formatter_Parse_lib_sep_obj;
	public static String NaturalBuilderParseVisitor_Formatter_typ_lib_sep_obj_FailedToParse;
	public static String NaturalBuilderParseVisitor_Formatter_Parsing_typ_lib_sep_obj;
	public static String NaturalBuilderParseVisitor_Formatter_typ_lib_sep_obj_NotParsed;
	public static String NaturalBuilderParseVisitor_Formatter_LongName_obj_Found;
	public static String NaturalBuilderParseVisitor_Error_FailedToStoreLongName;
	public static String NaturalBuilderParseVisitor_SourceHeader_Added;
	public static String NaturalBuilderParseVisitor_SourceHeader_FailedToAdd;
	public static String NaturalBuilderParseVisitor_LineNumbers_removed;
	public static String NaturalBuilderParseVisitor_LineNumbers_FailedToRemove;
	
	public static String NaturalBuilderProcessVisitor_Formatter_typ_lib_sep_obj_ExcludedFromServerProcessing;
	/**
	 * These two keys sit in this group but start with NaturalBuilder_; only the name counts for
	 * lookup.
	 */
	public static String NaturalBuilder_Formatter_warning;
	public static String NaturalBuilder_Formatter_error;

	public static String NaturalBuilderScratchVisitor_Formatter_Scratch_lib_sep_obj;
	public static String NaturalBuilderScratchVisitor_Formatter_typ_lib_sep_obj_DoesNotExist;
	public static String NaturalBuilderScratchVisitor_Formatter_typ_lib_sep_obj_FailedToScratch;
	public static String NaturalBuilderScratchVisitor_Formatter_typ_lib_sep_obj_Scratched;

	public static String NaturalBuilderScratchWaitVisitor_Formatter_typ_lib_sep_obj_WaitingForScratch;

	public static String NaturalBuilderUploadVisitor_Formatter_typ_lib_sep_obj_FailedToUpload;
	public static String NaturalBuilderUploadVisitor_Formatter_typ_lib_sep_obj_Uploaded;
	public static String NaturalBuilderUploadVisitor_Formatter_Upload_lib_sep_obj;
	public static String NaturalBuilderUploadVisitor_Formatter_UploadOf_lib_sep_obj_Failed;
	
	
	public static String NaturalBuilderUploadWaitVisitor_Formatter_typ_lib_sep_obj_WaitingForUpload;

	/**
	 * Four keys that differ only in their last word. Each needs its own entry in the bundle.
	 */
	public static String NaturalBuilderManager_duplicate_object;
	public static String NaturalBuilderManager_duplicate_name;
	public static String NaturalBuilderManager_duplicate_longname;
	public static String NaturalBuilderManager_duplicate_ddmname;

	public static String NaturalBuilderDummySubroutineVisitor_Formatter_Subroutine_Found;

	public static String NaturalBuilder_build_failed;

	public static String NaturalBuilder_Scratch_question;
	public static String NaturalBuilder_scratch_more;
	public static String NaturalBuilder_Formatter_scratch_object;
	public static String NaturalBuilder_Formatter_indent;
    /**
     * Five numbered keys, each loaded on its own. Adding a sixth needs both a new field and a new
     * bundle entry.
     */
    public static String NaturalBuilder_Formatter_time_stamp_conflict1;
    public static String NaturalBuilder_Formatter_time_stamp_conflict2;
    public static String NaturalBuilder_Formatter_time_stamp_conflict3;
    public static String NaturalBuilder_Formatter_time_stamp_conflict4;
    public static String NaturalBuilder_Formatter_time_stamp_conflict5;


    public static String NaturalBuilder_Project_Opened;
    public static String NaturalBuilder_Project_Added;
    public static String NaturalBuilder_Project_Deleted;
    public static String NaturalBuilder_Project_Closing;
    
    /**
     * Runs once, when the class is first initialized, so the fields are filled before code outside
     * the class reads them. Loading happens on whichever thread first touches the class.
     */
    static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, NaturalBuilderMessages.class);
	}

	/**
	 * The class carries only statics, so no instance is needed, and the private constructor stops
	 * other classes from creating one.
	 */
	private NaturalBuilderMessages()
	{
	}

    /**
     * Declared after the static block but still filled: these fields have no initializer, so
     * nothing overwrites the values NLS set during class initialization.
     */
    public static String NaturalBuilder_Finished;
    public static String NaturalBuilderConnection_Formatter_DBID_FNR;
    public static String NaturalBuilderConnection_Fnat;

    /**
     * New keys can be added anywhere in the class. Position has no effect; only a matching entry
     * in messages.properties does.
     */
    public static String NaturalBuilderProgress_ConfirmMessageText;
    public static String NaturalBuilderProgress_ConfirmMessageCheckboxText;
}
