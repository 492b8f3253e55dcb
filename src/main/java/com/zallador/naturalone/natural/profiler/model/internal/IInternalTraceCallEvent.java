package com.zallador.naturalone.natural.profiler.model.internal;

/**
 * Interface for internal trace call event.
 */
public interface IInternalTraceCallEvent extends ITraceEvent {
    /**
     * Property key for internal trace data.
     */
    public static final String PROP_INTERNAL_TRACE_DATA = "INTERNAL_TRACE_DATA";

    /**
     * Sets internal trace data.
     * @param internal trace data
     * @return this
     */
    public IInternalTraceCallEvent setInternalTraceData(String internalTraceData);

    /**
     * @return internal trace data
     */
    public String getInternalTraceData();
}
