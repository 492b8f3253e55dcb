/*
 * Exposes a flat table of public constant display strings, each copied from the matching field of
 * Messages, so that property pages and tabs can refer to their labels through one class. The group
 * property page and tab in this package read the object-type, library, location, database id and
 * file number labels. The group size page reads the count and size labels. The class holds no
 * state beyond these constants and has no methods.
 */
package com.zallador.naturalone.natural.ide.properties;

/**
 * Global strings.
 */
public final class GlobalStrings {
  /**
   * Each constant is assigned when this class initializes, which first triggers initialization of
   * Messages. So each one holds whatever that Messages field contains at that moment, and a later
   * reassignment of the Messages field is not reflected here. NUMBER_OF_OBJECTS and
   * TOTAL_OBJECT_SIZE label the first two rows of GroupSizePropertyPage, which show the overall
   * count and the overall size.
   */
  public static final String NUMBER_OF_OBJECTS = Messages.GlobalStrings_NumberOfObjects;
  public static final String TOTAL_OBJECT_SIZE = Messages.GlobalStrings_TotalObjectSize;
  /**
   * The next four constants label the count rows of GroupSizePropertyPage in this order: sources
   * show getObjectCount, cataloged objects getGpCount, error messages getErrorMessageCount and
   * resources getResourceCount.
   */
  public static final String NUMBER_OF_SOURCES = Messages.GlobalStrings_NummberOfSources;
  public static final String NUMBER_OF_CAT_OBJECTS = Messages.GlobalStrings_NumberOfCatObjects;
  public static final String NUMBER_OF_ERR_MESSAGES = Messages.GlobalStrings_NumberOfErrMessages;
  public static final String NUMBER_OF_RESOURCES = Messages.GlobalStrings_NumberOfResources;
  /**
   * These four label the size rows that follow the second separator on GroupSizePropertyPage, each
   * paired with a value formatted by PropertyUtil.buildSizeString.
   */
  public static final String SOURCE_SIZE = Messages.GlobalStrings_SourceSize;
  public static final String CATALOG_SIZE = Messages.GlobalStrings_CatalogSize;
  public static final String ERR_MESSAGE_SIZE = Messages.GlobalStrings_ErrMessageSize;
  public static final String RESOURCE_SIZE = Messages.GlobalStrings_ResourceSize;
  /**
   * DBID and FNR label the database id and file number of the group's system file, both on
   * GroupPropertyPage and in the location group of GroupPropertyTab, where the values are the
   * integers converted with toString.
   */
  public static final String DBID = Messages.GlobalStrings_Dbid;
  public static final String FNR = Messages.GlobalStrings_Fnr;
  public static final String SIZE_OF_OBJECTS = Messages.GlobalStrings_SizeOfObjects;
  public static final String SOURCES = Messages.GlobalStrings_Sources;
  public static final String CATALOGED_OBJECTS = Messages.GlobalStrings_CatalogedObjects;
  public static final String ERROR_MESSAGES = Messages.GlobalStrings_ErrorMessages;
  public static final String RESOURCES = Messages.GlobalStrings_Resources;
  public static final String TOTAL = Messages.GlobalStrings_Total;
  /**
   * PATH is the default label for the system file location; both group views keep it when PAL
   * properties are missing or getNdvType is not 1.
   */
  public static final String PATH = Messages.GlobalStrings_Path;
  public static final String SYSTEM_LIBRARY = Messages.GlobalStrings_SystemLibrary;
  public static final String USER_LIBRARY = Messages.GlobalStrings_UserLibrary;
  public static final String PRIVATE_LIBRARY = Messages.GlobalStrings_PrivateLibrary;
  public static final String INACTIVE_LIBRARY = Messages.GlobalStrings_InactiveLibrary;
  public static final String NAME = Messages.GlobalStrings_Name;
  public static final String LIBRARY_TYPE = Messages.GlobalStrings_LibraryType;
  /**
   * DATABASE_TYPE replaces PATH as the location row label only when getNdvType returns 1; the
   * value shown is still systemFile.getLocation().
   */
  public static final String DATABASE_TYPE = Messages.GlobalStrings_DatabaseType;
  /**
   * LOCATION titles the group that GroupPropertyTab disposes and rebuilds on each refresh.
   */
  public static final String LOCATION = Messages.GlobalStrings_Location;
  /**
   * TYPE labels the row of the tab's name group that shows the group node's toString value.
   */
  public static final String TYPE = Messages.GlobalStrings_Type;
  public static final String LONG_NAME = Messages.GlobalStrings_LongName;
  /**
   * OBJECT_TYPE serves two roles: it is the first row label on GroupPropertyPage and the title of
   * the name group on GroupPropertyTab. LIBRARY labels the group's library row in both views.
   */
  public static final String OBJECT_TYPE = Messages.GlobalStrings_ObjectType;
  public static final String LIBRARY = Messages.GlobalStrings_Library;
  public static final String FORMATTER_TYPE_DBID_FNR = Messages.GlobalStrings_FormatterTypeDbidFnr;
  public static final String SOURCE_USER_ID = Messages.GlobalStrings_SourceUserId;
  public static final String SOURCE_DATE = Messages.GlobalStrings_SourceDate;
  public static final String FORMATTER_YEAR_MONTH_DAY_HOUR_MINUTE = 
      Messages.GlobalStrings_FormatterYearMonthDayHourMinute;
  public static final String SIZE = Messages.GlobalStrings_Size;
  public static final String CREATED = Messages.GlobalStrings_Created;
  public static final String LAST_ACCESS = Messages.GlobalStrings_LastAccess;
  public static final String DATE = Messages.GlobalStrings_Date;
  public static final String CATALOG_USER_ID = Messages.GlobalStrings_CatalogUserID;
  public static final String CATALOG_DATE = Messages.GlobalStrings_CatalogDate;
  public static final String NOT_APPLICABLE = Messages.GlobalStrings_notApplicable;
  public static final String STRUCTURED = Messages.GlobalStrings_Structured;
  public static final String REPORTING = Messages.GlobalStrings_Reporting;
  public static final String PROGRAMMING_MODE = Messages.GlobalStrings_ProgrammingMode;
  public static final String SYSTEM_LIBRARIES = Messages.GlobalStrings_SystemLibraries;
  public static final String USER_LIBRARIES = Messages.GlobalStrings_UserLibraries;
  public static final String DDMS = Messages.GlobalStrings_DDMs;
  public static final String INCATIVE_LIBRARIES = Messages.GlobalStrings_InactiveLibraries;
  public static final String SYSTEM_FILE_TYPE = Messages.GlobalStrings_SystemFileType;
  public static final String READ_ONLY = Messages.GlobalStrings_ReadOnly;
  public static final String READ_WRITE = Messages.GlobalStrings_ReadWrite;
  public static final String ACCESS = Messages.GlobalStrings_Access;
  public static final String MODE = Messages.GlobalStrings_Mode;
  public static final String APPL_VERSION = Messages.GlobalStrings_ApplVersion;
  public static final String CNTL_VERSION = Messages.GlobalStrings_CntlVersion;
  public static final String TP_SYSTEM = Messages.GlobalStrings_TPSystem;
  public static final String OP_SYSTEM = Messages.GlobalStrings_OPSystem;
  public static final String OP_VERSION = Messages.GlobalStrings_OPVersion;
  public static final String NAT_VERSION = Messages.GlobalStrings_NatVersion;
  public static final String TERMINAL_ID = Messages.GlobalStrings_TerminalID;
  public static final String TRANSACTION = Messages.GlobalStrings_Transaction;
  public static final String CODE_PAGE = Messages.GlobalStrings_CodePage;
  public static final String DATSIZE = Messages.GlobalStrings_DATSIZE;
  public static final String BPSIZE = Messages.GlobalStrings_BPSize;
  public static final String GLOBAL_DATA_SIZE = Messages.GlobalStrings_GlobalDataSize;
  public static final String NOC_CODE_SIZE = Messages.GlobalStrings_NOCCodeSize;
  public static final String USER_ID = Messages.GlobalStrings_UserID;
  public static final String TIMESTAMP = Messages.GlobalStrings_TimeStamp;
  public static final String TIMESTAMP_OBJECT = Messages.GlobalStrings_ObjectTimeStamp;
  public static final String ENDIAN_MODE = Messages.GlobalStrings_EndianMode;
  public static final String GDA_USED = Messages.GlobalStrings_GDAUsed;
  public static final String OBJECT_NAME = Messages.GlobalStrings_ObjectName;
  public static final String LIBRARY_NAME = Messages.GlobalStrings_LibraryName;
  public static final String CREATED_IN_LIBRARY = Messages.GlobalStrings_CreatedInLibrary;
  public static final String DBIDFNR = Messages.GlobalStrings_DbidFnr;
  public static final String NUMBER_EXTERNAL_SUBROUTINES = Messages.GlobalStrings_NumberExternalSubroutines;
  public static final String SUBROUTINE_NAME = Messages.GlobalStrings_SubroutineName;
  public static final String INITIAL_OPTIONS = Messages.GlobalStrings_InitialOptions;
  public static final String FINAL_OPTIONS = Messages.GlobalStrings_FinalOptions;
  public static final String OPTIONS_CHANGED = Messages.GlobalStrings_OptionsChanged;
  public static final String ARCH_LEVEL = Messages.GlobalStrings_ArchLevel;
  public static final String OPTIMIZER_COMPILER_SESSION_PARAMETERS = 
      Messages.GlobalStrings_OptimizerCompilerSessionParameters;
  public static final String NUMBER_OF_OPTIMIZER_COMPILER_ENTRIES = 
      Messages.GlobalStrings_NumberOfOptimizerCompilerEntries;
  public static final String LINE = Messages.GlobalStrings_Line;
  public static final String OPTIMIZER_COMPILER_OPTIONS  = Messages.GlobalStrings_OptimizerCompilerOptions;
  public static final String UNKNOWN = Messages.GlobalStrings_Unknown;
}
