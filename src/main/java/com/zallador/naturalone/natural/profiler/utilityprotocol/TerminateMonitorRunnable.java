/*
 * Ends a monitor session. It drains outstanding records with the configured timeout unless end of
 * data was already seen, then, unless retrieval was cancelled, terminates the utility and closes
 * the connection. Any failure is logged, and the connection is closed if still connected,
 * otherwise disconnected. The dispatcher is stopped at the end unless retrieval was cancelled.
 */
package com.zallador.naturalone.natural.profiler.utilityprotocol;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.NaturalPluginTrace;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.paltransactions.external.IPalTransactions;
import com.zallador.naturalone.natural.profiler.main.NaturalProfilerPlugin;

/**
 * Runnable to terminate utility monitor session
 */
public class TerminateMonitorRunnable extends EventSubmitter {

	private IPalTransactions connection;

	/**
	 * Wait passed to getRecordBuffers on the final drain; the two-argument constructor leaves it
	 * at 0.
	 */
	private int timeout;


	public TerminateMonitorRunnable(IUtilityDispatcher pDispatcher, IPalTransactions pPalTransaction) {
		super(pDispatcher, null);
		connection = pPalTransaction;
	}

	public TerminateMonitorRunnable(IUtilityDispatcher pDispatcher, EProtocoltype protocolType, IPalTransactions pPalTransaction, int timeout) {
		super(pDispatcher, protocolType);
		connection = pPalTransaction;
		this.timeout = timeout;
	}

	public void run() {
		IUtilityHandler utilityHandler = dispatcher.getUtility();
		try {
			if (!utilityHandler.isEndOfData()) {
				retrieveAndProcessEvents(timeout);
			}
			// When cancelled, termination and closing are left to the cancel path, which closes
			// the connection and stops the dispatcher itself.
			if (!utilityHandler.isRecordRetrievalCancelled()) {
				utilityHandler.terminate();
				if (NaturalProfilerPlugin.DEBUG_MONITOR_TERMINATE) {
					NaturalPluginTrace.write("com.zallador.naturalone.natural.profiler",
							"---- terminate Monitorsession:: close connection");
				}
				connection.close();

				if (NaturalProfilerPlugin.DEBUG_MONITOR_TERMINATE) {
					NaturalPluginTrace.write("com.zallador.naturalone.natural.profiler",
							"---- terminate Monitorsession:: connection successfully closed");
				}
			}
		} catch (Exception e) {
			NaturalLog.logError(e);
			try {
				if (NaturalProfilerPlugin.DEBUG_MONITOR_TERMINATE) {
					NaturalPluginTrace.write("com.zallador.naturalone.natural.profiler",
							"---- terminate Monitorsession:: Exception  occured ");
				}
				if (connection.isConnected()) {
					connection.close();
					if (NaturalProfilerPlugin.DEBUG_MONITOR_TERMINATE) {
						NaturalPluginTrace.write("com.zallador.naturalone.natural.profiler",
								"---- terminate Monitorsession:: connection successfully disconnected");
					}
				} else {
					connection.disconnect();
					if (NaturalProfilerPlugin.DEBUG_MONITOR_TERMINATE) {
						NaturalPluginTrace.write("com.zallador.naturalone.natural.profiler",
								"---- terminate Monitorsession:: connection successfully disconnected");
					}
				}

			} catch (Exception ex) {
				NaturalLog.logError(ex);
				return;
			}

		} finally {
			// Skipped after cancellation because CancelMonitorRunnable stops the dispatcher in its
			// own finally block; this also runs when the recovery close above failed and returned.
			if (!utilityHandler.isRecordRetrievalCancelled()) {
				dispatcher.stop();
			}

		}
	}
}
