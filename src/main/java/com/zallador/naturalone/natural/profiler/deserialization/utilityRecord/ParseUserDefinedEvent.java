/*
 * Decodes a user-defined record: the general block, a skipped subtype and 250 characters of user
 * data, 320 characters in all.
 */
package com.zallador.naturalone.natural.profiler.deserialization.utilityRecord;

import com.zallador.naturalone.natural.profiler.model.UserDefinedEvent;
import com.zallador.naturalone.natural.profiler.utilityprotocol.StringReader;

/**
 * Parser for user defined event.
 */
public class ParseUserDefinedEvent extends ParseDataCollectingEvent {

    public static final int USER_DEFINED_SUBTYPE_LENGTH = 1;
    public static final int USER_DEFINED_TRACE_DATA_LENGTH = 250;

    @Override
    public UserDefinedEvent parse(StringReader reader) {
        UserDefinedEvent event = new UserDefinedEvent();

        super.initializeGeneralEventData(reader, event);
        asString(reader, USER_DEFINED_SUBTYPE_LENGTH);
        // The user data is stored exactly as read, padding included, unlike the trimmed name in
        // the statement parser.
        event.setUserData(asString(reader, USER_DEFINED_TRACE_DATA_LENGTH));

        return event;
    }
}
