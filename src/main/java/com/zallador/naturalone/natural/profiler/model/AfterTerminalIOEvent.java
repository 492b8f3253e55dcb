/*
 * Marks an event as taken after terminal I/O by fixing its type in the constructor; it adds no
 * state of its own.
 */
package com.zallador.naturalone.natural.profiler.model;

import com.zallador.naturalone.natural.profiler.model.internal.EEventType;
import com.zallador.naturalone.natural.profiler.model.internal.IAfterTerminalIOEvent;
import com.zallador.naturalone.natural.profiler.model.serialization.ExternalName;

/**
 * After Terminal I/O Call event implementation.
 */
@ExternalName(name="afterterminalio")
public class AfterTerminalIOEvent extends TerminalIOEvent implements IAfterTerminalIOEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * Default constructor.
	 */
	public
	AfterTerminalIOEvent()
	{
		setType(EEventType.AFTER_TERMINAL_IO);
	}
}
