/*
 * An immutable serializable pair of ints. Both fields are final and set only by the constructors,
 * so an event read from the stream keeps its values.
 */
package com.zallador.natural.devenv.services.runtimeproxy;

import java.io.Serializable;

/**
 * An event sent by the runtime proxy on its event and console channels: the event id and a detail
 * (e.g. the reason of a suspend or resume).
 */
public class NatDebugEvent implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int event;

	private final int detail;

	/**
	 * @param event the event id
	 */
	public NatDebugEvent(int event) {
		// An event without a detail carries 0.
		this(event, 0);
	}

	/**
	 * @param event the event id
	 * @param detail the event detail
	 */
	public NatDebugEvent(int event, int detail) {
		this.event = event;
		this.detail = detail;
	}

	/**
	 * @return the event id
	 */
	public int getEvent() {
		return event;
	}

	/**
	 * @return the event detail
	 */
	public int getDetail() {
		return detail;
	}

	@Override
	public String toString() {
		// E.g. event 3 with detail 0 prints NatDebugEvent(3, 0).
		return "NatDebugEvent(" + event + ", " + detail + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
