package com.zallador.naturalone.natural.profiler.model.internal;

/**
 * Interface for monitor pause event.
 */
public interface IMonitorPauseEvent extends ITraceEvent {
    /**
     * Property key for pause reason.
     */
    public static final String PROP_PAUSE_REASON = "PAUSE_REASON";

    /**
     * Sets pause reason.
     * @param reason
     * @return this
     */
    public IMonitorPauseEvent setReason(EMonitorPauseReason reason);

    /**
     * @return pause reason
     */
    public EMonitorPauseReason getReason();
}
