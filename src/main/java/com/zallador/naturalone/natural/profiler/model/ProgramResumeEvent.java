/*
 * A trace event in the profiler model recording that a program resumed after a called object
 * returned. It adds no fields of its own beyond what ProgramEvent provides, and its constructor
 * fixes its event type.
 */
package com.zallador.naturalone.natural.profiler.model;

import com.zallador.naturalone.natural.profiler.model.internal.EEventType;
import com.zallador.naturalone.natural.profiler.model.internal.IProgramResumeEvent;
import com.zallador.naturalone.natural.profiler.model.serialization.ExternalName;

/**
 * Represents the resumption of a Natural program after a called object returned.
 */
@ExternalName(name = "programresume")
public class ProgramResumeEvent extends ProgramEvent implements IProgramResumeEvent {

	/**
	 * A constant that identifies the serializable status of this class and its subclasses.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The default constructor sets explicitly the programresume type.
	 */
	public ProgramResumeEvent() {
		// Setting the type here means every new instance already reports PROGRAM_RESUME, without
		// any setter call from the code that builds it.
		setType(EEventType.PROGRAM_RESUME);
	}
}
