/*
 * Supplies the user-interface strings for this package's property pages and tabs through Eclipse's
 * NLS mechanism. When the class is first initialized, its static block passes the bundle name and
 * this class to NLS.initializeMessages. That call reads the matching properties file and writes
 * each value into the public static String field whose name equals the key. Callers then read
 * fields such as Messages.GlobalStrings_Name directly, with no lookup method or instance. Java
 * runs the static initializer before any outside code can read a field, so callers always see
 * loaded values.
 */
package com.zallador.naturalone.natural.ide.properties;

import org.eclipse.osgi.util.NLS;

/**
 * NLS fills the fields by reflection over the class passed to initializeMessages. It assigns only
 * fields that are public and static and not final. A message field declared final or non-public
 * would therefore be skipped and never receive its text, so every new entry must follow the same
 * declaration form as the ones below.
 */
public class Messages extends NLS {
    /**
     * Base name of the properties resource. NLS turns the dots into slashes and adds
     * ".properties", so the values come from
     * com/zallador/naturalone/natural/ide/properties/messages.properties on the class path. Locale
     * variants such as messages_de.properties are also read, and they take precedence for the keys
     * they define. The trailing marker tells Eclipse's string externalization check not to flag
     * this literal. If the class or the file moves without this string changing, every field
     * receives NLS's missing-message text instead of a real value.
     */
    private static final String BUNDLE_NAME                                      = "com.zallador.naturalone.natural.ide.properties.messages"; //$NON-NLS-1$
    /**
     * Keys are matched to field names exactly and case-sensitively. This field, for example, is
     * filled from the line EntryPropertyPage_Project=... in the properties file. Renaming a field
     * without renaming its key leaves the field holding NLS's missing-message placeholder rather
     * than failing at startup. The prefix before the first underscore groups the strings, starting
     * here with the EntryPropertyPage entries.
     */
    public static String        EntryPropertyPage_Unknown;
    public static String        EntryPropertyPage_Project;
    public static String        EntryPropertyPage_GeneralSettings;
    public static String        EntryPropertyPage_Logging;
    public static String        EntryPropertyPage_NoProjectProperties;
    public static String        EntryPropertyPage_WriteBuilderHistoryLogFile;
    public static String        EntryPropertyPage_NaturalBuilderHistoryLogFileLocation;
    public static String        EntryPropertyPage_BuilderHistoryLogNaturalLogFolder;
    public static String        EntryPropertyPage_BuilderHistoryLogProject;
    public static String        EntryPropertyPage_OpenNaturalLogFolder;
    public static String        EntryPropertyPage_BuilderDeleteHistoryLog;
    public static String        EntryPropertyPage_WriteUniqueObjectBuilderHistory;
    public static String        EntryPropertyPage_SupportOldDataFormat;
    public static String        EntryPropertyPage_GroupByObjectType;
    public static String        EntryPropertyPage_DeleteErrorMessagesOnServer;
    public static String        EntryPropertyPage_GroupByObjectTypeTooltip;
    /**
     * The FeedBack entries are declared as Title and Message pairs that share a middle part, such
     * as FeedBackChangeMode and FeedBackDeleteLog. A new pair needs both keys added to the
     * properties file. A missing key shows up only as NLS's placeholder text, not as an error.
     */
    public static String        EntryPropertyPage_FeedBackChangeModeTitle;
    public static String        EntryPropertyPage_FeedBackChangeModeMessage;
    public static String        EntryPropertyPage_FeedBackDeleteLogTitle;
    public static String        EntryPropertyPage_FeedBackDeleteLogMessage;
    public static String        EntryPropertyPage_Builder_BuildSequence;
    public static String        EntryPropertyPage_Builder_BuildSequenceDescription;
    public static String        EntryPropertyPage_Editor;
    /**
     * Field names here are used exactly as written, including their spelling, because each
     * properties key must repeat its field name character for character. Correcting a name means
     * editing the field, the key and every reference together.
     */
    public static String        EnvironmentPropertyPage_DefaultCodePage;
    public static String        EnvironmentPropertyPage_EnvrionmentName;
    public static String        EnvironmentPropertyPage_ErrorEnvironmentAlreadyExists;
    public static String        EnvironmentPropertyPage_OidcNotConfigured;
    public static String        EnvironmentPropertyPage_ErrorHostName;
    public static String        EnvironmentPropertyPage_ErrorPortNumber;
    public static String        EnvironmentPropertyPage_ErrorPortNumberFormat;
    public static String        EnvironmentPropertyPage_HostName;
    public static String        EnvironmentPropertyPage_HostType;
    public static String        EnvironmentPropertyPage_NaturalServerConnection;
    public static String        EnvironmentPropertyPage_NaturalVersion;
    public static String        EnvironmentPropertyPage_NDVVersion;
    public static String        EnvironmentPropertyPage_PalVersion;
    public static String        EnvironmentPropertyPage_Password;
    public static String        EnvironmentPropertyPage_PortNumber;
    public static String        EnvironmentPropertyPage_SessionParameters;
    public static String        EnvironmentPropertyPage_Startup;
    public static String        EnvironmentPropertyPage_UserId;
    public static String        EnvironmentPropertyPage_WebioVersion;
    /**
     * The EnvironmentPropertyTab fields are separate keys from the similarly named
     * EnvironmentPropertyPage fields above. The two sets can carry different texts, and changing
     * one has no effect on the other.
     */
    public static String        EnvironmentPropertyTab_DefaultCodePage;
    public static String        EnvironmentPropertyTab_EnvironmentName;
    public static String        EnvironmentPropertyTab_HostName;
    public static String        EnvironmentPropertyTab_NaturalServerConnection;
    public static String        EnvironmentPropertyTab_PortNumber;
    public static String        EnvironmentPropertyTab_SessionParameters;
    public static String        EnvironmentPropertyTab_Startup;
    public static String        EnvironmentPropertyTab_UserID;
    /**
     * Begins the GlobalStrings group. Declaration order inside the class has no effect on loading,
     * because NLS assigns each value by field name. New entries can therefore be added anywhere
     * among the fields.
     */
    public static String        GlobalStrings_Access;
    public static String        GlobalStrings_CatalogDate;
    public static String        GlobalStrings_CatalogedObjects;
    public static String        GlobalStrings_CatalogSize;
    public static String        GlobalStrings_CatalogUserID;
    public static String        GlobalStrings_Created;
    public static String        GlobalStrings_ErrMessageSize;
    public static String        GlobalStrings_ErrorMessages;
    public static String        GlobalStrings_Name;
    public static String        GlobalStrings_NumberOfCatObjects;
    public static String        GlobalStrings_NumberOfErrMessages;
    public static String        GlobalStrings_NumberOfObjects;
    public static String        GlobalStrings_NumberOfResources;
    public static String        GlobalStrings_NummberOfSources;
    public static String        GlobalStrings_Path;
    public static String        GlobalStrings_ProgrammingMode;
    public static String        GlobalStrings_ReadOnly;
    public static String        GlobalStrings_ReadWrite;
    public static String        GlobalStrings_Reporting;
    public static String        GlobalStrings_Resources;
    public static String        GlobalStrings_ResourceSize;
    public static String        GlobalStrings_Size;
    public static String        GlobalStrings_SizeOfObjects;
    public static String        GlobalStrings_SourceDate;
    public static String        GlobalStrings_Sources;
    public static String        GlobalStrings_SourceSize;
    public static String        GlobalStrings_SourceUserId;
    public static String        GlobalStrings_Structured;
    public static String        GlobalStrings_SystemFileType;
    public static String        GlobalStrings_SystemLibraries;
    public static String        GlobalStrings_SystemLibrary;
    public static String        GlobalStrings_Total;
    public static String        GlobalStrings_TotalObjectSize;
    public static String        GlobalStrings_Type;
    public static String        GlobalStrings_DatabaseType;
    public static String        GlobalStrings_Date;
    public static String        GlobalStrings_Dbid;
    public static String        GlobalStrings_DDMs;
    public static String        GlobalStrings_Fnr;
    public static String        GlobalStrings_InactiveLibraries;
    public static String        GlobalStrings_InactiveLibrary;
    public static String        GlobalStrings_LastAccess;
    public static String        GlobalStrings_Library;
    public static String        GlobalStrings_LibraryType;
    public static String        GlobalStrings_UserLibraries;
    public static String        GlobalStrings_UserLibrary;
    public static String        GlobalStrings_PrivateLibrary;
    public static String        GlobalStrings_Location;
    public static String        GlobalStrings_LongName;
    public static String        GlobalStrings_FormatterTypeDbidFnr;
    public static String        GlobalStrings_FormatterYearMonthDayHourMinute;
    public static String        GlobalStrings_notApplicable;
    public static String        GlobalStrings_ObjectType;
    public static String        GlobalStrings_Mode;
    public static String        GlobalStrings_ApplVersion;
    public static String        GlobalStrings_CntlVersion;
    public static String        GlobalStrings_TPSystem;
    public static String        GlobalStrings_OPSystem;
    public static String        GlobalStrings_OPVersion;
    public static String        GlobalStrings_NatVersion;
    public static String        GlobalStrings_TerminalID;
    public static String        GlobalStrings_Transaction;
    public static String        GlobalStrings_CodePage;
    public static String        GlobalStrings_DATSIZE;
    public static String        GlobalStrings_BPSize;
    public static String        GlobalStrings_GlobalDataSize;
    public static String        GlobalStrings_NOCCodeSize;
    public static String        GlobalStrings_UserID;
    public static String        GlobalStrings_TimeStamp;
    public static String        GlobalStrings_ObjectTimeStamp;
    public static String        GlobalStrings_EndianMode;
    public static String        GlobalStrings_GDAUsed;
    public static String        GlobalStrings_ObjectName;
    public static String        GlobalStrings_LibraryName;
    public static String        GlobalStrings_CreatedInLibrary;
    public static String        GlobalStrings_DbidFnr;
    public static String        GlobalStrings_NumberExternalSubroutines;
    public static String        GlobalStrings_SubroutineName;
    public static String        GlobalStrings_InitialOptions;
    public static String        GlobalStrings_FinalOptions;
    public static String        GlobalStrings_OptionsChanged;
    public static String        GlobalStrings_ArchLevel;
    public static String        GlobalStrings_OptimizerCompilerSessionParameters;
    public static String        GlobalStrings_NumberOfOptimizerCompilerEntries;
    public static String        GlobalStrings_Line;
    public static String        GlobalStrings_OptimizerCompilerOptions;
    public static String        GlobalStrings_Unknown;
    public static String        GroupSizePropertyTab_CalculatingGroupSize;
    /**
     * LibraryPropertyTab entries continue further down with the LSO fields. Both runs share the
     * prefix and load in exactly the same way, regardless of where they sit in the class.
     */
    public static String        LibraryPropertyTab_Type;
    public static String        LibraryPropertyTab_Name;
    public static String        LibraryPropertyTab_Library;
    public static String        LibraryPropertyTab_Unknown;
    public static String        LibraryPropertyTab_SourceFolder;
    public static String        LibraryPropertyTab_ResourceFolder;
    public static String        LibraryPropertyTab_ErrorMessageFolder;
    public static String        LibraryPropertyTab_PrivateModeName;
    public static String        LibraryPropertyTab_FeedBackDeletePrivateModeLibraryTitle;
    public static String        LibraryPropertyTab_FeedBackDeletePrivateModeLibraryMessage;
    public static String        LibraryPropertyTab_CreatePrivateModeName;
    public static String        LibraryPropertyTab_GeneratePrivateModeName;
    public static String        LibraryPropertyTab_DeletePrivateModeLibrary;

    /**
     * The blank lines around these fields are only visual. NLS treats these fields like any other
     * public static String and fills them from their keys.
     */
    public static String        LibraryPropertyTab_PrivateModeLibraryAlreadyExists;
    public static String        LibraryPropertyTab_CreationOfPrivateModeLibraryFailed;
    public static String        LibraryPropertyTab_DeletionOfPrivateModeLibraryFailed;

    public static String        LibrarySizePropertyTab_CalculatingLibrarySize;
    public static String        NdvServerViewPropertyPage_AddYourPropertiesHere;
    public static String        ObjectPropertyTab_Object;
    public static String        ObjectPropertyTab_Source;
    public static String        ObjectPropertyTab_Cataloged;
    public static String        ObjectPropertyTab_GDA;
    public static String        ObjectPropertyTab_Subroutines;
    public static String        ObjectPropertyTab_Compiler_Options;
    public static String        ObjectPropertyTab_Optimizer_Compiler;
    /**
     * ObjectSizePropertyPage and ObjectSizePropertyTab both declare encoding and code-page texts
     * under different prefixes. Each is a distinct key, so both must exist in the properties file.
     */
    public static String        ObjectSizePropertyPage_DefaultCodePage;
    public static String        ObjectSizePropertyPage_Encoding;
    public static String        ObjectSizePropertyPage_Other;
    public static String        ObjectSizePropertyTab_Attributes;
    public static String        ObjectSizePropertyTab_CatalogedObject;
    public static String        ObjectSizePropertyTab_Encoding;
    public static String        ObjectSizePropertyTab_File;
    public static String        ObjectSizePropertyTab_Source;
    public static String        ObjectSizePropertyTab_SourceObject;
    public static String        ObjectSizePropertyTab_UserID;
    /**
     * From here the SysProd, SysProf and SysFile fields are interleaved rather than grouped by
     * prefix. This changes nothing at runtime, since each field is matched by name. The fields may
     * be reordered or sorted freely without touching the properties file.
     */
    public static String        SysProdPropertyPage_Column_Product;
    public static String        SysProdPropertyPage_Column_Version;
    public static String        SysProdPropertyPage_Column_Date;
    public static String        SysProdPropertyPage_Column_Time;
    public static String        SysFilePropertyPage_Tab_Reports;
    public static String        SysFilePropertyPage_Column_Type;
    public static String        SysFilePropertyPage_Column_Rows;
    public static String        SysProdPropertyPage_Column_Creation;
    public static String        SysProdPropertyPage_Column_Nucleus;
    public static String        SysProdPropertyPage_Column_ProductID;
    public static String        SysProdPropertyPage_Column_Status;
    public static String        SysProdPropertyPage_Column_UserID;
    public static String        SysProdPropertyPage_Column_Remark;
    public static String        SysProdPropertyPage_Column_Description;
    public static String        SysProdPropertyPage_Column_Value;
    public static String        SysProdPropertyPage_Column_Subcomponent;
    public static String        SysProdPropertyPage_Column_Hotfix;
    public static String        SysProdPropertyPage_Description_ProductName;
    public static String        SysProdPropertyPage_Description_Version;
    public static String        SysProdPropertyPage_Description_Version_OS;
    public static String        SysProdPropertyPage_Description_Date;
    public static String        SysProdPropertyPage_Description_Date_OS;
    public static String        SysProdPropertyPage_Description_Time;
    public static String        SysProdPropertyPage_Description_Time_OS;
    public static String        SysProdPropertyPage_Description_Creation;
    public static String        SysFilePropertyPage_Column_RecordsFormat;
    public static String        SysFilePropertyPage_Column_PrintFileName;
    public static String        SysFilePropertyPage_Column_LogicalDevice;
    public static String        SysProdPropertyPage_Description_Nucleus;
    public static String        SysProdPropertyPage_Description_ProductID;
    public static String        SysFilePropertyPage_Column_WorkFileNumber;
    public static String        SysFilePropertyPage_Column_PrinterProfile;
    public static String        SysFilePropertyPage_Column_PhysicalDevice;
    public static String        SysFilePropertyPage_Text_ReportParameters;
    public static String        SysProdPropertyPage_Description_Status;
    public static String        SysProdPropertyPage_Description_UserID;
    public static String        SysProdPropertyPage_Description_UserID_OS;
    public static String        SysProdPropertyPage_Description_Remark;
    public static String        SysProdPropertyPage_Description_Remark_OS;
    public static String        SysProdPropertyPage_Text_AllInstalledProducts;
    public static String        SysProdPropertyPage_Text_AllDataOfProducts;
    public static String        SysFilePropertyPage_Column_PrintFileNumber;
    public static String        SysProdPropertyPage_Text_HistoryRecordsOfProduct;
    public static String        SysProfPropertyPage_Column_DataBaseType_Path;
    public static String        SysProdPropertyPage_Text_SubcomponentsOfProduct;
    public static String        SysProfPropertyPage_ErrorText_NoSystemFileFound;
    public static String        SysFilePropertyPage_Column_LogicalRecordLength;
    public static String        SysProdPropertyPage_Text_OfProduct;
    public static String        SysProdPropertyPage_Tree_Products;
    public static String        SysProdPropertyPage_Tree_HistoryRecords;
    public static String        SysProfPropertyPage_Text_AllSystemFiles;
    public static String        SysProfPropertyPage_Column_DatabaseType;
    public static String        SysFilePropertyPage_Column_WorkFileName;
    public static String        SysFilePropertyPage_Column_ReportNumber;
    public static String        SysFilePropertyPage_Column_MaximumPages;
    public static String        SysProdPropertyPage_Tree_Subcomponents;
    public static String        SysProdPropertyPage_Tree_Hotfixes;
    public static String        SysFilePropertyPage_Tab_WorkFiles;
    public static String        SysFilePropertyPage_Column_Status;
    public static String        SysFilePropertyPage_Column_Method;
    public static String        SysFilePropertyPage_Column_Target;
    /**
     * The NaturalRuntimeError, OnServer and ErrorTitle_Error_ReadServerData texts are declared
     * separately for each of the SysProd, SysProf and SysFile prefixes. Each of those pages can
     * word its error differently, but each variant also needs its own key.
     */
    public static String        SysProdPropertyPage_ErrorText_NaturalRuntimeError;
    public static String        SysProdPropertyPage_ErrorText_NoInstalledProductsFound;
    public static String        SysProfPropertyPage_ErrorText_NaturalRuntimeError;
    public static String        SysFilePropertyPage_ErrorText_NaturalRuntimeError;
    public static String        SysProfPropertyPage_Column_LogicalFile;
    public static String        SysProfPropertyPage_ErrorText_OnServer;
    public static String        SysFilePropertyPage_Tab_LogicalDevices;
    public static String        SysFilePropertyPage_ErrorText_OnServer;
    public static String        SysProdPropertyPage_ErrorTitle_Error_ReadServerData;
    public static String        SysProfPropertyPage_ErrorTitle_Error_ReadServerData;
    public static String        SysFilePropertyPage_ErrorTitle_Error_ReadServerData;
    public static String        SysProdPropertyPage_ErrorText_ErrorInSYSPROD;
    public static String        SysProdPropertyPage_ErrorText_OnServer;
    public static String        SysProfPropertyPage_ErrorText_ErrorInSYSPROF;
    public static String        SysProdPropertyPage_Tooltip_Product;
    public static String        SysProdPropertyPage_Tooltip_Version;
    public static String        SysProdPropertyPage_Tooltip_Version_OS;
    public static String        SysProdPropertyPage_Tooltip_Date;
    public static String        SysProdPropertyPage_Tooltip_Date_OS;
    public static String        SysProdPropertyPage_Tooltip_Time;
    public static String        SysProdPropertyPage_Tooltip_Time_OS;
    public static String        SysProdPropertyPage_Tooltip_Creation;
    public static String        SysFilePropertyPage_Column_Blocksize;
    public static String        SysProdPropertyPage_Tooltip_Nucleus;
    public static String        SysProfPropertyPage_Column_FileName;
    public static String        SysProdPropertyPage_Tooltip_ProductID;
    public static String        SysProdPropertyPage_Tooltip_Status;
    public static String        SysProdPropertyPage_Tooltip_UserID;
    public static String        SysProdPropertyPage_Tooltip_UserID_OS;
    public static String        SysProdPropertyPage_Tooltip_Remark;
    public static String        SysProdPropertyPage_Tooltip_Remark_OS;
    public static String        SysFilePropertyPage_Tab_PrintFiles;
    public static String        SysFilePropertyPage_Column_DynamicParameterSpecification;
    public static String        SysFilePropertyPage_Column_Columns;
    public static String        SystemFilePropertyTab_SystemFile;
    public static String        SystemFileSizePropertyPage_NumberOfLibraries;
    public static String        SystemFileSizePropertyTab_CalculatingSystemFileSize;
    public static String        SystemFileSizePropertyTab_Libraries;
    /**
     * The ProjectProperty_MSG_ fields use an upper-case naming style unlike the rest. NLS ignores
     * naming style and only requires that the properties key is spelled identically to the field.
     */
    public static String        ProjectProperty_MSG_PRIVLIB_CAPTION;
    public static String        ProjectProperty_MSG_PRIVLIB_TEXT_MODE_SWITCH_INFO;
    public static String        ProjectProperty_MSG_PRIVLIB_TEXT_ENV_SWITCH_INFO;
    public static String        ProjectProperty_MSG_QUESTION;
    public static String        ProjectProperty_MSG_PRIVLIB_WITHOUT_PROMPT;

    /**
     * These LibraryPropertyTab fields sit apart from the main LibraryPropertyTab run earlier.
     * Their position in the class does not change how they are loaded.
     */
    public static String        LibraryPropertyTab_LSOName;
    public static String        LibraryPropertyTab_GenerateLSOName;
    public static String        LibraryPropertyTab_DeleteLSOLibrary;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * The class is used only through its static fields, so this private, empty constructor stops
     * callers from creating instances. NLS needs no instance either, because it assigns static
     * fields through reflection. The JVM runs the static block once per class loader and makes
     * concurrent first uses wait for it to finish. Each thread therefore sees the fully loaded
     * values.
     */
    private Messages() {
    }
}
