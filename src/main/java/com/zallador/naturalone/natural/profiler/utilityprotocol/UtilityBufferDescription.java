/*
 * Description for buffers received over the utility protocol: the origin is fixed to
 * UTILITYPROTOCOL, and the event count is a plain settable field that is 0 until set.
 */
package com.zallador.naturalone.natural.profiler.utilityprotocol;

public class UtilityBufferDescription implements IBufferDescription {

	private int numEvents;
	/**
	 *{@inheritDoc}
	 * @see com.zallador.naturalone.natural.profiler.utilityprotocol.IBufferDescription#getBufferOrigin()
	 */
	@Override
	public EBufferOrigin getBufferOrigin()
	{
		return EBufferOrigin.UTILITYPROTOCOL;
	}	
	/**
	 *{@inheritDoc}
	 * @see com.zallador.naturalone.natural.profiler.utilityprotocol.IBufferDescription#getNumberofEvents
	 */
	@Override
	public int getNumberofEvents()
	{
		return this.numEvents;
	}
	public void setNumberofEvents(int pNumberOfEvents)
	{
		this.numEvents= pNumberOfEvents;
	}
}
