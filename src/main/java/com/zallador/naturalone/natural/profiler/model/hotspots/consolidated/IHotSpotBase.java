package com.zallador.naturalone.natural.profiler.model.hotspots.consolidated;

import com.zallador.naturalone.natural.profiler.model.internal.IDataCollectingEvent;

import java.util.List;

/**
 * Base object for the model. <br>
 * It defines the tree objects. <br>
 * 
 *
 */
public interface IHotSpotBase
{
	/**
	 * Property keys for the measured values. Two differ from their constant names: elapsed time is
	 * keyed "TIME" and hit count "COUNT", so refer to these by constant, not by a spelled-out
	 * name.
	 */
	static final String PROP_HOT_SPOT      		 = "HOT_SPOT";
	static final String PROP_ELAPSED_TIME        = "TIME";
	static final String PROP_CPU_TIME            = "CPU_TIME";
    static final String PROP_HIT_COUNT           = "COUNT";
    static final String PROP_STATEMENT_COUNT     = "STATEMENT_COUNT";
    static final String PROP_PROGRAM_STARTS      = "PROGRAM_STARTS";

	/**
	 * Add children; by default and empty implementation.
	 * 
	 * @param event
	 *                the event which contains the data.
	 * @param requiredChildren
	 *                the classes for the children.
	 * @return the last children added if any.
	 */
	public IHotSpot addChildren(IDataCollectingEvent event, List<Class<? extends IHotSpot>> requiredChildren);
}
