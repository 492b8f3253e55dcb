package com.zallador.naturalone.natural.profiler.model;

import com.zallador.naturalone.natural.profiler.model.internal.ISessionEvent;

/**
 * Abstract class to represent a session event (initialization or termination) of a Natural session.
 */
public abstract class SessionEvent extends TraceEvent implements ISessionEvent {

	/**
	 * A constant that identifies the serializable status of this class and its subclasses.
	 */
	private static final long serialVersionUID = 1L;


}
