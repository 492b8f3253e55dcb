/*
 * Collects proposals between start and stop into one text. start clears it and writes the offset
 * line, add appends one line per proposal, and stop sends the whole text to each non-null console
 * listener under SHOW_CONTENT_ASSIST_LIST, so only listeners accepting that event print it.
 */
package com.zallador.naturalone.natural.parser.internal;

import com.zallador.naturalone.natural.auxiliary.parser.internal.EConsoleColor;
import com.zallador.naturalone.natural.parser.tokenizer.internal.EToken;
import com.zallador.naturalone.natural.parser.tokenizer.internal.ITokenDef;

/**
 * Writes the content assist proposals of a parse to console listeners that show that list.
 */
public class DebugContentAssistListener implements IContentAssistListener {

	private final IEventConsoleListener[] consoleListeners;
	private final StringBuilder list = new StringBuilder();

	public DebugContentAssistListener(final IEventConsoleListener[] consoleListeners) {
		this.consoleListeners = consoleListeners;
	}

	@Override
	public void start(final int crsrOffset) {
		// Clearing first keeps proposals of an earlier request out of this list.
		list.setLength(0);
		list.append("content assist at ").append(crsrOffset).append('\n'); //$NON-NLS-1$
	}

	@Override
	public void add(final ITokenDef tokenSetDef, final IContentAssist label, final String filter,
			final String identifierFilter, final int srcOffset, final EToken tokenId) {
		// Only the kind and the description are written; filter, offset and token set are not
		// shown.
		list.append(tokenId).append(' ').append(label.getDescription()).append('\n');
	}

	@Override
	public void stop() {
		for (IEventConsoleListener listener : consoleListeners) {
			if (listener != null) {
				listener.out(
						AbstractEventConsoleListener.CL.events(new IEvent[] { EListenerSwitches.SHOW_CONTENT_ASSIST_LIST }),
						EConsoleColor.DEFAULT, list.toString());
			}
		}
	}
}
