/*
 * Handles records of an unrecognised type by producing no event.
 */
package com.zallador.naturalone.natural.profiler.deserialization.utilityRecord;

import com.zallador.naturalone.natural.profiler.model.TraceEvent;
import com.zallador.naturalone.natural.profiler.utilityprotocol.StringReader;

/**
 * Parser for unknown event type.
 */
public class ParseUnknownEventType extends ParseDataCollectingEvent {

    @Override
    public TraceEvent parse(StringReader reader) {
        // Nothing is read, so the reader stays at its current position and callers must accept a
        // null result.
        TraceEvent event = null;

        return event;
    }
}
