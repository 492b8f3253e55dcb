/*
 * Opens the profiler model editor as soon as a session enters the history, and ignores all other
 * history events. The open is posted with asyncExec, so it runs on the UI thread after addSession
 * returns, whatever thread added the session. Failures are shown to the user and logged instead of
 * being thrown.
 */
package com.zallador.naturalone.natural.profiler.ui.views.sessionview;

import com.zallador.naturalone.natural.profiler.handlers.profilesessionview.OpenHandler;
import com.zallador.naturalone.natural.profiler.main.StatusUtil;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Display;

public class OpenEditorOnSessionStartListener implements IProfilerSessionHistoryListener {

	public void sessionAdded(final ISessionDescriptor descriptor) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				try {
					new OpenHandler().openProfilerModelInEditor(descriptor);
				} catch (ExecutionException e) {
					StatusUtil.showAndLog(e);
				}
			}
		});
	}

	public void sessionRemoved(ISessionDescriptor descriptor) {
	}
	
	public void sessionStopped(ISessionDescriptor descriptor) {
	}

    public void sessionStatusChanged(ISessionDescriptor descriptor) {

    }
	
}
