/*
 * Reacts only to sessions being added to the profiler session history. It switches to the UI
 * thread, opens or activates the sessions view in the active workbench page, and refreshes it so
 * the new session appears. The other listener callbacks do nothing.
 */
package com.zallador.naturalone.natural.profiler.ui.views.sessionview;

import com.zallador.naturalone.natural.profiler.main.StatusUtil;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Shows the profiler sessions view when a session is added to the history, and refreshes it so
 * that the new session is listed.
 */
public class OpenSessionsViewOnSessionStartListener implements IProfilerSessionHistoryListener {

	public void sessionAdded(ISessionDescriptor descriptor) {
		// sessionAdded may be called from another thread, so the view is shown on the UI thread.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				// Without an active window or page there is nowhere to show the view, so the
				// notification is dropped silently.
				if (window == null || window.getActivePage() == null) {
					return;
				}
				try {
					// showView opens the view or brings it to front. The cast relies on the view
					// registered under ProfilerSessionsView.ID being of that class.
					ProfilerSessionsView view = (ProfilerSessionsView) window.getActivePage().showView(ProfilerSessionsView.ID);
					view.threadSaveRefresh();
				} catch (PartInitException e) {
					// A view that fails to open is reported and logged instead of propagating out
					// of the asynchronous runnable.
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
