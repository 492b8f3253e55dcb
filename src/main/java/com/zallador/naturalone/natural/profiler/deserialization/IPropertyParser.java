package com.zallador.naturalone.natural.profiler.deserialization;

import com.zallador.naturalone.natural.profiler.utilityprotocol.IEventProcessor;

/**
 * Interface for a properties parser, which parses a profiler properties records
 * from a supplied <code>ResponseBuffer</code>.
 */
public interface IPropertyParser {

    /**
     * Parses a profiler properties record and stores the results into the supplied
     * event processor.
     *
     * @param responseBuffer buffer that contains the record starting from
     *                       the record sequential number
     * @param eventProcessor processor that will store the results
     */
    public void parse(String responseBuffer, IEventProcessor eventProcessor);
}
