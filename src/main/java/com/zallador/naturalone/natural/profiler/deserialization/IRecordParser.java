package com.zallador.naturalone.natural.profiler.deserialization;

import com.zallador.naturalone.natural.paltransactions.external.IPalTransactions;
import com.zallador.naturalone.natural.profiler.utilityprotocol.IBufferDescription;
import com.zallador.naturalone.natural.profiler.utilityprotocol.IEventProcessor;

/**
 * Interface for a trace records parser. It is capable of parsing records for
 * both trace events and profiler properties.
 */
public interface IRecordParser {

    /**
     * Parses the internal buffer and passes on the received event information
     * to the supplied <code>IEventProcessor</code>.
     *
     * @param eventProcessor processor that will be passed any events found in
     *                     the internal buffer.
     */
    public void parse(IEventProcessor eventProcessor);

    /**
     * Sets the connection used by the parser to perform any required
     * funcionality
     *
     * @param connection connection use by the current session
     */
    public void setConnection(IPalTransactions connection);

    /**
     * Supplies the raw buffer that parse(IEventProcessor) reads its records from.
     */
    public void setBuffer(String buffer);

    /**
     * Sets the description that accompanies the buffer.
     */
    public void setBufferDescription(IBufferDescription description);

    /**
     * Returns the description set by setBufferDescription.
     */
    public IBufferDescription getBufferDescription();
}
