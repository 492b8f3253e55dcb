package com.zallador.naturalone.natural.profiler.model;

import com.zallador.naturalone.natural.profiler.model.internal.EEventType;
import com.zallador.naturalone.natural.profiler.model.internal.EMonitorPauseReason;
import com.zallador.naturalone.natural.profiler.model.internal.IMonitorPauseEvent;
import com.zallador.naturalone.natural.profiler.model.serialization.ExternalName;

/**
 * Represents a monitor pause event within the profiler model ("monitorpause" element).
 * 
 */
@ExternalName(name = "monitorpause")
public class MonitorPauseEvent extends TraceEvent implements IMonitorPauseEvent {

	/**
	 * A constant that identifies the serializable status of this class and its subclasses.
	 */
	private static final long serialVersionUID = 1L;

	/** The monitor pause reason. */
	@ExternalName(name = "reason")
	private EMonitorPauseReason reason = EMonitorPauseReason.UNKNOWN;

	/**
	 * The default constructor sets explicitly the monitor pause type.
	 */
	public MonitorPauseEvent() {
		// Runs before any listener can be registered, so setting the type here notifies nobody.
		setType(EEventType.MONITOR_PAUSE);
	}

	/**
	 * {@inheritDoc}
	 */
	public IMonitorPauseEvent setReason(EMonitorPauseReason reason) {
		EMonitorPauseReason oldReason = this.reason;
		// Enum values are compared by identity. Listeners are told only of a real change, and a
		// null reason is accepted and stored.
		if (reason != oldReason) {
			this.reason = reason;
			firePropertyChange("PAUSE_REASON", oldReason, reason);
		}
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	public EMonitorPauseReason getReason() {
		return reason;
	}

}
