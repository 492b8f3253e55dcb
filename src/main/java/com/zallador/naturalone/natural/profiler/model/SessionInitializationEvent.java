/*
 * A trace event marking the initialization of a Natural session. It has no data beyond
 * SessionEvent and only fixes its type to SESSION_INITIALIZATION at construction.
 */
package com.zallador.naturalone.natural.profiler.model;

import com.zallador.naturalone.natural.profiler.model.internal.EEventType;
import com.zallador.naturalone.natural.profiler.model.internal.ISessionInitializationEvent;
import com.zallador.naturalone.natural.profiler.model.serialization.ExternalName;

/**
 * Represents the initialization of a Natural session within the profiler model.
 */
@ExternalName(name = "sessioninitialization")
public class SessionInitializationEvent extends SessionEvent implements ISessionInitializationEvent {

	/**
	 * A constant that identifies the serializable status of this class and its subclasses.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The default constructor sets explicitly the sessioninitialization type.
	 */
	public SessionInitializationEvent() {
		// Set here so a new instance is already identified as a session initialization without a
		// separate setter call.
		setType(EEventType.SESSION_INITIALIZATION);
	}
}
