/*
 * Names the columns of the fixed-width export as string constants. Each value equals a title in
 * DownloadFormatParser's column layout, which is the key under which parseColumns stores that
 * column's trimmed text. EventParser reads a column by passing the matching constant to its lookup
 * helpers.
 */
package com.zallador.naturalone.natural.profiler.deserialisation.mfdownload;

/**
 * Both parser classes implement this interface, which lets them use the constants unqualified.
 * Changing a value without changing the matching layout title makes that column's lookups return
 * null.
 */
public interface IPropertyDefinition {

    String PROFILER_RECORD_PROPERTY = "PROFILER Record";
    /**
     * Key of the event-kind code that EventParser.parse switches on; the layout gives this column
     * five characters.
     */
    String EVENT_PROPERTY = "Event";
    String EVENT_TYPE_PROPERTY = "Event Type";
    String CONSUMER_GROUP_PROPERTY = "Consumer Group";
    /**
     * EventParser reads this column through the literal title rather than this constant, so the
     * two texts must stay equal.
     */
    String EVENT_TIME_PROPERTY = "Event Time";
    String ELAPSED_TIME_PROPERTY = "Elapsed Time";
    String CPU_TIME_PROPERTY = "CPU Time";
    String CURRENT_USER_ID_PROPERTY = "Current User ID";
    String CURRENT_GROUP_ID_PROPERTY = "Current Group ID";
    String CURRENT_LIBRARY_PROPERTY = "Current Library";
    String CURRENT_PROGRAM_PROPERTY = "Current Program";
    String PROGRAM_LINE_PROPERTY = "Program Line";
    /**
     * EventParser converts this column to an integer, except when it holds this title text itself,
     * which counts as level 0.
     */
    String PROGRAM_LEVEL_PROPERTY = "Program Level";
    String GROUP_EVENT_TYPE_PROPERTY = "Group Event Type";
    String SUBTYPE_PROGRAM_PROPERTY = "Subtype Program";
    String PROGRAM_TYPE_PROPERTY = "Program Type";
    String PROGRAM_LIBRARY_PROPERTY = "Program Library";
    String PROGRAM_NAME_PROPERTY = "Program Name";
    String SYSTEM_FILE_DBID_PROPERTY = "System File DBID";
    String SYSTEM_FILE_FNR_PROPERTY = "System File FNR";
    String INVOCATION_TYPE_PROPERTY = "Invocation Type";
    String SUBTYPE_DATABASE_PROPERTY = "Subtype Database";
    String DATABASE_TYPE_PROPERTY = "Database Type";
    String ADABAS_CMD_TIME_PROPERTY = "Adabas Cmd Time";
    String COMMAND_CODE_PROPERTY = "Command Code";
    String COMMAND_ID_PROPERTY = "Command ID";
    String DB_CALL_DBID_PROPERTY = "DB Call DBID";
    String DB_CALL_FNR_PROPERTY = "DB Call FNR";
    String DB_CALL_RESPONSE_PROPERTY = "DB Call Response";
    String DB_CALL_SUBCODE_PROPERTY = "DB Call Subcode";
    String SUBTYPE_TERM_I_O_PROPERTY = "Subtype Term I/O";
    String TOTAL_STORAGE_PROPERTY = "Total Storage";
    String COMPRES_STORAGE_PROPERTY = "Compres. Storage";
    String BYTES_READ_IN_PROPERTY = "Bytes Read In";
    String BYTES_SEND_OUT_PROPERTY = "Bytes Send Out";
    String SUBTYPE_EXT_CALL_PROPERTY = "Subtype ExtCall";
    String CALLING_MODE_PROPERTY = "Calling Mode";
    String LINK_LOCATION_PROPERTY = "Link Location";
    String CALL_BY_REF_VAL_PROPERTY = "Call by Ref/Val";
    String CALLED_PROGRAM_PROPERTY = "Called Program";
    String PROGRAM_RESP_PROPERTY = "Program Resp";
    String SUBTYPE_RUN_ERROR_PROPERTY = "Subtype RunError";
    String ERROR_NUMBER_PROPERTY = "Error Number";
    String ABEND_CODE_PROPERTY = "Abend Code";
    String ERROR_TA_PROPERTY = "Error-TA";
    String SUBTYPE_NAT_STAT_PROPERTY = "Subtype NatStat";
    String TRACE_DATA_PROPERTY = "Trace Data";
    String SUBTYPE_USER_DEF_PROPERTY = "Subtype UserDef";
    String USER_DATA_PROPERTY = "User Data";
    String USER_DATA_HEX_PROPERTY = "User Data (hex)";

}
