package com.zallador.naturalone.natural.profiler.deserialization.utilityRecord;

import com.zallador.naturalone.natural.profiler.deserialisation.mfdownload.EventParser;
import com.zallador.naturalone.natural.profiler.model.TraceEvent;
import com.zallador.naturalone.natural.profiler.model.internal.ITraceEvent;
import com.zallador.naturalone.natural.profiler.utilityprotocol.StringReader;

/**
 * Abstract class for data collecting events. Contains general logic for all
 * data collecting event types.
 */
public abstract class ParseDataCollectingEvent {

    /**
     * Time in format 'YYYYMMDD HHMMSS' .
     */
    public static final int EVENT_TIME_LENGTH = 15;

    /**
     * Current user ID.
     */
    public static final int CURRENT_USER_ID_LENGTH = 8;

    /**
     * Current group.
     */
    public static final int CURRENT_GROUP_LENGTH = 8;

    /**
     * Current logon library.
     */
    public static final int CURRENT_LOGON_LIBRARY_LENGTH = 8;

    /**
     * Current program.
     */
    public static final int CURRENT_PROGRAM_LENGTH = 8;

    /**
     * Current statement line number.
     */
    public static final int CURRENT_STATEMENT_LINE_NUMBER_LENGTH = 4;

    /**
     * Current program level.
     */
    public static final int CURRENT_PROGRAM_LEVEL_LENGTH = 3;

    /**
     * CPU time in 1/100 sec.
     */
    public static final int CPU_TIME_LENGTH = 10;

    /**
     * CPU time (microsecond part).
     */
    public static final int CPU_MTIME_LENGTH = 5;

    /**
     * Once a trace record is read from the server - this method invocation leads
     * to the trace event parsing.
     *
     * @param reader record reader with the trace record that has to be parsed
     *
     * @return parsed <code>TraceEvent</code> from the trace record, which is being read
     */
    public abstract TraceEvent parse(StringReader reader);

    /* Helper methods */
    public void initializeGeneralEventData(StringReader reader, ITraceEvent event) {
        // Each read advances the reader, so fields must stay in record order. The header spans
        // 15+8+8+8+8+4+3+10+5 = 69 characters before any event-specific data.
        event.setTime(asTime(reader, EVENT_TIME_LENGTH));
        event.setUserID(asString(reader, CURRENT_USER_ID_LENGTH));
        event.setGroupID(asString(reader, CURRENT_GROUP_LENGTH));
        event.setCurrentLibrary(asString(reader, CURRENT_LOGON_LIBRARY_LENGTH));
        event.setCurrentProgram(asString(reader, CURRENT_PROGRAM_LENGTH));
        event.setProgramLine(asInt(reader, CURRENT_STATEMENT_LINE_NUMBER_LENGTH));
        event.setProgramLevel(asInt(reader, CURRENT_PROGRAM_LEVEL_LENGTH));
        // Java evaluates the left operand first, so the hundredths field is read before the
        // microsecond part, matching record order. Example: 123 and 4567 give 123*10000+4567 =
        // 1234567 microseconds.
        event.setCpuTime(asInt(reader, CPU_TIME_LENGTH) * 10000L + asInt(reader, CPU_MTIME_LENGTH));
    }

    /**
     * Converts the fixed-length string in the <code>Request Reader</code> start
     * position to a <code>Long</code> representation of a time. The time information
     * should be stored in the String in format 'YYYYMMDD HHMMSS'.
     *
     * @param length size in bytes that will be skipped from the source buffer
     */
    public Long asTime(StringReader reader, int length) {
        // Consumes exactly length characters. Conversion is left to EventParser.getTimeAsLong.
        return EventParser.getTimeAsLong(reader.read(length));
    }

    /**
     * Converts an already extracted timestamp without touching any reader.
     */
    public Long asTime(String timestamp) {
        return EventParser.getTimeAsLong(timestamp);
    }

    /**
     * Reads one byte from the <code>Request Reader</code> start position and returns
     * it as a <code>Character</code>, or a blank if nothing could be read.
     */
    public Character asChar(StringReader rawData) {
        String binary = rawData.read(1);
        // An exhausted reader yields a blank instead of throwing, so enum lookups receive ' '.
        return binary.length() > 0 ? binary.charAt(0) : ' ';
    }

    /**
     * Converts the fixed-length string in the <code>Request Reader</code> start
     * position.
     *
     * @param length size in bytes that will be skipped from the source buffer
     */
    public String asString(StringReader reader, int length) {
        // Not trimmed here; callers that need trimmed text trim it themselves, as the statement
        // parser does.
        return reader.read(length);
    }

    /**
     * Reads the fixed-length string in the <code>Request Reader</code> start position
     * and parses it as an integer value.
     *
     * @param length size in bytes that will be skipped from the source buffer
     */
    public Integer asInt(StringReader reader, int length) {
        // Spaces are trimmed first. A blank or non-numeric field makes Integer.valueOf throw
        // NumberFormatException, which aborts the whole event parse.
        return Integer.valueOf(reader.read(length).trim());
    }
}
