/*
 * Decodes a before-database-call record through the shared database initialize and then consumes a
 * trailing 30-character block that is not stored.
 */
package com.zallador.naturalone.natural.profiler.deserialization.utilityRecord;

import com.zallador.naturalone.natural.profiler.model.BeforeDatabaseCallEvent;
import com.zallador.naturalone.natural.profiler.utilityprotocol.StringReader;

/**
 * Parser for before databaase call event.
 */
public class ParseBeforeDatabaseCallEvent extends ParseDatabaseCallEvent {

    public static final int TRAILING_BEFORE_DATABASE_COMMAND_EVENT_LENGTH = 30;

    @Override
    public BeforeDatabaseCallEvent parse(StringReader reader) {
        BeforeDatabaseCallEvent event = new BeforeDatabaseCallEvent();
        super.initialize(reader, event);

        // Reading and discarding these 30 characters makes the record 133 characters long, the
        // same as the after-call layout.
        asString(reader, TRAILING_BEFORE_DATABASE_COMMAND_EVENT_LENGTH);

        return event;
    }
}
