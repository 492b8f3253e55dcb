package com.zallador.naturalone.natural.profiler.model.internal;

/**
 * Interface for before terminal I/O event.
 */
public interface IBeforeTerminalIOEvent extends ITerminalIOEvent {
}
