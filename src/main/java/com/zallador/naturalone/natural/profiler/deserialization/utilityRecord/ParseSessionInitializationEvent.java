/*
 * Decodes a session initialization record. The shared session initialize reads 91 characters but
 * stores only the general block, discarding the subtype, return codes, message ID and backend
 * program name.
 */
package com.zallador.naturalone.natural.profiler.deserialization.utilityRecord;

import com.zallador.naturalone.natural.profiler.model.SessionInitializationEvent;
import com.zallador.naturalone.natural.profiler.utilityprotocol.StringReader;

/**
 * Parser for program session initialization event.
 */
public class ParseSessionInitializationEvent extends ParseSessionEvent {

    @Override
    public SessionInitializationEvent parse(StringReader reader) {
        SessionInitializationEvent event = new SessionInitializationEvent();
        super.initialize(reader, event);

        return event;
    }
}
