package com.zallador.naturalone.natural.profiler.model.internal;

/**
 * Interface for Natural statement event.
 */
public interface INaturalStatementEvent extends ITraceEvent {
}
