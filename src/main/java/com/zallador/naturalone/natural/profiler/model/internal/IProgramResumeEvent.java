package com.zallador.naturalone.natural.profiler.model.internal;

/**
 * Interface for program resume event.
 */
public interface IProgramResumeEvent extends IProgramEvent {
}
