/*
 * Marks an event as taken before terminal I/O by fixing its type in the constructor; it adds no
 * fields of its own.
 */
package com.zallador.naturalone.natural.profiler.model;

import com.zallador.naturalone.natural.profiler.model.internal.EEventType;
import com.zallador.naturalone.natural.profiler.model.internal.IBeforeTerminalIOEvent;
import com.zallador.naturalone.natural.profiler.model.serialization.ExternalName;

/**
 * Before Terminal I/O Call event implementation.
 */
@ExternalName(name="beforeterminalio")
public class BeforeTerminalIOEvent extends TerminalIOEvent implements IBeforeTerminalIOEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * Default constructor.
	 */
	public
	BeforeTerminalIOEvent()
	{
		// Overrides the default UNKNOWN type inherited from BaseEvent.
		setType(EEventType.BEFORE_TERMINAL_IO);
	}
}
