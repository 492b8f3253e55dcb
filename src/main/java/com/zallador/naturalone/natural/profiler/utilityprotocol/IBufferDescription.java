/*
 * Describes a record buffer: where it came from and how many events it holds.
 */
package com.zallador.naturalone.natural.profiler.utilityprotocol;

public interface IBufferDescription {

	public EBufferOrigin getBufferOrigin();

	public int getNumberofEvents();
	
	public void setNumberofEvents(int pNumberOfEvents);
	
}
