/*
 * start clears the buffer, add appends each message's text as a line, and stop hands the buffer to
 * every non-null console listener under SHOW_ERROR_LIST in the error color. The buffer is kept
 * after stop, so getResult still returns the messages until the next start.
 */
package com.zallador.naturalone.natural.parser.internal;

import com.zallador.naturalone.natural.auxiliary.parser.internal.EConsoleColor;

import java.util.Set;

/**
 * Collects the messages of a parse as a list and writes it to console listeners that show the
 * error list.
 */
public class DebugMessageListener implements IMessageListener {

	private final IEventConsoleListener[] consoleListeners;
	private final StringBuilder result = new StringBuilder();

	public DebugMessageListener(final IEventConsoleListener[] consoleListeners) {
		this.consoleListeners = consoleListeners;
	}

	@Override
	public void start() {
		result.setLength(0);
	}

	@Override
	public void add(final NatMessages natMessage) {
		result.append(natMessage.toString()).append('\n');
	}

	@Override
	public void stop() {
		out(AbstractEventConsoleListener.CL.events(new IEvent[] { EListenerSwitches.SHOW_ERROR_LIST }),
				EConsoleColor.ERROR, getResult());
	}

	/**
	 * @return the messages of the last parse, one a line
	 */
	public String getResult() {
		return result.toString();
	}

	/**
	 * Passes format and arguments on unchanged and skips null entries of the array the constructor
	 * received.
	 */
	public void out(final Set<IEvent> events, final EConsoleColor color, final String format, final Object... args) {
		for (IEventConsoleListener listener : consoleListeners) {
			if (listener != null) {
				listener.out(events, color, format, args);
			}
		}
	}
}
