package com.zallador.naturalone.natural.ide.views.ndvserver.internal;

import com.zallador.naturalone.natural.common.interfaces.external.ICommandContext;
import com.zallador.naturalone.natural.common.interfaces.external.INdvObject;
import com.zallador.naturalone.natural.ide.handlers.IdeCommandJob;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.INdvView;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.IdeMessages;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Execute object in NDV viewer.
 */
public class NdvViewExecuteAction extends NdvViewAction {

	/**
	 * Creates a new instance of this action.
	 *
	 * @param ndvView NDV view control.
	 * @param title Title of the action.
	 */
	public NdvViewExecuteAction(INdvView ndvView, String title) {
		super(ndvView, title);

	}

	@Override
	boolean validate(IStructuredSelection selection) {
		INdvObject exeObject;
		Object[] sel = selection.toArray();
		boolean executableGp = false;
		// Empty or multiple selections, and anything that is not an INdvObject, leave the action
		// disabled.
		if (sel.length == 1 && sel[0] instanceof INdvObject) {
			exeObject = (INdvObject) sel[0];
			executableGp = exeObject.isExecutable();
		}
		return executableGp;
	}

	/**
	 * Enabled only for a single executable object.
	 */
	public void selectionChanged(IStructuredSelection selection) {
		// Enablement follows the selection, so run is only reachable for one executable object.
		setEnabled(validate(selection));
	}

	/**
	 * Executes the selected node. The selected nodes has to be only one object.
	 */
	public void run() {
		ICommandContext context;
		Job executeJob;
		IStructuredSelection selection = getStructuredSelection();
		Object[] selectedObjects = selection.toArray();
		context = new CommandContextExecute(getShell());
		// run does not re-check the selection; it passes every selected element to the job as is.
		executeJob = new IdeCommandJob(selectedObjects, IdeMessages.NdvViewExecuteAction_Executing, context);
		executeJob.setUser(true);
		executeJob.schedule();
	}

}
