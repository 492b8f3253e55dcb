/*
 * Serializes utility work on one named worker thread. Runnables go to a single-thread executor, so
 * retrieval, filter changes and termination never overlap and run in submission order. Retrieval
 * is started at most once per dispatcher, and stop discards queued tasks and attempts to interrupt
 * the running one.
 */
package com.zallador.naturalone.natural.profiler.utilityprotocol;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * This class is needed for utility implementation methods in order to run serialized. The generic
 * executor equivalent is java.util.concurrent.ExecutorService.
 */
public class UtilityDispatcher implements IUtilityDispatcher {

	private static class NamedThreadFactory implements ThreadFactory {

		@Override
		public Thread newThread(Runnable pR)
		{
			return new Thread(pR, "ProfilerUtilityDispatcher");
		}
	}

	private ExecutorService	executorService;

	private IUtilityHandler	utility;

	/**
	 * Non-null once retrieval has started and never reset, so later startRetrieveRecords calls are
	 * ignored.
	 */
	private Runnable retrieveRecordsRunnable;

	public UtilityDispatcher(IUtilityHandler pUtility)
	{
		utility = pUtility;
		ThreadFactory namedThreadFactory = new NamedThreadFactory();

		executorService = Executors.newSingleThreadExecutor(namedThreadFactory);
	}

	public IUtilityHandler getUtility()
	{
		return utility;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.zallador.naturalone.natural.profiler.utilityprotocol.IUtilityDispatcher#submit(java.lang.Runnable, boolean)
	 */
	@Override
	public Future<?> submit(Runnable pR, boolean pWait)
	{
		Future<?> future = executorService.submit(pR);
		if (pWait)
		{
			try {
				// Blocks the caller until the task finishes; failures and interruption are only
				// printed, and the future is returned either way.
				future.get();
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
			catch (ExecutionException e) {
				e.printStackTrace();
			}
		}
		return future;
	}

	@Override
	public void execute(Runnable pRunnable)
	{
		executorService.execute(pRunnable);
	}

	@Override
	public void stop()
	{
		executorService.shutdownNow();
	}
	
	@Override
	public void startRetrieveRecords(boolean waitForCompletion, EProtocoltype protocoltype)
	{
		if (retrieveRecordsRunnable != null) {
			return;
		}
		
		retrieveRecordsRunnable = new RetrieveRecordsRunnable(this, protocoltype);

		if (waitForCompletion) {
			// The wait covers only the first run; a run that reschedules itself through execute is
			// not waited for.
			submit(retrieveRecordsRunnable, waitForCompletion);
		} else {
			execute(retrieveRecordsRunnable);
		}
	}

	@Override
	public boolean isShutDown()
	{
		return executorService.isShutdown();
	}
}
