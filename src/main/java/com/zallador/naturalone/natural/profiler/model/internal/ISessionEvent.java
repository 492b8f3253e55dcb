package com.zallador.naturalone.natural.profiler.model.internal;

/**
 * Interface for session event.
 */
public interface ISessionEvent extends ITraceEvent {
}
