/*
 * Saves a profiler model to a workspace file chosen by the user. execute opens a blocking Save As
 * dialog prefilled with the model name plus ".xml" and resolves the chosen path to a workspace
 * file. It then hands that file to a background job. The job serializes the model with no filters
 * through a listener that forwards progress and cancellation to the job's monitor. Unless the save
 * was cancelled, it then refreshes the file.
 */
package com.zallador.naturalone.natural.profiler.editor;

import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.profiler.model.internal.IProfilerModel;
import com.zallador.naturalone.natural.profiler.model.serialization.ESerializationFilter;
import com.zallador.naturalone.natural.profiler.model.serialization.IModelSerializationTerminationListener;
import com.zallador.naturalone.natural.profiler.model.serialization.ProfilerModelSerializer;

import java.util.EnumSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.dialogs.SaveAsDialog;

public class SaveAsTask {

	/**
	 *
	 * Default implementation of {@link IModelSerializationTerminationListener}
	 * Updates monitor object.
	 *
	 */
	private static class TerminationListener implements IModelSerializationTerminationListener {

		private String taskName;
		private IProgressMonitor monitor;

		public TerminationListener(String taskName, IProgressMonitor monitor) {
			this.taskName = taskName;
			this.monitor = monitor;
		}

		@Override
		public boolean isCanceled() {
			return monitor.isCanceled();
		}

		@Override
		public void setWork(int totalWork) {
			// Starts the monitor's task with the total the serializer reports; later addWorked
			// amounts count toward that total.
			monitor.beginTask(taskName, totalWork);
		}

		@Override
		public void addWorked(int work) {
			monitor.worked(work);
		}
	}

	private final IProfilerModel profilerModel;
	private final String profilerModelName;

	public SaveAsTask(IProfilerModel session, String sessionName) {
		this.profilerModel = session;
		this.profilerModelName = sessionName;
	}

	public void execute() {
		SaveAsDialog dialog = createAndInitializeDialog();
		// Cancelling or closing the dialog ends the task without writing anything.
		if (dialog.open() != Window.OK) {
			return;
		}

		IPath targetLocation = dialog.getResult();
		// The dialog result is a full workspace path, so the file handle comes from the workspace
		// root; the file need not exist yet.
		IFile targetFile = toFile(targetLocation);

		saveSession(targetFile);
	}

	/*
	 * Serializes the profiler model into the target file in a background job.
	 */
	protected void saveSession(IFile targetFile) {
		Job job = new Job("Save profiler session") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				ProfilerModelSerializer serializer = new ProfilerModelSerializer(targetFile
						.getLocation()
						.toFile());

				try {
					TerminationListener terminationListener = new TerminationListener("Writing data to file", monitor);
					serializer.serialize(profilerModel, EnumSet.of(ESerializationFilter.NONE),
							EnumSet.of(ESerializationFilter.NONE), terminationListener);
					// The file is written straight to disk through its local path, so this refresh
					// lets the workspace see it. DEPTH_ZERO refreshes only that file. The refresh
					// is skipped after a cancel.
					if (!terminationListener.isCanceled()) {
						targetFile.refreshLocal(IFile.DEPTH_ZERO, null);
					}
				} catch (Exception e) {
					// A failure is logged and reported as an error status of the job.
					NaturalLog.logError(e);
					return Status.error("Could not save profiler session", e);
				} finally {
					monitor.done();
				}
				// A cancel gives a cancel status. An exception returns early with an error status
				// instead, and the finally block still ends the monitor in both cases.
				return monitor.isCanceled() ? Status.CANCEL_STATUS : Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	protected IFile toFile(IPath targetLocation) {
		return ResourcesPlugin.getWorkspace().getRoot().getFile(targetLocation);
	}

	protected SaveAsDialog createAndInitializeDialog() {
		SaveAsDialog dialog = new SaveAsDialog(Display.getDefault().getActiveShell());
		dialog.setBlockOnOpen(true);
		dialog.setOriginalName(profilerModelName + ".xml");
		return dialog;
	}

}
