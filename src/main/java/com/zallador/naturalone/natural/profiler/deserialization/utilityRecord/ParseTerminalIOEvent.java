package com.zallador.naturalone.natural.profiler.deserialization.utilityRecord;

import com.zallador.naturalone.natural.profiler.model.TerminalIOEvent;
import com.zallador.naturalone.natural.profiler.utilityprotocol.StringReader;

/**
 * Abstract class for parsing terminal I/O events. Contains common logic for
 * parsing both Before and After terminal I/O calls.
 */
public abstract class ParseTerminalIOEvent extends ParseDataCollectingEvent {

    /**
     * Subtype.
     */
    public static final int TERMINAL_IO_EVENT_SUBTYPE_LENGTH = 1;

    /**
     * Number of bytes sent.
     */
    public static final int TERMINAL_IO_NUMBER_OF_BYTES_SENT_LENGTH = 10;

    /**
     * Number of bytes read.
     */
    public static final int TERMINAL_IO_NUMBER_OF_BYTES_READ_LENGTH = 10;

    /**
     * Total session space (SORT).
     */
    public static final int TERMINAL_IO_TOTAL_SESSION_STORAGE_LENGTH = 10;

    /**
     * Compressed session space.
     */
    public static final int TERMINAL_IO_COMPRESSED_STORAGE_LENGTH = 10;

    /**
     * After the header come a one-character subtype, which is skipped, and four 10-character
     * counters parsed as int, 41 characters in all. A blank counter throws NumberFormatException.
     */
    public void initialize(StringReader reader, TerminalIOEvent event) {
        super.initializeGeneralEventData(reader, event);
        asString(reader, TERMINAL_IO_EVENT_SUBTYPE_LENGTH);
        event.setBytesSent(asInt(reader, TERMINAL_IO_NUMBER_OF_BYTES_SENT_LENGTH));
        event.setBytesRead(asInt(reader, TERMINAL_IO_NUMBER_OF_BYTES_READ_LENGTH));
        event.setTotalSessionStorage(asInt(reader, TERMINAL_IO_TOTAL_SESSION_STORAGE_LENGTH));
        event.setCompressedStorageLength(asInt(reader, TERMINAL_IO_COMPRESSED_STORAGE_LENGTH));
    }

}
