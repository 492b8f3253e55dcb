package com.zallador.naturalone.natural.profiler.model.internal;

/**
 * Interface for consolidated statement event.
 */
public interface IConsolidatedStatementEvent extends IConsolidatedEvent {
}
