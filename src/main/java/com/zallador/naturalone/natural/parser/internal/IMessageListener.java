/*
 * DebugMessageListener clears in start, appends in add and writes in stop.
 */
package com.zallador.naturalone.natural.parser.internal;

/**
 * Receives the messages of a parse: start, each message, stop.
 */
public interface IMessageListener {

	void start();

	void add(NatMessages natMessage);

	void stop();
}
