package com.zallador.naturalone.natural.parser.internal;

/**
 * A kind of console output that a console listener may accept.
 */
public interface IEvent {
}
