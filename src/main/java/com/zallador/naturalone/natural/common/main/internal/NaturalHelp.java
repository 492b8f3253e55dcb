/*
 * Defines help ID strings and resolves parser tokens of type EToken to the help ID of their
 * documentation. The public IDs are fully qualified strings, each built by appending a numeric
 * suffix to ANCHOR_NFN_DOC. The statement, system-variable, system-function and system-parameter
 * IDs are private bare numeric strings, so outside code can reach them only through getHelpId. On
 * its first call getHelpId fills the static helpIds table once, token by token, and every call
 * then answers from that one shared table with a plain get. The constructor is private and there
 * are no instance members, so the static table and the constants are the class's only state.
 */
package com.zallador.naturalone.natural.common.main.internal;

import com.zallador.naturalone.natural.parser.tokenizer.internal.EToken;

import java.util.Hashtable;

/**
 * NaturalHelp holds the context help IDs and maps Natural tokens to the help
 * ID of their documentation.
 */
public class NaturalHelp {

	/** lazy init */
	private static Hashtable<EToken, String> helpIds = null;

	/*
	 * Plugin Prefixes
	 */
	public static final String ANCHOR_MF_DOC = "com.zallador.naturalone.natural.doc.mainframe"; //$NON-NLS-1$
	/**
	 * These three platform prefixes have no trailing dot, unlike ANCHOR_NFN_DOC. A suffix appended
	 * to one of them directly would merge into its last name segment instead of forming a new
	 * segment, so any code that builds an ID from them has to add the separator itself.
	 */
	public static final String ANCHOR_UX_DOC = "com.zallador.naturalone.natural.doc.unix"; //$NON-NLS-1$
	public static final String ANCHOR_VMS_DOC = "com.zallador.naturalone.natural.doc.vms"; //$NON-NLS-1$
	public static final String ANCHOR_WIN_DOC = "com.zallador.naturalone.natural.doc.windows"; //$NON-NLS-1$
	/**
	 * Every public ID below is built from this prefix, so editing it changes all of them at once.
	 * Dropping the trailing dot would turn HID_UNLOCK's value into a string ending in core90001,
	 * which no longer equals one ending in core.90001.
	 */
	public static final String ANCHOR_NFN_DOC = "com.zallador.naturalone.natural.doc.core."; //$NON-NLS-1$

	/**
	 * ANCHOR_NFN_DOC ends with a dot, so the IDs can be appended directly. For example,
	 * ANCHOR_NFN_DOC + "90001" gives "com.zallador.naturalone.natural.doc.core.90001". The
	 * public IDs in this block are fully qualified strings, unlike the private language IDs
	 * further down.
	 */
	public static final String HID_UNLOCK = ANCHOR_NFN_DOC + "90001";
	/**
	 * The prefix and the suffix are both constant expressions, so each of these fields is a
	 * compile-time constant. Other classes that use one get its full value inlined when they are
	 * compiled, which means a changed suffix reaches them only after they are recompiled too.
	 */
	public static final String HID_NDVMAP = ANCHOR_NFN_DOC + "90002";
	public static final String HID_NDVSETTINGS = ANCHOR_NFN_DOC + "90003";
	public static final String HID_SYSPROD = ANCHOR_NFN_DOC + "90004";
	public static final String HID_SYSPROF = ANCHOR_NFN_DOC + "90005";
	public static final String HID_SYSFILE = ANCHOR_NFN_DOC + "90006";
	/**
	 * Suffixes are not kept in numeric order: 90016 sits among 90001 to 90006, and 90148 follows
	 * it. Before choosing a number for a new ID, check every group in the class, because they all
	 * share the same prefix and a repeated suffix gives two names the same string.
	 */
	public static final String HID_NDVVIEW = ANCHOR_NFN_DOC + "90016";
	public static final String HID_NDVSEARCH = ANCHOR_NFN_DOC + "90148";
	/**
	 * This value uses suffix 90020, the same as HID_PREF_DATA_BROWSER further down. The two
	 * constants are therefore equal strings, and nothing keyed by the string value can tell them
	 * apart.
	 */
	public static final String HID_DBTE_DataBrowser = ANCHOR_NFN_DOC + "90020";
	public static final String HID_DBTE_CreateTemplate = ANCHOR_NFN_DOC + "90100";
	public static final String HID_DBTE_SelectFields = ANCHOR_NFN_DOC + "90101";
	public static final String HID_DBTE_DisplayProperties = ANCHOR_NFN_DOC + "90102";
	public static final String HID_DBTE_ReportOptions = ANCHOR_NFN_DOC + "90103";
	public static final String HID_DBTE_SaveReport = ANCHOR_NFN_DOC + "90104";
	public static final String HID_DBTE_ReportProperties = ANCHOR_NFN_DOC + "90105";
	public static final String HID_DBTE_CreateReport = ANCHOR_NFN_DOC + "90126";
	public static final String HID_EMED_NewErrorMessage = ANCHOR_NFN_DOC + "90107";
	public static final String HID_EMED_Editor = ANCHOR_NFN_DOC + "90108";
	public static final String HID_EXCLUDE_Editor = ANCHOR_NFN_DOC + "90033"; // FIXME add HID
	/**
	 * The preference IDs mostly run from 90109 to 90130 in declaration order. The block also holds
	 * 90047, 90082, 90084, 90086, 90088, 90141, 90144 and 90020, so a numeric range does not tell
	 * you whether an ID belongs to a preference page.
	 */
	public static final String HID_PREF_DDM_EDITOR = ANCHOR_NFN_DOC + "90109";
	public static final String HID_PREF_ROOT = ANCHOR_NFN_DOC + "90110";
	public static final String HID_PREF_INSTALLATION = ANCHOR_NFN_DOC + "90111";
	public static final String HID_PREF_LABEL_DECORATIONS = ANCHOR_NFN_DOC + "90112";
	public static final String HID_PREF_LAUNCH_CONFIGURATION = ANCHOR_NFN_DOC + "90113";
	public static final String HID_PREF_MAP_EDITOR = ANCHOR_NFN_DOC + "90114";
	public static final String HID_PREF_NATURALIO = ANCHOR_NFN_DOC + "90115";
	public static final String HID_PREF_NATURAL_SERVER = ANCHOR_NFN_DOC + "90116";
	public static final String HID_PREF_PARSER = ANCHOR_NFN_DOC + "90117";
	public static final String HID_PREF_SOURCE_EDITOR = ANCHOR_NFN_DOC + "90118";
	public static final String HID_PREF_SOURCE_EDITOR_FOLDING = ANCHOR_NFN_DOC + "90119";
	public static final String HID_PREF_SOURCE_EDITOR_SYNTAX_COLORING = ANCHOR_NFN_DOC + "90120";
	public static final String HID_PREF_SOURCE_EDITOR_TEMPLATES = ANCHOR_NFN_DOC + "90121";
	public static final String HID_PREF_OBJECT_TEMPLATES = ANCHOR_NFN_DOC + "90125";
	public static final String HID_PREF_SOURCE_EDITOR_STRUCT = ANCHOR_NFN_DOC + "90127";
	public static final String HID_PREF_SOURCE_EDITOR_CASE_TRANSLATION = ANCHOR_NFN_DOC + "90128";
	public static final String HID_PREF_TOMCAT = ANCHOR_NFN_DOC + "90130";
	/**
	 * This preference ID is 90047 and HID_PROP_PROJECT_WP_RPC_DEBUGGING further down is 90046.
	 * Their numbers are adjacent but the strings are distinct, so the preference page and the
	 * project property page resolve to different IDs.
	 */
	public static final String HID_PREF_PROJECT_WP_RPC_DEBUGGING = ANCHOR_NFN_DOC + "90047";

	public static final String HID_PREF_NATURAL_NAVIGATOR = ANCHOR_NFN_DOC + "90082";
	public static final String HID_PREF_SOURCE_EDITOR_PROTECTION = ANCHOR_NFN_DOC + "90084";
	public static final String HID_PREF_PROFILER_HOTSPOTS = ANCHOR_NFN_DOC + "90085 ";
	public static final String HID_PREF_PROFILER_EVENTTRACE = ANCHOR_NFN_DOC + "90086";

	/**
	 * Numerically, HID_VIEW_DETAILSVIEW falls between the profiler preference IDs (90087, after
	 * 90086 and before 90088), although its name marks it as a view ID. Which group a constant
	 * belongs to follows from its name, not its number.
	 */
	public static final String HID_VIEW_DETAILSVIEW = ANCHOR_NFN_DOC + "90087";
	public static final String HID_PREF_PROFILER = ANCHOR_NFN_DOC + "90088";
	
	/**
	 * 90144 is declared before 90141. Nothing in the class depends on the order in which constants
	 * are declared, only on their values, so constants can be regrouped without any effect at run
	 * time.
	 */
	public static final String HID_PREF_FILETRANSFER = ANCHOR_NFN_DOC + "90144";
	public static final String HID_PREF_SSL = ANCHOR_NFN_DOC + "90141";
	public static final String HID_PREF_DATA_BROWSER = ANCHOR_NFN_DOC + "90020";

	/**
	 * The project property-page IDs come from several runs: 90129, 90008 to 90012, 90034 and 90037
	 * to 90040, and 90132 to 90135, plus 90046 and 90081 below. A new page needs a suffix that
	 * appears nowhere else in the class.
	 */
	public static final String HID_PROP_PROJECT_ENTRY_PAGE = ANCHOR_NFN_DOC + "90129";
	public static final String HID_PROP_PROJECT_CHARACTER_ASSIGNMENT = ANCHOR_NFN_DOC + "90008";
	public static final String HID_PROP_PROJECT_CONNECTION = ANCHOR_NFN_DOC + "90009";
	public static final String HID_PROP_PROJECT_ENVIRONMENT = ANCHOR_NFN_DOC + "90010";
	public static final String HID_PROP_PROJECT_PARSER_OPTIONS = ANCHOR_NFN_DOC + "90011";
	public static final String HID_PROP_PROJECT_PARSER_PARAM = ANCHOR_NFN_DOC + "90012";
	public static final String HID_PROP_PROJECT_LIB_PROPERTIES = ANCHOR_NFN_DOC + "90034";
	public static final String HID_PROP_PROJECT_SECURITY = ANCHOR_NFN_DOC + "90037";
	public static final String HID_PROP_PROJECT_PARSER = ANCHOR_NFN_DOC + "90038";
	public static final String HID_PROP_PROJECT_RUNTIME = ANCHOR_NFN_DOC + "90039";
	public static final String HID_PROP_PROJECT_STEPLIBS = ANCHOR_NFN_DOC + "90040";
	public static final String HID_PROP_PROJECT_REGIONAL_SETTINGS = ANCHOR_NFN_DOC + "90132";
	public static final String HID_PROP_PROJECT_LIB_REGIONAL_SETTINGS = ANCHOR_NFN_DOC + "90133";
	public static final String HID_PROP_PROJECT_LOGGING = ANCHOR_NFN_DOC + "90135";

	
	public static final String HID_PROP_PROJECT_WP_RPC_DEBUGGING = ANCHOR_NFN_DOC + "90046"; // FIXME
																								// cross
																								// link
																								// is
																								// not
																								// displayed
	public static final String HID_PROP_PROJECT_BUILDER = ANCHOR_NFN_DOC + "90081";
	public static final String HID_PROP_PROJECT_EDITOR = ANCHOR_NFN_DOC + "00000"; // dummy!

	/**
	 * 90083 fills the gap between HID_PREF_NATURAL_NAVIGATOR (90082) and
	 * HID_PREF_SOURCE_EDITOR_PROTECTION (90084). This is another case where neighbouring numbers
	 * belong to unrelated groups, so do not infer a group from a value.
	 */
	public static final String HID_CMPEDT_EDITOR = ANCHOR_NFN_DOC + "90083";


	
	public static final String HID_PREF_SOURCE_EDITOR_OCCURRENCES = ANCHOR_NFN_DOC + " 90040"; // FIXME
																								// is
																								// not
																								// there
																								// yet

	/*
	 * Statements Overview
	 */
	public static final String HID_STATEMENTS_OVERVIEW = "16918"; //$NON-NLS-1$

	/*
	 * Statements
	 */
	private static final String HID_ST_ACCEPT_REJECT = "16748"; //$NON-NLS-1$
	/**
	 * Like the public HID_STATEMENTS_OVERVIEW just above, these statement IDs carry no
	 * ANCHOR_NFN_DOC prefix. Because they are private, they leave the class only through
	 * getHelpId, which returns them unchanged: for example, SK_ADD yields "16749", not a dotted
	 * qualified string.
	 */
	private static final String HID_ST_ADD = "16749"; //$NON-NLS-1$
	private static final String HID_ST_ASSIGN = "16750"; //$NON-NLS-1$
	private static final String HID_ST_AT_BREAK = "16751"; //$NON-NLS-1$
	private static final String HID_ST_AT_END_OF_DATA = "16752"; //$NON-NLS-1$
	private static final String HID_ST_AT_END_OF_PAGE = "16753"; //$NON-NLS-1$
	private static final String HID_ST_AT_START_OF_DATA = "16754"; //$NON-NLS-1$
	private static final String HID_ST_AT_TOP_OF_PAGE = "16755"; //$NON-NLS-1$
	private static final String HID_ST_BACKOUT_TRANSACTION = "16756"; //$NON-NLS-1$
	private static final String HID_ST_BEFORE_BREAK_PROCESSING = "16757"; //$NON-NLS-1$
	private static final String HID_ST_CALL = "16758"; //$NON-NLS-1$
	private static final String HID_ST_CALL_FILE = "16759"; //$NON-NLS-1$
	private static final String HID_ST_CALL_LOOP = "16760"; //$NON-NLS-1$
	private static final String HID_ST_CALLNAT = "16761"; //$NON-NLS-1$
	private static final String HID_ST_CLOSE_CONVERSATION = "16764"; //$NON-NLS-1$
	/**
	 * The IDs in this block come from mixed ranges (167xx and 168xx, 26200 to 26204, 16505, 10555
	 * and up, 7042). Neither the lookup nor any comparison in this class relies on a range, so an
	 * ID's number says nothing about its section.
	 */
	private static final String HID_ST_CLOSE_PC_FILE = "26200"; //$NON-NLS-1$
	private static final String HID_ST_CLOSE_PRINTER = "16767"; //$NON-NLS-1$
	private static final String HID_ST_CLOSE_WORK_FILE = "16768"; //$NON-NLS-1$
	private static final String HID_ST_COMPOSE = "26201"; //$NON-NLS-1$
	private static final String HID_ST_COMPRESS = "16772"; //$NON-NLS-1$
	private static final String HID_ST_COMPUTE = "16773"; //$NON-NLS-1$
	// TODO no longer documented as statement but HID says it is...
	private static final String HID_ST_CREATE_OBJECT = "16774"; //$NON-NLS-1$
	private static final String HID_ST_DECIDE_FOR = "16775"; //$NON-NLS-1$
	private static final String HID_ST_DECIDE_ON = "16776"; //$NON-NLS-1$
	private static final String HID_ST_DEFINE_CLASS = "16777"; //$NON-NLS-1$
	private static final String HID_ST_DEFINE_DATA = "16778"; //$NON-NLS-1$
	private static final String HID_ST_DEFINE_RPC_CONTEXT = "16505"; //$NON-NLS-1$
	private static final String HID_ST_DEFINE_NATURALX = "16506"; //$NON-NLS-1$
	private static final String HID_ST_DEFINE_PRINTER = "16787"; //$NON-NLS-1$
	private static final String HID_ST_DEFINE_SUBROUTINE = "16789"; //$NON-NLS-1$
	private static final String HID_ST_DEFINE_WINDOW = "16790"; //$NON-NLS-1$
	private static final String HID_ST_DEFINE_WORK_FILE = "16791"; //$NON-NLS-1$
	private static final String HID_ST_DELETE = "16792"; //$NON-NLS-1$
	private static final String HID_ST_DISPLAY = "16793"; //$NON-NLS-1$
	private static final String HID_ST_DIVIDE = "16794"; //$NON-NLS-1$
	private static final String HID_ST_DO_DOEND = "16795"; //$NON-NLS-1$
	private static final String HID_ST_DOWNLOAD_PC_FILE = "26202"; //$NON-NLS-1$
	private static final String HID_ST_EJECT = "16797"; //$NON-NLS-1$
	private static final String HID_ST_END = "16798"; //$NON-NLS-1$
	private static final String HID_ST_END_TRANSACTION = "16799"; //$NON-NLS-1$
	private static final String HID_ST_ESCAPE = "16800"; //$NON-NLS-1$
	private static final String HID_ST_ESCAPE_TOP = "10555"; //$NON-NLS-1$
	// seems to be undocumented as a statement - it gives "cannot display
	// help"...
	private static final String HID_ST_ESCAPE_BOTTOM = "10556"; //$NON-NLS-1$
	// seems to be undocumented as a statement - it gives "cannot display
	// help"...
	private static final String HID_ST_ESCAPE_ROUTINE = "10558"; //$NON-NLS-1$
	/**
	 * These IDs are plain strings that are not padded to a fixed width, so they compare and sort
	 * as text rather than as numbers. For example, "7042" sorts after "16800" because its first
	 * character '7' is greater than '1'.
	 */
	private static final String HID_ST_ESCAPE1 = "7042"; //$NON-NLS-1$
	private static final String HID_ST_EXAMINE = "16801"; //$NON-NLS-1$
	private static final String HID_ST_EXAMINE_TRANSLATE = "16802"; //$NON-NLS-1$
	private static final String HID_ST_EXPAND = "16803"; //$NON-NLS-1$
	private static final String HID_ST_FETCH = "16804"; //$NON-NLS-1$
	private static final String HID_ST_FIND = "16805"; //$NON-NLS-1$
	private static final String HID_ST_FIND_FIRST = "10672"; //$NON-NLS-1$
	private static final String HID_ST_FIND_NUMBER = "10679"; //$NON-NLS-1$
	private static final String HID_ST_FIND_UNIQUE = "10685"; //$NON-NLS-1$
	private static final String HID_ST_FOR = "16806"; //$NON-NLS-1$
	private static final String HID_ST_FORMAT = "16807"; //$NON-NLS-1$
	private static final String HID_ST_GET = "16808"; //$NON-NLS-1$
	private static final String HID_ST_GET_SAME = "16809"; //$NON-NLS-1$
	private static final String HID_ST_GET_TRANSACTION_DATA = "16810"; //$NON-NLS-1$
	private static final String HID_ST_HISTOGRAM = "16811"; //$NON-NLS-1$
	private static final String HID_ST_IF = "16812"; //$NON-NLS-1$
	private static final String HID_ST_IF_SELECTION = "16813"; //$NON-NLS-1$
	private static final String HID_ST_IGNORE = "16814"; //$NON-NLS-1$
	private static final String HID_ST_INCLUDE = "16815"; //$NON-NLS-1$
	private static final String HID_ST_INPUT = "16816"; //$NON-NLS-1$
	private static final String HID_ST_INPUT_DYNAMIC = "10753"; //$NON-NLS-1$
	// TODO no help in HID_STATEMENTS_OVERVIEW
	private static final String HID_ST_INTERFACE = "16821"; //$NON-NLS-1$
	private static final String HID_ST_LIMIT = "16822"; //$NON-NLS-1$
	private static final String HID_ST_LOOP = "16823"; //$NON-NLS-1$
	private static final String HID_ST_METHOD = "16824"; //$NON-NLS-1$
	private static final String HID_ST_MOVE = "16825"; //$NON-NLS-1$
	private static final String HID_ST_MOVE_BY_NAME_POSITION = "10808"; //$NON-NLS-1$
	// undocumented mnemonic (?!?!?)
	private static final String HID_ST_MOVE_BY_NAME_POSITION1 = "10809"; //$NON-NLS-1$
	private static final String HID_ST_MOVE_EDITED = "10810"; //$NON-NLS-1$
	// variants are grouped together in overview but this id doesn't seem to be
	private static final String HID_ST_MOVE_LEFT_RIGHT_JUSTIFIED = "16826"; //$NON-NLS-1$
	private static final String HID_ST_MOVE_ALL = "16827"; //$NON-NLS-1$
	private static final String HID_ST_MOVE_INDEXED = "26203"; //$NON-NLS-1$
	private static final String HID_ST_MULTIPLY = "16828"; //$NON-NLS-1$
	private static final String HID_ST_NEWPAGE = "16829"; //$NON-NLS-1$
	private static final String HID_ST_OBTAIN = "16830"; //$NON-NLS-1$
	private static final String HID_ST_ON_ERROR = "16831"; //$NON-NLS-1$
	private static final String HID_ST_OPEN_CONVERSATION = "16832"; //$NON-NLS-1$
	// TODO no help in HID_STATEMENTS_OVERVIEW
	private static final String HID_ST_OPTIONS = "16834"; //$NON-NLS-1$
	private static final String HID_ST_PARSE_XML = "7045"; //$NON-NLS-1$
	private static final String HID_ST_PASSW = "16835"; //$NON-NLS-1$
	private static final String HID_ST_PERFORM = "16836"; //$NON-NLS-1$
	private static final String HID_ST_PERFORM_BREAK_PROCESSING = "16837"; //$NON-NLS-1$
	private static final String HID_ST_PRINT = "16838"; //$NON-NLS-1$
	private static final String HID_ST_PRINT_NOTITLE = "10881"; //$NON-NLS-1$
	// TODO no help in HID_STATEMENTS_OVERVIEW
	private static final String HID_ST_PROCESS = "16839"; //$NON-NLS-1$
	private static final String HID_ST_PROCESS_COMMAND = "16840"; //$NON-NLS-1$
	private static final String HID_ST_PROCESS_COMMAND_CLOSE = "10905"; //$NON-NLS-1$
	// TODO no help in HID_STATEMENTS_OVERVIEW
	private static final String HID_ST_PROCESS_COMMAND_SET = "10911"; //$NON-NLS-1$
	// TODO no help in HID_STATEMENTS_OVERVIEW
	private static final String HID_ST_PROCESS_PAGE = "26030"; //$NON-NLS-1$
	private static final String HID_ST_PROPERTY = "16843"; //$NON-NLS-1$
	private static final String HID_ST_READ = "16844"; //$NON-NLS-1$
	private static final String HID_ST_READLOB = "26214"; //$NON-NLS-1$
	private static final String HID_ST_READ_STARTING_FROM = "10954"; //$NON-NLS-1$
	// undocumented mnemonic (?!?!?)
	private static final String HID_ST_READ_WORK_FILE = "16845"; //$NON-NLS-1$
	private static final String HID_ST_READ_WORK_FILE_END = "10974"; //$NON-NLS-1$
	// TODO no help in HID_STATEMENTS_OVERVIEW
	private static final String HID_ST_REDEFINE = "16846"; //$NON-NLS-1$
	private static final String HID_ST_REDUCE = "16847"; //$NON-NLS-1$
	private static final String HID_ST_REINPUT = "16848"; //$NON-NLS-1$
	// variants are grouped together in overview but this id doesn't seem to be
	private static final String HID_ST_REINPUT_FULL = "10991"; //$NON-NLS-1$
	private static final String HID_ST_REJECT = "16849"; //$NON-NLS-1$
	// documented mnemonic but not in HID_STATEMENTS_OVERVIEW
	private static final String HID_ST_REJECT1 = "16850"; //$NON-NLS-1$
	// undocumented mnemonic and not in HID_STATEMENTS_OVERVIEW
	private static final String HID_ST_RELEASE_STACK = "11011"; //$NON-NLS-1$
	// undocumented mnemonic (?!?!?)
	private static final String HID_ST_RELEASE_SET = "11013"; //$NON-NLS-1$
	// not in HID_STATEMENTS_OVERVIEW
	private static final String HID_ST_RELEASE_VARIABLES = "11015"; //$NON-NLS-1$
	// not in HID_STATEMENTS_OVERVIEW
	private static final String HID_ST_REPEAT = "16851"; //$NON-NLS-1$
	private static final String HID_ST_REQUEST_DOCUMENT = "27253"; //$NON-NLS-1$
	private static final String HID_ST_RESET = "16852"; //$NON-NLS-1$
	private static final String HID_ST_RESIZE = "7046"; //$NON-NLS-1$
	private static final String HID_ST_RETRY = "16853"; //$NON-NLS-1$
	private static final String HID_ST_RUN = "16854"; //$NON-NLS-1$
	private static final String HID_ST_SEND_METHOD = "16856"; //$NON-NLS-1$
	private static final String HID_ST_SEPARATE = "16857"; //$NON-NLS-1$
	private static final String HID_ST_SEPARATE1 = "16858"; //$NON-NLS-1$
	private static final String HID_ST_SET_GLOBALS = "16859"; //$NON-NLS-1$
	private static final String HID_ST_SET_KEY = "16860"; //$NON-NLS-1$
	// no help id in HID_STATEMENTS_OVERVIEW
	private static final String HID_ST_SET_KEY1 = "11106"; //$NON-NLS-1$
	// no help id in HID_STATEMENTS_OVERVIEW
	private static final String HID_ST_SET_KEY2 = "11109"; //$NON-NLS-1$
	// no help id in HID_STATEMENTS_OVERVIEW
	private static final String HID_ST_SET_KEY_ON = "11110"; //$NON-NLS-1$
	// no help id in HID_STATEMENTS_OVERVIEW
	private static final String HID_ST_SET_TIME = "16862"; //$NON-NLS-1$
	private static final String HID_ST_SET_WINDOW = "16863"; //$NON-NLS-1$
	private static final String HID_ST_SET_WINDOW_OFF = "11129"; //$NON-NLS-1$
	// no help id in HID_STATEMENTS_OVERVIEW
	private static final String HID_ST_SKIP = "16864"; //$NON-NLS-1$
	private static final String HID_ST_SORT = "16865"; //$NON-NLS-1$
	private static final String HID_ST_STACK = "16867"; //$NON-NLS-1$
	private static final String HID_ST_STOP = "16868"; //$NON-NLS-1$
	private static final String HID_ST_STORE = "16869"; //$NON-NLS-1$
	private static final String HID_ST_SUBTRACT = "16870"; //$NON-NLS-1$
	private static final String HID_ST_SUSPEND_IDENTICAL_SUPPRESS = "16871"; //$NON-NLS-1$
	private static final String HID_ST_TERMINATE = "16882"; //$NON-NLS-1$
	private static final String HID_ST_UPDATE = "16883"; //$NON-NLS-1$
	private static final String HID_ST_UPDATELOB = "26215"; //$NON-NLS-1$
	private static final String HID_ST_UPLOAD_PC_FILE = "26204"; //$NON-NLS-1$
	private static final String HID_ST_WRITE = "16885"; //$NON-NLS-1$
	private static final String HID_ST_WRITE_TITLE = "16886"; //$NON-NLS-1$
	// undocumented mnemonic and not in HID_STATEMENTS_OVERVIEW
	private static final String HID_ST_WRITE_TRAILER = "16887"; //$NON-NLS-1$
	// undocumented mnemonic (?!?!?)
	private static final String HID_ST_WRITE_WORK_FILE = "16888"; //$NON-NLS-1$
	// undocumented mnemonic (?!?!?)

	private static final String HID_ST_CALLDBPROC_SQL = "16919";
	/**
	 * Unlike most literals in this class, the SQL statement IDs have no //$NON-NLS-1$ marker. The
	 * marker is only a trailing comment and has no effect on the value, so the two kinds of
	 * literal behave identically at run time.
	 */
	private static final String HID_ST_COMMIT_SQL = "16920";
	private static final String HID_ST_DELETE_SQL = "16921";
	private static final String HID_ST_INSERT_SQL = "16922";
	private static final String HID_ST_PROCESS_SQL = "16923";
	private static final String HID_ST_READ_RESULT_SET_SQL = "16924";
	private static final String HID_ST_ROLLBACK_SQL = "16925";
	private static final String HID_ST_SELECT_SQL = "16926";
	private static final String HID_ST_SELECT_SQL1 = "11369"; // alternate
																// documented
																// mnemonic
	private static final String HID_ST_UPDATE_SQL = "16928";

	/*
	 * System variables
	 */
	private static final String HID_SV_APPLIC_ID = "1421"; //$NON-NLS-1$
	private static final String HID_SV_APPLIC_NAME = "1422"; //$NON-NLS-1$
	private static final String HID_SV_COM = "12775"; //$NON-NLS-1$
	// TODO undocumented, is in overview but no help id
	private static final String HID_SV_CONVID = "12777"; //$NON-NLS-1$
	private static final String HID_SV_COUNTER = "1423"; //$NON-NLS-1$
	private static final String HID_SV_CPU_TIME = "16670"; //$NON-NLS-1$
	private static final String HID_SV_CURRENT_UNIT = "1466"; //$NON-NLS-1$
	private static final String HID_SV_DATA = "1427"; //$NON-NLS-1$
	private static final String HID_SV_EDITOR = "14281"; //$NON-NLS-1$
	private static final String HID_SV_ERROR_LINE = "1429"; //$NON-NLS-1$
	private static final String HID_SV_ERROR_NR = "1430"; //$NON-NLS-1$
	private static final String HID_SV_ERROR_TA = "1431"; //$NON-NLS-1$
	private static final String HID_SV_ETID = "1432"; //$NON-NLS-1$
	private static final String HID_SV_ISN = "1438"; //$NON-NLS-1$
	private static final String HID_SV_LBOUND = "40002"; //$NON-NLS-1$
	private static final String HID_SV_LENGTH = "16674"; //$NON-NLS-1$
	private static final String HID_SV_LEVEL = "1440"; //$NON-NLS-1$
	private static final String HID_SV_LIBRARY_ID = "1441"; //$NON-NLS-1$
	// TODO no help in HID_STATEMENTS_OVERVIEW
	private static final String HID_SV_LOAD_LIBRARY_ID = "14410"; //$NON-NLS-1$
	private static final String HID_SV_LINE = "7047"; //$NON-NLS-1$
	private static final String HID_SV_LINEX = "7048"; //$NON-NLS-1$
	private static final String HID_SV_NUMBER = "1444"; //$NON-NLS-1$
	private static final String HID_SV_OCCURRENCE = "12785"; //$NON-NLS-1$
	private static final String HID_SV_PAGE_EVENT = "26032"; //$NON-NLS-1$
	private static final String HID_SV_PAGE_LEVEL = "26033"; //$NON-NLS-1$
	private static final String HID_SV_PROGRAM = "1449"; //$NON-NLS-1$
	private static final String HID_SV_REINPUT_TYPE = "26230"; //$NON-NLS-1$
	private static final String HID_SV_ROWCOUNT = "12789"; //$NON-NLS-1$
	private static final String HID_SV_STARTUP = "1450"; //$NON-NLS-1$
	private static final String HID_SV_STEPLIB = "1451"; //$NON-NLS-1$
	private static final String HID_SV_SUBROUTINE = "1452"; //$NON-NLS-1$
	private static final String HID_SV_THIS_OBJECT = "16685"; //$NON-NLS-1$
	private static final String HID_SV_TYPE = "1467"; //$NON-NLS-1$
	private static final String HID_SV_UBOUND = "40003"; //$NON-NLS-1$

	// date/time
	private static final String HID_SV_DATD = "7005"; //$NON-NLS-1$
	/**
	 * The date/time IDs form their own run from "7000" to "7020", separate from the 14xx, 12xxx
	 * and 16xxx values of the other system variables. A new date/time ID should be checked against
	 * this run to avoid repeating a value.
	 */
	private static final String HID_SV_DAT4D = "7000"; //$NON-NLS-1$
	private static final String HID_SV_DATE = "7006"; //$NON-NLS-1$
	private static final String HID_SVDAT4E_ = "7001"; //$NON-NLS-1$
	private static final String HID_SV_DATG = "7007"; //$NON-NLS-1$
	private static final String HID_SV_DATI = "7008"; //$NON-NLS-1$
	private static final String HID_SV_DAT4I = "7002"; //$NON-NLS-1$
	private static final String HID_SV_DATJ = "7009"; //$NON-NLS-1$
	private static final String HID_SV_DAT4J = "7003"; //$NON-NLS-1$
	private static final String HID_SV_DATN = "7010"; //$NON-NLS-1$
	private static final String HID_SV_DATU = "7011"; //$NON-NLS-1$
	private static final String HID_SV_DAT4U = "7004"; //$NON-NLS-1$
	private static final String HID_SV_DATV = "7012"; //$NON-NLS-1$
	private static final String HID_SV_DATVS = "7013"; //$NON-NLS-1$
	private static final String HID_SV_DATX = "7014"; //$NON-NLS-1$
	private static final String HID_SV_TIMD = "7015"; //$NON-NLS-1$
	private static final String HID_SV_TIME = "7016"; //$NON-NLS-1$
	private static final String HID_SV_TIME_OUT = "7017"; // not documented,
															// _EXPOSE_ as
															// *TIME-OUT in
															// NS/4
	private static final String HID_SV_TIME_STMP = "7018"; //$NON-NLS-1$
	private static final String HID_SV_TIMN = "7019"; //$NON-NLS-1$
	private static final String HID_SV_TIMX = "7020"; //$NON-NLS-1$

	// front-end
	private static final String HID_SV_CURS_COL = "1425"; //$NON-NLS-1$
	private static final String HID_SV_CURS_FIELD = "12778"; //$NON-NLS-1$
	private static final String HID_SV_CURS_LINE = "1426"; //$NON-NLS-1$
	private static final String HID_SV_CURSOR = "1424"; //$NON-NLS-1$
	private static final String HID_SV_LINE_COUNT = "1442"; //$NON-NLS-1$
	private static final String HID_SV_LINESIZE = "1443"; //$NON-NLS-1$
	private static final String HID_SV_LOG_LS = "12782"; // not documented in
															// overview
	private static final String HID_SV_LOG_PS = "12783"; // not documented in
															// overview
	private static final String HID_SV_PAGE_NUMBER = "1447"; //$NON-NLS-1$
	private static final String HID_SV_PAGESIZE = "1446"; //$NON-NLS-1$
	private static final String HID_SV_PF_KEY = "1448"; //$NON-NLS-1$
	private static final String HID_SV_PF_NAME = "12788"; //$NON-NLS-1$
	private static final String HID_SV_WINDOW_LS = "1456"; // not documented in
															// overview
	private static final String HID_SV_WINDOW_POS = "1457"; // not documented
															// in overview
	private static final String HID_SV_WINDOW_PS = "1458"; // not documented in
															// overview

	// backend
	private static final String HID_SV_BROWSER_IO = "26031"; //$NON-NLS-1$
	private static final String HID_SV_DEVICE = "1428"; //$NON-NLS-1$
	private static final String HID_SV_GROUP = "1433"; //$NON-NLS-1$
	private static final String HID_SV_HARDCOPY = "1434"; //$NON-NLS-1$
	private static final String HID_SV_INIT_USER = "1437"; //$NON-NLS-1$
	private static final String HID_SV_LANGUAGE = "1439"; //$NON-NLS-1$
	private static final String HID_SV_NATVERS = "16675"; //$NON-NLS-1$
	private static final String HID_SV_NET_USER = "16676"; //$NON-NLS-1$
	private static final String HID_SV_PARM_USER = "16680"; //$NON-NLS-1$
	private static final String HID_SV_PATCH_LEVEL = "16681"; //$NON-NLS-1$
	// TODO no help in HID_STATEMENTS_OVERVIEW
	private static final String HID_SV_PID = "16682"; //$NON-NLS-1$
	private static final String HID_SV_SCREEN_IO = "16683"; //$NON-NLS-1$
	private static final String HID_SV_SERVER_TYPE = "16684"; //$NON-NLS-1$
	// TODO no help in HID_STATEMENTS_OVERVIEW
	private static final String HID_SV_UI = "12790"; //$NON-NLS-1$
	private static final String HID_SV_USER = "1454"; //$NON-NLS-1$
	private static final String HID_SV_USER_NAME = "1455"; //$NON-NLS-1$

	// operating system
	private static final String HID_SV_CODEPAGE = "37001"; //$NON-NLS-1$
	private static final String HID_SV_HARDWARE = "12781"; //$NON-NLS-1$
	private static final String HID_SV_HOSTNAME = "16671"; // not documented,
															// _EXPOSE_ as *HOST
															// in NS/4
	private static final String HID_SV_INIT_ID = "1435"; //$NON-NLS-1$
	private static final String HID_SV_INIT_PROGRAM = "1436"; //$NON-NLS-1$
	// TODO no help in HID_STATEMENTS_OVERVIEW
	private static final String HID_SV_LOCALE = "26008"; //$NON-NLS-1$
	// TODO no help in HID_STATEMENTS_OVERVIEW
	private static final String HID_SV_MACHINE_CLASS = "12784"; //$NON-NLS-1$
	private static final String HID_SV_OPSYS = "1445"; //$NON-NLS-1$
	private static final String HID_SV_OS = "12786"; //$NON-NLS-1$
	private static final String HID_SV_OSVERS = "12787"; //$NON-NLS-1$

	// transaction processing
	private static final String HID_SV_TP = "25001"; //$NON-NLS-1$
	// TODO no help in HID_STATEMENTS_OVERVIEW
	private static final String HID_SV_TPSYS = "1453"; //$NON-NLS-1$
	private static final String HID_SV_TPVERS = "25005"; //$NON-NLS-1$
	private static final String HID_SV_WINMGR = "12791"; //$NON-NLS-1$
	private static final String HID_SV_WINMGRVERS = "12792"; //$NON-NLS-1$

	// XML
	// TODO: no corresponding mnemonics - not extracted yet?
	private static final String HID_SV_PARSE_COL = "40007"; //$NON-NLS-1$
	private static final String HID_SV_PARSE_LEVEL = "40008"; //$NON-NLS-1$
	private static final String HID_SV_PARSE_NAMESPACE_URI = "40009"; //$NON-NLS-1$
	private static final String HID_SV_PARSE_ROW = "40010"; //$NON-NLS-1$
	private static final String HID_SV_PARSE_TYPE = "40011"; //$NON-NLS-1$

	/*
	 * System functions
	 */
	private static final String HID_SF_AVER = "12763"; //$NON-NLS-1$
	private static final String HID_SF_COUNT = "12764"; //$NON-NLS-1$
	private static final String HID_SF_MAX = "12765"; //$NON-NLS-1$
	private static final String HID_SF_MIN = "12766"; //$NON-NLS-1$
	private static final String HID_SF_NAVER = "12767"; //$NON-NLS-1$
	private static final String HID_SF_NCOUNT = "12768"; //$NON-NLS-1$
	private static final String HID_SF_NMIN = "12769"; //$NON-NLS-1$
	private static final String HID_SF_OLD = "12770"; //$NON-NLS-1$
	private static final String HID_SF_SUM = "12771"; //$NON-NLS-1$
	private static final String HID_SF_TOTAL = "12772"; //$NON-NLS-1$
	private static final String HID_SF_POS = "12773"; //$NON-NLS-1$
	private static final String HID_SF_RET = "1463"; //$NON-NLS-1$
	private static final String HID_SF_SORTKEY = "12774"; //$NON-NLS-1$

	/*
	 * System parameters
	 */
	private static final String HID_PA_AD = "1346"; //$NON-NLS-1$
	/**
	 * The parameter IDs are private bare strings like the statement IDs. Their keys in getHelpId
	 * usually share the constant's suffix, so most of them can be found by key name when an entry
	 * needs changing; the exceptions are noted at the map entries.
	 */
	private static final String HID_PA_AL = "1347"; //$NON-NLS-1$
	private static final String HID_PA_CD = "1348"; //$NON-NLS-1$

	private static final String HID_PA_BX = "12747"; //$NON-NLS-1$
	private static final String HID_PA_CF = "12662"; //$NON-NLS-1$
	private static final String HID_PA_DF = "12749"; // DF was a parameter in
														// CMD Processor, there
														// is no matching model
														// see
														// kHelpIDCmdProc_PA_DFParam
														// in CNNDialog.cpp

	private static final String HID_PA_EM = "1356"; //$NON-NLS-1$
	private static final String HID_PA_ES = "1357"; //$NON-NLS-1$
	/**
	 * HID_PA_FC_INPUT and HID_PA_FC_DISPLAY are two different values ("1026" and "1358") under one
	 * name stem. Code that needs one of them must choose it by full name, because the stem alone
	 * does not determine which one it gets.
	 */
	private static final String HID_PA_FC_INPUT = "1026"; //$NON-NLS-1$
	private static final String HID_PA_FC_DISPLAY = "1358"; //$NON-NLS-1$
	private static final String HID_PA_FL = "1359"; //$NON-NLS-1$

	private static final String HID_PA_GC = "1361"; //$NON-NLS-1$
	private static final String HID_PA_HC = "1362"; //$NON-NLS-1$

	private static final String HID_PA_HW = "1364"; // contains HE as a synonym,
													// generates 2 constants
													// (500)

	private static final String HID_PA_IC = "1366"; //$NON-NLS-1$
	private static final String HID_PA_IP = "1369"; //$NON-NLS-1$
	private static final String HID_PA_IS = "1370"; //$NON-NLS-1$
	private static final String HID_PA_KD = "1371"; //$NON-NLS-1$
	private static final String HID_PA_LC = "1040"; //$NON-NLS-1$
	private static final String HID_PA_LS = "1046"; //$NON-NLS-1$

	private static final String HID_PA_MC = "1376";
	private static final String HID_PA_MP = "11495";

	private static final String HID_PA_MS = "1379";

	private static final String HID_PA_NL = "1381"; //$NON-NLS-1$
	private static final String HID_PA_PC = "11516"; //$NON-NLS-1$
	private static final String HID_PA_PM = "1065"; //$NON-NLS-1$
	private static final String HID_PA_PS = "1068"; //$NON-NLS-1$
	private static final String HID_PA_SF = "1077"; //$NON-NLS-1$
	private static final String HID_PA_SG = "1387"; //$NON-NLS-1$
	private static final String HID_PA_TC = "1389"; //$NON-NLS-1$
	private static final String HID_PA_UC = "1390"; //$NON-NLS-1$
	private static final String HID_PA_ZP = "1096"; //$NON-NLS-1$
	private static final String HID_PA_HE = "1363"; //$NON-NLS-1$
	private static final String HID_PA_FS = "1029"; //$NON-NLS-1$
	private static final String HID_PA_HD = "26036"; //$NON-NLS-1$
	private static final String HID_PA_HI = "1033"; //$NON-NLS-1$
	private static final String HID_PA_IA = "1034"; //$NON-NLS-1$
	private static final String HID_PA_ID = "1035"; //$NON-NLS-1$
	private static final String HID_PA_IM = "1037"; //$NON-NLS-1$
	private static final String HID_PA_DFTITLE = "12672"; //$NON-NLS-1$
	private static final String HID_PA_CPCVERR = "45001"; // contains INT

	private static final String HID_PA_DC = "1012"; // there is a model with
													// suffix 'AParam'
	private static final String HID_PA_DFOUT = "12669"; //$NON-NLS-1$
	private static final String HID_PA_DFSTACK = "12671"; //$NON-NLS-1$
	private static final String HID_PA_DU = "1016"; //$NON-NLS-1$
	private static final String HID_PA_EJ = "1018"; //$NON-NLS-1$
	private static final String HID_PA_MT = "11496"; //$NON-NLS-1$
	private static final String HID_PA_NC = "1058"; //$NON-NLS-1$
	private static final String HID_PA_OPF = "12683"; //$NON-NLS-1$
	private static final String HID_PA_PD = "11519"; //$NON-NLS-1$
	private static final String HID_PA_THSEPCH = "11391"; //$NON-NLS-1$
	private static final String HID_PA_TSIZE = "11576"; //$NON-NLS-1$
	private static final String HID_PA_WH = "1091"; //$NON-NLS-1$
	private static final String HID_PA_ZD = "1095"; //$NON-NLS-1$

	/*
	 * Wizards
	 */
	public static final String HID_NEW_PROJECT = ANCHOR_NFN_DOC + "90007";
	/**
	 * The wizard, editor and filter IDs from here on go back to the public, fully qualified form
	 * built on ANCHOR_NFN_DOC. They therefore have the same format as the IDs at the top of the
	 * class, not the bare numeric strings returned by getHelpId.
	 */
	public static final String HID_NEW_LIBRARY = ANCHOR_NFN_DOC + "90013";
	public static final String HID_NEW_OBJECT = ANCHOR_NFN_DOC + "90014";

	public static final String HID_WIZARD_XML_TOOLKIT = ANCHOR_NFN_DOC + "90106";

	/**
	 * The three XML toolkit property IDs are consecutive, 90122 to 90124. They sit between the
	 * source-editor template preference ID (90121) and the object template preference ID (90125),
	 * so inserting another ID in this area means renumbering or looking elsewhere.
	 */
	public static final String HID_PROPERTIES_XML_TOOLKIT_DEFAULT = ANCHOR_NFN_DOC + "90122";
	public static final String HID_PROPERTIES_XML_TOOLKIT_NAT_REP = ANCHOR_NFN_DOC + "90123";
	public static final String HID_PROPERTIES_XML_TOOLKIT_XML_REP = ANCHOR_NFN_DOC + "90124";

	public static final String HID_WIZARD_NATDOC = ANCHOR_NFN_DOC + "90021";

	public static final String HID_PROPERTIES_NATSTYLE = ANCHOR_NFN_DOC + "90134";

	/**
	 * The four page IDs here (98010, 98005, 98006, 98007) share the 98xxx run with the WAR deploy
	 * IDs below, which use 98000 to 98004. No two values in that run collide, and a new ID in it
	 * must keep that true.
	 */
	public static final String HID_WIZARD_NJX_GENERATE_MAIN = ANCHOR_NFN_DOC + "98010";
	public static final String HID_WIZARD_NJX_MAP_CONVERTER = ANCHOR_NFN_DOC + "98005";
	public static final String HID_WIZARD_NJX_GENERATION_RESULT = ANCHOR_NFN_DOC + "98006";
	public static final String HID_WIZARD_NJX_PAGE_LAYOUT = ANCHOR_NFN_DOC + "98007";

	/**
	 * HID_DDM_EDITOR_ALL (90015) and HID_PREF_DDM_EDITOR (90109) are different strings even though
	 * their names are similar, so the editor and its preference page each have their own ID.
	 */
	public static final String HID_DDM_EDITOR_ALL = ANCHOR_NFN_DOC + "90015";
	public static final String HID_DDM_WIZARD_ALL = ANCHOR_NFN_DOC + "90019";

	/**
	 * These two filter IDs (90017 and 90018) are distinct from the later filter group (90136 to
	 * 90138). Their similar names do not mean they share values.
	 */
	public static final String HID_DEF_FILTER = ANCHOR_NFN_DOC + "90017";
	public static final String HID_SET_FILTER = ANCHOR_NFN_DOC + "90018";

	// Deploy wizard
	public static final String HID_WIZ_DEPLOY_GENERAL = ANCHOR_NFN_DOC + "90022";
	public static final String HID_WIZ_DEPLOY_SOURCE_TYPES = ANCHOR_NFN_DOC + "90023";
	public static final String HID_WIZ_DEPLOY_REPOSITORY = ANCHOR_NFN_DOC + "90024";
	public static final String HID_WIZ_DEPLOY_SERVER_ENV = ANCHOR_NFN_DOC + "90025";
	public static final String HID_WIZ_DEPLOY_SSL_TLS = ANCHOR_NFN_DOC + "90139";
	/**
	 * The suffix is appended as text, so 900251 forms an ID of its own, not a variant of 90025.
	 * String comparison treats the two as unrelated, and the same holds for 900271 and 900272
	 * relative to 90027.
	 */
	public static final String HID_WIZ_DEPLOY_REFERENCES = ANCHOR_NFN_DOC + "900251";
	public static final String HID_WIZ_DEPLOY_STEPLIBS = ANCHOR_NFN_DOC + "90026";
	public static final String HID_WIZ_DEPLOY_MAPPINGS = ANCHOR_NFN_DOC + "90027";
	public static final String HID_WIZ_DEPLOY_LOGGING = ANCHOR_NFN_DOC + "900271";
	public static final String HID_WIZ_DEPLOY_USER_EXITS = ANCHOR_NFN_DOC + "900272";

	/**
	 * The WAR deploy pages use 98000 to 98004. The general deploy wizard uses 90022 to 90027 and
	 * 90139, and the Java and master deploy wizards continue at 90028 to 90032, so every deploy
	 * page has a value used only once.
	 */
	public static final String HID_WIZ_WAR_DEPLOY_GENERAL = ANCHOR_NFN_DOC + "98000";
	public static final String HID_WIZ_WAR_DEPLOY_UICOMPSEL = ANCHOR_NFN_DOC + "98001";
	public static final String HID_WIZ_WAR_DEPLOY_REPOSITORY = ANCHOR_NFN_DOC + "98002";
	public static final String HID_WIZ_WAR_DEPLOY_RUNTIME = ANCHOR_NFN_DOC + "98003";
	public static final String HID_WIZ_WAR_DEPLOY_SESSION = ANCHOR_NFN_DOC + "98004";

	/**
	 * HID_WIZ_JAVA_DEPLOY_GENERAL and HID_WIZ_DEPLOY_GENERAL differ only by JAVA in the name, but
	 * their values (90028 and 90022) differ. Passing one where the other is expected still
	 * compiles, since both are plain Strings.
	 */
	public static final String HID_WIZ_JAVA_DEPLOY_GENERAL = ANCHOR_NFN_DOC + "90028";
	public static final String HID_WIZ_JAVA_DEPLOY_REPOSITORY = ANCHOR_NFN_DOC + "90029";

	public static final String HID_WIZ_MASTER_DEPLOY_GENERAL = ANCHOR_NFN_DOC + "90030";
	public static final String HID_WIZ_MASTER_DEPLOY_APPLICATION_SELECTION = ANCHOR_NFN_DOC + "90031";
	public static final String HID_WIZ_MASTER_DEPLOY_EXTERNAL_PACKAGE = ANCHOR_NFN_DOC + "90032";

	// Filter
	public static final String HID_NATURAL_DEFINE_FILTERS = ANCHOR_NFN_DOC + "90136";
	/**
	 * The names HID_NATURAL_DEFINE_FILTERS and HID_NATURAL_DEFINE_FILTER differ only by a trailing
	 * S, and their values are 90136 and 90137. A mix-up between them compiles without complaint,
	 * so check the value when wiring one up.
	 */
	public static final String HID_NATURAL_DEFINE_FILTER = ANCHOR_NFN_DOC + "90137";
	public static final String HID_NATURAL_SELECT_FILTERS = ANCHOR_NFN_DOC + "90138";

	// Static class
	private NaturalHelp() {
		// Never used
	}

	/**
	 * Helper method to retrieve the Help ID for a given search token.
	 * 
	 * @param lookUpToken
	 *            the token to look up
	 * @return the help ID, or null if the token has none
	 */
	public static String getHelpId(final EToken lookUpToken) {
		// helpIds is null only before the first call. That call builds the whole table before its
		// lookup, and every later call goes straight to the get. Nothing in this class clears or
		// alters the table afterwards, so adding or changing a mapping means editing this block.
		// Every value put in the table is one of the private bare IDs; none of the public
		// ANCHOR_NFN_DOC-prefixed IDs is stored.
		if (helpIds == null) {
			// lazy init
			helpIds = new Hashtable<EToken, String>();

			// several overlapping tokens are intentional here; where a token
			// is put twice, the later entry wins

			// Key Word
			helpIds.put(EToken.SK_DEFINE, HID_ST_DEFINE_DATA);
			// undocumented as separate token:
			helpIds.put(EToken.DATA, HID_ST_DEFINE_DATA);
			// undocumented as separate token:
			helpIds.put(EToken.GLOBAL, HID_ST_DEFINE_DATA);
			// undocumented as separate token:
			helpIds.put(EToken.LOCAL, HID_ST_DEFINE_DATA);
			// undocumented as separate token:
			helpIds.put(EToken.PARAMETER, HID_ST_DEFINE_DATA);
			// undocumented as separate token:
			helpIds.put(EToken.INDEPENDENT, HID_ST_DEFINE_DATA);
			// undocumented as separate token:
			helpIds.put(EToken.USING, HID_ST_DEFINE_DATA);

			// SK_END, SK_FORMAT and SK_DEFINE are each put twice with the same constant: once in
			// the keyword group and again among the commands. The second put replaces the value
			// with an equal one, so either put on its own gives the same lookup result.
			helpIds.put(EToken.SK_END, HID_ST_END);

			helpIds.put(EToken.SK_FORMAT, HID_ST_FORMAT);

			// commands
			helpIds.put(EToken.SK_ACCEPT, HID_ST_ACCEPT_REJECT);
			// Keys are single tokens, so a multi-word statement is reached through one of its
			// words. For example, SK_BREAK gives HID_ST_AT_BREAK ("16751") and SK_TOP gives
			// HID_ST_AT_TOP_OF_PAGE ("16755"). A word shared by several statements can therefore
			// lead to only one of them.
			helpIds.put(EToken.SK_ADD, HID_ST_ADD);
			helpIds.put(EToken.SK_ASSIGN, HID_ST_ASSIGN);
			helpIds.put(EToken.SK_BREAK, HID_ST_AT_BREAK);
			// SK_END_ENDDATA and SK_END_ENDPAGE are keys separate from SK_END. They resolve to
			// HID_ST_AT_END_OF_DATA ("16752") and HID_ST_AT_END_OF_PAGE ("16753"), while SK_END
			// resolves to HID_ST_END ("16798").
			helpIds.put(EToken.SK_END_ENDDATA, HID_ST_AT_END_OF_DATA);
			helpIds.put(EToken.SK_END_ENDPAGE, HID_ST_AT_END_OF_PAGE);
			helpIds.put(EToken.SK_START, HID_ST_AT_START_OF_DATA);
			helpIds.put(EToken.SK_TOP, HID_ST_AT_TOP_OF_PAGE);
			helpIds.put(EToken.SK_BACKOUT, HID_ST_BACKOUT_TRANSACTION);
			helpIds.put(EToken.SK_BEFORE, HID_ST_BEFORE_BREAK_PROCESSING);
			// SK_CALL is put here and again right after SK_FILE. Hashtable.put replaces the
			// earlier value, so getHelpId(SK_CALL) returns HID_ST_CALL_LOOP ("16760"), not
			// HID_ST_CALL ("16758"). Swapping these two puts would swap the result.
			helpIds.put(EToken.SK_CALL, HID_ST_CALL);
			// SK_FILE has only this entry, so every SK_FILE token resolves to HID_ST_CALL_FILE
			// ("16759"), whichever statement it appears in.
			helpIds.put(EToken.SK_FILE, HID_ST_CALL_FILE);
			helpIds.put(EToken.SK_CALL, HID_ST_CALL_LOOP);
			helpIds.put(EToken.SK_CALLNAT, HID_ST_CALLNAT);
			// SK_CLOSE has a single entry, so every SK_CLOSE token yields
			// HID_ST_CLOSE_CONVERSATION ("16764"). Likewise, SK_OPEN below always yields
			// HID_ST_OPEN_CONVERSATION ("16832").
			helpIds.put(EToken.SK_CLOSE, HID_ST_CLOSE_CONVERSATION);
			helpIds.put(EToken.SK_COMPRESS, HID_ST_COMPRESS);
			helpIds.put(EToken.SK_COMPUTE, HID_ST_COMPUTE);
			helpIds.put(EToken.SK_CREATE, HID_ST_CREATE_OBJECT);
			// DECIDE has three routes into the table: SK_DECIDE and FOR give HID_ST_DECIDE_FOR
			// ("16775"), and ON gives HID_ST_DECIDE_ON ("16776"). ON is a different key from
			// SK_ON, which gives HID_ST_ON_ERROR ("16831"). FOR is different from SK_FOR, which
			// gives the FOR ID ("16806").
			helpIds.put(EToken.SK_DECIDE, HID_ST_DECIDE_FOR);
			helpIds.put(EToken.ON, HID_ST_DECIDE_ON);
			helpIds.put(EToken.FOR, HID_ST_DECIDE_FOR);
			helpIds.put(EToken.SK_CLASS, HID_ST_DEFINE_CLASS);
			helpIds.put(EToken.SK_DEFINE, HID_ST_DEFINE_DATA);
			helpIds.put(EToken.SK_PRINTER, HID_ST_DEFINE_PRINTER);
			helpIds.put(EToken.SK_SUBROUTINE, HID_ST_DEFINE_SUBROUTINE);
			helpIds.put(EToken.SK_WINDOW, HID_ST_DEFINE_WINDOW);
			// SK_WORK gets HID_ST_DEFINE_WORK_FILE ("16791") here, but the later put of SK_WORK
			// with HID_ST_READ_WORK_FILE replaces it. getHelpId(SK_WORK) therefore returns
			// "16845". Moving either put past the other changes which ID wins.
			helpIds.put(EToken.SK_WORK, HID_ST_DEFINE_WORK_FILE);
			helpIds.put(EToken.SK_DELETE, HID_ST_DELETE);
			helpIds.put(EToken.SK_DISPLAY, HID_ST_DISPLAY);
			helpIds.put(EToken.SK_DIVIDE, HID_ST_DIVIDE);
			helpIds.put(EToken.SK_EJECT, HID_ST_EJECT);
			helpIds.put(EToken.SK_END, HID_ST_END);
			// ESCAPE BOTTOM/TOP/ROUTINE not documented
			helpIds.put(EToken.SK_ESCAPE, HID_ST_ESCAPE);
			helpIds.put(EToken.SK_EXAMINE, HID_ST_EXAMINE);

			helpIds.put(EToken.SK_EXPAND, HID_ST_EXPAND);
			helpIds.put(EToken.SK_FETCH, HID_ST_FETCH);
			// FIND's variants are keyed on their qualifier tokens: FIRST gives "10672", NUMBER
			// gives "10679" and UNIQUE gives "10685". These keys are general words, so any FIRST,
			// NUMBER or UNIQUE token resolves to a FIND variant, whatever statement it appears in.
			helpIds.put(EToken.SK_FIND, HID_ST_FIND);
			// undocumented as separate token:
			helpIds.put(EToken.FIRST, HID_ST_FIND_FIRST);
			// undocumented as separate token:
			helpIds.put(EToken.NUMBER, HID_ST_FIND_NUMBER);
			// undocumented as separate token:
			helpIds.put(EToken.UNIQUE, HID_ST_FIND_UNIQUE);

			helpIds.put(EToken.SK_FOR, HID_ST_FOR);
			helpIds.put(EToken.SK_FORMAT, HID_ST_FORMAT);

			helpIds.put(EToken.SK_GET, HID_ST_GET);
			// undocumented as separate token:
			helpIds.put(EToken.SAME, HID_ST_GET_SAME);
			// SK_TRANSACTION has one entry, so every SK_TRANSACTION token yields
			// HID_ST_GET_TRANSACTION_DATA ("16810"). The SAME key just above works the same way
			// and always gives "16809".
			helpIds.put(EToken.SK_TRANSACTION, HID_ST_GET_TRANSACTION_DATA);
			helpIds.put(EToken.SK_HISTOGRAM, HID_ST_HISTOGRAM);
			helpIds.put(EToken.SK_IF, HID_ST_IF);
			helpIds.put(EToken.SK_IGNORE, HID_ST_IGNORE);
			helpIds.put(EToken.SK_INCLUDE, HID_ST_INCLUDE);
			helpIds.put(EToken.SK_INPUT, HID_ST_INPUT);
			helpIds.put(EToken.SK_INTERFACE, HID_ST_INTERFACE);
			helpIds.put(EToken.SK_LIMIT, HID_ST_LIMIT);
			helpIds.put(EToken.SK_LOOP, HID_ST_LOOP);
			helpIds.put(EToken.SK_METHOD, HID_ST_METHOD);
			// SK_MOVE gives plain MOVE ("16825"), and the qualifier keys that follow pick a
			// variant: NAME gives "10808", EDITED "10810", RIGHT and JUSTIFIED both "16826", ALL
			// "16827" and INDEXED "26203". As with FIND, these keys are general tokens, so they
			// resolve to MOVE variants wherever they occur.
			helpIds.put(EToken.SK_MOVE, HID_ST_MOVE);
			// undocumented as separate token:
			helpIds.put(EToken.NAME, HID_ST_MOVE_BY_NAME_POSITION);
			// undocumented as separate token:
			helpIds.put(EToken.EDITED, HID_ST_MOVE_EDITED);
			// undocumented as separate token:
			helpIds.put(EToken.RIGHT, HID_ST_MOVE_LEFT_RIGHT_JUSTIFIED);
			// undocumented as separate token:
			helpIds.put(EToken.JUSTIFIED, HID_ST_MOVE_LEFT_RIGHT_JUSTIFIED);
			// undocumented as separate token:
			helpIds.put(EToken.ALL, HID_ST_MOVE_ALL);
			// undocumented as separate token:
			helpIds.put(EToken.INDEXED, HID_ST_MOVE_INDEXED);

			helpIds.put(EToken.SK_MULTIPLY, HID_ST_MULTIPLY);

			helpIds.put(EToken.SK_NEWPAGE, HID_ST_NEWPAGE);
			helpIds.put(EToken.SK_OBTAIN, HID_ST_OBTAIN);
			helpIds.put(EToken.SK_ON, HID_ST_ON_ERROR);
			helpIds.put(EToken.SK_OPEN, HID_ST_OPEN_CONVERSATION);

			helpIds.put(EToken.SK_OPTIONS, HID_ST_OPTIONS);
			// no documentation at all for (literal?) PARSE
			helpIds.put(EToken.SK_PARSE, HID_ST_PARSE_XML);
			helpIds.put(EToken.SK_PASSW, HID_ST_PASSW);

			// SK_PERFORM gives "16836", while PROCESSING alone gives
			// HID_ST_PERFORM_BREAK_PROCESSING ("16837"). The break-processing ID is therefore tied
			// to that word, not to SK_PERFORM.
			helpIds.put(EToken.SK_PERFORM, HID_ST_PERFORM);
			// undocumented as separate token:
			helpIds.put(EToken.PROCESSING, HID_ST_PERFORM_BREAK_PROCESSING);

			// SK_PRINT gives "16838", and NOTITLE, the next key, gives "10881". Any NOTITLE token
			// resolves to that PRINT variant.
			helpIds.put(EToken.SK_PRINT, HID_ST_PRINT);
			// undocumented as separate token:
			helpIds.put(EToken.NOTITLE, HID_ST_PRINT_NOTITLE);

			// SK_PROCESS and SK_COMMAND are separate keys that yield "16839" and "16840". There is
			// no combined key, so the ID a caller gets depends only on which of the two tokens it
			// passes.
			helpIds.put(EToken.SK_PROCESS, HID_ST_PROCESS);

			helpIds.put(EToken.SK_COMMAND, HID_ST_PROCESS_COMMAND);

			helpIds.put(EToken.SK_PROPERTY, HID_ST_PROPERTY);
			// SK_READ gives "16844". STARTING and FROM both map to HID_ST_READ_STARTING_FROM, so
			// either word resolves to "10954"; since FROM is a common word, that READ variant is
			// returned for it regardless of context.
			helpIds.put(EToken.SK_READ, HID_ST_READ);
			helpIds.put(EToken.SK_READLOB, HID_ST_READLOB);
			// undocumented as separate token:
			helpIds.put(EToken.STARTING, HID_ST_READ_STARTING_FROM);
			// undocumented as separate token:
			helpIds.put(EToken.FROM, HID_ST_READ_STARTING_FROM);
			// undocumented as separate token (multiple and single point to same
			// id):
			helpIds.put(EToken.SK_WORK, HID_ST_READ_WORK_FILE);

			helpIds.put(EToken.SK_REDEFINE, HID_ST_REDEFINE);
			helpIds.put(EToken.SK_REDUCE, HID_ST_REDUCE);
			// SK_REINPUT gives "16848", and FULL gives HID_ST_REINPUT_FULL ("10991"). Every FULL
			// token therefore resolves to the REINPUT variant.
			helpIds.put(EToken.SK_REINPUT, HID_ST_REINPUT);
			// undocumented as separate token:
			helpIds.put(EToken.FULL, HID_ST_REINPUT_FULL);
			// SK_REJECT gives HID_ST_REJECT ("16849"), while SK_ACCEPT above gives
			// HID_ST_ACCEPT_REJECT ("16748"), so the two keywords lead to different IDs.
			helpIds.put(EToken.SK_REJECT, HID_ST_REJECT);
			// SK_RELEASE gives HID_ST_RELEASE_STACK ("11011"), and VARIABLES gives "11015". SK_SET
			// has only the entry on the next line, so it always resolves to HID_ST_RELEASE_SET
			// ("11013"). The SET GLOBALS and SET KEY IDs are keyed on SK_GLOBALS and KEY instead.
			helpIds.put(EToken.SK_RELEASE, HID_ST_RELEASE_STACK);
			helpIds.put(EToken.SK_SET, HID_ST_RELEASE_SET);
			// undocumented as separate token:
			helpIds.put(EToken.VARIABLES, HID_ST_RELEASE_VARIABLES);

			helpIds.put(EToken.SK_REPEAT, HID_ST_REPEAT);
			helpIds.put(EToken.SK_REQUEST, HID_ST_REQUEST_DOCUMENT);
			helpIds.put(EToken.SK_RESET, HID_ST_RESET);
			helpIds.put(EToken.SK_RESIZE, HID_ST_RESIZE);
			helpIds.put(EToken.SK_RETRY, HID_ST_RETRY);
			helpIds.put(EToken.SK_RUN, HID_ST_RUN);
			helpIds.put(EToken.SK_SEND, HID_ST_SEND_METHOD);
			helpIds.put(EToken.SK_SEPARATE, HID_ST_SEPARATE);
			helpIds.put(EToken.SK_GLOBALS, HID_ST_SET_GLOBALS);
			helpIds.put(EToken.KEY, HID_ST_SET_KEY);
			helpIds.put(EToken.SK_SKIP, HID_ST_SKIP);
			helpIds.put(EToken.SK_SORT, HID_ST_SORT);
			helpIds.put(EToken.SK_STACK, HID_ST_STACK);
			helpIds.put(EToken.SK_STOP, HID_ST_STOP);
			helpIds.put(EToken.SK_STORE, HID_ST_STORE);
			helpIds.put(EToken.SK_SUBTRACT, HID_ST_SUBTRACT);
			helpIds.put(EToken.SK_SUSPEND, HID_ST_SUSPEND_IDENTICAL_SUPPRESS);
			helpIds.put(EToken.SK_TERMINATE, HID_ST_TERMINATE);
			helpIds.put(EToken.SK_UPDATE, HID_ST_UPDATE);
			helpIds.put(EToken.SK_UPDATELOB, HID_ST_UPDATELOB);
			// SK_WRITE gives "16885", and TITLE and TRAILER give "16886" and "16887". Those two
			// words therefore resolve to WRITE variants wherever they appear.
			helpIds.put(EToken.SK_WRITE, HID_ST_WRITE);
			helpIds.put(EToken.TITLE, HID_ST_WRITE_TITLE);
			helpIds.put(EToken.TRAILER, HID_ST_WRITE_TRAILER);

			// System variables
			helpIds.put(EToken.SV_APPLIC_ID, HID_SV_APPLIC_ID);
			helpIds.put(EToken.SV_APPLIC_NAME, HID_SV_APPLIC_NAME);
			helpIds.put(EToken.SV_COM, HID_SV_COM);
			helpIds.put(EToken.SV_CONVID, HID_SV_CONVID);
			helpIds.put(EToken.SV_COUNTER, HID_SV_COUNTER);
			helpIds.put(EToken.SV_CPU_TIME, HID_SV_CPU_TIME);
			helpIds.put(EToken.SV_CURRENT_UNIT, HID_SV_CURRENT_UNIT);
			helpIds.put(EToken.SV_DATA, HID_SV_DATA);
			helpIds.put(EToken.SV_EDITOR, HID_SV_EDITOR);
			helpIds.put(EToken.SV_ERROR_LINE, HID_SV_ERROR_LINE);
			helpIds.put(EToken.SV_ERROR_NR, HID_SV_ERROR_NR);
			// SV_ERROR and SV_ERROR_NR both resolve to "1430". Changing HID_SV_ERROR_NR therefore
			// moves both lookups together.
			helpIds.put(EToken.SV_ERROR, HID_SV_ERROR_NR);
			helpIds.put(EToken.SV_ERROR_TA, HID_SV_ERROR_TA);
			helpIds.put(EToken.SV_ETID, HID_SV_ETID);
			helpIds.put(EToken.SV_ISN, HID_SV_ISN);
			helpIds.put(EToken.SV_LBOUND, HID_SV_LBOUND);
			helpIds.put(EToken.SV_LENGTH, HID_SV_LENGTH);
			helpIds.put(EToken.SV_LEVEL, HID_SV_LEVEL);
			helpIds.put(EToken.SV_LIBRARY_ID, HID_SV_LIBRARY_ID);
			helpIds.put(EToken.SV_LOAD_LIBRARY_ID, HID_SV_LOAD_LIBRARY_ID);
			helpIds.put(EToken.SV_LINE, HID_SV_LINE);
			helpIds.put(EToken.SV_LINEX, HID_SV_LINEX);
			helpIds.put(EToken.SV_NUMBER, HID_SV_NUMBER);
			helpIds.put(EToken.SV_OCCURRENCE, HID_SV_OCCURRENCE);
			helpIds.put(EToken.SV_PAGE_EVENT, HID_SV_PAGE_EVENT);
			helpIds.put(EToken.SV_PAGE_LEVEL, HID_SV_PAGE_LEVEL);
			helpIds.put(EToken.SV_PROGRAM, HID_SV_PROGRAM);
			helpIds.put(EToken.SV_REINPUT_TYPE, HID_SV_REINPUT_TYPE);
			helpIds.put(EToken.SV_ROWCOUNT, HID_SV_ROWCOUNT);
			helpIds.put(EToken.SV_STARTUP, HID_SV_STARTUP);
			helpIds.put(EToken.SV_STEPLIB, HID_SV_STEPLIB);
			helpIds.put(EToken.SV_SUBROUTINE, HID_SV_SUBROUTINE);
			helpIds.put(EToken.SV_THIS_OBJECT, HID_SV_THIS_OBJECT);
			helpIds.put(EToken.SV_TYPE, HID_SV_TYPE);
			helpIds.put(EToken.SV_UBOUND, HID_SV_UBOUND);
			helpIds.put(EToken.SV_CURS_COL, HID_SV_CURS_COL);
			helpIds.put(EToken.SV_CURS_FIELD, HID_SV_CURS_FIELD);
			helpIds.put(EToken.SV_CURS_LINE, HID_SV_CURS_LINE);
			helpIds.put(EToken.SV_CURSOR, HID_SV_CURSOR);
			helpIds.put(EToken.SV_LINE_COUNT, HID_SV_LINE_COUNT);
			helpIds.put(EToken.SV_LINESIZE, HID_SV_LINESIZE);
			helpIds.put(EToken.SV_LOG_LS, HID_SV_LOG_LS);
			helpIds.put(EToken.SV_LOG_PS, HID_SV_LOG_PS);
			helpIds.put(EToken.SV_PAGE_NUMBER, HID_SV_PAGE_NUMBER);
			helpIds.put(EToken.SV_PAGESIZE, HID_SV_PAGESIZE);
			helpIds.put(EToken.SV_PF_KEY, HID_SV_PF_KEY);
			helpIds.put(EToken.SV_PF_NAME, HID_SV_PF_NAME);
			helpIds.put(EToken.SV_WINDOW_LS, HID_SV_WINDOW_LS);
			helpIds.put(EToken.SV_WINDOW_POS, HID_SV_WINDOW_POS);
			helpIds.put(EToken.SV_WINDOW_PS, HID_SV_WINDOW_PS);
			helpIds.put(EToken.SV_BROWSER_IO, HID_SV_BROWSER_IO);
			helpIds.put(EToken.SV_DEVICE, HID_SV_DEVICE);
			helpIds.put(EToken.SV_GROUP, HID_SV_GROUP);
			helpIds.put(EToken.SV_HARDCOPY, HID_SV_HARDCOPY);
			helpIds.put(EToken.SV_INIT_USER, HID_SV_INIT_USER);
			helpIds.put(EToken.SV_LANGUAGE, HID_SV_LANGUAGE);
			helpIds.put(EToken.SV_NATVERS, HID_SV_NATVERS);
			helpIds.put(EToken.SV_NET_USER, HID_SV_NET_USER);
			helpIds.put(EToken.SV_PARM_USER, HID_SV_PARM_USER);
			helpIds.put(EToken.SV_PATCH_LEVEL, HID_SV_PATCH_LEVEL);
			helpIds.put(EToken.SV_PID, HID_SV_PID);
			helpIds.put(EToken.SV_SCREEN_IO, HID_SV_SCREEN_IO);
			helpIds.put(EToken.SV_SERVER_TYPE, HID_SV_SERVER_TYPE);
			helpIds.put(EToken.SV_UI, HID_SV_UI);
			helpIds.put(EToken.SV_USER, HID_SV_USER);
			helpIds.put(EToken.SV_USER_NAME, HID_SV_USER_NAME);
			helpIds.put(EToken.SV_CODEPAGE, HID_SV_CODEPAGE);
			helpIds.put(EToken.SV_HARDWARE, HID_SV_HARDWARE);
			helpIds.put(EToken.SV_HOSTNAME, HID_SV_HOSTNAME);
			helpIds.put(EToken.SV_INIT_ID, HID_SV_INIT_ID);
			helpIds.put(EToken.SV_INIT_PROGRAM, HID_SV_INIT_PROGRAM);
			helpIds.put(EToken.SV_LOCALE, HID_SV_LOCALE);
			helpIds.put(EToken.SV_MACHINE_CLASS, HID_SV_MACHINE_CLASS);
			helpIds.put(EToken.SV_OPSYS, HID_SV_OPSYS);
			helpIds.put(EToken.SV_OS, HID_SV_OS);
			helpIds.put(EToken.SV_OSVERS, HID_SV_OSVERS);
			helpIds.put(EToken.SV_TP, HID_SV_TP);
			helpIds.put(EToken.SV_TPSYS, HID_SV_TPSYS);
			helpIds.put(EToken.SV_TPVERS, HID_SV_TPVERS);
			helpIds.put(EToken.SV_WINMGR, HID_SV_WINMGR);
			helpIds.put(EToken.SV_WINMGRVERS, HID_SV_WINMGRVERS);
			helpIds.put(EToken.SV_PARSE_COL, HID_SV_PARSE_COL);
			helpIds.put(EToken.SV_PARSE_LEVEL, HID_SV_PARSE_LEVEL);
			helpIds.put(EToken.SV_PARSE_NAMESPACE_URI, HID_SV_PARSE_NAMESPACE_URI);
			helpIds.put(EToken.SV_PARSE_ROW, HID_SV_PARSE_ROW);
			helpIds.put(EToken.SV_PARSE_TYPE, HID_SV_PARSE_TYPE);

			// System functions
			helpIds.put(EToken.SF_AVER, HID_SF_AVER);
			// Each SF_ key maps to the HID_SF_ constant of the same suffix; for example, SF_MAX
			// gives "12765" and SF_SORTKEY gives "12774".
			helpIds.put(EToken.SF_COUNT, HID_SF_COUNT);
			helpIds.put(EToken.SF_MAX, HID_SF_MAX);
			helpIds.put(EToken.SF_MIN, HID_SF_MIN);
			helpIds.put(EToken.SF_NAVER, HID_SF_NAVER);
			helpIds.put(EToken.SF_NCOUNT, HID_SF_NCOUNT);
			helpIds.put(EToken.SF_NMIN, HID_SF_NMIN);
			helpIds.put(EToken.SF_OLD, HID_SF_OLD);
			helpIds.put(EToken.SF_TOTAL, HID_SF_TOTAL);
			helpIds.put(EToken.SF_POS, HID_SF_POS);
			helpIds.put(EToken.SF_SORTKEY, HID_SF_SORTKEY);

			// System parameters
			helpIds.put(EToken.AD, HID_PA_AD);
			// Parameter keys usually match the constant's suffix. The exceptions are FC, which
			// gives HID_PA_FC_INPUT ("1026"), THSEP, which gives HID_PA_THSEPCH ("11391"), and TS,
			// which gives HID_PA_TSIZE ("11576"). When changing one of these three, search for the
			// constant, not the key.
			helpIds.put(EToken.AL, HID_PA_AL);
			helpIds.put(EToken.CD, HID_PA_CD);
			helpIds.put(EToken.BX, HID_PA_BX);
			helpIds.put(EToken.CF, HID_PA_CF);
			helpIds.put(EToken.DF, HID_PA_DF);
			helpIds.put(EToken.EM, HID_PA_EM);
			helpIds.put(EToken.ES, HID_PA_ES);
			helpIds.put(EToken.FC, HID_PA_FC_INPUT);
			helpIds.put(EToken.FL, HID_PA_FL);
			helpIds.put(EToken.GC, HID_PA_GC);
			helpIds.put(EToken.HC, HID_PA_HC);
			helpIds.put(EToken.HW, HID_PA_HW);
			helpIds.put(EToken.IC, HID_PA_IC);
			helpIds.put(EToken.IP, HID_PA_IP);
			helpIds.put(EToken.IS, HID_PA_IS);
			helpIds.put(EToken.KD, HID_PA_KD);
			helpIds.put(EToken.LC, HID_PA_LC);
			helpIds.put(EToken.LS, HID_PA_LS);
			helpIds.put(EToken.MC, HID_PA_MC);
			helpIds.put(EToken.MP, HID_PA_MP);
			helpIds.put(EToken.MS, HID_PA_MS);
			helpIds.put(EToken.NL, HID_PA_NL);
			helpIds.put(EToken.PC, HID_PA_PC);
			helpIds.put(EToken.PM, HID_PA_PM);
			helpIds.put(EToken.PS, HID_PA_PS);
			// The key SF here is a different token from the SF_ keys above. It yields "1077" and
			// none of the SF_ function IDs.
			helpIds.put(EToken.SF, HID_PA_SF);
			helpIds.put(EToken.SG, HID_PA_SG);
			helpIds.put(EToken.TC, HID_PA_TC);
			helpIds.put(EToken.UC, HID_PA_UC);
			helpIds.put(EToken.ZP, HID_PA_ZP);
			// undocumented as separate token:
			helpIds.put(EToken.HE, HID_PA_HE);
			helpIds.put(EToken.FS, HID_PA_FS);
			helpIds.put(EToken.HD, HID_PA_HD);
			helpIds.put(EToken.IA, HID_PA_IA);
			helpIds.put(EToken.ID, HID_PA_ID);
			helpIds.put(EToken.IM, HID_PA_IM);
			helpIds.put(EToken.DFTITLE, HID_PA_DFTITLE);
			helpIds.put(EToken.CPCVERR, HID_PA_CPCVERR);
			helpIds.put(EToken.DC, HID_PA_DC);
			helpIds.put(EToken.DFOUT, HID_PA_DFOUT);
			helpIds.put(EToken.DFSTACK, HID_PA_DFSTACK);
			helpIds.put(EToken.DU, HID_PA_DU);
			helpIds.put(EToken.EJ, HID_PA_EJ);
			helpIds.put(EToken.MT, HID_PA_MT);
			helpIds.put(EToken.NC, HID_PA_NC);
			helpIds.put(EToken.OPF, HID_PA_OPF);
			helpIds.put(EToken.PD, HID_PA_PD);
			// The key is THSEP but the constant is HID_PA_THSEPCH, and on the next line TS maps to
			// HID_PA_TSIZE. Renaming either constant requires updating these puts by hand.
			helpIds.put(EToken.THSEP, HID_PA_THSEPCH);
			helpIds.put(EToken.TS, HID_PA_TSIZE);
			helpIds.put(EToken.WH, HID_PA_WH);
			helpIds.put(EToken.ZD, HID_PA_ZD);
		}

		// Hashtable.get returns null for a token that has no entry, and it throws
		// NullPointerException if lookUpToken itself is null. Any ID returned is one of the bare
		// numeric strings, never an ANCHOR_NFN_DOC-prefixed ID.
		return helpIds.get(lookUpToken);
	}

}
