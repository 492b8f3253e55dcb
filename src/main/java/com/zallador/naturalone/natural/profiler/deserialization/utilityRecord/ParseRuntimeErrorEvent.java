/*
 * Decodes a runtime error record. After the general block and a skipped subtype it reads a 4-digit
 * error number, a 4-character abend code and an 8-character program name, 86 characters in all.
 */
package com.zallador.naturalone.natural.profiler.deserialization.utilityRecord;

import com.zallador.naturalone.natural.profiler.model.RuntimeErrorEvent;
import com.zallador.naturalone.natural.profiler.utilityprotocol.StringReader;

/**
 * Parser for runtime error event.
 */
public class ParseRuntimeErrorEvent extends ParseDataCollectingEvent {

    public static final int RUNTIME_ERROR_SUBTYPE_LENGTH = 1;
    public static final int RUNTIME_ERROR_NUMBER_LENGTH = 4;
    public static final int RUNTIME_ERROR_EXTERNAL_ABEND_CODE_LENGTH = 4;
    public static final int RUNTIME_ERROR_HANDLING_PROGRAM_LENGTH = 8;

    @Override
    public RuntimeErrorEvent parse(StringReader reader) {
        RuntimeErrorEvent event = new RuntimeErrorEvent();

        super.initializeGeneralEventData(reader, event);
        asString(reader, RUNTIME_ERROR_SUBTYPE_LENGTH);
        // The error number must be numeric after trimming; for example ' 954' becomes 954. The two
        // text fields that follow are stored untrimmed.
        event.setErrorNumber(asInt(reader, RUNTIME_ERROR_NUMBER_LENGTH));
        event.setExternalAbendCode(asString(reader, RUNTIME_ERROR_EXTERNAL_ABEND_CODE_LENGTH));
        event.setErrorTransactionProgram(asString(reader, RUNTIME_ERROR_HANDLING_PROGRAM_LENGTH));

        return event;
    }
}
