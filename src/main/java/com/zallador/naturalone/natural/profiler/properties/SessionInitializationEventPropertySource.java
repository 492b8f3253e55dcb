package com.zallador.naturalone.natural.profiler.properties;

import com.zallador.naturalone.natural.profiler.model.internal.ISessionInitializationEvent;

/**
 * Adds no properties beyond those of SessionEventPropertySource. It gives
 * ISessionInitializationEvent a concrete property source.
 */
public class SessionInitializationEventPropertySource<E extends ISessionInitializationEvent>
		extends SessionEventPropertySource<E> {

	/**
	 * Creates a new SessionInitializationEventPropertySource.
	 * 
	 * @param element event to create a property source for
	 */
	public SessionInitializationEventPropertySource(E element) {
		super(element);
	}

	/**
	 * Creates a new SessionInitializationEventPropertySource.
	 * 
	 * @param element event to create a property source for
	 * @param verbose verbose flag passed on to the super class
	 */
	public SessionInitializationEventPropertySource(E element, boolean verbose) {
		super(element, verbose);
	}
}
