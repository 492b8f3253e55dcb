/*
 * Runs an IDE command job on a selected NDV object, either from a workbench command event or from
 * a direct call with a single object. Both entry points go through performExecute. It derives a
 * temporary project name from the object's server connection and system file, looks that project
 * up, and fills a fresh command context with the project if found or otherwise with just its name.
 * The job then runs in the calling thread or is scheduled as a user job. The context stays in a
 * field so getNaturalObject can read the outcome, which requires an execution to have happened
 * first.
 */
package com.zallador.naturalone.natural.ide.handlers.external;

import com.zallador.naturalone.natural.common.interfaces.external.ICommandContext;
import com.zallador.naturalone.natural.common.interfaces.external.INdvObject;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.ide.handlers.IdeCommandJob;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.ProjectUtilities;
import com.zallador.naturalone.natural.ide.views.ndvserver.internal.CommandContextSource;
import com.zallador.naturalone.natural.ide.views.ndvserver.internal.NdvViewSelectionUtil;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

public class Sourcehandler extends AbstractNaturalHandler {
	/**
	 * False with the no-argument constructor; when true, the caller blocks until the command
	 * finishes.
	 */
	private boolean isSynchronous;

	private ICommandContext context;

	public Sourcehandler() {
	}

	public Sourcehandler(boolean isSynchronous, boolean editAfterDownload) {
		this.isSynchronous = isSynchronous;

	}

	/**
	 * isEnabled passes this name to the selection check; here it is empty.
	 */
	protected String getCommandName() {
		return "";
	}

	protected ICommandContext getCommandContext(Shell shell) {
		// A new context is created for each execution, so earlier results are replaced.
		return new CommandContextSource(shell, false);
	}

	protected String getJobMessage() {
		return "";
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		ISelection selection = HandlerUtil.getCurrentSelection(event);
		// Empty or non-structured selections do nothing; otherwise every selected element goes to
		// the job.
		if (!selection.isEmpty() && selection instanceof IStructuredSelection) {
			IStructuredSelection structuredSelection = (IStructuredSelection) selection;
			Object[] selectedObjects = structuredSelection.toArray();
			performExecute(selectedObjects, HandlerUtil.getActiveShell(event));
		}
		return null;
	}

	/**
	 * Wraps the single object in an array so both entry points share performExecute.
	 */
	public Object execute(INdvObject ndvObject, Shell shell) {
		Object[] selectedObjects = new Object[1];
		selectedObjects[0] = ndvObject;
		performExecute(selectedObjects, shell);
		return null;
	}

	private void performExecute(Object[] selectedObjects, Shell shell) {

		// Only the first element decides whether anything runs and which project is used, though
		// the whole array is passed to the job.
		if (selectedObjects[0] instanceof INdvObject) {
			IProject project = null;
			INdvObject ndvObject = (INdvObject) selectedObjects[0];
			String tempProjectName = ProjectUtilities.getTmpProjectName(ndvObject.getNaturalServer().getNdvConnection(),
					ndvObject.getSystemFile());
			// A lookup failure is only logged, and project stays null, so the context falls back
			// to the project name below.
			try {
				project = ProjectUtilities.findNaturalProject(tempProjectName);
			} catch (CoreException e) {
				NaturalLog.logError(e);
			}

			context = getCommandContext(shell);
			if (project != null) {
				context.setProject(project);
			} else {
				context.setProjectName(tempProjectName);
			}
			IdeCommandJob jb = new IdeCommandJob(selectedObjects, getJobMessage(), context);
			// The anonymous monitor never reports cancellation, so the command always runs to
			// completion.
			if (isSynchronous) {
				// Run in the calling thread with a monitor that ignores progress
				jb.runCommand(new IProgressMonitor() {
					public void worked(int work) {
					}

					public void subTask(String name) {
					}

					public void setTaskName(String name) {
					}

					public void setCanceled(boolean value) {
					}

					public boolean isCanceled() {
						return false;
					}

					public void internalWorked(double work) {
					}

					public void done() {
					}

					public void beginTask(String name, int totalWork) {
					}
				});
			} else {
				// Marks the job as user-initiated so Eclipse shows its progress to the user, and
				// the method returns before the job finishes.
				jb.setUser(true);
				jb.schedule();
			}
		}
	}

	/**
	 * Throws NullPointerException if no execution has set the context yet.
	 */
	public INaturalObject getNaturalObject() {
		return context.getNaturalObject();
	}

	@Override
	protected boolean isEnabled(ISelection selection) {
		IStructuredSelection structuredSelection = null;
		boolean commandAllowedForSelection = false;
		if (selection instanceof IStructuredSelection) {
			structuredSelection = (IStructuredSelection) selection;
			// An empty structured selection disables the command, and a non-structured selection
			// also yields false.
			if (structuredSelection.size() == 0) {
				return false;
			}
			commandAllowedForSelection = NdvViewSelectionUtil.commandAllowedForSelection(getCommandName(),
					structuredSelection);
		}
		return commandAllowedForSelection;
	}
}
