/*
 * Program termination events reuse ProgramExecutionEventPropertySource unchanged, so they show the
 * same rows as program start events.
 */
package com.zallador.naturalone.natural.profiler.properties;

import com.zallador.naturalone.natural.profiler.model.internal.IProgramTerminationEvent;

public class ProgramTerminationEventPropertySource<E extends IProgramTerminationEvent>
		extends ProgramExecutionEventPropertySource<E> {

	public ProgramTerminationEventPropertySource(E element) {
		super(element);
	}

	public ProgramTerminationEventPropertySource(E element, boolean verbose) {
		super(element, verbose);
	}

}
