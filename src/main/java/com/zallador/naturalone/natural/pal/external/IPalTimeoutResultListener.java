/*
 * Has one callback, timeout(), with no arguments and no result.
 */
package com.zallador.naturalone.natural.pal.external;

/**
 * Told when the reply of a request waited on has come after all.
 */
public interface IPalTimeoutResultListener {

	void timeout();
}
