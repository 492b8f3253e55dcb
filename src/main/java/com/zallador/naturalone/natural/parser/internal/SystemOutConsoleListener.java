package com.zallador.naturalone.natural.parser.internal;

import com.zallador.naturalone.natural.auxiliary.parser.internal.EConsoleColor;

/**
 * Writes the accepted parser output to System.out, errors to System.err.
 */
public class SystemOutConsoleListener extends AbstractEventConsoleListener {

	public SystemOutConsoleListener(final IEvent... events) {
		addValidEvents(events);
	}

	@Override
	public void print(final EConsoleColor color, final String message) {
		if (color == EConsoleColor.ERROR) {
			System.err.println(message);
		} else {
			System.out.println(message);
		}
	}
}
