package com.zallador.naturalone.natural.profiler.model.hotspots.consolidated;

/**
 * Hot spot second level.
 * 
 *
 */
public interface IHotSpotSession extends IHotSpot
{
	//no extra methods
}
