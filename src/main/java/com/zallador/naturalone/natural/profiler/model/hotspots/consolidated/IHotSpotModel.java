package com.zallador.naturalone.natural.profiler.model.hotspots.consolidated;

import com.zallador.naturalone.natural.profiler.model.internal.IProfilerModel;

/**
 * Interface for hot spots model.
 * 
 *
 */
public interface IHotSpotModel extends IHotSpotBase
{
	/**
	 * @return the hot spot container.
	 */
	IHotSpotContainer getHotSpotContainer();

	/**
	 * Clear the model and fire a change.
	 */
	void clear();

	/**
	 * Add listener to the model.
	 * 
	 * @param listener
	 *                a listener.
	 */
	void addListener(IHotSpotModelListener listener);

	/**
	 * Remove a listener from the model.
	 * 
	 * @param listener
	 *                a listener.
	 */
	void removeListener(IHotSpotModelListener listener);

	/**
	 * Set the reference to the profiler model.
	 * 
	 * @param profilerModel
	 *                a profiler model.
	 */
	void setProfilerModel(IProfilerModel profilerModel);

	/**
	 * @return the profiler model.
	 */
	IProfilerModel getProfilerModel();

	/**
	 * @return true if the statements are enabled; false; otherwise.
	 */
	boolean isStatementsEnabled();
}
