/*
 * Adds an accepted-event filter, kept as a set in AbstractEventConsoleListener.
 */
package com.zallador.naturalone.natural.parser.internal;

/**
 * A console listener that accepts a set of events.
 */
public interface IEventConsoleListener extends IConsoleListener {

	void addValidEvents(IEvent... events);

	boolean isValid(IEvent event);
}
