/*
 * Observer of ProfilerSessionHistory: it is told when sessions are added, removed or stopped, and
 * when a session's status changes.
 */
package com.zallador.naturalone.natural.profiler.ui.views.sessionview;

public interface IProfilerSessionHistoryListener {

	void sessionAdded(ISessionDescriptor descriptor);

	void sessionRemoved(ISessionDescriptor descriptor);
	
	void sessionStopped(ISessionDescriptor descriptor);

    void sessionStatusChanged(ISessionDescriptor descriptor);
}
