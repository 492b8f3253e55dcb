/*
 * Applies the active events of a trace event filter to the utility under the given session id when
 * run; a protocol failure is logged and not rethrown.
 */
package com.zallador.naturalone.natural.profiler.utilityprotocol;

import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.profiler.monitor.manager.TraceEventFilter;

/**
 * Runnable to set utility event filter
 */

public class SetEventFilterRunnable implements Runnable {

	private final String	traceSessionId;
	private final TraceEventFilter	traceEventFilter;
	private IUtilityDispatcher	dispatcher;

	public SetEventFilterRunnable(String pMyId, TraceEventFilter pTraceEventFilter,
			IUtilityDispatcher pDispatcher)
	{
		traceSessionId = pMyId;
		traceEventFilter = pTraceEventFilter;
		dispatcher = pDispatcher;
	}

	public void run()
	{
		try {
			// The active events are read from the filter when the task runs, not when it is
			// created.
			dispatcher.getUtility()
					.setEventFilter(traceEventFilter.getActiveEvents(), traceSessionId);
		}
		catch (UtilityProtocolException e) {
			NaturalLog.logError(e);

		}
	}
}
