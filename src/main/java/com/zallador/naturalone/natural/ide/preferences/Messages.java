/*
 * Binds the localized user-interface texts for the Natural preference pages to static String
 * fields. When the class is first used, its static initializer passes the bundle base name and
 * this class to Eclipse NLS. NLS reads the matching properties file for the current locale and
 * gives each public static String field the value stored under the key spelled exactly like the
 * field's name. Callers then read the fields directly. No instance is created and no setup call is
 * needed, because Java finishes class initialization before the first field read returns. The
 * fields are grouped by the preference page or feature named in their prefix, but NLS ignores that
 * grouping.
 */
package com.zallador.naturalone.natural.ide.preferences;

import org.eclipse.osgi.util.NLS;

/**
 * Access to NLS messages of the package
 */
public class Messages extends NLS
{
  /**
   * NLS resolves the base name the way ResourceBundle does: dots become folders, so the texts come
   * from messages.properties in this package. Locale-suffixed variants such as
   * messages_de.properties are chosen by the platform locale, and any key they lack falls back to
   * the base file. Moving the package or renaming the file means changing this constant as well.
   * The trailing marker keeps Eclipse's string-externalization check from flagging this literal as
   * untranslated text.
   */
  private static final String BUNDLE_NAME = "com.zallador.naturalone.natural.ide.preferences.messages"; //$NON-NLS-1$

  /**
   * Runs once, on first access to any field of the class. It comes before the field declarations,
   * and Java runs static initializers in textual order. The fields below have no initializers, so
   * nothing resets them after loading. Adding an initializer such as "= null" to any field would
   * overwrite the loaded text, because that assignment would run after this block.
   */
  static
  {
    // initialize resource bundle
    NLS.initializeMessages(BUNDLE_NAME, Messages.class);
  }

  /**
   * Private, so the class is used only through its static fields. NLS works on the Class object
   * passed in the static block and never needs an instance.
   */
  private Messages()
  {
  }

  /**
   * Each field from here on is filled by name: the properties key must match the field name
   * exactly, including case. A field with no key gets a placeholder text from NLS that reports the
   * missing message. Renaming a field without renaming its key in every locale file therefore
   * shows that placeholder in the UI. The order of declarations has no effect on loading.
   */
  public static String NaturalPreferencePageInstallation_LicenseFile;
  public static String NaturalPreferencePageInstallation_TheLicenseFileForNaturalIsRequired;
  /**
   * The numeric suffixes 1 to 5 are just part of five separate key names. Each is loaded on its
   * own, so adding or removing one means changing the properties files to match.
   */
  public static String NaturalPreferencePageLabelDecorations_AddVariables1;
  public static String NaturalPreferencePageLabelDecorations_AddVariables2;
  public static String NaturalPreferencePageLabelDecorations_AddVariables3;
  public static String NaturalPreferencePageLabelDecorations_AddVariables4;
  public static String NaturalPreferencePageLabelDecorations_AddVariables5;
  /**
   * Three parallel keys, one per format kind named in the suffix (project, library, object). Each
   * must exist in the properties files under exactly this name.
   */
  public static String NaturalPreferencePageLabelDecorations_AddVariablesForNaturalLibraryFormat;
  public static String NaturalPreferencePageLabelDecorations_AddVariablesForNaturalObjectFormat;
  public static String NaturalPreferencePageLabelDecorations_AddVariablesForNaturalProjectFormat;
  public static String NaturalPreferencePageLabelDecorations_CatalogFlag;
  public static String NaturalPreferencePageLabelDecorations_CodePage;
  public static String NaturalPreferencePageLabelDecorations_ConsolidateFlag;
  public static String NaturalPreferencePageLabelDecorations_DDM_DatabaseIdAndFileNumber;
  /**
   * The format label keys for library, object and project sit apart from their AddVariables
   * counterparts. They are listed alphabetically here, not by screen layout, which NLS does not
   * care about.
   */
  public static String NaturalPreferencePageLabelDecorations_LibraryFormat;
  public static String NaturalPreferencePageLabelDecorations_LongNameOfTheNaturalObject;
  public static String NaturalPreferencePageLabelDecorations_ObjectNameOfTheNaturalObject;
  public static String NaturalPreferencePageLabelDecorations_NameOfAnAssociatedNaturalLibrary;
  public static String NaturalPreferencePageLabelDecorations_NameOfAnAssociatedPrivateLibrary;
  public static String NaturalPreferencePageLabelDecorations_NumberOfNaturalLibraries;
  public static String NaturalPreferencePageLabelDecorations_NumberOfNaturalObjects;
  public static String NaturalPreferencePageLabelDecorations_NumberOfSourceCodeLines;
  public static String NaturalPreferencePageLabelDecorations_ObjectFormat;
  /**
   * Preview text for the label decorations page. Like every field here, it stays a plain string
   * unless a caller formats it further.
   */
  public static String NaturalPreferencePageLabelDecorations_Preview;
  public static String NaturalPreferencePageLabelDecorations_PrivateModeFlag;
  public static String NaturalPreferencePageLabelDecorations_ProgrammingModeOfTheNaturalObject;
  public static String NaturalPreferencePageLabelDecorations_ProjectFormat;
  /**
   * ResourceBeingDecorated1 to 3, and ResourcesThatExpectUpdate1 and 2 further down, are
   * independent keys. Their numbers carry no meaning to NLS.
   */
  public static String NaturalPreferencePageLabelDecorations_ResourceBeingDecorated1;
  public static String NaturalPreferencePageLabelDecorations_ResourceBeingDecorated2;
  public static String NaturalPreferencePageLabelDecorations_ResourceBeingDecorated3;
  public static String NaturalPreferencePageLabelDecorations_ResourcesInPrivateModeLibrary;
  public static String NaturalPreferencePageLabelDecorations_ResourcesThatExpectConsolidation;
  public static String NaturalPreferencePageLabelDecorations_ResourcesThatExpectUpdate1;
  public static String NaturalPreferencePageLabelDecorations_ResourcesThatExpectUpdate2;
  public static String NaturalPreferencePageLabelDecorations_ResourceThatExpectsCatalog;
  public static String NaturalPreferencePageLabelDecorations_ResourceThatExpectsStow;
  public static String NaturalPreferencePageLabelDecorations_ResourceThatExpectsUpload;
  public static String NaturalPreferencePageLabelDecorations_ResourceThatExpectsScratch;
  public static String NaturalPreferencePageLabelDecorations_SelectedNaturalServerEnvironment;
  public static String NaturalPreferencePageLabelDecorations_SizeOfTheNaturalObject;
  public static String NaturalPreferencePageLabelDecorations_SpecifyFormatForProjectsLibrariesAndObjects;
  /**
   * The flag keys are not in one alphabetical run (ScratchFlag, ExcludeFlag and UploadFlag follow
   * UpdateFlag). The position of a field never affects which text it gets.
   */
  public static String NaturalPreferencePageLabelDecorations_StowFlag;
  public static String NaturalPreferencePageLabelDecorations_TextDecorations;
  public static String NaturalPreferencePageLabelDecorations_TypeOfTheNaturalObject;
  public static String NaturalPreferencePageLabelDecorations_UpdateFlag;
  public static String NaturalPreferencePageLabelDecorations_ScratchFlag;
  public static String NaturalPreferencePageLabelDecorations_ExcludeFlag;
  public static String NaturalPreferencePageLabelDecorations_UploadFlag;
  /**
   * Texts for the launch configuration preferences. The J2EE and NwoAutoskip parts of the names
   * are kept exactly as the properties keys spell them.
   */
  public static String NaturalPreferencePageLaunchConfiguration_ApplicationWebServer;
  public static String NaturalPreferencePageLaunchConfiguration_HostName;
  public static String NaturalPreferencePageLaunchConfiguration_InternalBrowser;
  public static String NaturalPreferencePageLaunchConfiguration_NwoAutoskip;
  public static String NaturalPreferencePageLaunchConfiguration_NaturalForAjaxOnAJ2EEApplicationServer;
  /**
   * Loaded like any other text. Whether it is shown as a validation message depends entirely on
   * the page code that reads it.
   */
  public static String NaturalPreferencePageLaunchConfiguration_OnlyIntegerValuesAllowedAsPortNumber;
  public static String NaturalPreferencePageLaunchConfiguration_PortNumber;
  public static String NaturalPreferencePageLaunchConfiguration_ApplicationName;
  public static String NaturalPreferencePageLaunchConfiguration_ServerType;
  public static String NaturalPreferencePageLaunchConfiguration_UseDefaultConfiguration;
  public static String NaturalPreferencePageLaunchConfiguration_WebIOInterfaceClientOnAJ2EEApplicationServer;
  /**
   * The keys NaturalPreferencePageNaturalIO_0 to _9 have bare numbers as names. What each one says
   * is defined only in the properties file, so check the text there before reusing a field
   * elsewhere.
   */
  public static String NaturalPreferencePageNaturalIO_0;
  public static String NaturalPreferencePageNaturalIO_1;
  public static String NaturalPreferencePageNaturalIO_2;
  public static String NaturalPreferencePageNaturalIO_3;
  public static String NaturalPreferencePageNaturalIO_4;
  public static String NaturalPreferencePageNaturalIO_5;
  public static String NaturalPreferencePageNaturalIO_6;
  public static String NaturalPreferencePageNaturalIO_7;
  public static String NaturalPreferencePageNaturalIO_8;
  public static String NaturalPreferencePageNaturalIO_9;
  public static String NaturalPreferencePageNaturalIO_NaturalIOPort;
  public static String NaturalPreferencePageNaturalIO_LinkToBrowserSettings;
  /**
   * The prefix here is spelled NaturalIOr, unlike its neighbours. The properties key must carry
   * the same spelling, and changing only one side leaves the field with the NLS placeholder.
   */
  public static String NaturalPreferencePageNaturalIOr_ShowSharedPreferences;
  public static String NaturalPreferencePageNaturalIO_NaturalIOTimeout;
  public static String NaturalPreferencePageNaturalIO_OnlyIntegerValuesAllowedAsPortNumber;
  public static String NaturalPreferencePageNaturalIO_OnlyIntegerValuesAllowedAsTimeoutValue;
  /**
   * The numbered server keys are listed in string order, so _10 to _14 come before _2.
   * NaturalToolsLastMsg and NaturalLastMsg_Retrieve sit among them despite their different
   * prefixes, and only their exact names matter for lookup.
   */
  public static String NaturalPreferencePageNaturalServer_1;
  public static String NaturalPreferencePageNaturalToolsLastMsg;
  public static String NaturalPreferencePageNaturalServer_10;
  public static String NaturalPreferencePageNaturalServer_11;
  public static String NaturalPreferencePageNaturalServer_12;
  public static String NaturalPreferencePageNaturalServer_13;
  public static String NaturalPreferencePageNaturalServer_14;
  public static String NaturalPreferencePageNaturalServer_2;
  public static String NaturalPreferencePageNaturalServer_3;
  public static String NaturalPreferencePageNaturalServer_4;
  public static String NaturalPreferencePageNaturalServer_5;
  public static String NaturalPreferencePageNaturalServer_8;
  public static String NaturalPreferencePageNaturalServer_9;
  /**
   * CharacterBegin through LabelNameMustStartWith are separate texts for the server page. Any
   * placeholders inside them are filled only where a caller formats them.
   */
  public static String NaturalPreferencePageNaturalServer_CharacterBegin;
  public static String NaturalPreferencePageNaturalServer_CharacterEndNotAllowed;
  public static String NaturalPreferencePageNaturalServer_Console;
  public static String NaturalPreferencePageNaturalServer_CreateLabelInNewLine;
  public static String NaturalPreferencePageNaturalServer_customize;
  public static String NaturalPreferencePageNaturalServer_DisplayAvailableDDMs;
  public static String NaturalPreferencePageNaturalServer_DisplayDeleteMessages;
  public static String NaturalPreferencePageNaturalServer_DisplayReconnectProblems;
  public static String NaturalPreferencePageNaturalServer_DisplayReplaceMessages;
  public static String NaturalPreferencePageNaturalServer_Download;
  public static String NaturalPreferencePageNaturalServer_ExpandNaturalServerViewOnReconnect;
  public static String NaturalPreferencePageNaturalLastMsg_Retrieve;
  /**
   * The name keeps the spelling Refrences. The key in every locale file must match it character
   * for character.
   */
  public static String NaturalPreferencePageNaturalServer_handlingOfLineNumberRefrences;
  public static String NaturalPreferencePageNaturalServer_LabelNameFormat;
  public static String NaturalPreferencePageNaturalServer_LabelNameMustNotOnlyConsistOf;
  public static String NaturalPreferencePageNaturalServer_LabelNameMustStartWith;
  public static String NaturalPreferencePageNaturalServer_LibraryName;
  public static String NaturalPreferencePageNaturalServer_NaturalServerSettings;
  public static String NaturalPreferencePageNaturalServer_NaturalServerTimeout;
  public static String NaturalPreferencePageNaturalServer_NaturalServerView;
  public static String NaturalPreferencePageNaturalServer_OnlyAllowedInConjunctionWith;
  public static String NaturalPreferencePageNaturalServer_OnlyIntegerValuesAllowedAsTimeoutValue;
  public static String NaturalPreferencePageNaturalServer_Prefix;
  public static String NaturalPreferencePageNaturalServer_PrivateMode;
  public static String NaturalPreferencePageNaturalServer_ProjectName;
  public static String NaturalPreferencePageNaturalServer_RefreshAutomatically;
  public static String NaturalPreferencePageNaturalServer_ReplaceLineNumberReferences;
  public static String NaturalPreferencePageNaturalServer_String;
  public static String NaturalPreferencePageNaturalServer_Timeout;
  public static String NaturalPreferencePageNaturalServer_UserID;
  /**
   * The numbered parser keys are mostly in string order (_1, _10 to _18, then _2), with _78 placed
   * after _9. Only the names matter, and the gaps between numbers have no effect on loading.
   */
  public static String NaturalPreferencePageParser_0;
  public static String NaturalPreferencePageParser_1;
  public static String NaturalPreferencePageParser_10;
  public static String NaturalPreferencePageParser_11;
  public static String NaturalPreferencePageParser_12;
  public static String NaturalPreferencePageParser_13;
  public static String NaturalPreferencePageParser_14;
  public static String NaturalPreferencePageParser_15;
  public static String NaturalPreferencePageParser_16;
  public static String NaturalPreferencePageParser_17;
  public static String NaturalPreferencePageParser_18;
  public static String NaturalPreferencePageParser_2;
  public static String NaturalPreferencePageParser_22;
  public static String NaturalPreferencePageParser_23;
  public static String NaturalPreferencePageParser_26;
  public static String NaturalPreferencePageParser_29;
  public static String NaturalPreferencePageParser_3;
  public static String NaturalPreferencePageParser_32;
  public static String NaturalPreferencePageParser_33;
  public static String NaturalPreferencePageParser_38;
  public static String NaturalPreferencePageParser_39;
  public static String NaturalPreferencePageParser_4;
  public static String NaturalPreferencePageParser_41;
  public static String NaturalPreferencePageParser_42;
  public static String NaturalPreferencePageParser_43;
  public static String NaturalPreferencePageParser_44;
  public static String NaturalPreferencePageParser_45;
  public static String NaturalPreferencePageParser_47;
  public static String NaturalPreferencePageParser_48;
  public static String NaturalPreferencePageParser_49;
  public static String NaturalPreferencePageParser_5;
  public static String NaturalPreferencePageParser_50;
  public static String NaturalPreferencePageParser_51;
  public static String NaturalPreferencePageParser_53;
  public static String NaturalPreferencePageParser_54;
  public static String NaturalPreferencePageParser_55;
  public static String NaturalPreferencePageParser_56;
  public static String NaturalPreferencePageParser_57;
  public static String NaturalPreferencePageParser_59;
  public static String NaturalPreferencePageParser_6;
  public static String NaturalPreferencePageParser_60;
  public static String NaturalPreferencePageParser_61;
  public static String NaturalPreferencePageParser_62;
  public static String NaturalPreferencePageParser_63;
  public static String NaturalPreferencePageParser_65;
  public static String NaturalPreferencePageParser_67;
  public static String NaturalPreferencePageParser_68;
  public static String NaturalPreferencePageParser_69;
  public static String NaturalPreferencePageParser_7;
  public static String NaturalPreferencePageParser_71;
  public static String NaturalPreferencePageParser_72;
  public static String NaturalPreferencePageParser_73;
  public static String NaturalPreferencePageParser_75;
  public static String NaturalPreferencePageParser_76;
  public static String NaturalPreferencePageParser_77;
  public static String NaturalPreferencePageParser_8;
  public static String NaturalPreferencePageParser_9;
  public static String NaturalPreferencePageParser_78;
  /**
   * TQMARK is used as the key suffix exactly as written and must appear the same way in the
   * properties files.
   */
  public static String NaturalPreferencePageParser_TQMARK;
  /**
   * Headings for the general parser settings.
   */
  public static String NaturalPreferencePageParser_ErrorTolerance;
  public static String NaturalPreferencePageParser_GeneralParserSettings;
  /**
   * The console output keys are one text per trace or list option.
   * SpecifyConsoleLogOptionsForParser1 and 2 are two separate keys.
   */
  public static String NaturalPreferencePageParserConsoleOutput_AbstractSyntaxTree;
  public static String NaturalPreferencePageParserConsoleOutput_BlockStatementTrace;
  public static String NaturalPreferencePageParserConsoleOutput_ContentAssistList;
  public static String NaturalPreferencePageParserConsoleOutput_ContentAssistTrace;
  public static String NaturalPreferencePageParserConsoleOutput_ExceptionsAssertions;
  public static String NaturalPreferencePageParserConsoleOutput_MessageList;
  public static String NaturalPreferencePageParserConsoleOutput_OperandStackTrace;
  public static String NaturalPreferencePageParserConsoleOutput_SkipTokenAnalysisTrace;
  public static String NaturalPreferencePageParserConsoleOutput_SpecifyConsoleLogOptionsForParser1;
  public static String NaturalPreferencePageParserConsoleOutput_SpecifyConsoleLogOptionsForParser2;
  public static String NaturalPreferencePageParserConsoleOutput_StaticInitializations;
  public static String NaturalPreferencePageParserConsoleOutput_SymbolTable;
  public static String NaturalPreferencePageParserConsoleOutput_TimeMeasurements;
  public static String NaturalPreferencePageParserConsoleOutput_TokenAnalysisTrace;
  public static String NaturalPreferencePageParserConsoleOutput_TokenHierarchyTrace;
  public static String NaturalPreferencePageParserConsoleOutput_TokenizerTrace;
  public static String NaturalPreferencePageParserConsoleOutput_TokenList;
  /**
   * Regional settings texts. The suffixes DTFORM and ULANG are taken as written, so the properties
   * keys use the same capitals.
   */
  public static String NaturalPreferencePageRegional_Blank;
  public static String NaturalPreferencePageRegional_Options;
  public static String NaturalPreferencePageRegional_Options_DTFORM;
  public static String NaturalPreferencePageRegional_Options_ULANG;
  public static String NaturalPreferencePageRegional_RTL_LanguagesTab;
  public static String NaturalPreferencePageRegional_CharAssignments;
  public static String NaturalPreferencePageRegional_NewSourceEncoding;
  public static String NaturalPreferencePageRegional_ProjectDefault;
  /**
   * The largest group of texts, for the root Natural preference page, listed roughly by section
   * rather than alphabetically.
   */
  public static String NaturalPreferencePageRoot_Builder;
  public static String NaturalPreferencePageRoot_BuildSequence;
  public static String NaturalPreferencePageRoot_Sequence;
  public static String NaturalPreferencePageRoot_BuildProjectsAutomatically;
  public static String NaturalPreferencePageRoot_ConfirmDeletingServerLibraries;
  public static String NaturalPreferencePageRoot_ConfirmDeletingPrivateLibraries;
  public static String NaturalPreferencePageRoot_ConfirmScratchingServerObjects;
  public static String NaturalPreferencePageRoot_ConfirmResetDecorators;
  public static String NaturalPreferencePageRoot_ConsoleOutput;
  public static String NaturalPreferencePageRoot_ConsoleOutputSummarized;
  /**
   * ConsoleOutputBufferLimited, BufferSize and BufferError are independent keys. A page that
   * validates the buffer size reads the error text from here but decides on its own when to show
   * it.
   */
  public static String NaturalPreferencePageRoot_ConsoleOutputBufferLimited;
  public static String NaturalPreferencePageRoot_ConsoleOutputBufferSize;
  public static String NaturalPreferencePageRoot_ConsoleOutputBufferError;
  public static String NaturalPreferencePageRoot_GeneralSettingsForNatural;
  public static String NaturalPreferencePageRoot_NaturalBuilder;
  public static String NaturalPreferencePageRoot_NaturalSourceFormat;
  public static String NaturalPreferencePageRoot_PermanentServerConnection;
  public static String NaturalPreferencePageRoot_ReadFromServer;
  public static String NaturalPreferencePageRoot_RebuildDependentObjects;
  public static String NaturalPreferencePageRoot_UpdateOnServerRepetitions;
  public static String NaturalPreferencePageRoot_ScratchServerObjects;
  public static String NaturalPreferencePageRoot_ScratchServerObjectsShared;
  public static String NaturalPreferencePageRoot_ScratchServerObjectsPrivate;
  public static String NaturalPreferencePageRoot_SourceFormat;
  public static String NaturalPreferencePageRoot_SupportOldInternalDataAreaFormat;
  /**
   * The mixed case in RemovePwdsONShutDown is part of the key, and NLS matching is case-sensitive.
   */
  public static String NaturalPreferencePageRoot_RemovePwdsONShutDown;
  public static String NaturalPreferencePageRoot_RFSupport;
  /**
   * Tooltip keys sit next to the label keys they go with, but NLS links nothing between them. Any
   * pairing happens only in the page code.
   */
  public static String NaturalPreferencePageRoot_RFSupportTooltip;
  public static String NaturalPreferencePageRoot_GroupByObjectType;
  public static String NaturalPreferencePageRoot_GroupByObjectTypeTooltip;
  public static String NaturalPreferencePageRoot_Project;
  public static String NaturalPreferencePageRoot_ProjectCreation;
  public static String NaturalPreferencePageRoot_CheckTimeStamp;
  public static String NaturalPreferencePageRoot_ConfirmTimeStampConflict;
  public static String NaturalPreferencePageRoot_ConfirmServerProcessingOfSelectedObjects;
  public static String NaturalPreferencePageRoot_Creation;
  public static String NaturalPreferencePageRoot_DownloadFromServer;
  public static String NaturalPreferencePageRoot_Encoding;
  public static String NaturalPreferencePageRoot_HandlingOfMissingObjects;
  public static String NaturalPreferencePageRoot_Ignore;
  public static String NaturalPreferencePageRoot_ProjectProperties;
  public static String NaturalPreferencePageRoot_ProjectPropertiesAutoUpdateOnNaturalFileChange;
  public static String NaturalPreferencePageRoot_Options;
  public static String NaturalPreferencePageRoot_PromptOnCompileErrors;
  public static String NaturalPreferencePageRoot_ConfirmCancel;
  /**
   * The wizard template texts, together with NaturalWizardContextType_TheNameOfTheFile, which has
   * a different prefix but is loaded from the same bundle.
   */
  public static String NaturalPreferencePageWizardTemplates_ObjectTemplates;
  public static String NaturalWizardContextType_TheNameOfTheFile;
  /**
   * Texts for the root options, including Error01 to Error03. Those three are numbered keys whose
   * wording lives only in the properties file.
   */
  public static String NaturalPreferencePageRootOptions_HandlingOfErrorMessages;
  public static String NaturalPreferencePageRootOptions_DeleteErrorMessagesOnServer;
  public static String NaturalPreferencePageRootOptions_UserName;
  public static String NaturalPreferencePageRootOptions_SecureStorage;
  public static String NaturalPreferencePageRootOptions_UseCustomizedUserName;
  public static String NaturalPreferencePageRootOptions_Error01;
  public static String NaturalPreferencePageRootOptions_Error02;
  public static String NaturalPreferencePageRootOptions_Error03;
  /**
   * The builder texts include a separate _Tooltip key for the TerminateParseAfterFirstError label.
   */
  public static String NaturalPreferencePageRoot_BuilderEnableSyntaxParsing;
  public static String NaturalPreferencePageRoot_BuilderParseSyntaxAutomatically;
  public static String NaturalPreferencePageRoot_BuilderTerminateParseAfterFirstError;
  public static String NaturalPreferencePageRoot_BuilderTerminateParseAfterFirstError_Tooltip;
  public static String NaturalPreferencePageRoot_General;
  public static String NaturalPreferencePageRoot_Server;
  public static String NaturalPreferencePageRoot_Console;
  public static String NaturalPreferencePageRoot_TimeStamp;
  /**
   * The section headings General, Server, Console and TimeStamp are short labels, each under its
   * own key.
   */
  public static String NaturalPreferencePageRoot_SyntaxParsingOfDependentObjects;
  // File transfer
  public static String NaturalPreferencePageRoot_FileTransfer_HandleTranslation;
  /**
   * One key per character translation option offered for file transfer, plus four numbered user
   * entries. Adding an option requires both a new field here and a key in every locale file.
   */
  public static String NaturalPreferencePageRoot_FileTransfer_Latin;
  public static String NaturalPreferencePageRoot_FileTransfer_Cyrillic;
  public static String NaturalPreferencePageRoot_FileTransfer_Danish;
  public static String NaturalPreferencePageRoot_FileTransfer_German;
  public static String NaturalPreferencePageRoot_FileTransfer_Hebrew;
  public static String NaturalPreferencePageRoot_FileTransfer_Us;
  public static String NaturalPreferencePageRoot_FileTransfer_Uk;
  public static String NaturalPreferencePageRoot_FileTransfer_Fre;
  public static String NaturalPreferencePageRoot_FileTransfer_User1;
  public static String NaturalPreferencePageRoot_FileTransfer_User2;
  public static String NaturalPreferencePageRoot_FileTransfer_User3;
  public static String NaturalPreferencePageRoot_FileTransfer_User4;
  
  //Debug options
  public static String NaturalPreferencePageDebug_DebugOptionsLabelChunkSize;
  public static String NaturalPreferencePageDebug_DebugOptionsGroupLabel;
  public static String NaturalPreferencePageDebug_DebugOptionsChunkSizeError;

  /**
   * Runtime license texts. They share the RuntimeLicenseMessage prefix after the path label.
   */
  public static String NaturalPreferencePageRoot_RuntimeLicensePath;
  public static String NaturalPreferencePageRoot_RuntimeLicenseMessage_LocalRuntimeDescription;
  public static String NaturalPreferencePageRoot_RuntimeLicenseMessage_LocalRuntimeNotInstalled;
  public static String NaturalPreferencePageRoot_RuntimeLicenseMessage_LocalRuntimeNotAccessible;
  public static String NaturalPreferencePageRoot_RuntimeLicenseMessage_LocalRuntimeLicenseIsInvalid;
  public static String NaturalPreferencePageRoot_RuntimeLicenseMessage_LocalRuntimeLicenseIsMissing;
  public static String NaturalPreferencePageRoot_RuntimeLicenseMessage_LocalRuntimeLicenseHasExpired;
  /**
   * ConfirmDialogCaption, Copy and Replace are separate keys for a single confirmation dialog. Any
   * link between them comes from the code that builds the dialog.
   */
  public static String NaturalPreferencePageRoot_RuntimeLicenseMessage_LocalRuntimeLicenseConfirmDialogCaption;
  public static String NaturalPreferencePageRoot_RuntimeLicenseMessage_LocalRuntimeLicenseConfirmDialogCopy;
  public static String NaturalPreferencePageRoot_RuntimeLicenseMessage_LocalRuntimeLicenseConfirmDialogReplace;
  /**
   * Loaded as an ordinary localized string, so each translation may give it different content. Any
   * use of it as a date pattern happens in the caller.
   */
  public static String NaturalPreferencePageRoot_RuntimeLicenseMessage_LocalRuntimeLicenseBackupDateFormatString;
  
  /**
   * Error message keys for license file handling, each loaded independently.
   */
  public static String NaturalPreferencePageRoot_RuntimeLicenseMessage_Message_Error_InvalidFileExtension;
  public static String NaturalPreferencePageRoot_RuntimeLicenseMessage_Message_Error_BackupFailed;
  public static String NaturalPreferencePageRoot_RuntimeLicenseMessage_Message_Error_RestoreFailed;
  public static String NaturalPreferencePageRoot_RuntimeLicenseMessage_Message_Error_ReplaceFailed;
  public static String NaturalPreferencePageRoot_RuntimeLicenseMessage_Message_Error_CommonFolderIsMissing;
  public static String NaturalPreferencePageRoot_RuntimeLicenseMessage_Message_Error_CannotCreateCommonConfFolder;
  public static String NaturalPreferencePageRoot_RuntimeLicenseMessage_Message_Error_CannotCopyFile;
  /**
   * The Pattern_ keys are stored unchanged by NLS. Any placeholders in them are replaced only
   * where a caller passes the text through NLS.bind or a similar formatter.
   */
  public static String NaturalPreferencePageRoot_RuntimeLicenseMessage_Pattern_LicenseFileNotFound;
  public static String NaturalPreferencePageRoot_RuntimeLicenseMessage_Pattern_LicenseHasExpired;
}
