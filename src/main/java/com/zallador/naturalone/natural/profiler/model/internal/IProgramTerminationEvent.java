package com.zallador.naturalone.natural.profiler.model.internal;

/**
 * Interface for program termination event.
 */
public interface IProgramTerminationEvent extends IProgramExecutionEvent {
}
