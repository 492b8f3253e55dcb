/*
 * A trace event recording the termination of a Natural program. It inherits all its data from
 * ProgramExecutionEvent and only fixes its event type to PROGRAM_TERMINATION at construction.
 */
package com.zallador.naturalone.natural.profiler.model;

import com.zallador.naturalone.natural.profiler.model.internal.EEventType;
import com.zallador.naturalone.natural.profiler.model.internal.IProgramTerminationEvent;
import com.zallador.naturalone.natural.profiler.model.serialization.ExternalName;

/**
 * Represents the termination of a Natural program within the profiler model.
 */
@ExternalName(name = "programtermination")
public class ProgramTerminationEvent extends ProgramExecutionEvent implements IProgramTerminationEvent {

	/**
	 * A constant that identifies the serializable status of this class and its subclasses.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The default constructor sets explicitly the programtermination type.
	 */
	public ProgramTerminationEvent() {
		// Because the type is set in the constructor, code that builds this event needs no
		// separate setType call.
		setType(EEventType.PROGRAM_TERMINATION);
	}
}
