/*
 * Turns one row's column map into a typed trace event. parse stores the map in the properties
 * field and picks a factory method from the Event column's code. Every helper below reads that
 * field, so it must be set before any of them runs. Each event kind fills the fields all events
 * share through initializeDataCollectingEvent, then adds its own columns. Paired kinds (program,
 * database call, terminal I/O, external call) share one initializer each. Values are converted by
 * small asX helpers, and failed conversions propagate as unchecked exceptions to the caller.
 */
package com.zallador.naturalone.natural.profiler.deserialisation.mfdownload;

import com.zallador.naturalone.natural.profiler.model.internal.ECallingMode;
import com.zallador.naturalone.natural.profiler.model.internal.EDatabaseType;
import com.zallador.naturalone.natural.profiler.model.internal.EEventType;
import com.zallador.naturalone.natural.profiler.model.internal.EInvocationType;
import com.zallador.naturalone.natural.profiler.model.internal.ELinkLocation;
import com.zallador.naturalone.natural.profiler.model.internal.EParameterType;
import com.zallador.naturalone.natural.profiler.model.internal.EProgramType;
import com.zallador.naturalone.natural.profiler.model.internal.IAfterDatabaseCallEvent;
import com.zallador.naturalone.natural.profiler.model.internal.IAfterExternalProgramCallEvent;
import com.zallador.naturalone.natural.profiler.model.internal.IAfterTerminalIOEvent;
import com.zallador.naturalone.natural.profiler.model.internal.IBeforeDatabaseCallEvent;
import com.zallador.naturalone.natural.profiler.model.internal.IBeforeExternalProgramCallEvent;
import com.zallador.naturalone.natural.profiler.model.internal.IBeforeTerminalIOEvent;
import com.zallador.naturalone.natural.profiler.model.internal.IDatabaseCallEvent;
import com.zallador.naturalone.natural.profiler.model.internal.IExternalProgramCallEvent;
import com.zallador.naturalone.natural.profiler.model.internal.IInternalTraceCallEvent;
import com.zallador.naturalone.natural.profiler.model.internal.IModelObjectFactory;
import com.zallador.naturalone.natural.profiler.model.internal.INaturalStatementEvent;
import com.zallador.naturalone.natural.profiler.model.internal.IProgramEvent;
import com.zallador.naturalone.natural.profiler.model.internal.IProgramLoadEvent;
import com.zallador.naturalone.natural.profiler.model.internal.IProgramStartEvent;
import com.zallador.naturalone.natural.profiler.model.internal.IProgramTerminationEvent;
import com.zallador.naturalone.natural.profiler.model.internal.IRuntimeErrorEvent;
import com.zallador.naturalone.natural.profiler.model.internal.ISessionInitializationEvent;
import com.zallador.naturalone.natural.profiler.model.internal.ISessionTerminationEvent;
import com.zallador.naturalone.natural.profiler.model.internal.ITerminalIOEvent;
import com.zallador.naturalone.natural.profiler.model.internal.ITraceEvent;
import com.zallador.naturalone.natural.profiler.model.internal.IUserDefinedEvent;
import com.zallador.naturalone.natural.profiler.model.internal.ProfilerModelObjectFactory;

import java.util.Map;

public class EventParser implements IPropertyDefinition{

	/**
	 * Map for the row being parsed, replaced on every parse call. Keys are the column titles named
	 * in IPropertyDefinition, and a column beyond the end of a short line is absent.
	 */
	Map<String, String> properties;
	
	private IModelObjectFactory modelObjectFactory = new ProfilerModelObjectFactory();
			
	public ITraceEvent parse(Map<String, String> properties) {
		this.properties = properties;
		
		// The Event column's trimmed code selects the event kind. A kind not listed below ends in
		// the IllegalArgumentException of the default branch.
		String definedType = properties.get(EVENT_PROPERTY);
		EEventType eventType = EEventType.fromCode(definedType);
		switch (eventType) {
		
        case SESSION_INITIALIZATION:
            return parseSessionInitialization();
        case SESSION_TERMINATION:
            return parseSessionTermination();
        case PROGRAM_LOAD:
            return parseProgramLoad();
        case PROGRAM_START:
            return parseProgramStart();
        case PROGRAM_TERMINATION:
            return parseProgramTermination();
        case BEFORE_DATABASE_CALL:
            return parseBeforeDatabaseCall();
        case AFTER_DATABASE_CALL:
            return parseAfterDatabaseCall();
        case BEFORE_TERMINAL_IO:
            return parseBeforeTerminalIO();
        case AFTER_TERMINAL_IO:
            return parseAfterTerminalIO();
        case BEFORE_EXTERNAL_PROGRAM_CALL:
            return parseBeforeExternalProgramCall();
        case AFTER_EXTERNAL_PROGRAM_CALL:
            return parseAfterExternalProgramCall();
        case RUNTIME_ERROR:
            return parseRuntimeError();
        case INTERNAL_TRACE_CALL:
            return parseInternalTraceCall();
        case NATURAL_STATEMENT:
            return parseNaturalStatement();
        case USER_DEFINED:
            return parseUserDefined();
        default:
            throw new IllegalArgumentException("Unsupported event type '" +eventType +"' for event " + properties);
		}
	}

	/**
	 * Reads the text User Data column; the hex variant of the column is not consulted.
	 */
	private IUserDefinedEvent parseUserDefined() {
		IUserDefinedEvent event = modelObjectFactory.createUserDefinedEvent();
		initializeDataCollectingEvent(event);
		event.setUserData(asString(USER_DATA_PROPERTY));
		return event;
	}

	/**
	 * Natural-statement and internal-trace events both read the Trace Data column; only the event
	 * code decides which setter receives it.
	 */
	private INaturalStatementEvent parseNaturalStatement() {
		INaturalStatementEvent event = modelObjectFactory.createNaturalStatementEvent();
		initializeDataCollectingEvent(event);
		event.setStatement(asString(TRACE_DATA_PROPERTY));
		return event;
	}

	private IInternalTraceCallEvent parseInternalTraceCall() {
		IInternalTraceCallEvent event = modelObjectFactory.createInternalTraceCallEvent();
		initializeDataCollectingEvent(event);
		event.setInternalTraceData(asString(TRACE_DATA_PROPERTY));
		return event;
	}

	/**
	 * The error number must be numeric text, but Error-TA and Abend Code are passed through
	 * ensureNotNull, so a line too short to reach them still parses.
	 */
	private IRuntimeErrorEvent parseRuntimeError() {
		IRuntimeErrorEvent event = modelObjectFactory.createRuntimeErrorEvent();
		initializeDataCollectingEvent(event);
		event.setErrorNumber(asInt(ERROR_NUMBER_PROPERTY));
		event.setErrorTransactionProgram(ensureNotNull(asString(ERROR_TA_PROPERTY)));
		event.setExternalAbendCode(ensureNotNull(asString(ABEND_CODE_PROPERTY)));
		return event;
	}

    /**
     * Maps null, which a column missing from a short line yields, to the empty string; any other
     * value is returned unchanged.
     */
    private String ensureNotNull(String s) {
        if(s == null) {
            return "";
        }
        return s;
    }

    /**
     * The Program Resp column is kept as raw text here, unlike the numeric response code of the
     * after-database-call event.
     */
    private IAfterExternalProgramCallEvent parseAfterExternalProgramCall() {
		IAfterExternalProgramCallEvent event = modelObjectFactory.createAfterExternalProgramCallEvent();
		initializeExternalProgrammCallEvent(event);
		event.setResponseCode(asString(PROGRAM_RESP_PROPERTY));
		return event;
	}

	private IBeforeExternalProgramCallEvent parseBeforeExternalProgramCall() {
		IBeforeExternalProgramCallEvent event = modelObjectFactory.createBeforeExternalProgramCallEvent();
		initializeExternalProgrammCallEvent(event);
		return event;
	}

	/**
	 * Shared by the before- and after-call events. Calling mode, link location and parameter type
	 * are converted from their column labels by the matching enums.
	 */
	private void initializeExternalProgrammCallEvent(IExternalProgramCallEvent event) {
		initializeDataCollectingEvent(event);
		event.setExternalProgramName(asString(CALLED_PROGRAM_PROPERTY));
		event.setCallingMode(ECallingMode.fromLabel(asString(CALLING_MODE_PROPERTY)));
		event.setLinkLocation(ELinkLocation.fromLabel(asString(LINK_LOCATION_PROPERTY)));
		event.setParameterType(EParameterType.fromLabel(asString(CALL_BY_REF_VAL_PROPERTY)));
	}

	private IAfterTerminalIOEvent parseAfterTerminalIO() {
		IAfterTerminalIOEvent event = modelObjectFactory.createAfterTerminalIOEvent();
		initializeTerminalIOEvent(event);
		return event;
	}

	private IBeforeTerminalIOEvent parseBeforeTerminalIO() {
		IBeforeTerminalIOEvent event = modelObjectFactory.createBeforeTerminalIOEvent();
		initializeTerminalIOEvent(event);
		return event;
	}

	/**
	 * All four columns go through asInt, so a blank or non-numeric value in any of them fails the
	 * line.
	 */
	private void initializeTerminalIOEvent(ITerminalIOEvent event) {
		initializeDataCollectingEvent(event);
		event.setBytesSent(asInt(BYTES_SEND_OUT_PROPERTY));
		event.setBytesRead(asInt(BYTES_READ_IN_PROPERTY));
		event.setTotalSessionStorage(asInt(TOTAL_STORAGE_PROPERTY));
		event.setCompressedStorageLength(asInt(COMPRES_STORAGE_PROPERTY));
	}

	/**
	 * Only the after-call event carries the response code, error subcode and command time, each as
	 * a number.
	 */
	private IAfterDatabaseCallEvent parseAfterDatabaseCall() {
		IAfterDatabaseCallEvent event = modelObjectFactory.createAfterDatabaseCallEvent();
		initializeDatabaseCallEvent(event);
		event.setResponseCode(asInt(DB_CALL_RESPONSE_PROPERTY));
		event.setErrorSubcode(asInt(DB_CALL_SUBCODE_PROPERTY));
		event.setAdabasCommandTime(asInt(ADABAS_CMD_TIME_PROPERTY));
		return event;
	}

	private IBeforeDatabaseCallEvent parseBeforeDatabaseCall() {
		IBeforeDatabaseCallEvent event = modelObjectFactory.createBeforeDatabaseCallEvent();
		initializeDatabaseCallEvent(event);
		return event;
	}

	/**
	 * Shared by the before- and after-call events: database type, command code and command ID,
	 * plus the numeric database ID.
	 */
	private void initializeDatabaseCallEvent(IDatabaseCallEvent event) {
		initializeDataCollectingEvent(event);
		event.setDatabaseType(EDatabaseType.fromLabel(asString(DATABASE_TYPE_PROPERTY)));
		event.setCommandCode(asString(COMMAND_CODE_PROPERTY));
		event.setCommandID(asString(COMMAND_ID_PROPERTY));
		event.setDatabaseID(asInt(DB_CALL_DBID_PROPERTY));
		
		// The file number alone has a fallback: a blank field (empty after trimming) or a missing
		// column gives 0. By contrast, the database ID above goes through asInt and would fail on
		// a blank.
		String fileNr = asString(DB_CALL_FNR_PROPERTY);
		if (fileNr == null || fileNr.isEmpty()) {
		    event.setFileNumber(0);
		}
		else {
		    event.setFileNumber(Integer.valueOf(fileNr));
		}
	}

	/**
	 * Same fields as a program start: a one-character program type code plus system-file database
	 * ID and file number.
	 */
	private IProgramTerminationEvent parseProgramTermination() {
		IProgramTerminationEvent event = modelObjectFactory.createProgramTerminationEvent();
		initializeProgramEvent(event);
		event.setProgramType(EProgramType.fromCode(asChar(PROGRAM_TYPE_PROPERTY)));
		event.setDatabaseID(asInt(SYSTEM_FILE_DBID_PROPERTY));
		event.setFileNumber(asInt(SYSTEM_FILE_FNR_PROPERTY));
		return event;
	}

	private IProgramStartEvent parseProgramStart() {
		IProgramStartEvent event = modelObjectFactory.createProgramStartEvent();
		initializeProgramEvent(event);
		event.setProgramType(EProgramType.fromCode(asChar(PROGRAM_TYPE_PROPERTY)));
		event.setDatabaseID(asInt(SYSTEM_FILE_DBID_PROPERTY));
		event.setFileNumber(asInt(SYSTEM_FILE_FNR_PROPERTY));
		return event;
	}

	/**
	 * Load events take library, program name and invocation type instead of the program type and
	 * system-file numbers used by start and termination.
	 */
	private IProgramLoadEvent parseProgramLoad() {
		IProgramLoadEvent event = modelObjectFactory.createProgramLoadEvent();
		initializeProgramEvent(event);
		event.setLoadLibrary(asString(PROGRAM_LIBRARY_PROPERTY));
		event.setProgramName(asString(PROGRAM_NAME_PROPERTY));
		event.setInvocationType(EInvocationType.fromLabel(asString(INVOCATION_TYPE_PROPERTY)));
		return event;
	}

	/**
	 * Program events currently add nothing beyond the common fields; this is the single place to
	 * extend them.
	 */
	private void initializeProgramEvent(IProgramEvent event) {
		initializeDataCollectingEvent(event);
	}

	/**
	 * The trimmed value must be exactly one character. An empty field or text of two or more
	 * characters throws an IllegalArgumentException naming the property.
	 */
	private char asChar(String property) {
		String value = properties.get(property);
		if (value.length() != 1) {
			throw new IllegalArgumentException("Can't convert value '" + value + "' of property '" + property + "' to single character");
		}
		return value.charAt(0);
	}

	private ISessionTerminationEvent parseSessionTermination() {
		ISessionTerminationEvent event = modelObjectFactory.createSessionTerminationEvent();
		initializeDataCollectingEvent(event);
		return event;
	}

	private ITraceEvent parseSessionInitialization() {
		ISessionInitializationEvent event =  modelObjectFactory.createSessionInitializationEvent();
		initializeDataCollectingEvent(event);
		return event;
	}

	/**
	 * Fills fields common to every event kind. The type is derived again from the Event column,
	 * the same value parse switched on.
	 */
	private void initializeDataCollectingEvent(ITraceEvent event) {
		event.setType(EEventType.fromCode(asString(EVENT_PROPERTY)));
		event.setUserID(asString(CURRENT_USER_ID_PROPERTY));
		event.setGroupID(asString(CURRENT_GROUP_ID_PROPERTY));
		event.setCurrentLibrary(asString(CURRENT_LIBRARY_PROPERTY));
		event.setCurrentProgram(asString(CURRENT_PROGRAM_PROPERTY));
		event.setProgramLine(asInt(PROGRAM_LINE_PROPERTY));
		
		String programLevel = asString(PROGRAM_LEVEL_PROPERTY);
		// the column title instead of a value counts as level 0
        if (programLevel.equals("Program Level")) {
		    programLevel = "0";
		}
		// Integer.valueOf throws NumberFormatException on blank or non-numeric text;
		// parseEventLine wraps that with the offending line.
		event.setProgramLevel(Integer.valueOf(programLevel));

		// Event Time becomes microseconds through getTimeAsLong, while CPU time is taken as a
		// plain long.
		event.setTime(asTime("Event Time"));
		event.setCpuTime(asLong(CPU_TIME_PROPERTY));
	}

	private Long asTime(String property) {
		String timeString = properties.get(property);
		
		return getTimeAsLong(timeString);
	}

	/**
	 * Accepts two forms, chosen by whether a colon is present: packed HHMMSS followed by fraction
	 * digits, or HH:MM:SS.ffffff. A part whose characters are missing counts as 0, so an empty
	 * string gives 0.
	 */
	public static long getTimeAsLong(String timeString) {
		int len = timeString.length();
		int hours = 0;
		int mins = 0;
		int secs = 0;
		int microsecs = 0;
		
		if(timeString.indexOf(":")==-1) {
			hours = (len>=2) ? Integer.valueOf(timeString.substring(0, 2)) : 0;
			mins = (len>=4) ? Integer.valueOf(timeString.substring(2, 4)) : 0;
			secs = (len>=6) ? Integer.valueOf(timeString.substring(4, 6)) : 0;
			// The fraction is padded with six zeros and its first six digits are kept, so it reads
			// as a decimal fraction of a second. For example, "1234561" gives "100000", which is
			// 100000 µs. Digits beyond six are dropped.
			microsecs = (len>6) ? Integer.valueOf((timeString+"000000").substring(6, 12)) : 0;
		} else {
			hours = (len>=2) ? Integer.valueOf(timeString.substring(0, 2)) : 0;
			mins = (len>=5) ? Integer.valueOf(timeString.substring(3, 5)) : 0;
			secs = (len>=8) ? Integer.valueOf(timeString.substring(6, 8)) : 0;
			// Fixed positions skip the separators. The fraction is read only when all six digits
			// are present, so "12:34:56.1" (length 10) gives 0 microseconds.
			microsecs = (len>=15) ? Integer.valueOf(timeString.substring(9, 15)) : 0;
		}
		
		// Microseconds since 00:00:00. For example, 12:34:56.100000 gives 12*3600000000 +
		// 34*60000000 + 56*1000000 + 100000 = 45296100000.
		return 3600000000L*hours+60000000L*mins+1000000*secs+microsecs;
		}

	/**
	 * Long.valueOf throws NumberFormatException for blank, non-numeric or absent (null) values.
	 */
	private long asLong(String property) {
		return Long.valueOf(properties.get(property));
	}

	/**
	 * Integer.valueOf throws NumberFormatException for blank, non-numeric or absent (null) values.
	 */
	private Integer asInt(String property) {
		return Integer.valueOf(properties.get(property));
	}
	
	/**
	 * Returns null when the column lies beyond the end of a short line.
	 */
	private String asString(String property) {
		return properties.get(property);
	}
}
