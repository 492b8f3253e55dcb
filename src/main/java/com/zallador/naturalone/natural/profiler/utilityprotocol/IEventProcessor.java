package com.zallador.naturalone.natural.profiler.utilityprotocol;

import com.zallador.naturalone.natural.profiler.model.EProfilerProperty;
import com.zallador.naturalone.natural.profiler.model.IBaseEvent;
import com.zallador.naturalone.natural.profiler.model.internal.ESessionStatus;

/**
 * The event processor service for processing events and properties are called by the method process() of interface IBufferProcessor
 */
public interface IEventProcessor {

	/**
	 * Called by the buffer processor for each parsed event; properties and session status arrive
	 * through the other callbacks.
	 */
	public void processEvent(IBaseEvent pEventrecord);

	public void processProperty (EProfilerProperty pPropId, String pValue);

	public void setStatus (ESessionStatus pSessionStatus);
	
	/**
	 * The flag stored here is what isConsolidation returns.
	 */
	public void setConsolidation(boolean pConsolidation);	

	public boolean isConsolidation();

}
