/*
 * Decodes an after-terminal-I/O record. The shared terminal I/O initialize reads all 110
 * characters, so this class only supplies the concrete event it fills.
 */
package com.zallador.naturalone.natural.profiler.deserialization.utilityRecord;

import com.zallador.naturalone.natural.profiler.model.AfterTerminalIOEvent;
import com.zallador.naturalone.natural.profiler.utilityprotocol.StringReader;

/**
 * Parser for after terminal i/o event.
 */
public class ParseAfterTerminalIOEvent extends ParseTerminalIOEvent {

    @Override
    public AfterTerminalIOEvent parse(StringReader reader) {
        AfterTerminalIOEvent event = new AfterTerminalIOEvent();

        super.initialize(reader, event);

        return event;
    }
}
