/*
 * Program resume events get only the rows inherited through ProgramEventPropertySource, with no
 * "Program"-category rows of their own.
 */
package com.zallador.naturalone.natural.profiler.properties;

import com.zallador.naturalone.natural.profiler.model.internal.IProgramResumeEvent;

public class ProgramResumeEventPropertySource<E extends IProgramResumeEvent>
		extends ProgramEventPropertySource<E> {

	public ProgramResumeEventPropertySource(E element) {
		super(element);
	}

	public ProgramResumeEventPropertySource(E element, boolean verbose) {
		super(element, verbose);
	}

}
