/*
 * Starts a refresh of the server view for the current selection. execute shows a status-line
 * message on the active view and marks every selected library and system file for a statistics
 * rebuild. It then schedules an NdvViewRefreshJob with the whole selection. isEnabled defers
 * entirely to the base handler.
 */
package com.zallador.naturalone.natural.ide.handlers.external;

import com.zallador.naturalone.natural.common.interfaces.external.INdvLibrary;
import com.zallador.naturalone.natural.common.interfaces.external.INdvSystemFile;
import com.zallador.naturalone.natural.ide.views.ndvserver.NdvViewRefreshJob;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.INdvView;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.IdeMessages;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWTException;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.progress.UIJob;

public class RefreshHandler extends AbstractNaturalHandler {

	/**
	 * Constructor
	 */
	public RefreshHandler() {
		super();
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		// Stays true unless writing the status line throws an SWTException; the value is handed to
		// the refresh job as its status-message flag.
		boolean bDisplayStatusMessage = true;

		// get active Part
		IWorkbenchPart part = HandlerUtil.getActivePart(event);
		// get selection
		ISelection selection = null;
		// get view part
		IViewPart viewPart = null;
		IViewSite viewSite = null;
		if (part instanceof IViewPart) {
			viewPart = (IViewPart) part;
		}
		if (viewPart != null) {
			viewSite = viewPart.getViewSite();
		}
		// get INdvView interface pointer
		INdvView ndvView = null;
		// ndvView stays null when the active part is not an INdvView, and it is passed to the job
		// either way.
		if (viewPart instanceof INdvView) {
			ndvView = (INdvView) viewPart;
		}
		try {
			if (viewSite != null) {
				IActionBars bars = viewSite.getActionBars();
				IStatusLineManager statusLine = bars.getStatusLineManager();
				statusLine
						.setMessage(IdeMessages.NdvViewRefreshAction_RefreshingServerView);
			}
		}

		catch (SWTException e) {
			bDisplayStatusMessage = false;
		}

		selection = HandlerUtil.getCurrentSelection(event);
		// Nothing is refreshed for an empty or non-structured selection.
		if (selection.isEmpty() || !(selection instanceof IStructuredSelection)) {
			return null;
		}
		IStructuredSelection structuredSelection = (IStructuredSelection) selection;
		Object[] objects = structuredSelection.toArray();
		// The flags are set before the job is built, so each library and system file is already
		// marked for a statistics rebuild when the job gets the array; elements of other types go
		// to the job unmarked.
		for (Object object : objects) {
			if (object instanceof INdvLibrary) {
				((INdvLibrary) object).setLibraryStatisticsRebuild(true);
			} else if (object instanceof INdvSystemFile) {
				((INdvSystemFile) object).setLibraryStatisticsRebuild(true);
			}
		}

		// Being a UIJob, the refresh runs on the display of the active shell.
		UIJob refreshJob = new NdvViewRefreshJob(
				HandlerUtil.getActiveShell(event).getDisplay(),
				IdeMessages.NdvViewRefreshAction_Refreshing, ndvView, objects,
				bDisplayStatusMessage, true);
		refreshJob.setUser(true);
		refreshJob.setSystem(true);
		refreshJob.schedule();

		return null;
	}

	/**
	 * Adds no rule of its own, so enablement is whatever AbstractNaturalHandler decides for the
	 * selection.
	 */
	@Override
	protected boolean isEnabled(ISelection selection) {
		boolean isEnabled = true;
		isEnabled = super.isEnabled(selection);
		return isEnabled;
	}
}
