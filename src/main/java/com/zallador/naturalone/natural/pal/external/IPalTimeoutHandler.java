/*
 * Combines the go-on decision with the registration of listeners that are later called through
 * timeout().
 */
package com.zallador.naturalone.natural.pal.external;

/**
 * Decides whether a request that takes longer than the time-out goes on.
 */
public interface IPalTimeoutHandler {

	/** @return true to wait on, false to stop the request with a PalTimeoutException */
	boolean continueOperation();

	void addResultListener(IPalTimeoutResultListener resultListener);
}
