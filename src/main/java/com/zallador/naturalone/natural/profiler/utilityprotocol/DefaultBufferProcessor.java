package com.zallador.naturalone.natural.profiler.utilityprotocol;

import com.zallador.naturalone.natural.profiler.deserialization.utilityRecord.RecordParser;

/**
 * Default buffer processor used to process uncompressed utility protocol buffers
 */
public class DefaultBufferProcessor implements IBufferProcessor {
	
	/**
	 * A new RecordParser is built for each buffer; the buffer description is not used.
	 */
	@Override
	public void process(String pRecbuffer, IEventProcessor pEventProcessor,
			IBufferDescription bufferDescription)
	{
		RecordParser parser = new RecordParser(pRecbuffer);

		parser.parse(pEventProcessor);

	}

}
