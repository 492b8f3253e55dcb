/*
 * Gathers property key strings in one interface; each value is the key text itself, and many equal
 * the PROP_ keys declared on the event interfaces character for character, so either constant
 * yields the same string.
 */
package com.zallador.naturalone.natural.profiler.model.internal;

/**
 * Interface containing property key constants.
 */
public interface IProperties {
    /**
     * Equal to IAfterDatabaseCallEvent.PROP_ADABAS_COMMAND_TIME; the keys from here through
     * USER_ID are sorted alphabetically by name.
     */
    public static final String ADABAS_COMMAND_TIME = "ADABAS_COMMAND_TIME";
    public static final String BACK_END_PROGRAM = "BACK_END_PROGRAM";
    public static final String BYTES_READ = "BYTES_READ";
    public static final String BYTES_SENT = "BYTES_SENT";
    /**
     * Same text as IExternalProgramCallEvent.PROP_CALLING_MODE; EXTERNAL_PROGRAM_NAME,
     * LINK_LOCATION and PARAMETER_TYPE below match that interface the same way.
     */
    public static final String CALLING_MODE = "CALLING_MODE";
    public static final String CLIENT_USER_ID = "CLIENT_USER_ID";
    public static final String CLIENT_USER_ID_TYPE = "CLIENT_USER_ID_TYPE";
    public static final String COMMAND_CODE = "COMMAND_CODE";
    public static final String COMMAND_ID = "COMMAND_ID";
    public static final String COMPRESSED_STORAGE_LENGTH = "COMPRESSED_STORAGE_LENGTH";
    /**
     * Equals IDataCollectingEvent.PROP_CONSOLIDATED; CONSOLIDATED_EVENT and CONSOLIDATION_LEVEL
     * are separate keys and do not alias it.
     */
    public static final String CONSOLIDATED = "CONSOLIDATED";
    public static final String CONSOLIDATED_EVENT = "CONSOLIDATED_EVENT";
    public static final String CONSOLIDATION_LEVEL = "CONSOLIDATION_LEVEL";
    public static final String CONVERSATION_STATUS = "CONVERSATION_STATUS";
    public static final String COPYCODE_LIBRARY = "COPYCODE_LIBRARY";
    public static final String COPYCODE_NAME = "COPYCODE_NAME";
    public static final String COUNT = "COUNT";
    public static final String CPU_DELTA = "CPU_DELTA";
    public static final String CPU_TIME = "CPU_TIME";
    public static final String CURRENT_LIBRARY = "CURRENT_LIBRARY";
    public static final String CURRENT_PROGRAM = "CURRENT_PROGRAM";
    /**
     * One string serves both IDatabaseCallEvent and IProgramExecutionEvent, whose PROP_DATABASE_ID
     * constants hold this same text; FILE_NUMBER below is shared by those two interfaces in the
     * same way.
     */
    public static final String DATABASE_ID = "DATABASE_ID";
    public static final String DATABASE_TYPE = "DATABASE_TYPE";
    public static final String ELAPSED_TIME = "ELAPSED_TIME";
    public static final String ERROR_NUMBER = "ERROR_NUMBER";
    public static final String ERROR_SUBCODE = "ERROR_SUBCODE";
    public static final String ERROR_TRANSACTION_PROGRAM = "ERROR_TRANSACTION_PROGRAM";
    public static final String EVENT = "EVENT";
    public static final String EXTERNAL_ABEND_CODE = "EXTERNAL_ABEND_CODE";
    public static final String EXTERNAL_CONVERSATION_ID = "EXTERNAL_CONVERSATION_ID";
    public static final String EXTERNAL_PROGRAM_NAME = "EXTERNAL_PROGRAM_NAME";
    public static final String FILE_NUMBER = "FILE_NUMBER";
    public static final String GROUP_ID = "GROUP_ID";
    public static final String IMPERSONATION_PERFORMED = "IMPERSONATION_PERFORMED";
    public static final String INIT_USER_ID = "INIT_USER_ID";
    public static final String INTERNAL_TRACE_DATA = "INTERNAL_TRACE_DATA";
    public static final String INVOCATION_TYPE = "INVOCATION_TYPE";
    public static final String LINK_LOCATION = "LINK_LOCATION";
    public static final String LOAD_LIBRARY = "LOAD_LIBRARY";
    public static final String LOGON_PERFORMED = "LOGON_PERFORMED";
    public static final String MESSAGE_ID = "MESSAGE_ID";
    public static final String MESSAGE_LENGTH = "MESSAGE_LENGTH";
    public static final String ORDINAL = "ORDINAL";
    public static final String PARAMETER_ADDRESS = "PARAMETER_ADDRESS";
    public static final String PARAMETER_DESCRIPTION_ADDRESS = "PARAMETER_DESCRIPTION_ADDRESS";
    public static final String PARAMETER_TYPE = "PARAMETER_TYPE";
    /**
     * Matches IMonitorPauseEvent.PROP_PAUSE_REASON, whose getter returns an EMonitorPauseReason;
     * MONITORPAUSE further down is a different key.
     */
    public static final String PAUSE_REASON = "PAUSE_REASON";
    public static final String PROGRAM_LEVEL = "PROGRAM_LEVEL";
    public static final String PROGRAM_LIBRARY = "PROGRAM_LIBRARY";
    public static final String PROGRAM_LINE = "PROGRAM_LINE";
    public static final String PROGRAM_NAME = "PROGRAM_NAME";
    public static final String PROGRAM_TYPE = "PROGRAM_TYPE";
    public static final String REQUEST_ETID = "REQUEST_ETID";
    /**
     * Matches PROP_RESPONSE_CODE on both after-call interfaces, even though the database getter
     * returns an int and the external-program getter a String, so the same key carries values of
     * two types.
     */
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RETURN_CODE = "RETURN_CODE";
    public static final String RPC_ENVIRONMENT = "RPC_ENVIRONMENT";
    public static final String RPC_FUNCTION = "RPC_FUNCTION";
    public static final String SERVER_NAME = "SERVER_NAME";
    public static final String SERVER_NODE = "SERVER_NODE";
    public static final String SESSION_STATUS = "SESSION_STATUS";
    public static final String STATEMENT = "STATEMENT";
    public static final String SUBPROGRAM_NAME = "SUBPROGRAM_NAME";
    public static final String SUBTYPE = "SUBTYPE";
    public static final String TERMINATION_RETURN_CODE = "TERMINATION_RETURN_CODE";
    public static final String TIME = "TIME";
    public static final String TOTAL_SESSION_STORAGE = "TOTAL_SESSION_STORAGE";
    /**
     * Matches IRPCMessageEvent.PROP_TRANSPORT_PROTOCOL, whose getter returns an ETransportProtocol
     * constant.
     */
    public static final String TRANSPORT_PROTOCOL = "TRANSPORT_PROTOCOL";
    public static final String TYPE = "TYPE";
    public static final String USER_DATA = "USER_DATA";
    public static final String USER_ID = "USER_ID";
    /**
     * From this key on the entries no longer follow alphabetical order, so a key cannot be found
     * here by its sorted position.
     */
    public static final String MONITORPAUSE = "MONITORPAUSE";
    public static final String PROCESSING_FINISHED = "PROCESSING_FINISHED";
    /**
     * The constant name and its text differ: the key string is LINE_EXECUTED, so any lookup by
     * literal text must use that spelling rather than EXECUTED.
     */
    public static final String EXECUTED = "LINE_EXECUTED";
    public static final String COPYCODE_ID = "COPYCODE_ID";
}
