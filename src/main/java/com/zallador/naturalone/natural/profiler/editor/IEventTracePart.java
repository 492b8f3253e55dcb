package com.zallador.naturalone.natural.profiler.editor;

/**
 * Marker interface for the Profiler's Event Trace view.
 */
public interface IEventTracePart {
}
