/*
 * Handles drops of NDV view content onto workbench resources by adapting the target to a project
 * and decoding the dropped bytes into objects. When loading into projects is allowed and the
 * project exists, is open and has the Natural nature, it schedules a job that adds the objects to
 * that project. It returns true only when that job is scheduled; every other path returns false,
 * some after an error or warning dialog.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver.internal;

import com.zallador.naturalone.natural.common.tools.external.FeedBack;
import com.zallador.naturalone.natural.ide.handlers.IdeCommandJob;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.IdeMessages;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.IDropActionDelegate;

/**
 * Drop plugin adapter.
 */
public class NdvViewPluginDropAdapter implements IDropActionDelegate {

	/**
	 * Used both as the job name and as the title of the feedback dialogs.
	 */
	private static final String ADD_TO_EXISTING_PROJECT = IdeMessages.NdvViewPluginDropAdapter_AddToExistingProject;

	@Override
	public boolean run(final Object source, final Object target) {
		Object newTarget = null;
		if (target instanceof IAdaptable) {
			// Targets that are not adaptable, or have no project adapter, lead to the warning
			// below.
			newTarget = ((IAdaptable) target).getAdapter(IProject.class);
		}
		if (newTarget != null) {
			NdvViewFileDescription fileDesc = new NdvViewFileDescription();
			// The dropped source must be a byte array.
			fileDesc.fromBytes((byte[]) source);
			Object[] objects = fileDesc.toObjectArray();
			if (objects != null) {
				// If loading into a project is disallowed, an error dialog is shown and false is
				// returned.
				if (fileDesc.isLoadProjectAllowed()) {
					IProject project = (IProject) newTarget;
					try {
						// A project failing any of these checks returns false with no message.
						if (project.exists() && project.isOpen()
								&& project.getNature("com.zallador.naturalone.natural.ide.naturalNature") != null) {
							CommandContextProject contextExistingProject = new CommandContextProject(
									PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
							contextExistingProject.setProject(project);
							Job downLoadJob = new IdeCommandJob(objects, ADD_TO_EXISTING_PROJECT,
									contextExistingProject);
							downLoadJob.setUser(true);
							downLoadJob.schedule();
							return true;
						}
					} catch (CoreException e) {
						return false;
					}
				} else {
					FeedBack.displayError(ADD_TO_EXISTING_PROJECT,
							IdeMessages.NdvViewPluginDropAdapter_FuntionDisallowedByNSC);
				}
			}
		} else {
			FeedBack.displayWarning(ADD_TO_EXISTING_PROJECT,
					IdeMessages.NdvViewPluginDropAdapter_DroppingIsOnlyPossibleOnProjectNodes);
		}
		return false;
	}
}
