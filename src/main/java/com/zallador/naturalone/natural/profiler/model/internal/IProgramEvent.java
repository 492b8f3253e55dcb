package com.zallador.naturalone.natural.profiler.model.internal;

/**
 * Interface for program event.
 */
public interface IProgramEvent extends ITraceEvent {
}
