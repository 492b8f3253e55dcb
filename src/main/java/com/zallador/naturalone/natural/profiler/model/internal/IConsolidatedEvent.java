package com.zallador.naturalone.natural.profiler.model.internal;

/**
 * Interface for consolidated event.
 */
public interface IConsolidatedEvent extends IDataCollectingEvent {
}
