package com.zallador.naturalone.natural.profiler.utilityprotocol;

/**
 * The buffer processor service for processing utility protocol byte buffers. Method process() of
 * this interface is called by the method getRecordBuffers() of interface IUtilityHandler
 */
public interface IBufferProcessor {

	/**
	 * Parses one record buffer and reports its events and properties to the event processor.
	 */
	public void process(String pRecbuffer, IEventProcessor pEventProcessor,
			IBufferDescription bufferDescription);

}
