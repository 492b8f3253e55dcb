package com.zallador.naturalone.natural.profiler.model;

import com.zallador.naturalone.natural.profiler.model.internal.EEventType;
import com.zallador.naturalone.natural.profiler.model.internal.INaturalStatementEvent;
import com.zallador.naturalone.natural.profiler.model.serialization.ExternalName;

/**
 * Represents a Natural statement event within the profiler model.
 * 
 */
@ExternalName(name = "naturalstatement")
public class NaturalStatementEvent extends TraceEvent implements INaturalStatementEvent {

	/**
	 * A constant that identifies the serializable status of this class and its subclasses.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The default constructor sets explicitly the natural statement type.
	 */
	public NaturalStatementEvent() {
		// Runs before any listener can be registered, so this type change notifies nobody. The
		// type selects the slot in the model's per-type event lists.
		setType(EEventType.NATURAL_STATEMENT);
	}

}
