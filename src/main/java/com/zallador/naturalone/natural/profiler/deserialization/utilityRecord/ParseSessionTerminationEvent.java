/*
 * Decodes a session termination record through the same 91-character session layout. The event
 * therefore carries only general block values such as time, user and CPU time.
 */
package com.zallador.naturalone.natural.profiler.deserialization.utilityRecord;

import com.zallador.naturalone.natural.profiler.model.SessionTerminationEvent;
import com.zallador.naturalone.natural.profiler.utilityprotocol.StringReader;

/**
 * Parser for program session termination event.
 */
public class ParseSessionTerminationEvent extends ParseSessionEvent {

    @Override
    public SessionTerminationEvent parse(StringReader reader) {
        SessionTerminationEvent event = new SessionTerminationEvent();
        super.initialize(reader, event);

        return event;
    }
}
