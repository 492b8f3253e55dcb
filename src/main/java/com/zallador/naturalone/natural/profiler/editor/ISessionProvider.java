package com.zallador.naturalone.natural.profiler.editor;

import com.zallador.naturalone.natural.profiler.model.hotspots.consolidated.IHotSpotModel;
import com.zallador.naturalone.natural.profiler.model.internal.IDataCollectModel;

/** Something that Profiler sections can extract profiler session information from. */
public interface ISessionProvider {
	
	/** Return the basis for event trace visualization.
	 * 
	 * @return The profiler data model.
	 */
	IDataCollectModel getProfilerModel();
	/**
	 * Return the consolidated hot spot model. EventTracePart returns null here, so callers must
	 * allow for null.
	 */
	IHotSpotModel getHotSpotModel();
}
