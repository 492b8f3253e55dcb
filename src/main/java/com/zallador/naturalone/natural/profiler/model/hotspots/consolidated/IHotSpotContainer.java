package com.zallador.naturalone.natural.profiler.model.hotspots.consolidated;

/**
 * Hot spots section
 * 
 *
 */
public interface IHotSpotContainer extends IHotSpot
{
	// no extra functionality.
}
