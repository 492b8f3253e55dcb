/*
 * Decodes an after-database-call record. The shared database initialize reads the 69-character
 * general block and the 34-character database block, and then three 10-character numeric fields
 * are read.
 */
package com.zallador.naturalone.natural.profiler.deserialization.utilityRecord;

import com.zallador.naturalone.natural.profiler.model.AfterDatabaseCallEvent;
import com.zallador.naturalone.natural.profiler.utilityprotocol.StringReader;

/**
 * Parser for after database call event.
 */
public class ParseAfterDatabaseCallEvent extends ParseDatabaseCallEvent {

    public static final int DATABASE_RESPONSE_CODE_LENGTH = 10;
    public static final int DATABASE_ERROR_SUBCODE_LENGTH = 10;
    public static final int DATABASE_ADA_COMMAND_TIME_LENGTH = 10;

    @Override
    public AfterDatabaseCallEvent parse(StringReader reader) {
        AfterDatabaseCallEvent event = new AfterDatabaseCallEvent();

        super.initialize(reader, event);
        // Each of these fields must hold a decimal integer once trimmed, or asInt throws
        // NumberFormatException. Together they fill the 30 characters that the before-call parser
        // skips, so both parsers advance the reader by 133 characters.
        event.setResponseCode(asInt(reader, DATABASE_RESPONSE_CODE_LENGTH));
        event.setErrorSubcode(asInt(reader, DATABASE_ERROR_SUBCODE_LENGTH));
        event.setAdabasCommandTime(asInt(reader, DATABASE_ADA_COMMAND_TIME_LENGTH));

        return event;
    }
}
