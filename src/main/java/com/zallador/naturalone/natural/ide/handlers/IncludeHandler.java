/*
 * Removes exclusions. The command is enabled only when the base handler accepts the selection and
 * isExcluded reports it as excluded. Each handle hook then removes the project, library, folder or
 * Natural object from the excludes of the project it belongs to.
 */
package com.zallador.naturalone.natural.ide.handlers;

import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;

import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.viewers.ISelection;

public class IncludeHandler extends AbstractExcludeIncludeHandler
{
	@Override
	protected boolean isEnabled(ISelection selection)
	{
		if (!super.isEnabled(selection))
		{
			return false;
		}
		return isExcluded(selection);
	}

	@Override
	protected void handleNaturalProject(INaturalProject naturalProject)
	{
		// For the project itself, the argument-less remove is called; the other hooks pass the
		// specific item they handle.
		naturalProject.getProjectExcludes().remove();
	}

	@Override
	protected void handleLibrary(INaturalLibrary library)
	{
		// A library or object is removed from its own project's excludes, which it reaches through
		// getNaturalProject.
		library.getNaturalProject().getProjectExcludes().remove(library);
	}

	@Override
	protected void handleFolder(INaturalProject naturalProject, IFolder folder)
	{
		naturalProject.getProjectExcludes().remove(folder);
	}

	@Override
	protected void handleNaturalObject(INaturalObject naturalObject)
	{
		naturalObject.getNaturalProject().getProjectExcludes().remove(naturalObject);
	}

	@Override
	protected String getJobName()
	{
		return "Include"; //$NON-NLS-1$
	}

	@Override
	protected void jobTerminated()
	{
	}
}
