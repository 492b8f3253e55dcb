package com.zallador.naturalone.natural.profiler.model;

import com.zallador.naturalone.natural.profiler.model.internal.IProgramEvent;

/**
 * Represents a program event within the profiler model.
 * 
 */
public abstract class ProgramEvent extends TraceEvent implements IProgramEvent {

	/**
	 * A constant that identifies the serializable status of this class and its subclasses.
	 */
	private static final long serialVersionUID = 1L;


}
