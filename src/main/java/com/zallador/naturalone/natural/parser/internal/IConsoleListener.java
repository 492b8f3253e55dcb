package com.zallador.naturalone.natural.parser.internal;

import com.zallador.naturalone.natural.auxiliary.parser.internal.EConsoleColor;

import java.util.Set;

/**
 * Writes the parser's trace output.
 */
public interface IConsoleListener {

	/**
	 * Writes String.format(format, args) when the listener accepts one of the events.
	 */
	void out(Set<IEvent> events, EConsoleColor color, String format, Object... args);
}
