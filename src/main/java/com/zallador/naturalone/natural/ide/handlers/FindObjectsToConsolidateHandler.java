/*
 * Decides whether the "Find Objects to Consolidate" command is enabled, and supplies the
 * confirmation text, job name and FindObjectsToConsolidateProcessor that the
 * NaturalObjectServerHandler base uses to run it. The command is enabled when at least one
 * selected resource has something recorded in its project's private-mode builder object manager. A
 * selected file counts if it is stored there. A folder counts as a library or as a plain
 * container, depending on its name. A selected project counts if the manager holds any objects at
 * all.
 */
package com.zallador.naturalone.natural.ide.handlers;

import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderObjectManager;
import com.zallador.naturalone.natural.common.builder.processor.internal.FindObjectsToConsolidateProcessor;
import com.zallador.naturalone.natural.common.builder.processor.internal.NaturalObjectProcessor;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;

public class FindObjectsToConsolidateHandler extends NaturalObjectServerHandler
{
	@Override
	protected String getConfirmationMessage()
	{
		return Messages.FindObjectsToConsolidateHandler_Question_Process_Selected_Objects;
	}

	@Override
	protected boolean isEnabled(ISelection selection)
	{
		if (!super.isEnabled(selection))
		{
			return false;
		}

		// Precondition: once the base check passes, the selection must be a StructuredSelection,
		// or this cast throws.
		List<?> list = ((StructuredSelection) selection).toList();
		// The loop returns at the first resource that qualifies. Entries that are not adaptable,
		// or that have no IResource adapter, are skipped rather than disabling the command.
		for (Object object : list)
		{
			if (!(object instanceof IAdaptable))
			{
				continue;
			}
			IResource resource = ((IAdaptable) object).getAdapter(IResource.class);
			if (resource == null)
			{
				continue;
			}
			INaturalProject naturalProject = NaturalProject.getNaturalProject(resource.getProject());
			// One selected resource outside a Natural project disables the whole command, even if
			// an earlier entry was skipped.
			if (naturalProject == null)
			{
				return false;
			}
			NaturalBuilderObjectManager naturalBuilderManager = NaturalBuilder.getNaturalBuilder(naturalProject)
					.getNaturalBuilderManager().getPrivateModeManager();
			if (resource instanceof IFile)
			{
				IFile file = (IFile) resource;
				if (naturalBuilderManager.isFileStored(file))
				{
					return true;
				}
			}
			else if (resource instanceof IFolder)
			{
				IFolder folder = (IFolder) resource;
				// A folder is treated as a library only if its name passes the library name check
				// and it is not a subfolder; any other folder is checked as a container.
				if (NaturalLibrary.checkName(naturalProject, folder.getName())
						&& !NaturalLibrary.isSubFolder(folder))
				{
					try
					{
						INaturalLibrary naturalLibrary = NaturalLibrary.create(folder);
						if (naturalBuilderManager.isLibraryUsed(naturalLibrary))
						{
							return true;
						}
					}
					catch (NaturalLibraryException e)
					{
					}
				}
				else if (naturalBuilderManager.isContainerUsed(folder))
				{
					return true;
				}
			}
			else if (resource instanceof IProject)
			{
				// A selected project ends the loop here even when the result is false, so entries
				// after it are never checked.
				return naturalBuilderManager.getNumberOfObjects() > 0 ? true : false;
			}
		}
		return false;
	}

	@Override
	protected NaturalObjectProcessor getNaturalObjectProcessor(Job processJob)
	{
		return new FindObjectsToConsolidateProcessor(processJob);
	}

	@Override
	protected String getJobName()
	{
		return "Find Objects to Consolidate"; //$NON-NLS-1$
	}

	@Override
	protected void jobTerminated()
	{

	}
}
