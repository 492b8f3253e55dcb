package com.zallador.naturalone.natural.profiler.model.hotspots.consolidated;

/**
 * The Statement hot spot level.
 * 
 *
 */
public interface IHotSpotStatement extends IHotSpot
{
	/**
	 * @return the statement label.
	 */
	String getStatement();
}
