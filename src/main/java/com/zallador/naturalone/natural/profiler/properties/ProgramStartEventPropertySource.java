/*
 * Program start events show exactly ProgramExecutionEventPropertySource's program type, database
 * ID and file number rows plus inherited ones.
 */
package com.zallador.naturalone.natural.profiler.properties;

import com.zallador.naturalone.natural.profiler.model.internal.IProgramStartEvent;

public class ProgramStartEventPropertySource<E extends IProgramStartEvent>
		extends ProgramExecutionEventPropertySource<E> {

	public ProgramStartEventPropertySource(E element) {
		super(element);
	}

	public ProgramStartEventPropertySource(E element, boolean verbose) {
		super(element, verbose);
	}

}
