/*
 * Decodes a before-external-program-call record. Only the 69-character general block is stored on
 * the event.
 */
package com.zallador.naturalone.natural.profiler.deserialization.utilityRecord;

import com.zallador.naturalone.natural.profiler.model.BeforeExternalProgramCallEvent;
import com.zallador.naturalone.natural.profiler.utilityprotocol.StringReader;

/**
 * Parser for before external program call event.
 */
public class ParseBeforeExternalProgramCallEvent extends ParseDataCollectingEvent {

    public static final int TRAILING_BEFORE_EXTERNAL_PROGRAM_CALL_LENGTH = 8;

    @Override
    public BeforeExternalProgramCallEvent parse(StringReader reader) {
        BeforeExternalProgramCallEvent event = new BeforeExternalProgramCallEvent();

        super.initializeGeneralEventData(reader, event);
        // The 8 trailing characters are read and dropped, so this parser advances the reader by 77
        // characters, the same as the after-call parser.
        asString(reader, TRAILING_BEFORE_EXTERNAL_PROGRAM_CALL_LENGTH);

        return event;
    }
}
