package com.zallador.naturalone.natural.profiler.model.internal;

/**
 * Interface for before external program call event.
 */
public interface IBeforeExternalProgramCallEvent extends IExternalProgramCallEvent {
}
