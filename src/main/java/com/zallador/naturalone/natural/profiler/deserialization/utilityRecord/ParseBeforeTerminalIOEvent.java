/*
 * Decodes a before-terminal-I/O record with the same 110-character layout as the after event. The
 * shared initialize fills bytes sent, bytes read and both storage sizes.
 */
package com.zallador.naturalone.natural.profiler.deserialization.utilityRecord;

import com.zallador.naturalone.natural.profiler.model.BeforeTerminalIOEvent;
import com.zallador.naturalone.natural.profiler.utilityprotocol.StringReader;

/**
 * Parser for before terminal event event.
 */
public class ParseBeforeTerminalIOEvent extends ParseTerminalIOEvent {

    @Override
    public BeforeTerminalIOEvent parse(StringReader reader) {
        BeforeTerminalIOEvent event = new BeforeTerminalIOEvent();

        super.initialize(reader, event);

        return event;
    }
}
