/*
 * Decodes a Natural statement record: the general block, a one-character subtype that is skipped,
 * and a 30-character statement name, 100 characters in all.
 */
package com.zallador.naturalone.natural.profiler.deserialization.utilityRecord;

import com.zallador.naturalone.natural.profiler.model.NaturalStatementEvent;
import com.zallador.naturalone.natural.profiler.utilityprotocol.StringReader;

/**
 * Parser for natural statement event.
 */
public class ParseNaturalStatementEvent extends ParseDataCollectingEvent {

    public static final int NATURAL_STATEMENT_EVENT_SUBTYPE_LENGTH = 1;
    public static final int NATURAL_STATEMENT_NAME_LENGTH = 30;

    @Override
    public NaturalStatementEvent parse(StringReader reader) {
        NaturalStatementEvent event = new NaturalStatementEvent();
        super.initializeGeneralEventData(reader, event);
        asString(reader, NATURAL_STATEMENT_EVENT_SUBTYPE_LENGTH);
        // Trimming removes the padding of the fixed field, so 'READ' followed by 26 blanks is
        // stored as 'READ'.
        event.setStatement(asString(reader, NATURAL_STATEMENT_NAME_LENGTH).trim());

        return event;
    }
}
