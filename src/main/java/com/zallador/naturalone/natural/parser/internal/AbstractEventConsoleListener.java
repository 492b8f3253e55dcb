/*
 * Filters console output by event. addValidEvents fills a set of accepted events, isValid looks an
 * event up in it, and out prints through the subclass's print when the set it is given holds any
 * accepted event.
 */
package com.zallador.naturalone.natural.parser.internal;

import com.zallador.naturalone.natural.auxiliary.parser.internal.EConsoleColor;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * A console listener that writes the output of the events it accepts. Subclasses decide where
 * the text goes.
 */
public abstract class AbstractEventConsoleListener implements IEventConsoleListener {

	/**
	 * Builds the event sets passed to out.
	 */
	public static final class CL {

		private CL() {
		}

		public static Set<IEvent> events(final IEvent[] events) {
			// Duplicates in the array collapse, since the result is a set.
			return new HashSet<IEvent>(Arrays.asList(events));
		}
	}

	private final Set<IEvent> validEvents = new HashSet<IEvent>();

	@Override
	public void addValidEvents(final IEvent... events) {
		validEvents.addAll(Arrays.asList(events));
	}

	@Override
	public boolean isValid(final IEvent event) {
		return validEvents.contains(event);
	}

	@Override
	public void out(final Set<IEvent> events, final EConsoleColor color, final String format, final Object... args) {
		// Prints at most once per call: the first accepted event prints and returns, so two
		// accepted events do not write the text twice. An empty set prints nothing.
		for (IEvent event : events) {
			if (isValid(event)) {
				// With no arguments the format goes out untouched, so a '%' in a collected list is
				// not read as a format specifier.
				print(color, args == null || args.length == 0 ? format : String.format(format, args));
				return;
			}
		}
	}

	/**
	 * Writes one text.
	 */
	public abstract void print(EConsoleColor color, String message);
}
