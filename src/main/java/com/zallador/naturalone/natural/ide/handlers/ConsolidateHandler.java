/*
 * Handles a command that consolidates objects held by the private-mode consolidate-objects manager
 * of a Natural project. It asks for confirmation before running and processes the selection with a
 * ConsolidateProcessor in a job named "Consolidate Objects". It is enabled only when some selected
 * file, library, folder or project has objects recorded in that manager.
 */
package com.zallador.naturalone.natural.ide.handlers;

import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderObjectManager;
import com.zallador.naturalone.natural.common.builder.processor.internal.ConsolidateProcessor;
import com.zallador.naturalone.natural.common.builder.processor.internal.NaturalObjectProcessor;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;

public class ConsolidateHandler extends NaturalObjectServerHandler {

	@Override
	protected String getConfirmationMessage() {
		return Messages.ConsolidateObjectsHandler_Question_Process_Selected_Objects;
	}

	@Override
	protected boolean isEnabled(ISelection selection) {

		if (!super.isEnabled(selection)) {
			return false;
		}

		// Elements are checked in order, and the first one that decides returns. Non-adaptable
		// elements, and those without an IResource adapter, are skipped.
		Object[] array = ((StructuredSelection) selection).toList().toArray();
		for (Object o : array) {

			if (!(o instanceof IAdaptable)) {
				continue;
			}

			IResource resource = ((IAdaptable) o).getAdapter(IResource.class);
			if (resource == null) {
				continue;
			}

			INaturalProject naturalProject = NaturalProject.getNaturalProject(resource.getProject());
			if (naturalProject == null) {
				return false;
			}

			// The manager of the resource's own project is looked up for each element, so a mixed
			// selection is judged per project.
			NaturalBuilderObjectManager consolidateObjectsManager = NaturalBuilder.getNaturalBuilder(naturalProject)
					.getNaturalBuilderManager().getPrivateModeManager().getConsolidateObjectsManager();

			if (resource instanceof IFile) {
				// A file counts only if the manager has it stored. Otherwise the next element is
				// checked.
				if (consolidateObjectsManager.isFileStored((IFile) resource)) {
					return true;
				}
				continue;
			}

			if (resource instanceof IFolder) {
				// A top-level folder whose name passes the library name check is treated as a
				// library. If it is not used, or a library cannot be created from it, the element
				// is skipped without reaching the container check below.
				if (NaturalLibrary.checkName(naturalProject, ((IFolder) resource).getName())
						&& !NaturalLibrary.isSubFolder((IFolder) resource)) {
					try {
						INaturalLibrary naturalLibrary = NaturalLibrary.create((IFolder) resource);
						if (!consolidateObjectsManager.isLibraryUsed(naturalLibrary)) {
							continue;
						}
						return true;
					} catch (NaturalLibraryException e) {
						continue;
					}
				}
				// Other folders, such as subfolders or non-library folders, count if the manager
				// uses that container.
				if (!consolidateObjectsManager.isContainerUsed((IContainer) resource)) {
					continue;
				}
				return true;
			}

			if (resource instanceof IProject) {
				// A project decides at once: the command is enabled when at least one object is
				// recorded, so for example a count of 0 gives false.
				return consolidateObjectsManager.getNumberOfObjects() > 0;
			}
		}

        return false;
	}

	@Override
	protected NaturalObjectProcessor getNaturalObjectProcessor(Job job) {
        return new ConsolidateProcessor(job);
    }

	@Override
	protected String getJobName() {
		return "Consolidate Objects"; //$NON-NLS-1$
	}

	@Override
	protected void jobTerminated() {
	}

}
