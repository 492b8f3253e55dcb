package com.zallador.naturalone.natural.profiler.model.internal;

/**
 * Interface for before database call event.
 */
public interface IBeforeDatabaseCallEvent extends IDatabaseCallEvent {
}
