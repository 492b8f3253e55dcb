/*
 * Handles the command that activates debug attach for one Natural project. isEnabled accepts a
 * selection only when it is exactly one non-temporary Natural project on which debug attach is not
 * yet set up, and it stores that project's resource. execute then starts debug attach for the
 * stored resource, but only if a debug attach environment exists and is active. execute depends on
 * isEnabled having run first.
 */
package com.zallador.naturalone.natural.ide.handlers;

import com.zallador.natural.devenv.services.attach.DebugAttachException;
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

public class DebugAttachActivateHandler extends SelectionSensitiveHandler {

	/**
	 * This field is set by isEnabled and read by execute. A later selection that fails the checks
	 * does not reset it.
	 */
	private IResource resource = null;

	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		if (getResource() == null) {
			return null;
		}

		try {
			IDebugAttachEnv env = DebugAttachUtil.getEnv();
			// A missing or inactive environment makes execute a no-op. A DebugAttachException is
			// printed and swallowed, and null is returned in every case.
			if (env != null && env.isActive()) {
				DebugAttachUtil.start(getResource(), false);
			}
		} catch (DebugAttachException e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	protected boolean isEnabled(final ISelection selection) {
		boolean enabled = false;

		// Only a selection of exactly one element that adapts to an IProject can enable the
		// command. Anything else returns false at once.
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
			// Temporary projects, and projects where DebugAttachUtil reports setup done, stay
			// disabled. The deactivate handler enables in the opposite case.
			if (naturalProject != null && !naturalProject.isTemporary() && !DebugAttachUtil.isSetup(naturalProject)) {
				setResource(selectedResource);
				enabled = true;
			}
		}

		return enabled;
	}

	public IResource getResource() {
		return resource;
	}

	public void setResource(IResource resource) {
		this.resource = resource;
	}

}
