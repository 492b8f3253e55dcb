package com.zallador.naturalone.natural.profiler.model.internal;

/**
 * Interface for program start event.
 */
public interface IProgramStartEvent extends IProgramExecutionEvent {
}
