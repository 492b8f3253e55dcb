package com.zallador.naturalone.natural.profiler.model.internal;

/**
 * Interface for after terminal I/O event.
 */
public interface IAfterTerminalIOEvent extends ITerminalIOEvent {
}
