package com.zallador.naturalone.natural.profiler.properties;

import com.zallador.naturalone.natural.profiler.model.internal.ISessionEvent;

/**
 * Shared base for session event property sources. It adds no properties and only forwards the
 * element and the verbose flag.
 */
public abstract class SessionEventPropertySource<E extends ISessionEvent> extends
		DataCollectingEventPropertySource<E> {

	/**
	 * Creates a new SessionEventPropertySource.
	 * 
	 * @param element event to create a property source for
	 */
	public SessionEventPropertySource(E element) {
		super(element);
	}

	/**
	 * Creates a new SessionEventPropertySource.
	 * 
	 * @param element event to create a property source for
	 * @param verbose verbose flag passed on to the super class
	 */
	public SessionEventPropertySource(E element, boolean verbose) {
		super(element, verbose);
	}
}
