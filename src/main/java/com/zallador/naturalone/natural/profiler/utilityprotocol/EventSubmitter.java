/*
 * Base for runnables that pull record buffers from the utility handler and route them to a buffer
 * processor chosen by protocol type and interface version.
 */
package com.zallador.naturalone.natural.profiler.utilityprotocol;

import com.zallador.naturalone.natural.coverage.parser.CoverageBufferProcessor;

/**
 * Abstract base class used for retrieving event buffers from utility protocol
 */
public abstract class EventSubmitter implements Runnable {

	protected IUtilityDispatcher	dispatcher;
	private EProtocoltype			protocoltype;

	public EventSubmitter(IUtilityDispatcher pDispatcher, EProtocoltype protocolType)
	{
		dispatcher = pDispatcher;
		protocoltype = protocolType;
	}

	protected void retrieveAndProcessEvents(int timeout) throws UtilityProtocolException
	{
		IUtilityHandler utilityHandler = dispatcher.getUtility();

		IBufferProcessor bufferProcessor;

		// A null protocol type, as passed by the two-argument TerminateMonitorRunnable
		// constructor, falls into the coverage branch.
		if (protocoltype == EProtocoltype.PROFILER)
		{
			// Version 3 or lower gets the uncompressed parser; for example, version 4 selects
			// CompressedBufferProcessor.
			bufferProcessor = utilityHandler.getInterfaceVersion() <= 3
					? new DefaultBufferProcessor() : new CompressedBufferProcessor(
					utilityHandler.getConnection());
		}
		else
		{
			bufferProcessor = new CoverageBufferProcessor(utilityHandler.getConnection());
		}
		utilityHandler.getRecordBuffers(bufferProcessor, timeout);
	}
}
