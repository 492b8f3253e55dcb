package com.zallador.naturalone.natural.profiler.deserialization;

import com.zallador.naturalone.natural.profiler.model.internal.ITraceEvent;
import com.zallador.naturalone.natural.profiler.utilityprotocol.StringReader;

/**
 * Interface of a parser for a utility event type. It builds a <code>TraceEvent</code>
 * from the request <code>ResponseBuffer</code>.
 */
public interface IEventParser<E extends ITraceEvent> {

    /**
     * Builds a <code>TraceEvent</code> from the given record reader.
     *
     * @param reader record reader with the trace record that has to be parsed
     *
     * @return newly built <code>TraceEvent</code>
     */
    public E parse(StringReader reader);

    /**
     * Parses the contents of the supplied <code>ResponseBuffer</code> where
     * this event is expected to be present.
     *
     * @param reader record reader with the trace record that has to be parsed
     * @param event event to be filled with the parsed data
     *
     * @return the parsed event
     */
    public E parse(StringReader reader, E event);
}
