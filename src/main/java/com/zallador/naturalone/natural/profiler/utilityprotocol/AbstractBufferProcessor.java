/*
 * Feeds a record buffer to a parser obtained from getRecordParser, after giving it the buffer, the
 * stored connection and the buffer description; the parser then pushes the decoded events into the
 * event processor.
 */
package com.zallador.naturalone.natural.profiler.utilityprotocol;

import com.zallador.naturalone.natural.paltransactions.external.IPalTransactions;
import com.zallador.naturalone.natural.profiler.deserialization.IRecordParser;

public class AbstractBufferProcessor implements IBufferProcessor {
	protected IRecordParser	parser;
	private IPalTransactions	palTransactions;

	protected AbstractBufferProcessor(IPalTransactions pal_pTransactions)
	{
		palTransactions = pal_pTransactions;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.zallador.naturalone.natural.profiler.utilityprotocol.IBufferProcessor#process(java.lang.String
	 *      , com.zallador.naturalone.natural.profiler.utilityprotocol.IEventProcessor,
	 *      com.zallador.naturalone.natural.profiler.utilityprotocol.IBufferDescription)
	 */
	@Override
	public void process(String buffer, IEventProcessor eventProcessor, IBufferDescription bufferDescription)
	{

		// Each call asks the subclass hook again, so a subclass can return the instance already
		// held in parser and reuse it across buffers.
		parser = getRecordParser();
		parser.setBuffer(buffer);
		parser.setConnection(palTransactions);
		parser.setBufferDescription(bufferDescription);
		parser.parse(eventProcessor);

	}

	protected IRecordParser getRecordParser()
	{
		return null;
	}
}
