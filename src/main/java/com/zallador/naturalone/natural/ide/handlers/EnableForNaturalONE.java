/*
 * Handles the command that converts ordinary workspace projects into Natural projects. isEnabled
 * runs only while a CommonNavigator is the active part. It accepts the selection only if every
 * element that adapts to a resource is a project that is not yet a Natural project, and it
 * collects those projects. execute creates a Natural project for each collected project and forces
 * a full build with the Natural builder, then calls handlerChanged so enablement is recomputed.
 */
package com.zallador.naturalone.natural.ide.handlers;

import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.common.tools.external.Adapter;
import com.zallador.naturalone.natural.ide.handlers.external.SelectionSensitiveHandler;
import com.zallador.naturalone.natural.ide.wizards.project.NewProjectWizard;

import java.util.ArrayList;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonNavigator;

public class EnableForNaturalONE extends SelectionSensitiveHandler {

	/**
	 * This field holds the selection last accepted by isEnabled and is passed on by execute.
	 */
	private IStructuredSelection structuredSelection = null;

	/**
	 * This list is refilled on each isEnabled call and read by enableProjects, so isEnabled must
	 * run before execute.
	 */
	private ArrayList<IProject> projectsToEnable = new ArrayList<IProject>();

	private Object enableProjects(final IStructuredSelection selection) {

		try {
			// An empty selection passes isEnabled with an empty list, and nothing is done here.
			if (selection == null || selection.isEmpty()) {
				return null;
			}

			// Any exception, including a build failure, is logged and ends the loop, so projects
			// after the failing one are not converted.
			for (IProject project : projectsToEnable.toArray(new IProject[0])) {
				NaturalProject.createNaturalProject(project.getName(), NewProjectWizard.getLRFCreationState());

				// Force a full build of the project
				project.build(IncrementalProjectBuilder.FULL_BUILD, "com.zallador.naturalone.natural.ide.naturalBuilder", null, null);
			}

		} catch (Exception e) {
			NaturalLog.logError(e);
		}

		return null;
	}

	@Override
	protected boolean isEnabled(final ISelection selection) {

		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window == null) {
			return false;
		}

		IWorkbenchPage page = window.getActivePage();
		if (page == null) {
			return false;
		}

		IWorkbenchPart part = page.getActivePart();
		if (part == null) {
			return false;
		}

		// The window and page were already checked for null, so in practice this only requires the
		// active part to be a CommonNavigator.
		if (!(part instanceof CommonNavigator) && (window != null && window.getActivePage() != null)) {
			return false;
		}

		if (!(selection instanceof IStructuredSelection)) {
			return false;
		}
		structuredSelection = (IStructuredSelection) selection;

		projectsToEnable.clear();
		Object[] array = structuredSelection.toList().toArray();
		for (Object o : array) {

			// Elements with no resource adapter are ignored rather than disabling the command.
			if (!Adapter.isAdapterAvailable(o, IResource.class)) {
				continue;
			}

			o = Adapter.getAdapter(o, IResource.class);
			// A single non-project resource, or a project that is already a Natural project,
			// disables the whole command. For example, selecting a new project together with one
			// of its files gives false.
			if (!(o instanceof IProject)) {
				return false;
			}

			if (NaturalProject.isNaturalProject((IProject) o)) {
				return false;
			}

			projectsToEnable.add((IProject) o);
		}

		return true;

	}

	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		enableProjects(structuredSelection);
		// After conversion the handler's enablement is reevaluated, because the converted projects
		// no longer qualify.
		handlerChanged();
		return null;
	}

}
