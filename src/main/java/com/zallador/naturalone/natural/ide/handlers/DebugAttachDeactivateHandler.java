/*
 * Handles the command that stops debug attach for one Natural project. isEnabled requires exactly
 * one selected non-temporary Natural project on which debug attach is already set up, and it
 * remembers that project. execute builds a DebugAttach from the project's client ID and stops it
 * through DebugAttachUtil, but only while the attach environment exists and is active. This makes
 * the handler the counterpart of DebugAttachActivateHandler.
 */
package com.zallador.naturalone.natural.ide.handlers;

import com.zallador.natural.devenv.services.attach.DebugAttach;
import com.zallador.natural.devenv.services.attach.DebugAttachException;
import com.zallador.natural.devenv.services.attach.IDebugAttach;
import com.zallador.natural.devenv.services.attach.IDebugAttachEnv;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.common.tools.external.Adapter;
import com.zallador.naturalone.natural.ide.attach.external.DebugAttachUtil;
import com.zallador.naturalone.natural.ide.handlers.external.SelectionSensitiveHandler;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

public class DebugAttachDeactivateHandler extends SelectionSensitiveHandler {


	/**
	 * This field is written by isEnabled when the command becomes enabled and is read by execute.
	 * It keeps its last value when a later selection is rejected.
	 */
	private INaturalProject project = null;

	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		if (getProject() == null) {
			return null;
		}

		try {
			IDebugAttachEnv env = DebugAttachUtil.getEnv();
			if (env != null && env.isActive()) {
				// The attach session to stop is identified only by the project's client ID. A
				// DebugAttachException is printed to standard error, and execute still returns
				// null.
				IDebugAttach attach = new DebugAttach(getProject().getClientID());
				DebugAttachUtil.stop(attach);
			}
		} catch (DebugAttachException e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	protected boolean isEnabled(final ISelection selection) {
		boolean enabled = false;

		// Any selection that is not exactly one element adapting to an IProject leaves the command
		// disabled.
		if ((selection instanceof IStructuredSelection) && ((IStructuredSelection) selection).size() == 1) {
			Object obj = ((IStructuredSelection) selection).getFirstElement();

			if (!Adapter.isAdapterAvailable(obj, IResource.class)) {
				return enabled;
			}

			IResource selectedResource = (IResource) Adapter.getAdapter(obj, IResource.class);
			boolean isProject = selectedResource instanceof IProject;
			if (!isProject) {
				return enabled;
			}
			INaturalProject naturalProject = NaturalProject.getNaturalProject((IProject) selectedResource);
			// Enabled only when setup already exists, which is the reverse of the activate
			// handler's condition, so at most one of the two is enabled for a given project.
			if (naturalProject != null && !naturalProject.isTemporary() && DebugAttachUtil.isSetup(naturalProject)) {
				setProject(naturalProject);
				enabled = true;
			}
		}

		return enabled;
	}

	public INaturalProject getProject() {
		return project;
	}

	public void setProject(INaturalProject project) {
		this.project = project;
	}

}
