package com.zallador.naturalone.natural.profiler.model.hotspots.consolidated;

/**
 * The consolidated event. <br>
 * Enclosed data are: <br>
 * <li>event label.
 * <li>time.
 * <li>control objects (OCM, BCM).
 * <li>data collecting events (set, compid, BISDIFF, etc.). <br>
 * 
 *
 */
public interface IHotSpotConsolidatedEvent extends IHotSpot
{
	// no extra methods.
}
