/*
 * Decodes an after-external-program-call record as the 69-character general block followed by an
 * 8-character response code, 77 characters in all.
 */
package com.zallador.naturalone.natural.profiler.deserialization.utilityRecord;

import com.zallador.naturalone.natural.profiler.model.AfterExternalProgramCallEvent;
import com.zallador.naturalone.natural.profiler.utilityprotocol.StringReader;

/**
 * Parser for after external program call event.
 */
public class ParseAfterExternalProgramCallEvent extends ParseDataCollectingEvent {

    public static final int EXTERNAL_PROGRAM_RESPONSE_CODE_LENGTH = 8;

    @Override
    public AfterExternalProgramCallEvent parse(StringReader reader) {
        AfterExternalProgramCallEvent event = new AfterExternalProgramCallEvent();

        super.initializeGeneralEventData(reader, event);
        // The response code is kept as the raw string, untrimmed, so any blank padding in the
        // field stays in the stored value.
        event.setResponseCode(asString(reader, EXTERNAL_PROGRAM_RESPONSE_CODE_LENGTH));

        return event;
    }
}
