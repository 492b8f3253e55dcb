/*
 * Holds the string keys under which settings are saved and looked up, plus int codes declared
 * beside some of those keys; it has no state or behaviour, and its private constructor keeps it
 * from being instantiated. Constant names group the keys by feature, but a key's dotted text does
 * not always share its group's prefix, so callers should use the constant rather than retype the
 * string. Every field is a compile-time constant that javac copies into each class reading it, so
 * a changed value takes effect there only after recompiling, and changing a key's text leaves any
 * value saved under the old text unread.
 */
package com.zallador.natural.devenv.services.preferences;

/**
 * Constant definitions for plugin preference store.
 */

public final class NaturalPreferenceConstants
{
    /**
     * The keys from here to the selected-objects confirm key begin with "builder." in their text,
     * except P_CONSOLE. A setting already saved is found again only under exactly the same string,
     * so the key text must stay stable.
     */
    public static final String P_BUILDER_BPA = "builder.build.projects.automatically";
    public static final String P_BUILDER_PSC = "builder.permanent.server.connection";
    /**
     * This key sits among the builder console settings, but its text starts with "natural.console"
     * rather than "builder.console", so a search by the builder prefix would not match it.
     */
    public static final String P_CONSOLE = "natural.console.output";
    public static final String P_CONSOLESUMMARIZED = "builder.console.output.summarized";
    public static final String P_CONSOLELIMITED = "builder.console.output.limited";
    public static final String P_CONSOLEBUFFERSIZE = "builder.console.output.buffer.size";
    public static final String P_BUILDER_SOC = "builder.scratch.on.clean";
    /**
     * This key and the next extend the text of P_BUILDER_SOC with ".shared" and ".private", yet
     * each is a separate, complete string; nothing here ties their stored values to the parent
     * key, so each is read and written on its own.
     */
    public static final String P_BUILDER_SOCS = "builder.scratch.on.clean.shared";
    public static final String P_BUILDER_SOCP = "builder.scratch.on.clean.private";
    public static final String P_BUILDER_SOC_CONFIRM = "builder.scratch.on.clean.confirm";
    public static final String P_BUILDER_DELETE_LIBRARY_CONFIRM = "builder.delete.library.confirm";
    public static final String P_BUILDER_DELETE_PRIVATE_LIBRARY_CONFIRM = "builder.delete.private.library.confirm";
    public static final String P_BUILDER_RESET_DECORATORS_CONFIRM = "builder.reset.decorators.confirm";
    public static final String P_BUILDER_RDO = "builder.rebuild.dependent.objects";
    public static final String P_BUILDER_TIMESTAMP = "builder.check.timestamp";
    public static final String P_BUILDER_RESET_TIMESTAMP_CONFIRM = "builder.reset.timestamp.confirm";
    public static final String P_BUILDER_RESET_PROMPT_ON_COMPILE_ERRORS = "builder.reset.prompt.on.compile.errors";
    public static final String P_BUILDER_RESET_CONFIRM_CANCEL = "builder.reset.confirm.cancel";
    public static final String P_BUILDER_SERVER_PROCESS_SELECTED_OBJECTS_CONFIRM = "builder.server.process.selected.objects.confirm";

    /**
     * The three right-to-left keys share the "rtl." prefix, which no other key in this class uses,
     * so that prefix alone picks them out.
     */
    public static final String P_RTL_VISUAL_MODE = "rtl.visual.mode";
    public static final String P_RTL_CONVERT_ARABIC_SHAPES = "rtl.convert.arabic.shapes";
    public static final String P_RTL_ARABIC_VISUAL_LTR = "rtl.arabic.visual.ltr";

    public static final String P_RF_SUPPORT = "natural.root.folder.support";
    public static final String P_GROUP_BY_OBJECTTYPE = "natural.group.by.object.type";

    public static final String P_SOURCE_FORMAT_DATA_AREA_OLD = "source.format.data.area.old";

    /**
     * These five keys share the "builder." prefix with the group at the top even though they are
     * declared apart from it, so a prefix search returns both groups together.
     */
    public static final String P_BUILDER_ENABLE_SYNTAX_PARSING = "builder.enable.syntax.parsing";
    public static final String P_BUILDER_PARSE_SYNTAX_AUTOMATICALLY = "builder.parse.syntax.automatically";
    public static final String P_BUILDER_TERMINATE_PARSE_AFTER_FIRST_ERROR = "builder.terminate.parse.after.first.error";
    public static final String P_BUILDER_BUILD_SEQUENCE = "builder.build.sequence";
    public static final String P_BUILDER_SERVER_ITERATIONS = "builder.server.iterations";

    public static final String P_PROJECT_PROPERTIES_AUTO_UPDATE_ON_NATURAL_FILE_CHANGE = "project.properties.auto.update.on.natural.file.change";

    /**
     * The text of this key and the next ends in "1", unlike the other ndv.server keys and unlike
     * the constant names, so the string cannot be rebuilt from the name.
     */
    public final static String P_NDV_SERVER_TIMEOUT = "ndv.server.timeout1";
    public final static String P_NDV_SERVER_VIEW_EXPAND = "ndv.server.view.expand1";
    public final static String P_NDV_SERVER_DISPLAY_REPLACE_MESSAGES = "ndv.server.display.replace.messages";
    public final static String P_NDV_SERVER_DISPLAY_DELETE_MESSAGES = "ndv.server.display.delete.messages";
    public final static String P_NDV_SERVER_REFRESH_AUTOMATICALLY = "ndv.server.refresh.automatically";
    public final static String P_NDV_SERVER_DISPLAY_RECONNECT_PROBLEMS = "ndv.server.display.reconnect.problems";
    public final static String P_NDV_SERVER_DISPLAY_AVAILABLE_DDMS = "ndv.server.display.available.ddms";
    /**
     * Its text ends in ".console.output" like P_CONSOLE and P_TOMCAT_CONSOLE, but each of the
     * three has a different first segment, so they are stored as three unrelated entries.
     */
    public final static String P_NDV_SERVER_CONSOLE = "ndv.server.console.output";

    public static final String P_TOOLS_LASTMSG_RETRIEVE = "natural.exec.lastmsg";

    /**
     * The text of this key, and of the two other ".expandend" keys further down, is spelled
     * differently from the constant name, so the string must be taken from the constant and not
     * rebuilt from the name.
     */
    public static final String P_SSLTRUSTSTORE_EXPANDED = "natural.ssl.expandend";
    /**
     * The truststore path, its password and the mandatory flag share the "natural.ssl." prefix
     * with the expanded-state key above; all four are plain strings with no link between them in
     * this class.
     */
    public static final String P_SSLTRUSTSTORE = "natural.ssl.truststore";
    public static final String P_SSLTRUSTSTORE_PWD = "natural.ssl.truststore.pwd";
    public static final String P_SSLREJECT_UNTRUSTED = "natural.ssl.truststore.mandatory";

    /**
     * The last key in this group, for OIDC, is a separate entry from P_OIDC_ACTIVE in the group
     * below, so the two settings are stored independently of each other.
     */
    public static final String P_CONFIGSERVER_EXPANDED = "natural.configserver.expandend";
    public static final String P_CONFIGSERVER_ACTIVE = "natural.configserver.active";
    public static final String P_CONFIGSERVER_URL = "natural.configserver.url";
    public static final String P_CONFIGSERVER_API_USER = "natural.configserver.user";
    /**
     * The segment "tlsVerify" is camel case while the surrounding keys are lower case; Java string
     * comparison is case-sensitive, so that casing is part of the key.
     */
    public static final String P_CONFIGSERVER_TLS_VERIFY = "natural.configserver.tlsVerify";
    public static final String P_CONFIGSERVER_OIDC_ACTIVE = "natural.configserver.oidc";

    /**
     * P_OIDC_USER_CLAIM_REGEX is a separate key from P_OIDC_USER_CLAIM; this class holds no
     * pattern itself, only the name under which one is kept.
     */
    public static final String P_OIDC_EXPANDED = "natural.oidc.expandend";
    public static final String P_OIDC_ACTIVE = "natural.oidc.active";
    public static final String P_OIDC_ISSUER_URL = "natural.oidc.issuerurl";
    public static final String P_OIDC_CLIENT_ID = "natural.oidc.clientid";
    public static final String P_OIDC_USER_CLAIM = "natural.oidc.userclaim";
    public static final String P_OIDC_USER_CLAIM_REGEX = "natural.oidc.userclaimregex";

    /**
     * These two keys share the "natural.io." prefix with P_RUNTIME_HOST, P_RUNTIME_PORT and
     * P_RUNTIME_AUTOSKIP further down, so a search on that prefix also returns those runtime
     * entries.
     */
    public static final String P_NATURALIO_PORT = "natural.io.port";
    public static final String P_NATURALIO_TIMEOUT = "natural.io.timeout";
    
    public static final String P_DATABROWSER_FIELDS_MAX_OCCURRENCES = "databrowser.fields.maxoccurrences";

    // data definition editor
    public static final String P_DDMEDITOR_INSERT_BEFORE = "ddm.editor.insert.before";
    public static final String P_DDMEDITOR_INSERT_AFTER = "ddm.editor.insert.after";
    public static final String P_DDMEDITOR_BEST_FIT = "ddm.editor.best.fit";
    public static final String P_DDMEDITOR_AUTO_FIT = "ddm.editor.auto.fit";

    // map editor
    public static final String P_MAPEDITOR_ORIENTATION = "map.editor.orientation";
    public static final String P_MAPEDITOR_LABEL_FILLER = "map.editor.label.filler";
    public static final String P_MAPEDITOR_WARN_IF_DEC_CHAR_CHANGED = "map.editor.warn.dc.change";
    /**
     * The constant name says "inform" while the key text says "warn", so searching the key strings
     * for the constant's wording will not find this entry.
     */
    public static final String P_MAPEDITOR_INFORM_IF_VALIDATION_OK = "map.editor.warn.validation.ok";
    public static final String P_MAPEDITOR_SAVE_ERRORS = "map.editor.save.errors";
    public static final String P_MAPEDITOR_WARN_IF_CLIPBOARD_OPERATION_ON_ARRAY_ELEMENTS = "map.editor.warn.clipboard.array";
    public static final String P_MAPEDITOR_WARN_IMPORT_ADAPT_FIELD = "map.editor.warn.import.adapt.field";
    public static final String P_MAPEDITOR_GENERATE_ALL_FIELD_ATTRIBUTES = "map.editor.source.generate.all.field.attributes";
    public static final String P_MAPEDITOR_SHOW_ATTRIBUTE_FIELD_PLACEHOLDER = "map.editor.mainframe.show.attribute.field.placeholder";
    public static final String P_MAPEDITOR_ATTRIBUTE_FIELD_PLACEHOLDER_CHAR = "map.editor.mainframe.attribute.field.placeholder.char";
    /**
     * This entry ends with a dot and is a prefix rather than a complete key. The five coloring
     * keys that follow write the same prefix out in full instead of concatenating it, so editing
     * the prefix here leaves their text unchanged and the two would no longer match.
     */
    public static final String P_MAPEDITOR_COLORING = "map.editor.coloring.";
    public static final String P_MAPEDITOR_COLORING_MAPLAYOUT_BG = "map.editor.coloring.maplayout.bg";
    public static final String P_MAPEDITOR_COLORING_DATAFIELD_BG = "map.editor.coloring.datafield.bg";
    public static final String P_MAPEDITOR_COLORING_DATAFIELD_READONLY_BG = "map.editor.coloring.datafield.readonly.bg";
    public static final String P_MAPEDITOR_COLORING_TEXTCONSTANT_BG = "map.editor.coloring.textconstant.bg";
    /**
     * The segment "attributePlaceholder" is camel case, unlike the other coloring keys; because
     * keys compare as exact strings, that casing is part of the key.
     */
    public static final String P_MAPEDITOR_COLORING_ATTRIBUTE_PLACEHOLDER_BG = "map.editor.coloring.attributePlaceholder.bg";

    // private library prefixes
    public static final String P_PRIVATE_MODE_PREFIX_STRING = "private.mode.prefix.string";
    /**
     * The four int codes declared after this key run from 0 to 3 with no gaps; renumbering them
     * would change the meaning of any value already saved as one of those numbers.
     */
    public static final String P_PRIVATE_MODE_PREFIX_TYPE = "private.mode.prefix.type";
    public static final int    P_PRIVATE_MODE_PREFIX_TYPE_CUSTOMIZE = 0;
    public static final int    P_PRIVATE_MODE_PREFIX_TYPE_USER = 1;
    public static final int    P_PRIVATE_MODE_PREFIX_TYPE_PROJECT = 2;
    public static final int    P_PRIVATE_MODE_PREFIX_TYPE_LIBRARY = 3;

    /**
     * This key starts with "natural." while the two prefix keys above do not, so the private-mode
     * settings do not share one text prefix.
     */
    public static final String P_PRIVATE_MODE_LIBRARY_PREFIX = "natural.private.mode.library.prefix";
    /**
     * These three strings are upper-case words, not dotted paths, so they read as values rather
     * than keys. They pair by name with the USER, PROJECT and LIBRARY int codes above; the
     * customize code, 0, has no string counterpart here.
     */
    public static final String P_PRIVATE_MODE_LIBRARY_PREFIX_USER = "USER";
    public static final String P_PRIVATE_MODE_LIBRARY_PREFIX_PROJECT = "PROJECT";
    public static final String P_PRIVATE_MODE_LIBRARY_PREFIX_LIBRARY = "LIBRARY";

    // line number labels
    public static final String P_LINE_NUMBER_LABELS_REPLACE = "line.number.labels.replace";
    public static final String P_LINE_NUMBER_LABELS_CREATE_IN_NEW_LINE = "line.number.labels.create.in.new.line";
    public static final String P_LINE_NUMBER_LABELS_LABEL_NAME_FORMAT = "line.number.labels.label.name.format";

    public static final String P_ERROR_MESSAGE_DELETE_ON_SERVER = "error.message.delete.on.server";

    public static final String P_USE_CUSTOMIZED_USER_NAME = "use.customized.user.name";
    public static final String P_CUSTOMIZED_USER_NAME = "customized.user.name";

    public static final String P_SEC_DELETE_PWDS_ON_SHUTDOWN = "sec.pwds.del.shutdown";

    /**
     * The runtime group mixes key prefixes: some start with "runtime.", others with "natural.io."
     * or "natural.das."; the P_RUNTIME_ constant names, not the key text, are what group them.
     */
    public final static String P_RUNTIME_DEFAULT_CONFIGURATION = "runtime.default.configuration";
    public final static String P_RUNTIME_TYPE = "runtime.application.server.type";
    /**
     * Three int codes, 0 to 2, declared after P_RUNTIME_TYPE; values saved as numbers keep their
     * meaning only while these numbers stay fixed.
     */
    public final static int P_RUNTIME_TYPE_NJX_J2EE = 0;
    public final static int P_RUNTIME_TYPE_NWO_J2EE = 1;
    public final static int P_RUNTIME_TYPE_NWO_IIS = 2;
    public final static String P_RUNTIME_HOST = "natural.io.appserver.host";
    public final static String P_RUNTIME_PORT = "natural.io.appserver.port";
    public final static String P_RUNTIME_APPNAME = "runtime.applicationname";
    public final static String P_RUNTIME_SSL = "runtime.ssl";
    public final static String P_RUNTIME_AUTOSKIP = "natural.io.input.autoskip";
    public final static String P_RUNTIME_DEBUG_CHUNKSIZE = "natural.debug.chunksize";
    /**
     * The DAS host, port and TLS keys start with "natural.das.", but the activation key starts
     * with "runtime.das.", so the four DAS settings cannot be reached through a single prefix.
     */
    public final static String P_RUNTIME_DAS_HOST = "natural.das.host";
    public final static String P_RUNTIME_DAS_PORT = "natural.das.port";
    public final static String P_RUNTIME_DAS_ACTIVE = "runtime.das.active";
    public final static String P_RUNTIME_DAS_TLS_ACTIVE = "natural.das.ssl";

    public final static String P_SOURCEEDITOR_TEMPLATES = "source.editor.code.templates";
    /**
     * This entry is a trailing-dot prefix rather than a full key, and the nine category keys below
     * write it out in full. The suffixes further down start with a dot, so joining one to a
     * category key needs no separator: P_SOURCEEDITOR_SYNTAX_COLORING_COMMENT +
     * P_SOURCEEDITOR_SYNTAX_COLORING_COLOR_SUFFIX gives
     * "source.editor.syntax.coloring.comment.color".
     */
    public final static String P_SOURCEEDITOR_SYNTAX_COLORING = "source.editor.syntax.coloring.";
    public final static String P_SOURCEEDITOR_SYNTAX_COLORING_COMMENT = "source.editor.syntax.coloring.comment";
    public final static String P_SOURCEEDITOR_SYNTAX_COLORING_TASKTAG = "source.editor.syntax.coloring.tasktag";
    public final static String P_SOURCEEDITOR_SYNTAX_COLORING_CONSTANT = "source.editor.syntax.coloring.constant";
    public final static String P_SOURCEEDITOR_SYNTAX_COLORING_KEYWORD = "source.editor.syntax.coloring.keyword";
    public final static String P_SOURCEEDITOR_SYNTAX_COLORING_STATEMENT = "source.editor.syntax.coloring.statement";
    public final static String P_SOURCEEDITOR_SYNTAX_COLORING_STRING = "source.editor.syntax.coloring.string";
    public final static String P_SOURCEEDITOR_SYNTAX_COLORING_SYSTEM = "source.editor.syntax.coloring.system";
    /**
     * The key text ends in "protected", without the background part of the constant name, so a
     * suffix added to it yields strings such as "source.editor.syntax.coloring.protected.color".
     */
    public final static String P_SOURCEEDITOR_SYNTAX_COLORING_PROTECTED_BACKGROUND = "source.editor.syntax.coloring.protected";
    public final static String P_SOURCEEDITOR_SYNTAX_COLORING_VARIABLE = "source.editor.syntax.coloring.variable";
    /**
     * Each suffix begins with a dot, while the category keys end without one; that pairing is what
     * makes plain concatenation produce a well-formed dotted key. A suffix without its dot would
     * turn "...comment" plus "enable" into "...commentenable".
     */
    public final static String P_SOURCEEDITOR_SYNTAX_COLORING_ENABLE_SUFFIX = ".enable";
    public final static String P_SOURCEEDITOR_SYNTAX_COLORING_COLOR_SUFFIX = ".color";
    public final static String P_SOURCEEDITOR_SYNTAX_COLORING_BOLD_SUFFIX = ".bold";
    public final static String P_SOURCEEDITOR_SYNTAX_COLORING_ITALIC_SUFFIX = ".italic";
    /**
     * The folding keys form a chain of ever longer texts (statements, define data, areas, groups),
     * but each is a full, separate key; nothing here makes a child depend on its parent's stored
     * value.
     */
    public final static String P_SOURCEEDITOR_FOLDING_ENABLE = "source.editor.syntax.folding.enable";
    public final static String P_SOURCEEDITOR_FOLDING_COMMENTS = "source.editor.syntax.folding.comments";
    public final static String P_SOURCEEDITOR_FOLDING_STATEMENTS = "source.editor.syntax.folding.statements";
    public final static String P_SOURCEEDITOR_FOLDING_STATEMENTS_DEFINE_DATA = "source.editor.syntax.folding.statements.define.data";
    public final static String P_SOURCEEDITOR_FOLDING_STATEMENTS_DEFINE_DATA_AREAS = "source.editor.syntax.folding.statements.define.data.areas";
    public final static String P_SOURCEEDITOR_FOLDING_STATEMENTS_DEFINE_DATA_AREAS_GROUPS = "source.editor.syntax.folding.statements.define.data.areas.groups";
    public final static String P_SOURCEEDITOR_FOLDING_STATEMENTS_BLOCKS = "source.editor.syntax.folding.statements.blocks";
    public final static String P_SOURCEEDITOR_FOLDING_STATEMENTS_LOOPS = "source.editor.syntax.folding.statements.loops";
    /**
     * The construct protection and case translation keys begin with "source.editor.syntax.", as do
     * the folding and occurrence keys, so that prefix does not single out any one feature.
     */
    public final static String P_SOURCEEDITOR_CONSTRUCT_PROTECTION_ENABLE = "source.editor.syntax.protection.construct.enable";
    public final static String P_SOURCEEDITOR_CASE_TRANSLATION_ENABLE = "source.editor.syntax.case.translation.enable";
    public final static String P_SOURCEEDITOR_CASE_TRANSLATION_OPTIONS_COMMENTS = "source.editor.syntax.case.translation.options.comments";
    public final static String P_SOURCEEDITOR_CASE_TRANSLATION_OPTIONS_SINGLE_QUOTE_STRINGS = "source.editor.syntax.case.translation.options.single.quote.strings";
    public final static String P_SOURCEEDITOR_CASE_TRANSLATION_OPTIONS_DOUBLE_QUOTE_STRINGS = "source.editor.syntax.case.translation.options.double.quote.strings";
    public final static String P_SOURCEEDITOR_CASE_TRANSLATION_OPTIONS_UPPERCASE_SAVE_STOW = "source.editor.syntax.case.translation.options.uppercase.save.stow";

    /**
     * Four of the five structuring keys start with "natural.editor.struct.", while the
     * comment-indentation key starts with "source.editor.struct.", so these settings are split
     * across two text prefixes.
     */
    public final static String P_SOURCEEDITOR_STRUCT_INDENTATION_SETTING = "natural.editor.struct.indentation"; // int
    public final static String P_SOURCEEDITOR_STRUCT_INDENTATION_COMMENTS = "source.editor.struct.indentation.comments"; // int (0 = yes, 1 = no, 2 = left justified)
    public final static String P_SOURCEEDITOR_STRUCT_LINE_MAXLENGTH = "natural.editor.struct.line.maxlength";
    /**
     * Codes 0, 1 and 2 for the comment-indentation key; ints already saved keep their meaning only
     * while these numbers stay fixed.
     */
    public final static int P_SOURCEEDITOR_STRUCT_INDENTATION_COMMENTS_YES = 0;
    public final static int P_SOURCEEDITOR_STRUCT_INDENTATION_COMMENTS_NO = 1;
    public final static int P_SOURCEEDITOR_STRUCT_INDENTATION_COMMENTS_LEFTJUST = 2;
    public final static String P_SOURCEEDITOR_STRUCT_INDENTATION_DEFINE_DATA = "natural.editor.struct.indentation.define.data"; // int
    public final static String P_SOURCEEDITOR_STRUCT_INDENTATION_DEFINE_SUBROUTINE = "natural.editor.struct.indentation.define.subroutine"; // boolean

    /**
     * The type of each key is recorded only in its trailing comment; the String constant itself
     * enforces nothing about the type of the value kept under it.
     */
    public final static String P_SOURCEEDITOR_VARIABLES_OCCURRENCES_ENABLE = "source.editor.syntax.variables.occurrences.enable"; // boolean
    public final static String P_SOURCEEDITOR_CALLEE_OCCURRENCES_ENABLE = "source.editor.syntax.callee.occurrences.enable"; // boolean

    public final static String P_INSTALLATION_LICENSEFILE = "installation.licensefile";

    /**
     * Three format keys, for files, folders and projects, come first, followed by eight flag keys;
     * all eleven share the "decorations." prefix.
     */
    public final static String P_DECORATIONS_FILEFORMAT = "decorations.fileformat";
    public final static String P_DECORATIONS_FOLDERFORMAT = "decorations.folderformat";
    public final static String P_DECORATIONS_PROJECTFORMAT = "decorations.projectformat";
    public final static String P_DECORATIONS_CATALOGFLAG = "decorations.catalogflag";
    public final static String P_DECORATIONS_UPLOADFLAG = "decorations.uploadflag";
    public final static String P_DECORATIONS_STOWFLAG = "decorations.stowflag";
    public final static String P_DECORATIONS_UPDATEFLAG = "decorations.updateflag";
    public final static String P_DECORATIONS_SCRATCHFLAG = "decorations.scratchflag";
    public final static String P_DECORATIONS_EXCLUDEFLAG = "decorations.excludeflag";
    public final static String P_DECORATIONS_PRIVATEMODEFLAG = "decorations.privatemodeflag";
    public final static String P_DECORATIONS_CONSOLIDATEFLAG = "decorations.consolidateflag";

    /**
     * These keys start with "parser.", as do the parser settings and parser console groups below,
     * so that prefix alone spans all three groups.
     */
    public final static String P_PARSER_SYNTAX_HIGHLIGHTING = "parser.syntax.highlighting";
    public final static String P_PARSER_SHOW_ERROR_LIST = "parser.show.error.list";
    public final static String P_PARSER_SHOW_ERROR_LIST_REMOTE = "parser.show.error.list.remote";
    public final static String P_PARSER_ERROR_TOLERANCE = "parser.error.tolerance";
    public final static String P_PARSER_CONTENT_ASSIST = "parser.content.assist";
    public final static String P_PARSER_HANDLE_TMP_PROBLEMS = "parser.syntax.tempproblems";
    /**
     * Codes 0 to 2 are declared after this key; a new code should take 3 rather than reuse a
     * number, since ints already saved would change meaning.
     */
    public final static String P_PARSER_HMO = "parser.handle.missing.objects";
    public final static int P_PARSER_HMO_IGNORE = 0;
    public final static int P_PARSER_HMO_READFROMSERVER = 1;
    public final static int P_PARSER_HMO_DOWNLOADFROMSERVER = 2;

    /**
     * Both natstyle keys share "natstyle."; the cleanup key after them belongs to a separate
     * section marked by its own comment and uses the "natural.editor.cleanup." prefix.
     */
    public final static String P_NATSTYLE_CHECK_SOURCE_ON_SAVE = "natstyle.check.source.on.save";
    public final static String P_NATSTYLE_CONFIRM_SAVE_BEFORE_CHECK = "natstyle.confirm.save.before.check";
    // --- cleanup on save
    public final static String P_CLEANUP_REMOVE_TRAILING_BLANKS = "natural.editor.cleanup.remove.trailing.blanks";

    /**
     * The three symbol codes are 0, 1 and 2; the symbol each stands for appears only in the
     * trailing comments, and this class holds no table from code to text.
     */
    public final static String P_COMMENTS_COMMENT_SYMBOL = "comments.comment.symbol";
    public final static int P_COMMENTS_COMMENT_ASTERISK = 0; // "*"
    public final static int P_COMMENTS_COMMENT_SLASHASTERISK = 1; // "/*"
    public final static int P_COMMENTS_COMMENT_TWOASTERISKS = 2; // "**"

    /**
     * The path key and the translation key share "natural.filetransfer."; the translation key is
     * followed by eleven int codes.
     */
    public final static String P_FILETRANSFER_PATH = "natural.filetransfer.pathandfilename";
    public final static String P_FILETRANSFER_TRANSLATION = "natural.filetransfer.translation";
    /**
     * The eleven codes run from 0 to 10 with no gaps, and the three user entries take the top
     * values 8, 9 and 10. Inserting a new fixed table before them would shift their numbers and
     * change the meaning of saved values.
     */
    public final static int P_FILETRANFER_LATIN = 0;
    public final static int P_FILETRANFER_CYR = 1;
    public final static int P_FILETRANFER_DANISH = 2;
    public final static int P_FILETRANFER_GERMAN = 3;
    public final static int P_FILETRANFER_HEBREW = 4;
    public final static int P_FILETRANFER_US = 5;
    public final static int P_FILETRANFER_UK = 6;
    public final static int P_FILETRANFER_FRENCH = 7;
    public final static int P_FILETRANFER_USER1 = 8;
    public final static int P_FILETRANFER_USER2 = 9;
    public final static int P_FILETRANFER_USER3 = 10;

    /**
     * The twenty-two keys from here to P_PARSER_SETTINGS_ULANG share "parser.settings.";
     * P_SETTINGS_PARSER_MODE breaks the naming order of the constants but not the key prefix.
     */
    public final static String P_PARSER_SETTINGS_CP_BLANK = "parser.settings.cp.blank";
    public final static String P_PARSER_SETTINGS_CP_SERVER_DEFAULT = "parser.settings.cp.server.default";
    public final static String P_PARSER_SETTINGS_SET_CF = "parser.settings.set.cf";
    public final static String P_PARSER_SETTINGS_CF = "parser.settings.cf";
    public final static String P_PARSER_SETTINGS_DC = "parser.settings.dc";
    public final static String P_PARSER_SETTINGS_IA = "parser.settings.ia";
    public final static String P_PARSER_SETTINGS_ID = "parser.settings.id";
    public final static String P_PARSER_SETTINGS_THSEP = "parser.settings.thsep";
    public final static String P_PARSER_SETTINGS_THSEPCH = "parser.settings.thsepch";
    public final static String P_PARSER_SETTINGS_LT = "parser.settings.lt";
    public final static String P_PARSER_SETTINGS_LS = "parser.settings.ls";
    public final static String P_PARSER_SETTINGS_PS = "parser.settings.ps";
    public final static String P_PARSER_SETTINGS_SF = "parser.settings.sf";
    public final static String P_PARSER_SETTINGS_DTFORM = "parser.settings.dtform";
    public final static String P_PARSER_SETTINGS_DBSHORT = "parser.settings.dbshort";
    public final static String P_PARSER_SETTINGS_FS = "parser.settings.fs";
    public final static String P_PARSER_SETTINGS_KCHECK = "parser.settings.kcheck";
    public final static String P_PARSER_SETTINGS_PCHECK = "parser.settings.pcheck";
    public final static String P_PARSER_SETTINGS_ECHECK = "parser.settings.echeck";
    public final static String P_PARSER_SETTINGS_SM = "parser.settings.sm";
    public final static String P_SETTINGS_PARSER_MODE = "parser.settings.parser.mode";
    public final static String P_PARSER_SETTINGS_ULANG = "parser.settings.ulang";

    /**
     * These three also begin with "parser.settings.", so they belong to the same text group as the
     * block above despite the separating blank line.
     */
    public final static String P_PARSER_SETTINGS_MAXYEAR = "parser.settings.maxyear";
    public final static String P_PARSER_SETTINGS_MAXPREC = "parser.settings.maxprec";
    public final static String P_PARSER_SETTINGS_TQMARK = "parser.settings.tqmark";

    /**
     * Codes 0 to 2 follow, and code 0 is distinct from both yes and no, so any reader of this key
     * has three cases to handle, not a boolean.
     */
    public final static String P_NATURAL_NAVIGATOR_PRINTLINENUMBERS = "natural.navigator.print.linenumbers";
    public final static int P_NATURAL_NAVIGATOR_PRINTLINENUMBERS_USEEDITORSETTING = 0;
    public final static int P_NATURAL_NAVIGATOR_PRINTLINENUMBERS_YES = 1;
    public final static int P_NATURAL_NAVIGATOR_PRINTLINENUMBERS_NO = 2;

    /**
     * Its text ends in ".console.output" like the other console keys but starts with "tomcat.", so
     * it is stored apart from them.
     */
    public final static String P_TOMCAT_CONSOLE = "tomcat.console.output";

    /**
     * The host and port keys start with "application.server.", while the three keys after them use
     * a different spelling of that first segment, so the five do not share one prefix and each
     * must be used through its constant.
     */
    public final static String P_APPSRV_HOST = "application.server.host";
    public final static String P_APPSRV_PORT = "application.server.port";
    public final static String P_APPSRV_NJX = "appplication.server.njx";
    public final static String P_APPSRV_APPNAME = "appplication.server.app.name";
    public final static String P_APPSRV_SSL = "appplication.server.ssl";
    /**
     * The fifteen keys from here to the block statement trace share "parser.console."; each is
     * stored on its own, so changing one output setting leaves the others as they were.
     */
    public final static String P_PARSER_CONSOLE_STATIC_INITIALIZATIONS = "parser.console.static.initializations";
    public final static String P_PARSER_CONSOLE_CONTENT_ASSIST_TRACE = "parser.console.content.assist.trace";
    public final static String P_PARSER_CONSOLE_SYMBOL_TABLE = "parser.console.symbol.table";
    public final static String P_PARSER_CONSOLE_TOKENIZER_TRACE = "parser.console.tokenizer.trace";
    public final static String P_PARSER_CONSOLE_EXCEPTIONS_ASSERTIONS = "parser.console.exceptions.assertions";
    public final static String P_PARSER_CONSOLE_MESSAGE_LIST = "parser.console.message.list";
    public final static String P_PARSER_CONSOLE_TOKEN_LIST = "parser.console.token.list";
    public final static String P_PARSER_CONSOLE_CONTENT_ASSIST_LIST = "parser.console.content.assist.list";
    public final static String P_PARSER_CONSOLE_OPERAND_STACK_TRACE = "parser.console.operand.stack.trace";
    public final static String P_PARSER_CONSOLE_TOKEN_HIERARCHY_TRACE = "parser.console.token.hierarchy.trace";
    public final static String P_PARSER_CONSOLE_TIME_MEASUREMENTS = "parser.console.time.measurements";
    public final static String P_PARSER_CONSOLE_TOKEN_ANALYSIS_TRACE = "parser.console.token.analysis.trace";
    /**
     * This key is separate from P_PARSER_CONSOLE_TOKEN_ANALYSIS_TRACE; its text contains that
     * key's last segments, but neither string is derived from the other.
     */
    public final static String P_PARSER_CONSOLE_SKIP_TOKEN_ANALYSIS_TRACE = "parser.console.skip.token.analysis.trace";
    public final static String P_PARSER_CONSOLE_AST = "parser.console.ast";
    public final static String P_PARSER_CONSOLE_BLOCK_STATEMENT_TRACE = "parser.console.block.statement.trace";

    /**
     * Templates are stored under this key and, separately, under P_SOURCEEDITOR_TEMPLATES; the two
     * keys differ, so the two template sets are kept apart.
     */
    public final static String P_NEW_WIZARD_TEMPLATES = "new.wizard.templates";

    /**
     * This prefix ends with a dot, so appending a segment needs no separator; every profiler key
     * below is built from it, for example P_PROGRAM_LOAD is "natural.profiler.PROGRAM_LOAD". The
     * concatenations are constant expressions, so the results are still compile-time constants,
     * and changing this prefix renames all twenty-eight keys at once.
     */
    public static final String PROFILER_STORE_PREFIX = "natural.profiler.";
    public final static String P_PROFILER_HOTSPOTS_STATEMENTS_ENABLE = PROFILER_STORE_PREFIX + "hotspots.statements.enable";
    /**
     * Some hotspots keys use camel-case segments such as "samplingEnable"; since keys compare as
     * exact strings, that casing and spelling are part of the key.
     */
    public final static String P_PROFILER_HOTSPOTS_SAMPLING_ENABLE = PROFILER_STORE_PREFIX + "hotspots.statements.samplingEnable";
    public final static String P_PROFILER_HOTSPOTS_SAMPLING_INTERVAL = PROFILER_STORE_PREFIX + "hotspots.statements.samplingIntervall";
    public final static String P_PROFILER_HOTSPOTS_FNAT_ENABLE = PROFILER_STORE_PREFIX + "hotspots.fnat.enable";
    public final static String P_PROFILER_HOTSPOTS_RDC_FLAGS = PROFILER_STORE_PREFIX + "hotspots.rdc.flags";
    public final static String P_PROFILER_EVENTTRACE_ENABLE = PROFILER_STORE_PREFIX + "eventtrace.enable";

    /**
     * Each of the twenty event keys uses an upper-case segment equal to the constant name without
     * its "P_" prefix, unlike the lower-case dotted hotspots keys; P_SESSION_INITIALIZATION, for
     * example, is "natural.profiler.SESSION_INITIALIZATION".
     */
    public static final String P_SESSION_INITIALIZATION = PROFILER_STORE_PREFIX + "SESSION_INITIALIZATION";
    public static final String P_SESSION_TERMINATION = PROFILER_STORE_PREFIX + "SESSION_TERMINATION";
    public static final String P_BEFORE_DATABASE_CALL = PROFILER_STORE_PREFIX + "BEFORE_DATABASE_CALL";
    public static final String P_AFTER_DATABASE_CALL = PROFILER_STORE_PREFIX + "AFTER_DATABASE_CALL";
    public static final String P_PROGRAM_LOAD = PROFILER_STORE_PREFIX + "PROGRAM_LOAD";
    public static final String P_PROGRAM_START = PROFILER_STORE_PREFIX + "PROGRAM_START";
    public static final String P_PROGRAM_TERMINATION = PROFILER_STORE_PREFIX + "PROGRAM_TERMINATION";
    public static final String P_BEFORE_TERMINAL_IO = PROFILER_STORE_PREFIX + "BEFORE_TERMINAL_IO";
    public static final String P_AFTER_TERMINAL_IO = PROFILER_STORE_PREFIX + "AFTER_TERMINAL_IO";
    public static final String P_RUNTIME_ERROR = PROFILER_STORE_PREFIX + "RUNTIME_ERROR";
    public static final String P_BEFORE_EXTERNAL_PROGRAM_CALL = PROFILER_STORE_PREFIX + "BEFORE_EXTERNAL_PROGRAM_CALL";
    public static final String P_AFTER_EXTERNAL_PROGRAM_CALL = PROFILER_STORE_PREFIX + "AFTER_EXTERNAL_PROGRAM_CALL";
    public static final String P_INTERNAL_TRACE_CALL = PROFILER_STORE_PREFIX + "INTERNAL_TRACE_CALL";
    public static final String P_NATURAL_STATEMENT = PROFILER_STORE_PREFIX + "NATURAL_STATEMENT";
    public static final String P_USER_DEFINED = PROFILER_STORE_PREFIX + "USER_DEFINED";
    public static final String P_START_RPC_REQUEST = PROFILER_STORE_PREFIX + "START_RPC_REQUEST";
    public static final String P_INBOUND_RPC_MESSAGE = PROFILER_STORE_PREFIX + "INBOUND_RPC_MESSAGE";
    public static final String P_OUTBOUND_RPC_MESSAGE = PROFILER_STORE_PREFIX + "OUTBOUND_RPC_MESSAGE";
    public static final String P_PROGRAM_RESUME = PROFILER_STORE_PREFIX + "PROGRAM_RESUME";
    public static final String P_MONITOR_PAUSE = PROFILER_STORE_PREFIX + "MONITOR_PAUSE";
    /**
     * The two display-limit keys return to the lower-case dotted style and sit under
     * "natural.profiler.hotspots.displaylimits.", sharing the "hotspots." segment with the first
     * six profiler keys.
     */
    public final static String P_PROFILER_HOTSPOTS_MAX_OBJECTS = PROFILER_STORE_PREFIX + "hotspots.displaylimits.maxobjects";
    public final static String P_PROFILER_HOTSPOTS_DEF_LAYOUT = PROFILER_STORE_PREFIX + "hotspots.displaylimits.deflayout";

    // Prevent instantiation
    private NaturalPreferenceConstants()
    {
        // Utilities should not have public or default constructors.
    }
}
