/*
 * A trace event recording the start of a Natural program. It adds no fields to
 * ProgramExecutionEvent, and its constructor fixes the event type to PROGRAM_START.
 */
package com.zallador.naturalone.natural.profiler.model;

import com.zallador.naturalone.natural.profiler.model.internal.EEventType;
import com.zallador.naturalone.natural.profiler.model.internal.IProgramStartEvent;
import com.zallador.naturalone.natural.profiler.model.serialization.ExternalName;

/**
 * Represents the start of a Natural program within the profiler model.
 */
@ExternalName(name = "programstart")
public class ProgramStartEvent extends ProgramExecutionEvent implements IProgramStartEvent {

	/**
	 * A constant that identifies the serializable status of this class and its subclasses.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The default constructor sets explicitly the programstart type.
	 */
	public ProgramStartEvent() {
		// The type is set at construction, so a new instance is already classified before any
		// other property is filled in.
		setType(EEventType.PROGRAM_START);
	}
}
