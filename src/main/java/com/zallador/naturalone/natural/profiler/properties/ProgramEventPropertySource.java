/*
 * Abstract base for program event property sheets that adds no rows but defines the "Program"
 * category under which the load and execution subclasses place their rows.
 */
package com.zallador.naturalone.natural.profiler.properties;

import com.zallador.naturalone.natural.profiler.model.internal.IProgramEvent;

public abstract class ProgramEventPropertySource<E extends IProgramEvent>
		extends DataCollectingEventPropertySource<E> {

	protected static final String PROGRAM_CATEGORY = "Program";

	public ProgramEventPropertySource(E element) {
		super(element);
	}

	public ProgramEventPropertySource(E element, boolean verbose) {
		super(element, verbose);
	}

}
