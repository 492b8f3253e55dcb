/*
 * Enables the "Save Private-mode Library Search Order" command for a selected Natural project and
 * schedules a SaveLSOJob for it. isEnabled checks that the selection is a Natural project whose
 * Natural version is high enough for its connection type and that has private libraries. As a side
 * effect, it remembers that project in a field, which execute then passes to the job. execute
 * therefore depends on isEnabled having run for the current selection.
 */
package com.zallador.naturalone.natural.ide.handlers;

import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.common.project.internal.ENaturalProjectConnectionType;
import com.zallador.naturalone.natural.common.tools.external.Adapter;
import com.zallador.naturalone.natural.ide.handlers.external.SelectionSensitiveHandler;

import java.util.Iterator;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

public class SaveLSOHandler extends SelectionSensitiveHandler {
	
	/**
	 * Written only by isEnabled and read by execute. It stays null if isEnabled never reached a
	 * Natural project, and it keeps the last project seen even if the selection later changes.
	 */
	private INaturalProject naturalProject = null;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// setUser(true) marks the job as user-initiated, so the platform shows its progress to the
		// user.
		Job saveLSOJob = new SaveLSOJob("Save Private-mode Library Search Order", naturalProject);
		saveLSOJob.setUser(true);
		saveLSOJob.schedule();
		return null;
	}

	/* (non-Javadoc)
	 * @see com.zallador.naturalone.natural.ide.handlers.external.SelectionSensitiveHandler#isEnabled(org.eclipse.jface.viewers.ISelection)
	 */
	@Override
	protected boolean isEnabled(ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection structuredSelection = (IStructuredSelection) selection;

			if (structuredSelection == null || structuredSelection.isEmpty()) {
				return false;
			}

			// Every path in the loop body returns, so only the first selected element decides
			// enablement.
			for (@SuppressWarnings("unchecked")
			Iterator<Object> iterator = structuredSelection.toList().iterator(); iterator.hasNext();) {
				Object object = iterator.next();

				if (!Adapter.isAdapterAvailable(object, IProject.class)) {
					return false;
				}

				Object obj = Adapter.getAdapter(object, IProject.class);
				if (obj == null) {
					return false;
				}
				IProject project = (IProject) obj;

				if (!(NaturalProject.isNaturalProject(project))) {
					return false;
				}

				naturalProject = NaturalProject.getNaturalProject(project);
				
				// A version of 0 is let through. Otherwise mainframe connections need at least
				// 8206 and other connection types need at least 8380. For example, 8300 passes on
				// a mainframe but disables the command on any other connection type.
				int version = naturalProject.getConnectionProperties().getConnectionNatVers();
				if (naturalProject.getConnectionProperties().getConnectionType() == ENaturalProjectConnectionType.MAINFRAME) {
					if ((version != 0) && version < 8206) {
						return false;
					}
				} else {
					if ((version != 0) && version < 8380) {
						return false;
					}
				}
				// Without private libraries there is nothing to save the search order for.
				if (!naturalProject.hasPrivateLibraries()) {
					return false;
				}

				return true;
			}
		}

		// Selections that are not structured leave the command disabled.
		return false;
	}
}
