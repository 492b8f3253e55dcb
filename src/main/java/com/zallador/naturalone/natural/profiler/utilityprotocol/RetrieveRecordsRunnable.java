package com.zallador.naturalone.natural.profiler.utilityprotocol;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.NaturalPluginTrace;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.paltransactions.external.IPalTransactions;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;
import com.zallador.naturalone.natural.profiler.main.NaturalProfilerPlugin;

import java.io.IOException;

/**
 * Runnable used for retrieving event buffers from utility protocol.
 */
public class RetrieveRecordsRunnable extends EventSubmitter {

	/**
	 * Minimum gap in milliseconds between two retrieval passes.
	 */
	private static final int	GET_RECORDS_DELAY	= 100;

	private long	lastTime;

	public RetrieveRecordsRunnable(IUtilityDispatcher pDispatcher, EProtocoltype protocolType)
	{
		super(pDispatcher, protocolType);
	}

	public void run()
	{
		long currentTime = System.currentTimeMillis();
		// Too early: sleep briefly and requeue rather than hold the single dispatcher thread for
		// the whole delay, so queued cancel or terminate tasks can run in between. lastTime starts
		// at 0, so the first run never waits.
		if (currentTime - lastTime < GET_RECORDS_DELAY)
		{
			try {
				// This short sleep prevents a tight busy loop until the delay has passed by.
				Thread.sleep(16);
			}
			catch (InterruptedException e) {
			}

			// schedule this task again
			dispatcher.execute(this);

			return;
		}

		IUtilityHandler utilityHandler = dispatcher.getUtility();
		try {
			retrieveAndProcessEvents(0);
		}
		catch (UtilityProtocolException e) {
			// After a protocol error the session is closed if connected, otherwise disconnected,
			// and this task is not requeued.
			IPalTransactions palMonitorSession = utilityHandler.getConnection();
			if (palMonitorSession.isConnected())
			{
				try {
					palMonitorSession.close();
				}
				catch (IOException | PalResultException e1) {
					NaturalLog.logError(e1);
				}
			}
			else
			{
				try {
					palMonitorSession.disconnect();
				}
				catch (IOException e1) {
					NaturalLog.logError(e1);
				}
			}

			NaturalLog.logError(e);

			return;
		}

		// Cancellation or end of data ends the loop without requeueing.
		if (utilityHandler.isRecordRetrievalCancelled())
		{
			if (NaturalProfilerPlugin.DEBUG_MONITOR_CANCEL)
			{
				NaturalPluginTrace.write("com.zallador.naturalone.natural.profiler",
						"---- cancel Monitorsession:: return from RetrieveRecordsRunnable");
			}
			return;
		}

		if (utilityHandler.isEndOfData())
		{
			// end of run received
			return;
		}

		// remember the time of this run, in order to issue the next run in the future
		lastTime = currentTime;

		// run again when cool down
		dispatcher.execute(this);
	}

}
