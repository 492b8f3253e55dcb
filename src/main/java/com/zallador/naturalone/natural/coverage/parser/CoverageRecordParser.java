/*
 * Turns a buffer of compressed coverage records into events and hands each one to an event
 * processor. parse chooses a path by buffer origin: utility buffers skip a fixed header and derive
 * a trailing padding, while file buffers use no padding. Both then run performParsing, which
 * rebuilds each record on top of the previous one in the shared currentRecord, splits off the
 * session id and calls parseRecord. parseRecord peeks at the event type and delegates to a nested
 * parser, whose parse chain reads fixed-width fields in order from ParseBaseEvent down to the
 * concrete subclass.
 */
package com.zallador.naturalone.natural.coverage.parser;

import com.zallador.naturalone.natural.coverage.model.internal.ICoverageEvent;
import com.zallador.naturalone.natural.coverage.model.internal.INaturalStatementEvent;
import com.zallador.naturalone.natural.coverage.model.internal.IProgramInformationEvent;
import com.zallador.naturalone.natural.coverage.model.internal.NaturalStatementEvent;
import com.zallador.naturalone.natural.coverage.model.internal.ProgramInformationEvent;
import com.zallador.naturalone.natural.paltransactions.external.IPalTransactions;
import com.zallador.naturalone.natural.profiler.deserialization.utilityRecordCompressed.CompressedRecordParser;
import com.zallador.naturalone.natural.profiler.model.IBaseEvent;
import com.zallador.naturalone.natural.profiler.model.internal.EEventType;
import com.zallador.naturalone.natural.profiler.model.internal.EProgramType;
import com.zallador.naturalone.natural.profiler.utilityprotocol.IEventProcessor;
import com.zallador.naturalone.natural.profiler.utilityprotocol.StringReader;

/**
 * {@code RecordParser} of {@code CoverageBufferProcessor} parses incoming raw
 * data and creates corresponding events.
 */
public class CoverageRecordParser extends CompressedRecordParser {

  /**
   * Appended after every rebuilt record so that fixed-width fields near a record's end read zeros
   * instead of coming up short when the transmitted fragment stops early.
   */
  private static final String ZERO_PADDING = "00000000000000000000000000000000000000000000000000000000000000000000000000000000";

  // Constants for input buffer
  private static final int SESSION_ID_LENGTH = 16;
  /**
   * Offset within a record without its session id; the base fields before it are 8 + 8 + 8 = 24
   * characters, matching the read order in ParseBaseEvent.parse.
   */
  private static final int EVENT_TYPE_POS = 24;
  private static final int EVENT_TYPE_LENGTH = 2;

  // ===========================================================================
  // === Constructing
  // ===========================================================================
  
  public CoverageRecordParser() {
  }
  
  // ===========================================================================
  // === Parsing
  // ===========================================================================

  @Override
  public void parse(final IEventProcessor eventProcessor) {
    // A fresh reader over the current content is needed for each call; only UTILITYPROTOCOL and
    // FILE origins produce events, and any other origin leaves the buffer unparsed.
    reader = new StringReader(content);

    switch (bufferDescription.getBufferOrigin()) {
      case UTILITYPROTOCOL:
        parseUtilityBuffer(eventProcessor);
        break;
      case FILE:
        parseFileBuffer(eventProcessor);
        break;
    }
  }

  /**
   * Parse file-based buffer input.
   * @param eventProcessor Callback for processing the created events.
   */
  private void parseFileBuffer(final IEventProcessor eventProcessor) {
    final int nRecords = performParsing(eventProcessor, 0);
    final int expectedRecords = getBufferDescription().getNumberofEvents();
    // The record count is compared with the header's event count only when assertions are enabled;
    // otherwise a mismatch passes silently.
    assert nRecords == expectedRecords;
  }

  /**
   * Parse Utility-based buffer input.
   * @param eventProcessor Callback for processing the created events.
   */
  private void parseUtilityBuffer(final IEventProcessor eventProcessor) {
    
    reader = new StringReader(content);    
    // The first 21 characters come before the 5-digit payload length and are not used here.
    reader.skip(21);
    
    int length = reader.readInt(5);
    // A declared length of 0 means there is nothing to parse; -1 is treated as 0 before the
    // padding is computed.
    if (length == 0) {
      return;
    } else if (length == -1) {
      length = 0;
    }
    final int totalLength = reader.length();
    // The padding is the number of characters beyond the declared length; performParsing stops
    // once only that many remain.
    padding = totalLength - length;
    performParsing(eventProcessor, padding);
  }
  
  /**
   * All processing steps to transform raw event buffer into memory events.
   * <p/>
   * Parsing consists of following four steps:
   * <ul>
   *   <li>Parse <b>meta information</b> of event (length, position, type)</li>
   *   <li>Pick <b>raw event</b> from input buffer</li>
   *   <li>Parse data of raw event to a corresponding {@link IBaseEvent}</li>
   *   <li>Process {@code IBaseEvent} by {@code eventProcessor}
   * </ul>
   *
   * @param eventProcessor Processes resulting events.
   * @param padding Skips trailing characters of original buffer content.
   * @return Number of parsed records.
   */
  private int performParsing(final IEventProcessor eventProcessor, final int padding) {

    int nRecords = 0;

    // The loop runs while more than padding characters remain, so for file buffers (padding 0) it
    // consumes everything.
    while (reader.length() > padding) {

      // Each record starts with a 2-digit fragment length and a 2-digit 1-based start position;
      // subtracting 1 makes the start 0-based.
      int eventLength = reader.readInt(2);
      final int eventStart = reader.readInt(2) - 1;
      final String eventRecord = reader.read(eventLength);

      // Records are delta-compressed: the previous record is kept up to eventStart and the new
      // fragment replaces the rest. For example, a start of 17 keeps the first 16 characters (the
      // session id) and appends the fragment after them.
      currentRecord.setLength(eventStart);
      currentRecord.append(eventRecord);
      currentRecord.append(ZERO_PADDING);

      // eventLength now covers the whole rebuilt record, padding included, so the substring below
      // takes everything after the session id.
      eventLength = currentRecord.length();
      String msg;
      // The check runs only when assertions are enabled; the assignment inside the assert carries
      // its message into the AssertionError.
      assert (msg = lowValueCheck(currentRecord.toString())) == null : msg;

      // The first 16 characters are the trace session id; the remainder is parsed with a new
      // reader starting at offset 0.
      final String traceSessionId = currentRecord.substring(0, SESSION_ID_LENGTH);
      final String currentRecordWithoutSessionId = currentRecord.substring(SESSION_ID_LENGTH, eventLength);

      ++nRecords;

      parseRecord(eventProcessor, traceSessionId, new StringReader(currentRecordWithoutSessionId));
    }

    return nRecords;
  }

  @Override
  protected void parseRecord(final IEventProcessor eventProcessor, final String traceSessionId, final StringReader reader) {

    // Peeking leaves the reader at position 0, so the event parser can read the fields from the
    // start.
    final String eventType = reader.peek(EVENT_TYPE_POS, EVENT_TYPE_LENGTH).trim();
    final EEventType type = EEventType.fromCode(eventType);

    IBaseEvent event = null;
    // Event types other than these two leave event null, so they are counted by performParsing but
    // never passed to the processor.
    switch (type) {
      case PROGRAM_INFORMATION:
        event = new ParseProgramInformationEvent(getConnection()).parse(reader);
        break;
      case NATURAL_STATEMENT:
        event = new ParseNaturalStatementEvent(getConnection()).parse(reader);
        break;
    }

    if (eventProcessor != null && event != null) {
      // The type taken from the peeked code is set here rather than by the field parsers, which
      // discard the event-type field they read.
      event.setType(type);
      eventProcessor.processEvent(event);
    }
  }

  // ===========================================================================
  // === Parsing of Instructions, Statements ...
  // ===========================================================================
  
  /**
   * {@code IEvent} parser specification for <b>generic {@link IBaseEvent}</b>
   * events.
   * @param <E> Event instance created by this event parser.
   */
  private static abstract class ParseBaseEvent<E extends IBaseEvent> implements ICoverageEventParser<E> {

    private static final int PROGRAM_LIBRARY_LENGTH = 8;
    private static final int COPYCODE_LIBRARY_LENGTH = 8;
    private static final int PROGRAM_LENGTH = 8;
    private static final int COPYCODE_NAME_LENGTH = 8;
    private static final int EVENTTYPE_LENGTH = 2;

    public ParseBaseEvent(final IPalTransactions palTransactions) {
      super();
    }

    @Override
    public E parse(final StringReader reader, final E event) {
      // Fields are read strictly in sequence: program library (8), copycode library (8), program
      // (8), event type (2, discarded), copycode name (8), 34 characters in all. Subclasses
      // continue reading from this position.
      event.setProgramLibrary(asString(reader, PROGRAM_LIBRARY_LENGTH));
      final String copycodeLibrary = asString(reader, COPYCODE_LIBRARY_LENGTH);
      event.setCurrentProgram(asString(reader, PROGRAM_LENGTH));
      final String eventType = reader.read(EVENTTYPE_LENGTH).trim();
      final String copycodeName = asString(reader, COPYCODE_NAME_LENGTH);
      event.setCopycodeName(copycodeName);
      // asString does not trim, so the name is empty only when the reader had no characters left;
      // blank-filled names still set the library.
      if (!copycodeName.isEmpty()) event.setCopycodeLibrary(copycodeLibrary);
      return event;
    }

    protected Character asChar(final StringReader reader) {
      final String str = reader.read(1);
      // Returns a blank when the reader is exhausted, so callers always get a character.
      return (str.length() > 0 ? str.charAt(0) : ' ');
    }

    protected String asString(final StringReader reader, final int readCount) {
      return reader.read(readCount);
    }

    protected Integer asInt(final StringReader reader, final int readCount) {
      final String str = reader.read(readCount).trim();
      // Blank fields become 0; a field that is not numeric after trimming makes Integer.valueOf
      // throw NumberFormatException.
      return (str.length() > 0 ? Integer.valueOf(str) : 0);
    }
  }

  /**
   * {@code IEvent} parser specification for <b>generic {@link ICoverageEvent}</b>
   * events.
   * @param <E> Event instance created by this event parser.
   */
  private static abstract class ParseCoverageEvent<E extends ICoverageEvent> extends ParseBaseEvent<E> {
    private static final int COVERAGE = 1;
    private static final int COPYCODE_ID = 4;

    public ParseCoverageEvent(final IPalTransactions palTransactions) {
      super(palTransactions);
    }

    @Override
    public E parse(final StringReader reader, final E event) {
      super.parse(reader, event);
      // After the 34 base characters come a 4-character copycode id and a 1-character flag; only a
      // flag of 1 marks the code as executed, and a blank flag reads as 0 (not executed).
      event.setCopyCodeId(asString(reader, COPYCODE_ID));
      event.setExecuted(asInt(reader, COVERAGE) == 1);
      return event;
    }
  }

  /**
   * {@code IEvent} parser specification for <em>Program-Information-Events</em>.
   */
  private static class ParseProgramInformationEvent extends ParseCoverageEvent<IProgramInformationEvent> {
    public final static int NUMBER_OF_STATEMENTS = 6;
    public final static int INCLINE_NUMBER = 4;
    public final static int PARENT_COPYCODE_ID = 4;
    public final static int START_OFFSET_LENGTH = 7;

    public ParseProgramInformationEvent(final IPalTransactions palTransactions) {
      super(palTransactions);
    }

    @Override
    public IProgramInformationEvent parse(final StringReader reader, final IProgramInformationEvent event) {
      super.parse(reader, event);
      // Read order differs from the constant declaration order: type (1), statement count (6),
      // start offset (7), include line number (4), parent copycode id (4).
      event.setProgramType(EProgramType.fromCode(asChar(reader)));
      event.setNumberOfCodeLines(asInt(reader, NUMBER_OF_STATEMENTS));
      event.setStartGpOffset(asInt(reader, START_OFFSET_LENGTH));
      event.setLineNumberInclude(asInt(reader, INCLINE_NUMBER));

      final String parent = asString(reader, PARENT_COPYCODE_ID);
      // An all-zero parent id is stored as an empty string, so events without a parent copycode
      // carry no id.
      if (parent.equals("0000")) {
    	  event.setParentCopyCodeId("");
      } else {
          event.setParentCopyCodeId(parent);
      }
      
      return event;
    }

    @Override
    public IProgramInformationEvent parse(final StringReader reader) {
      return parse(reader, new ProgramInformationEvent());
    }
  }

  /**
   * {@code IEvent} parser specification for <em>Natural-Statement-Events</em>.
   */
  private static class ParseNaturalStatementEvent extends ParseCoverageEvent<INaturalStatementEvent> {
    public final static int LINE_NUMBER_LENGTH = 4;
    public final static int IDENTIFICATION_PART1_LENGTH = 5;
    public final static int IDENTIFICATION_PART2_LENGTH = 2;

    public ParseNaturalStatementEvent(final IPalTransactions palTransactions) {
      super(palTransactions);
    }

    @Override
    public INaturalStatementEvent parse(final StringReader reader, final INaturalStatementEvent event) {
      super.parse(reader, event);
      
      // The line number sits between the two halves of the identification, so part 1 must be read
      // and held before the line number is consumed.
      final String idPart1 = asString(reader, IDENTIFICATION_PART1_LENGTH);
      event.setLineNumber(asInt(reader, LINE_NUMBER_LENGTH));

      // The two halves are joined as text before parsing. For example, part 1 "00012" and part 2
      // "34" give "0001234", which parses to 1234; a blank character in either half makes parseInt
      // throw.
      final String gpOffsetOfStatement = idPart1 + asString(reader, IDENTIFICATION_PART2_LENGTH);
      event.setGPOffset(Integer.parseInt(gpOffsetOfStatement));
      
      return event;
    }

    @Override
    public INaturalStatementEvent parse(final StringReader reader) {
      return parse(reader, new NaturalStatementEvent());
    }
    
  }
  
}
