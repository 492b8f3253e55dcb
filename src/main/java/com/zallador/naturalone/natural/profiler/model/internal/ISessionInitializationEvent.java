package com.zallador.naturalone.natural.profiler.model.internal;

/**
 * Interface for session initialization event.
 */
public interface ISessionInitializationEvent extends ISessionEvent {
}
