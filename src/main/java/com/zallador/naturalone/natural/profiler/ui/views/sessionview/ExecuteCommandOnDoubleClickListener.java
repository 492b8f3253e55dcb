/*
 * Executes a fixed workbench command when the user double-clicks in a viewer. The handler service
 * is looked up from the view's site on each click, and the command runs with no triggering event.
 */
package com.zallador.naturalone.natural.profiler.ui.views.sessionview;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.handlers.IHandlerService;

public class ExecuteCommandOnDoubleClickListener implements IDoubleClickListener {

	private IViewPart view;
	private final String commandId;

	public ExecuteCommandOnDoubleClickListener(IViewPart view, String commandId) {
		this.view = view;
		this.commandId = commandId;
	}

	public void doubleClick(DoubleClickEvent event) {
		executeCommand();
	}

	protected void executeCommand() {
		IHandlerService handlerService = view.getSite().getService(IHandlerService.class);
		try {
			handlerService.executeCommand(commandId, null);
		} catch (Exception ex) {
			// Any checked failure from the handler service, such as a missing handler or a
			// disabled command, is rethrown unchecked to the caller of the double-click listener.
			throw new RuntimeException("Unable to execute command", ex);
		}
	}
}
