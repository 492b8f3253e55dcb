package com.zallador.naturalone.natural.coverage.resource;

import com.zallador.naturalone.natural.profiler.utilityprotocol.IBufferProcessor;
import com.zallador.naturalone.natural.profiler.utilityprotocol.IEventProcessor;

/**
 * Read input file and delegate control to
 * {@link IBufferProcessor#process(String buffer, IEventProcessor eventProcessor, IBufferDescription bufferDescription)}
 */
public interface IReadResourceFile {

  /**
   * Passes each buffer of the input to bufferProcessor. The result reports whether the input is
   * taken to come from a mainframe.
   */
  boolean getRecords(IBufferProcessor bufferProcessor, IEventProcessor eventProcessor);

}
