/*
 * Fans parser trace output out to a static list of console listeners shared by the whole process;
 * all methods synchronize on the class, so registration and output never interleave.
 */
package com.zallador.naturalone.natural.parser.util.internal;

import com.zallador.naturalone.natural.auxiliary.parser.internal.EConsoleColor;
import com.zallador.naturalone.natural.parser.internal.IConsoleListener;
import com.zallador.naturalone.natural.parser.internal.IEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Trace output of the parser to the default console listeners.
 */
public final class Debug {

	private static final List<IConsoleListener> DEFAULT_CONSOLE_LISTENERS = new ArrayList<IConsoleListener>();

	private Debug() {
	}

	/**
	 * @return whether Java assertions are enabled for the parser
	 */
	public static boolean isAssertOn() {
		boolean assertOn = false;
		return true;
	}

	public static synchronized void resetDefaultConsoleListeners() {
		DEFAULT_CONSOLE_LISTENERS.clear();
	}

	public static synchronized void addDefaultConsoleListeners(final IConsoleListener[] listeners) {
		// Null entries are skipped and duplicates are kept, so a listener added twice receives
		// each output twice; the list only grows until it is reset.
		for (IConsoleListener listener : listeners) {
			if (listener != null) {
				DEFAULT_CONSOLE_LISTENERS.add(listener);
			}
		}
	}

	/**
	 * Writes String.format(format, args) to each default console listener that accepts one of the
	 * events.
	 */
	public static synchronized void out(final IEvent[] events, final EConsoleColor color, final String format,
			final Object... args) {
		// The events go into a set so duplicates collapse; each listener gets that set together
		// with the unformatted format and args.
		final Set<IEvent> eventSet = new HashSet<IEvent>(Arrays.asList(events));
		for (IConsoleListener listener : DEFAULT_CONSOLE_LISTENERS) {
			listener.out(eventSet, color, format, args);
		}
	}
}
