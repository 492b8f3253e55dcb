/*
 * Turns one fixed-width trace record from a StringReader into a typed trace event and passes it to
 * an event processor. parseRecord peeks at the two-character event type code, maps it through
 * EEventType to a slot in a lazily built table of parser objects, and calls that parser. Each
 * concrete parser creates its event object and delegates to a chain of parse(reader, event)
 * overrides, each of which first calls its superclass, so the shared header is read before the
 * type-specific fields, in record order. Event types without a dedicated parser map to a parser
 * that returns null, so those records produce no event.
 */
package com.zallador.naturalone.natural.profiler.deserialization.utilityRecordCompressed;

import com.zallador.naturalone.natural.paltransactions.external.IPalTransactions;
import com.zallador.naturalone.natural.profiler.auxiliary.LUWStatementIds;
import com.zallador.naturalone.natural.profiler.auxiliary.MFOpCodes;
import com.zallador.naturalone.natural.profiler.deserialization.IEventParser;
import com.zallador.naturalone.natural.profiler.model.AfterDatabaseCallEvent;
import com.zallador.naturalone.natural.profiler.model.AfterExternalProgramCallEvent;
import com.zallador.naturalone.natural.profiler.model.AfterTerminalIOEvent;
import com.zallador.naturalone.natural.profiler.model.BeforeDatabaseCallEvent;
import com.zallador.naturalone.natural.profiler.model.BeforeExternalProgramCallEvent;
import com.zallador.naturalone.natural.profiler.model.BeforeTerminalIOEvent;
import com.zallador.naturalone.natural.profiler.model.MonitorPauseEvent;
import com.zallador.naturalone.natural.profiler.model.NaturalStatementEvent;
import com.zallador.naturalone.natural.profiler.model.ProgramLoadEvent;
import com.zallador.naturalone.natural.profiler.model.ProgramResumeEvent;
import com.zallador.naturalone.natural.profiler.model.ProgramStartEvent;
import com.zallador.naturalone.natural.profiler.model.ProgramTerminationEvent;
import com.zallador.naturalone.natural.profiler.model.RuntimeErrorEvent;
import com.zallador.naturalone.natural.profiler.model.SessionInitializationEvent;
import com.zallador.naturalone.natural.profiler.model.SessionTerminationEvent;
import com.zallador.naturalone.natural.profiler.model.UserDefinedEvent;
import com.zallador.naturalone.natural.profiler.model.internal.ECallingMode;
import com.zallador.naturalone.natural.profiler.model.internal.EDatabaseType;
import com.zallador.naturalone.natural.profiler.model.internal.EEventType;
import com.zallador.naturalone.natural.profiler.model.internal.EInvocationType;
import com.zallador.naturalone.natural.profiler.model.internal.ELinkLocation;
import com.zallador.naturalone.natural.profiler.model.internal.EMonitorPauseReason;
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
import com.zallador.naturalone.natural.profiler.model.internal.IMonitorPauseEvent;
import com.zallador.naturalone.natural.profiler.model.internal.INaturalStatementEvent;
import com.zallador.naturalone.natural.profiler.model.internal.IProgramEvent;
import com.zallador.naturalone.natural.profiler.model.internal.IProgramExecutionEvent;
import com.zallador.naturalone.natural.profiler.model.internal.IProgramLoadEvent;
import com.zallador.naturalone.natural.profiler.model.internal.IProgramResumeEvent;
import com.zallador.naturalone.natural.profiler.model.internal.IProgramStartEvent;
import com.zallador.naturalone.natural.profiler.model.internal.IProgramTerminationEvent;
import com.zallador.naturalone.natural.profiler.model.internal.IRuntimeErrorEvent;
import com.zallador.naturalone.natural.profiler.model.internal.ISessionEvent;
import com.zallador.naturalone.natural.profiler.model.internal.ISessionInitializationEvent;
import com.zallador.naturalone.natural.profiler.model.internal.ISessionTerminationEvent;
import com.zallador.naturalone.natural.profiler.model.internal.ITerminalIOEvent;
import com.zallador.naturalone.natural.profiler.model.internal.ITraceEvent;
import com.zallador.naturalone.natural.profiler.model.internal.IUserDefinedEvent;
import com.zallador.naturalone.natural.profiler.utilityprotocol.IEventProcessor;
import com.zallador.naturalone.natural.profiler.utilityprotocol.StringReader;

/**
 * Trace record parser for NDVT (Natural) trace files (unconsolidated systems).
 *
 */
public class UnconsolidatedRecordParser extends CompressedRecordParser {

    /**
     * Offset of the event type code. It equals the summed widths of the header fields that
     * ParseDataCollectingEvent.parse reads before it skips the type: six 8-character fields (48),
     * the 3-character program level, the 8-character copycode name, the 8-character CPU time, the
     * 8-character event time and the 7-character event number, so 48 + 3 + 8 + 8 + 8 + 7 = 82.
     */
    private static final int EVENT_TYPE_POS = 82;
    /**
     * Same width as EVENTTYPE_LENGTH, the field that the common header parser steps over at this
     * position.
     */
    private static final int EVENT_TYPE_LENGTH = 2;

    /**
     * Dispatches one record. The type code is taken with peek at a fixed offset, and the chosen
     * parser then reads the header fields in order, skipping the same two characters when it
     * reaches them. The result is forwarded only when both the processor and the event are
     * non-null: a null processor still lets the record be parsed, and records of types handled by
     * ParseUnknownEventType yield null and are dropped. traceSessionId is not used here.
     */
    @Override
    protected void parseRecord(IEventProcessor eventProcessor, String traceSessionId, StringReader reader) {

        // trim removes surrounding blanks from the two characters before EEventType.fromCode looks
        // the code up.
        String eventType = reader.peek(EVENT_TYPE_POS, EVENT_TYPE_LENGTH).trim();
        EEventType type = EEventType.fromCode(eventType);

        // The table is indexed by the ordinal of the returned EEventType. The parser instances are
        // created once and reused for every record of their type.
        ParseDataCollectingEvent<?> eventParser = getParseClasstable()[type.ordinal()];
        ITraceEvent event = eventParser.parse(reader);

        // A null event comes from ParseUnknownEventType; a null processor means the record is
        // parsed but not delivered.
        if (eventProcessor != null && event != null) {
            eventProcessor.processEvent(event);
        }
    }

    // LAZY INITIALIZATION
    private ParseDataCollectingEvent<?>[] parseClassTable = null;

    /**
     * Builds the dispatch table on first call and returns the same array on later calls. Its
     * length is EEventType.NUM_EVENT_TYPES, and each parser is stored at the ordinal of its event
     * type, so the order of the assignments below does not matter. Each parser receives the object
     * returned by getConnection() as its IPalTransactions, and isMainframe later uses it to choose
     * how the statement field is decoded.
     */
    private ParseDataCollectingEvent<?>[] getParseClasstable() {
        if (parseClassTable == null) {
            /* indexed by the ordinal of the event type */
            parseClassTable = new ParseDataCollectingEvent<?>[EEventType.NUM_EVENT_TYPES];
            // UNKNOWN, INTERNAL_TRACE_CALL and the three RPC types all share
            // ParseUnknownEventType, so records of these types produce no event.
            parseClassTable[EEventType.UNKNOWN.ordinal()] = new ParseUnknownEventType(getConnection());
            parseClassTable[EEventType.SESSION_INITIALIZATION.ordinal()] = new ParseSessionInitializationEvent(
                getConnection());
            parseClassTable[EEventType.SESSION_TERMINATION.ordinal()] = new ParseSessionTerminationEvent(getConnection());
            parseClassTable[EEventType.BEFORE_DATABASE_CALL.ordinal()] = new ParseBeforeDatabaseCallEvent(getConnection());
            parseClassTable[EEventType.AFTER_DATABASE_CALL.ordinal()] = new ParseAfterDatabaseCallEvent(getConnection());
            parseClassTable[EEventType.PROGRAM_LOAD.ordinal()] = new ParseProgramLoadEvent(getConnection());
            parseClassTable[EEventType.PROGRAM_START.ordinal()] = new ParseProgramStartEvent(getConnection());
            parseClassTable[EEventType.PROGRAM_TERMINATION.ordinal()] = new ParseProgramTerminationEvent(getConnection());
            parseClassTable[EEventType.PROGRAM_RESUME.ordinal()] = new ParseProgramResumeEvent(getConnection());
            parseClassTable[EEventType.BEFORE_TERMINAL_IO.ordinal()] = new ParseBeforeTerminalIOEvent(getConnection());
            parseClassTable[EEventType.AFTER_TERMINAL_IO.ordinal()] = new ParseAfterTerminalIOEvent(getConnection());
            parseClassTable[EEventType.BEFORE_EXTERNAL_PROGRAM_CALL.ordinal()] =
                new ParseBeforeExternalProgramCallEvent(getConnection());
            parseClassTable[EEventType.AFTER_EXTERNAL_PROGRAM_CALL.ordinal()] =
                new ParseAfterExternalProgramCallEvent(getConnection());
            parseClassTable[EEventType.RUNTIME_ERROR.ordinal()] = new ParseRuntimeErrorEvent(getConnection());
            // Internal trace call records are dropped the same way as unknown ones.
            parseClassTable[EEventType.INTERNAL_TRACE_CALL.ordinal()] = new ParseUnknownEventType(getConnection());
            parseClassTable[EEventType.NATURAL_STATEMENT.ordinal()] = new ParseNaturalStatementEvent(getConnection());
            parseClassTable[EEventType.USER_DEFINED.ordinal()] = new ParseUserDefinedEvent(getConnection());
            // The three RPC event types have no parser of their own here and are dropped.
            parseClassTable[EEventType.START_RPC_REQUEST.ordinal()] = new ParseUnknownEventType(getConnection());
            parseClassTable[EEventType.INBOUND_RPC_MESSAGE.ordinal()] = new ParseUnknownEventType(getConnection());
            parseClassTable[EEventType.OUTBOUND_RPC_MESSAGE.ordinal()] = new ParseUnknownEventType(getConnection());
            // Monitor pause records read one reason code after the common header.
            parseClassTable[EEventType.MONITOR_PAUSE.ordinal()] = new ParseMonitorPauseEvent(getConnection());
        }
        return parseClassTable;
    }

    /**
     * Base of every parser. It holds the connection and the last reader seen, and it reads the
     * header that all record types share. Concrete subclasses implement parse(reader) by creating
     * their event and calling parse(reader, event). Intermediate subclasses override parse(reader,
     * event) and call super first, so the header is always consumed before their own fields.
     */
    private abstract static class ParseDataCollectingEvent<E extends ITraceEvent> implements IEventParser<E> {

        /**
         * The header field widths are declared in the same order that parse reads them. The widths
         * up to and including EVENT_NUMBER_LENGTH add up to EVENT_TYPE_POS in the outer class.
         */
        private static final int GROUP_LENGTH = 8;
        private static final int USER_LENGTH = 8;
        private static final int LOGON_LIBRARY_LENGTH = 8;
        private static final int PROGRAM_LIBRARY_LENGTH = 8;
        private static final int COPYCODE_LIBRARY_LENGTH = 8;
        private static final int PROGRAM_LENGTH = 8;
        // PROGRAM LEVEL has 3 characters.
        private static final int PROGRAMLEVEL_LENGTH = 3;
        private static final int COPYCODE_NAME_LENGTH = 8;
        /**
         * High-order part of the CPU time. The low part (CPU_TIME2_LENGTH) comes after the
         * statement fields, and parse combines the two as high × 10000 + low.
         */
        private static final int CPU_TIME_LENGTH = 8;
        private static final int EVENT_TIME_LENGTH = 8;
        /**
         * Seven high-order digits of the event number. The 3-character low part follows later, and
         * the two combine as high × 1000 + low.
         */
        private static final int EVENT_NUMBER_LENGTH = 7;
        private static final int EVENTTYPE_LENGTH = 2;
        private static final int STATEMENT_LINE_NUMBER_LENGTH = 4;
        private static final int STATEMENT_IDOPCODE_LENGTH = 4;
        /**
         * The low-order parts are 4, 4 and 3 characters wide, which matches the multipliers 10000,
         * 10000 and 1000 that parse applies to the high parts.
         */
        private static final int CPU_TIME2_LENGTH = 4;
        private static final int EVENT_TIME2_LENGTH = 4;
        private static final int EVENT_NUMBER2_LENGTH = 3;

        /**
         * May be null. In that case isMainframe uses the reader's platform instead.
         */
        private IPalTransactions palTransactions;
        /**
         * Reassigned on every call to parse. Because parser instances are shared, it always holds
         * the reader of the record most recently parsed.
         */
        private StringReader resourceFileReader;

        public ParseDataCollectingEvent(IPalTransactions palTransactions) {
            this.palTransactions = palTransactions;
        }

        /**
         * Chooses how the 4-character statement field is decoded. It compares the connection's NDV
         * type with 1 when a connection exists. Otherwise it compares the platform of the reader
         * stored by parse with 1. With no connection it depends on that stored reader, which is
         * why parse stores the reader before reading any field.
         */
        public boolean isMainframe() {
            if (palTransactions != null) {
                return palTransactions.getPalProperties().getNdvType() == 1;
            } else {
                return resourceFileReader.getPlatform() == 1;
            }
        }

        /**
         * Parses attributes that are common to all event types in the order the values appear in the event stream.
         * Parsing of all sub-classes shall go through this method.
         *
         * @param reader
         *            the reader from which the data is read
         * @param event
         *            the event to be completed
         * @return event references the given event object
         */
        @Override
        public E parse(StringReader reader, E event) {
            // Stored before any field is read, because isMainframe below falls back to this
            // reader's platform when there is no connection.
            this.resourceFileReader = reader;

            event.setGroupID(asString(reader, GROUP_LENGTH));
            event.setUserID(asString(reader, USER_LENGTH));
            event.setCurrentLibrary(asString(reader, LOGON_LIBRARY_LENGTH));
            event.setProgramLibrary(asString(reader, PROGRAM_LIBRARY_LENGTH));
            // The copycode library comes before the program name in the record but is stored only
            // once the copycode name is known. Reading it here keeps the reader in step in either
            // case.
            String copycodeLibrary = asString(reader, COPYCODE_LIBRARY_LENGTH);
            event.setCurrentProgram(asString(reader, PROGRAM_LENGTH));
            event.setProgramLevel(asInt(reader, PROGRAMLEVEL_LENGTH));
            String copycodeName = asString(reader, COPYCODE_NAME_LENGTH);
            event.setCopycodeName(copycodeName);
            // Only records with a non-empty copycode name get a copycode library; for the others
            // the value read above is discarded.
            if (!copycodeName.isEmpty()) {
                event.setCopycodeLibrary(copycodeLibrary);
            }
            // high-order parts; the low-order parts follow after the statement fields
            long cpuTime = asInt(reader, CPU_TIME_LENGTH) * 10000L;
            // asTime returns a long, so this product is computed in long even though 10000 is an
            // int literal. The CPU time above uses 10000L so its int reading is also widened
            // before multiplying.
            long time = asTime(reader, EVENT_TIME_LENGTH) * 10000;
            // Here the multiplier is 1000 because the low part has 3 characters. For example, high
            // 42 and low 7 give 42 × 1000 + 7 = 42007.
            long count = asInt(reader, EVENT_NUMBER_LENGTH) * 1000L;
            // parseRecord has already taken the type code with peek, so here the two characters
            // are only stepped over.
            reader.skip(EVENTTYPE_LENGTH);
            event.setProgramLine(asInt(reader, STATEMENT_LINE_NUMBER_LENGTH));
            // When isMainframe is true, the field is looked up as text in MFOpCodes; otherwise it
            // is read as a number and looked up in LUWStatementIds. Both branches consume exactly
            // 4 characters, so the positions of the fields that follow are the same in either
            // case.
            if (isMainframe()) {
                event.setStatement(MFOpCodes.getStatement(asString(reader, STATEMENT_IDOPCODE_LENGTH)));
            } else {
                event.setStatement(LUWStatementIds.getStatement(asInt(reader, STATEMENT_IDOPCODE_LENGTH)));
            }
            // Adds the low-order parts read after the statement fields to the high parts. For
            // example, a CPU high part of 12 and a low part of 345 give 12 × 10000 + 345 = 120345.
            event.setCpuTime(cpuTime + asInt(reader, CPU_TIME2_LENGTH));
            event.setTime(time + asInt(reader, EVENT_TIME2_LENGTH));
            event.setCount(count + asInt(reader, EVENT_NUMBER2_LENGTH));
            // Returns the object it was given, so a subclass can keep filling the same event after
            // super.parse returns.
            return event;
        }

        /**
         * Reads time.
         *
         * @param reader
         *            the reader from which the data is read
         * @param readCount
         *            number of characters that make up this attribute
         * @return attribute value
         */
        protected long asTime(StringReader reader, int readCount) {
            // Delegates to StringReader.readTime, which returns a long; parse scales that value by
            // 10000.
            return reader.readTime(readCount);
        }

        /**
         * Reads a character.
         *
         * @param reader
         *            the reader from which the data is read
         * @return attribute value
         */
        protected char asChar(StringReader reader) {
            // Consumes a single character. The enum fromCode lookups in the subclasses use it.
            return reader.readChar();
        }

        /**
         * Reads a string.
         *
         * @param reader
         *            the reader from which the data is read
         * @param readCount
         *            number of characters that make up this attribute
         * @return attribute value
         */
        protected String asString(StringReader reader, int readCount) {
            // Consumes readCount characters and returns them as text. The copycode check in parse
            // depends on the value it returns.
            return reader.read(readCount);
        }

        /**
         * Reads and parses an integral number.
         *
         * @param reader
         *            the reader from which the data is read
         * @param readCount
         *            number of characters that make up this number
         * @return numeric attribute value
         */
        protected int asInt(StringReader reader, int readCount) {
            // Consumes readCount characters and parses them as an int. Callers pass widths from 2
            // up to 10 characters.
            return reader.readInt(readCount);
        }
    }

    /**
     * Dummy parser for silently ignoring unknown event types.
     */
    private static class ParseUnknownEventType extends ParseDataCollectingEvent<ITraceEvent> {

        /**
         * The connection is accepted only to satisfy the base constructor.
         */
        public ParseUnknownEventType(IPalTransactions palTransactions) {
            super(palTransactions);
        }

        /**
         * Returns null without touching the reader. parseRecord reaches these parsers only through
         * this method, so the inherited header parse is not run for these types.
         */
        @Override
        public ITraceEvent parse(StringReader reader) {
            return null;
        }
    }

    /**
     * Adds no fields. It only narrows the event type to ISessionEvent for the two session parsers.
     */
    private abstract static class ParseSessionEvent<E extends ISessionEvent> extends ParseDataCollectingEvent<E> {
        public ParseSessionEvent(IPalTransactions palTransactions) {
            super(palTransactions);
        }
    }

    private static class ParseSessionInitializationEvent extends ParseSessionEvent<ISessionInitializationEvent> {
        public ParseSessionInitializationEvent(IPalTransactions palTransactions) {
            super(palTransactions);
        }

        /**
         * Session initialization records carry only the common header, so the inherited parse is
         * used unchanged.
         */
        @Override
        public ISessionInitializationEvent parse(StringReader reader) {
            return parse(reader, new SessionInitializationEvent());
        }
    }

    private static class ParseSessionTerminationEvent extends ParseSessionEvent<ISessionTerminationEvent> {

        /**
         * Widths of four trailing fields that are skipped rather than stored, 1 + 4 + 8 + 8 = 21
         * characters in all.
         */
        public static final int SESSION_SYSTEM_USER_RETURN_CODE_LENGTH = 1;
        public static final int SESSION_TERMINATION_RETURN_CODE_LENGTH = 4;
        public static final int SESSION_TERMINATION_MESSAGE_ID_LENGTH = 8;
        public static final int SESSION_BACKEND_PROGRAM_NAME_LENGTH = 8;

        public ParseSessionTerminationEvent(IPalTransactions palTransactions) {
            super(palTransactions);
        }

        @Override
        public ISessionTerminationEvent parse(StringReader reader, ISessionTerminationEvent event) {
            // Reads the header first; the skips below then move the reader 21 characters past it.
            super.parse(reader, event);

            // session system user return code.
            reader.skip(SESSION_SYSTEM_USER_RETURN_CODE_LENGTH);
            // session termination return code.
            reader.skip(SESSION_TERMINATION_RETURN_CODE_LENGTH);
            // session termination message id.
            reader.skip(SESSION_TERMINATION_MESSAGE_ID_LENGTH);
            // session backend program name.
            reader.skip(SESSION_BACKEND_PROGRAM_NAME_LENGTH);

            return event;
        }

        @Override
        public ISessionTerminationEvent parse(StringReader reader) {
            return parse(reader, new SessionTerminationEvent());
        }
    }

    /**
     * Database call layout after the header: a 1-character database type code, a 4-character
     * command code, an 8-character command id, a 5-digit database id and a 5-digit file number, 23
     * characters in all. Both before- and after-call parsers share this layout, and the after-call
     * parser appends its own fields.
     */
    private abstract static class ParseDatabaseCallEvent<E extends IDatabaseCallEvent>
            extends ParseDataCollectingEvent<E> {

        public static final int DATABASE_COMMAND_CODE_LENGTH = 4;
        public static final int DATABASE_COMMAND_ID_LENGTH = 8;
        public static final int DATABASE_ID_LENGTH = 5;
        public static final int DATABASE_FILE_NUMBER_LENGTH = 5;

        public ParseDatabaseCallEvent(IPalTransactions palTransactions) {
            super(palTransactions);
        }

        @Override
        public E parse(StringReader reader, E event) {
            super.parse(reader, event);

            // The database type is a single character mapped through EDatabaseType.fromCode.
            event.setDatabaseType(EDatabaseType.fromCode(asChar(reader)));
            event.setCommandCode(asString(reader, DATABASE_COMMAND_CODE_LENGTH));
            event.setCommandID(asString(reader, DATABASE_COMMAND_ID_LENGTH));
            event.setDatabaseID(asInt(reader, DATABASE_ID_LENGTH));
            event.setFileNumber(asInt(reader, DATABASE_FILE_NUMBER_LENGTH));

            return event;
        }
    }

    private static class ParseBeforeDatabaseCallEvent extends ParseDatabaseCallEvent<IBeforeDatabaseCallEvent> {
        public ParseBeforeDatabaseCallEvent(IPalTransactions palTransactions) {
            super(palTransactions);
        }

        // -- parse interface operations -------------------

        @Override
        public IBeforeDatabaseCallEvent parse(StringReader reader) {
            // Before-call records carry only the header and the shared database call fields.
            return parse(reader, new BeforeDatabaseCallEvent());
        }

    }

    private static class ParseAfterDatabaseCallEvent extends ParseDatabaseCallEvent<IAfterDatabaseCallEvent> {

        /**
         * The three result fields follow the shared database fields: two 5-digit codes and a
         * 10-digit command time.
         */
        public static final int DATABASE_RESPONSE_CODE_LENGTH = 5;
        public static final int DATABASE_ERROR_SUBCODE_LENGTH = 5;
        public static final int DATABASE_ADA_COMMAND_TIME_LENGTH = 10;

        public ParseAfterDatabaseCallEvent(IPalTransactions palTransactions) {
            super(palTransactions);
        }

        @Override
        public IAfterDatabaseCallEvent parse(StringReader reader, IAfterDatabaseCallEvent event) {
            // super.parse reads the header and then the 23 characters of database call fields, so
            // the result fields are read from the position right after them.
            super.parse(reader, event);

            event.setResponseCode(asInt(reader, DATABASE_RESPONSE_CODE_LENGTH));
            event.setErrorSubcode(asInt(reader, DATABASE_ERROR_SUBCODE_LENGTH));
            event.setAdabasCommandTime(asInt(reader, DATABASE_ADA_COMMAND_TIME_LENGTH));

            return event;
        }

        // -- parse interface operations -------------------

        @Override
        public IAfterDatabaseCallEvent parse(StringReader reader) {
            return parse(reader, new AfterDatabaseCallEvent());
        }
    }

    /**
     * Adds no fields; program start, termination and resume parsers build on it.
     */
    private abstract static class ParseProgramEvent<E extends IProgramEvent> extends ParseDataCollectingEvent<E> {
        public ParseProgramEvent(IPalTransactions palTransactions) {
            super(palTransactions);
        }
    }

    /**
     * Program load layout after the header: an 8-character load library, an 8-character program
     * name and a 2-digit invocation type.
     */
    private static class ParseProgramLoadEvent extends ParseProgramEvent<IProgramLoadEvent> {

        // constants denoting the field widths in the event stream
        public static final int PROGRAM_INVOCATION_TYPE_LENGTH = 2;
        /**
         * parse reads these in the order library, name, invocation type, which differs from the
         * order of the declarations here. The parse method is what follows the record.
         */
        public static final int PROGRAM_LOAD_LIBRARY_LENGTH = 8;
        public static final int PROGRAM_NAME_LENGTH = 8;

        public ParseProgramLoadEvent(IPalTransactions palTransactions) {
            super(palTransactions);
        }

        @Override
        public IProgramLoadEvent parse(StringReader reader, IProgramLoadEvent event) {
            super.parse(reader, event);

            event.setLoadLibrary(asString(reader, PROGRAM_LOAD_LIBRARY_LENGTH));
            event.setProgramName(asString(reader, PROGRAM_NAME_LENGTH));
            // Unlike the single-character enum fields elsewhere, the invocation type is a 2-digit
            // number mapped through EInvocationType.fromIndex.
            event.setInvocationType(EInvocationType.fromIndex(asInt(reader, PROGRAM_INVOCATION_TYPE_LENGTH)));

            return event;
        }

        @Override
        public IProgramLoadEvent parse(StringReader reader) {
            return parse(reader, new ProgramLoadEvent());
        }
    }

    /**
     * Start and termination records share a 1-character program type and the 5-digit database id
     * and 5-digit file number of a system file. Resume records extend ParseProgramEvent directly
     * and have none of these fields.
     */
    private abstract static class ParseProgramExecutionEvent<E extends IProgramExecutionEvent>
            extends ParseProgramEvent<E> {
        public static final int PROGRAM_SYSFILE_DBID_LENGTH = 5;
        public static final int PROGRAM_SYSFILE_FNR_LENGTH = 5;

        public ParseProgramExecutionEvent(IPalTransactions palTransactions) {
            super(palTransactions);
        }

        @Override
        public E parse(StringReader reader, E event) {
            super.parse(reader, event);

            // The program type comes directly after the header, followed by the two 5-digit
            // numbers.
            event.setProgramType(EProgramType.fromCode(asChar(reader)));
            event.setDatabaseID(asInt(reader, PROGRAM_SYSFILE_DBID_LENGTH));
            event.setFileNumber(asInt(reader, PROGRAM_SYSFILE_FNR_LENGTH));

            return event;
        }
    }

    private static class ParseProgramStartEvent extends ParseProgramExecutionEvent<IProgramStartEvent> {
        public ParseProgramStartEvent(IPalTransactions palTransactions) {
            super(palTransactions);
        }

        @Override
        public IProgramStartEvent parse(StringReader reader) {
            // Program start records use the header plus the execution fields.
            return parse(reader, new ProgramStartEvent());
        }
    }

    private static class ParseProgramTerminationEvent extends ParseProgramExecutionEvent<IProgramTerminationEvent> {
        public ParseProgramTerminationEvent(IPalTransactions palTransactions) {
            super(palTransactions);
        }

        @Override
        public IProgramTerminationEvent parse(StringReader reader) {
            // Program termination records have the same layout as program start records.
            return parse(reader, new ProgramTerminationEvent());
        }
    }

    /**
     * Resume records carry only the common header.
     */
    private static class ParseProgramResumeEvent extends ParseProgramEvent<IProgramResumeEvent> {
        public ParseProgramResumeEvent(IPalTransactions palTransactions) {
            super(palTransactions);
        }

        @Override
        public IProgramResumeEvent parse(StringReader reader) {
            return parse(reader, new ProgramResumeEvent());
        }
    }

    /**
     * Terminal I/O layout after the header: a 1-character subtype, then four 10-digit counters.
     */
    private abstract static class ParseTerminalIOEvent<E extends ITerminalIOEvent> extends ParseDataCollectingEvent<E> {

        // constants denoting the field widths in the event stream
        public static final int TERMINAL_IO_EVENT_SUBTYPE_LENGTH = 1;
        public static final int TERMINAL_IO_NUMBER_OF_BYTES_SENT_LENGTH = 10;
        public static final int TERMINAL_IO_NUMBER_OF_BYTES_READ_LENGTH = 10;
        public static final int TERMINAL_IO_TOTAL_SESSION_STORAGE_LENGTH = 10;
        public static final int TERMINAL_IO_COMPRESSED_STORAGE_LENGTH = 10;

        public ParseTerminalIOEvent(IPalTransactions palTransactions) {
            super(palTransactions);
        }

        @Override
        public E parse(StringReader reader, E event) {
            // Reads the header first, so the subtype and counters are read from the position right
            // after it.
            super.parse(reader, event);

            // event subtype is read but not stored
            asString(reader, TERMINAL_IO_EVENT_SUBTYPE_LENGTH);
            // The counters follow the 1-character subtype in this order: bytes sent, bytes read,
            // total session storage, compressed storage.
            event.setBytesSent(asInt(reader, TERMINAL_IO_NUMBER_OF_BYTES_SENT_LENGTH));
            event.setBytesRead(asInt(reader, TERMINAL_IO_NUMBER_OF_BYTES_READ_LENGTH));
            event.setTotalSessionStorage(asInt(reader, TERMINAL_IO_TOTAL_SESSION_STORAGE_LENGTH));
            event.setCompressedStorageLength(asInt(reader, TERMINAL_IO_COMPRESSED_STORAGE_LENGTH));

            return event;
        }
    }

    private static class ParseBeforeTerminalIOEvent extends ParseTerminalIOEvent<IBeforeTerminalIOEvent> {
        public ParseBeforeTerminalIOEvent(IPalTransactions palTransactions) {
            super(palTransactions);
        }

        @Override
        public IBeforeTerminalIOEvent parse(StringReader reader) {
            // Before- and after-terminal-I/O records share one layout and differ only in the event
            // object created.
            return parse(reader, new BeforeTerminalIOEvent());
        }
    }

    private static class ParseAfterTerminalIOEvent extends ParseTerminalIOEvent<IAfterTerminalIOEvent> {
        public ParseAfterTerminalIOEvent(IPalTransactions palTransactions) {
            super(palTransactions);
        }

        @Override
        public IAfterTerminalIOEvent parse(StringReader reader) {
            return parse(reader, new AfterTerminalIOEvent());
        }
    }

    /**
     * External program call layout after the header: three single-character codes (calling mode,
     * link location, parameter type), then an 8-character program name, 11 characters in all.
     */
    private abstract static class ParseExternalProgramCallEvent<E extends IExternalProgramCallEvent> extends
            ParseDataCollectingEvent<E> {
        // constants denoting the field widths in the event stream
        public static final int EXTERNAL_PROGRAM_NAME_LENGTH = 8;

        public ParseExternalProgramCallEvent(IPalTransactions palTransactions) {
            super(palTransactions);
        }

        @Override
        public E parse(StringReader reader, E event) {
            super.parse(reader, event);

            // The read order of the three codes must match the record, because each one consumes
            // exactly one character.
            event.setCallingMode(ECallingMode.fromCode(asChar(reader)));
            event.setLinkLocation(ELinkLocation.fromCode(asChar(reader)));
            event.setParameterType(EParameterType.fromCode(asChar(reader)));
            event.setExternalProgramName(asString(reader, EXTERNAL_PROGRAM_NAME_LENGTH));

            return event;
        }
    }

    private static class ParseBeforeExternalProgramCallEvent extends
            ParseExternalProgramCallEvent<IBeforeExternalProgramCallEvent> {
        public ParseBeforeExternalProgramCallEvent(IPalTransactions palTransactions) {
            super(palTransactions);
        }

        @Override
        public IBeforeExternalProgramCallEvent parse(StringReader reader) {
            // Before-call records end after the shared external call fields.
            return parse(reader, new BeforeExternalProgramCallEvent());
        }
    }

    /**
     * After-call records add a 10-character response code. Unlike the numeric database response
     * code, it is stored as text.
     */
    private static class ParseAfterExternalProgramCallEvent extends
            ParseExternalProgramCallEvent<IAfterExternalProgramCallEvent> {
        // constants denoting the field widths in the event stream
        public static final int EXTERNAL_PROGRAM_RESPONSE_CODE_LENGTH = 10;

        public ParseAfterExternalProgramCallEvent(IPalTransactions palTransactions) {
            super(palTransactions);
        }

        @Override
        public IAfterExternalProgramCallEvent parse(StringReader reader, IAfterExternalProgramCallEvent event) {
            // super.parse reads the header and the 11 characters of call fields before the
            // response code.
            super.parse(reader, event);

            event.setResponseCode(asString(reader, EXTERNAL_PROGRAM_RESPONSE_CODE_LENGTH));

            return event;
        }

        @Override
        public IAfterExternalProgramCallEvent parse(StringReader reader) {
            return parse(reader, new AfterExternalProgramCallEvent());
        }
    }

    /**
     * Runtime error layout after the header: a 4-digit error number, a 4-character external abend
     * code kept as text, and the 8-character name of the handling program.
     */
    private static class ParseRuntimeErrorEvent extends ParseDataCollectingEvent<IRuntimeErrorEvent> {

        public static final int RUNTIME_ERROR_NUMBER_LENGTH = 4;
        public static final int RUNTIME_ERROR_EXTERNAL_ABEND_CODE_LENGTH = 4;
        public static final int RUNTIME_ERROR_HANDLING_PROGRAM_LENGTH = 8;

        public ParseRuntimeErrorEvent(IPalTransactions palTransactions) {
            super(palTransactions);
        }

        @Override
        public IRuntimeErrorEvent parse(StringReader reader, IRuntimeErrorEvent event) {
            super.parse(reader, event);

            // The error number is parsed as an int, while the next two fields are stored as text
            // as read.
            event.setErrorNumber(asInt(reader, RUNTIME_ERROR_NUMBER_LENGTH));
            event.setExternalAbendCode(asString(reader, RUNTIME_ERROR_EXTERNAL_ABEND_CODE_LENGTH));
            event.setErrorTransactionProgram(asString(reader, RUNTIME_ERROR_HANDLING_PROGRAM_LENGTH));

            return event;
        }

        // -- parse interface operations -------------------

        @Override
        public IRuntimeErrorEvent parse(StringReader reader) {
            return parse(reader, new RuntimeErrorEvent());
        }
    }

    /**
     * Natural statement records have only the common header. The statement itself comes from the
     * header's statement field, which ParseDataCollectingEvent.parse decodes.
     */
    private static class ParseNaturalStatementEvent extends ParseDataCollectingEvent<INaturalStatementEvent> {

        public ParseNaturalStatementEvent(IPalTransactions palTransactions) {
            super(palTransactions);
        }

        @Override
        public INaturalStatementEvent parse(StringReader reader) {
            return parse(reader, new NaturalStatementEvent());
        }
    }

    /**
     * User-defined records add a 1-character subtype and 249 characters of user data after the
     * header.
     */
    private static class ParseUserDefinedEvent extends ParseDataCollectingEvent<IUserDefinedEvent> {

        public static final int USER_DEFINED_TRACE_DATA_LENGTH = 249;

        public ParseUserDefinedEvent(IPalTransactions palTransactions) {
            super(palTransactions);
        }

        @Override
        public IUserDefinedEvent parse(StringReader reader, IUserDefinedEvent event) {
            super.parse(reader, event);

            event.setSubtype(asChar(reader));
            // Reads the whole 249-character block as one string after the subtype.
            event.setUserData(asString(reader, USER_DEFINED_TRACE_DATA_LENGTH));

            return event;
        }

        @Override
        public IUserDefinedEvent parse(StringReader reader) {
            return parse(reader, new UserDefinedEvent());
        }
    }

    /**
     * Monitor pause records add only one reason character after the header.
     */
    private static class ParseMonitorPauseEvent extends ParseDataCollectingEvent<IMonitorPauseEvent> {

        public ParseMonitorPauseEvent(IPalTransactions palTransactions) {
            super(palTransactions);
        }

        @Override
        public IMonitorPauseEvent parse(StringReader reader, IMonitorPauseEvent event) {
            super.parse(reader, event);

            // The reason is a single character mapped through EMonitorPauseReason.fromCode.
            event.setReason(EMonitorPauseReason.fromCode(asChar(reader)));

            return event;
        }

        @Override
        public IMonitorPauseEvent parse(StringReader reader) {
            return parse(reader, new MonitorPauseEvent());
        }
    }
}
