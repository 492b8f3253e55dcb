/*
 * Marks selected Natural projects, libraries, folders or objects as excluded by writing them into
 * the project's excludes. The selection walking and job come from AbstractExcludeIncludeHandler,
 * which calls the handle methods below. The command is enabled only when the base class allows it
 * and the selection is not already fully excluded.
 */
package com.zallador.naturalone.natural.ide.handlers;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;

import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.viewers.ISelection;

public class ExcludeHandler extends AbstractExcludeIncludeHandler {

	@Override
	protected boolean isEnabled(ISelection selection) {

		if (!super.isEnabled(selection)) {
			return false;
		}

		// Once everything selected is excluded, the command is disabled.
		return !isFullyExcluded(selection);
	}

	@Override
	protected void handleNaturalProject(INaturalProject naturalProject) {
		// Project, library and folder scopes exclude every object type by passing
		// ENaturalObjectType.ANY.
		naturalProject.getProjectExcludes().set(new ENaturalObjectType[] { ENaturalObjectType.ANY }, null);
	}

	@Override
	protected void handleLibrary(INaturalLibrary library) {
		library.getNaturalProject().getProjectExcludes().set(library, new ENaturalObjectType[] { ENaturalObjectType.ANY },
				null);
	}

	@Override
	protected void handleFolder(INaturalProject naturalProject, IFolder folder) {
		naturalProject.getProjectExcludes().set(folder, new ENaturalObjectType[] { ENaturalObjectType.ANY }, null);
	}

	@Override
	protected void handleNaturalObject(INaturalObject naturalObject) {
		// A single object is excluded by itself, through the excludes of its own project.
		naturalObject.getNaturalProject().getProjectExcludes().set(naturalObject);
	}

	@Override
	protected String getJobName() {
		return "Exclude";
	} //$NON-NLS-1$

	@Override
	protected void jobTerminated() {
		// no action
	}

}
