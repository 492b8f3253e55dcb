package com.zallador.naturalone.natural.profiler.deserialization.utilityRecord;

import com.zallador.naturalone.natural.paltransactions.external.IPalTransactions;
import com.zallador.naturalone.natural.profiler.deserialization.IRecordParser;
import com.zallador.naturalone.natural.profiler.model.internal.EEventType;
import com.zallador.naturalone.natural.profiler.model.internal.ITraceEvent;
import com.zallador.naturalone.natural.profiler.utilityprotocol.IBufferDescription;
import com.zallador.naturalone.natural.profiler.utilityprotocol.IEventProcessor;
import com.zallador.naturalone.natural.profiler.utilityprotocol.StringReader;

/**
 * This parser is used to parse event trace information produced by the Natural Utility.
 *
 * @see IRecordParser
 */
public class RecordParser implements IRecordParser {
	
	StringReader reader;
	String content;
	int padding;
	
	private IBufferDescription bufferDescription;
	
	////////////////////////////////////////////////////////////////////
	// Natural Utility structure constants
	////////////////////////////////////////////////////////////////////
	private static final int RECORD_LENGTH_LENGTH = 4;
	private static final int EVENT_TYPE_LENGTH = 2;
	
	/**
	 * Associates event type codes with objects which know how to parse that particular type (i.e. it
	 * understands how to convert information in a trace record into an object useable by client
	 * code).
	 * 
	 * @see ParseDataCollectingEvent
	 */
	static final ParseDataCollectingEvent[] parseClassTable = 
						  new ParseDataCollectingEvent[EEventType.NUM_EVENT_TYPES];
	// Initialize the parseClassTable. Put a new entry into the parseClassTable
	// for each type of event.
	
	static {
		// Event types with no specific parser share ParseUnknownEventType.
		parseClassTable[EEventType.UNKNOWN.ordinal()] = new ParseUnknownEventType();
		parseClassTable[EEventType.SESSION_INITIALIZATION.ordinal()] = new ParseSessionInitializationEvent();
		parseClassTable[EEventType.SESSION_TERMINATION.ordinal()] =  new ParseSessionTerminationEvent();
		parseClassTable[EEventType.BEFORE_DATABASE_CALL.ordinal()] =  new ParseBeforeDatabaseCallEvent();
		parseClassTable[EEventType.AFTER_DATABASE_CALL.ordinal()] =  new ParseAfterDatabaseCallEvent();
		parseClassTable[EEventType.PROGRAM_LOAD.ordinal()] =  new ParseProgramLoadEvent();
		parseClassTable[EEventType.PROGRAM_START.ordinal()] =  new ParseProgramStartEvent();
		parseClassTable[EEventType.PROGRAM_TERMINATION.ordinal()] =  new ParseProgramTerminationEvent();
		parseClassTable[EEventType.BEFORE_TERMINAL_IO.ordinal()] =  new ParseBeforeTerminalIOEvent();
		parseClassTable[EEventType.AFTER_TERMINAL_IO.ordinal()] =  new ParseAfterTerminalIOEvent();
		parseClassTable[EEventType.RUNTIME_ERROR.ordinal()] =  new ParseRuntimeErrorEvent();
		parseClassTable[EEventType.BEFORE_EXTERNAL_PROGRAM_CALL.ordinal()] =  new ParseBeforeExternalProgramCallEvent();
		parseClassTable[EEventType.AFTER_EXTERNAL_PROGRAM_CALL.ordinal()] =  new ParseAfterExternalProgramCallEvent();
		parseClassTable[EEventType.INTERNAL_TRACE_CALL.ordinal()] =  new ParseUnknownEventType();
		parseClassTable[EEventType.NATURAL_STATEMENT.ordinal()] =  new ParseNaturalStatementEvent();
		parseClassTable[EEventType.USER_DEFINED.ordinal()] =  new ParseUserDefinedEvent();
		parseClassTable[EEventType.START_RPC_REQUEST.ordinal()] =  new ParseUnknownEventType();
		parseClassTable[EEventType.INBOUND_RPC_MESSAGE.ordinal()] =  new ParseUnknownEventType();
		parseClassTable[EEventType.OUTBOUND_RPC_MESSAGE.ordinal()] =  new ParseUnknownEventType();
	}

	/**
	 * Construct a new parser to manipulate the given record.
	 */
	public RecordParser(final String content) {
		this.content = content;
	}

	/**
	 * Parse the current record(s).
	 */
	public void parse(IEventProcessor eventProcessor) {
		reader = new StringReader(content);
		// The first 26 characters come before the record length field and are not used by this
		// parser.
		reader.skip(26);

		int length = reader.readInt(RECORD_LENGTH_LENGTH);

		// A zero length means the buffer holds no records, so nothing is parsed and no events are
		// sent.
		if (length == 0) {
			return;
		}
		
		int totalLength = reader.length();
		// This local shadows the field. The characters left after the record data act as a stop
		// mark. For example, if 120 characters remain after the length field and length is 100,
		// padding is 20 and parsing stops once 20 or fewer characters remain.
		int padding = totalLength - length;
		
		while(reader.length() > padding) {
			parseRecord(eventProcessor);
		}
	}
	
	private void parseRecord(IEventProcessor eventProcessor) {
		// The per-record length counts the characters after the length field, as the buffer length
		// does. Whatever the type parser leaves unread within the record is skipped afterwards.
		int recordLength = reader.readInt(RECORD_LENGTH_LENGTH);
		int recordEnd = reader.length() - recordLength;
		String eventType = reader.read(EVENT_TYPE_LENGTH).trim();
		EEventType type = EEventType.fromCode(eventType);
		// Lookup is by ordinal, so every EEventType needs an entry in parseClassTable or this
		// throws NullPointerException.
		ITraceEvent event = parseClassTable[type.ordinal()].parse(reader);
		int unread = reader.length() - recordEnd;
		if (unread > 0) {
			reader.skip(unread);
		}
		
		// With a null processor the record is still parsed, which keeps the reader in step, but
		// the event is dropped.
		if (eventProcessor != null) {
			eventProcessor.processEvent(event);
		}
	}
	
	/** {@inheritDoc} */
	public void setBuffer(String content) {
		// NA no-op in this implementation
		
	}

	
	/** {@inheritDoc} */
	public void setConnection(IPalTransactions connection) {
		// NA no-op in this implementation
		
	}

	
	/** {@inheritDoc} */
	public IBufferDescription getBufferDescription() {
		return null;
	}

	
	/** {@inheritDoc} */
	public void setBufferDescription(IBufferDescription bufferDescription) {
		this.bufferDescription = bufferDescription;
	}
}
