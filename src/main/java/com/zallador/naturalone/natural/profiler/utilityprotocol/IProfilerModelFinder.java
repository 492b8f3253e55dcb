package com.zallador.naturalone.natural.profiler.utilityprotocol;

import com.zallador.naturalone.natural.profiler.model.internal.IProfilerModel;

/**
 * The profiler model finder service is used to query for an existing profiler model.
 */
public interface IProfilerModelFinder {

	/**
	 * Get profiler model by ID.
	 */
	public IProfilerModel getProfilerModel(String id);

}
