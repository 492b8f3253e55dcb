/*
 * Builds one line per token between start and stop, and at stop sends the list to every non-null
 * console listener under SHOW_TOKEN_LIST.
 */
package com.zallador.naturalone.natural.parser.internal;

import com.zallador.naturalone.natural.auxiliary.parser.internal.EConsoleColor;

/**
 * Writes the tokens of a parse to console listeners that show the token list.
 */
public class DebugTokenListener implements ITokenListener {

	private final IEventConsoleListener[] consoleListeners;
	private final StringBuilder list = new StringBuilder();

	public DebugTokenListener(final IEventConsoleListener[] consoleListeners) {
		this.consoleListeners = consoleListeners;
	}

	@Override
	public void start() {
		list.setLength(0);
	}

	@Override
	public void add(final ITokenForEditor token) {
		list.append(token.getLine() + 1).append(':').append(token.getColumn() + 1).append(' ').append(token.getId())
				.append(" '").append(token.getImage()).append("'\n"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public void stop() {
		for (IEventConsoleListener listener : consoleListeners) {
			if (listener != null) {
				listener.out(AbstractEventConsoleListener.CL.events(new IEvent[] { EListenerSwitches.SHOW_TOKEN_LIST }),
						EConsoleColor.DEFAULT, list.toString());
			}
		}
	}
}
