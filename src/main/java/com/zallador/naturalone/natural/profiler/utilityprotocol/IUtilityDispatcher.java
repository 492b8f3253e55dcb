/*
 * Runs utility work as queued runnables, exposes the utility handler they act on, and starts or
 * stops record retrieval.
 */
package com.zallador.naturalone.natural.profiler.utilityprotocol;

import java.util.concurrent.Future;

/**
 * The public interface of utility dispatcher class.
 */
public interface IUtilityDispatcher {

	public IUtilityHandler getUtility();

	public Future<?> submit(Runnable r, boolean pWait);

	public void execute(Runnable runnable);

	public void stop();

	public boolean isShutDown();

	public void startRetrieveRecords (boolean waitForCompletion, EProtocoltype protocoltype);
	
}
