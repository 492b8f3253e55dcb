/*
 * Cancels a utility monitor session on the dispatcher thread. The constructor flags record
 * retrieval as cancelled at once; run then cancels the utility, closes the connection if it is
 * still connected and stops the dispatcher. Failures from cancel or close are logged, and the
 * dispatcher is stopped regardless of them.
 */
package com.zallador.naturalone.natural.profiler.utilityprotocol;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.NaturalPluginTrace;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.paltransactions.external.IPalTransactions;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;
import com.zallador.naturalone.natural.profiler.main.NaturalProfilerPlugin;

import java.io.IOException;

/**
 * Runnable to cancel utility monitor session
 */
public class CancelMonitorRunnable extends EventSubmitter {
	
	private IPalTransactions connection;

	public CancelMonitorRunnable(IUtilityDispatcher pDispatcher, IPalTransactions pPalTransaction)
	{
		super(pDispatcher, null);
		connection = pPalTransaction;
		// Set in the constructor, before this runnable is queued, so a retrieval run on the
		// dispatcher sees the flag and stops rescheduling itself.
		pDispatcher.getUtility().cancelRecordRetrieval();
	}

	public void run()
	{
		try {
			dispatcher.getUtility().cancel();
		}
		catch (UtilityProtocolException e) {
			NaturalLog.logError(e);
		}
		finally {
			if (NaturalProfilerPlugin.DEBUG_MONITOR_CANCEL)
			{
				NaturalPluginTrace.write("com.zallador.naturalone.natural.profiler",
						"---- cancel Monitorsession:: close connection");
			}
			try {
				if (connection.isConnected())
				{
					connection.close();
				}
				if (NaturalProfilerPlugin.DEBUG_MONITOR_CANCEL)
				{
					NaturalPluginTrace.write("com.zallador.naturalone.natural.profiler",
							"---- cancel Monitorsession:: connection successfully closed");
				}
			}
			catch (IOException | PalResultException e) {
				NaturalLog.logError(e);
			}

			dispatcher.stop();
		}
	}
}
