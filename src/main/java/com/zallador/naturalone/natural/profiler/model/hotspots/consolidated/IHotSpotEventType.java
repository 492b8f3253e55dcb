package com.zallador.naturalone.natural.profiler.model.hotspots.consolidated;

import com.zallador.naturalone.natural.profiler.model.internal.EEventType;

/**
 * Hot spots section: event type sections: Program Times and Natural Statements.
 * 
 *
 */
public interface IHotSpotEventType extends IHotSpot
{
	/**
	 * The event type of the current hot spot.
	 * 
	 * @return an event type.
	 */
	EEventType getEventType();
}
