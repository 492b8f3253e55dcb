/*
 * On a full workspace save, asks the builder of each open Natural project to save its state, while
 * the other save phases do nothing.
 */
package com.zallador.naturalone.natural.common.builder.internal;

import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ISaveContext;
import org.eclipse.core.resources.ISaveParticipant;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

public class NaturalBuilderSaveParticipant implements ISaveParticipant {
	public void doneSaving(ISaveContext context) {
		// Do nothing
	}

	public void prepareToSave(ISaveContext context) throws CoreException {
		// Do nothing
	}

	public void rollback(ISaveContext context) {
		// Do nothing
	}

	public void saving(ISaveContext context) throws CoreException {
		// Only save on a full workspace save
		if (context.getKind() != ISaveContext.FULL_SAVE) {
			return;
		}
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		if (workspace == null) {
			return; // Should actually not happen
		}
		IWorkspaceRoot workspaceRoot = workspace.getRoot();
		if (workspaceRoot == null) {
			return; // Should actually not happen
		}
		IProject iProject[];
		IProject project;
		iProject = workspaceRoot.getProjects();
		for (int i = 0; i < iProject.length; i++) {
			project = iProject[i];
			// Closed projects are skipped before any Natural lookup is made for them.
			if (!project.isOpen()) {
				continue;
			}
			// A null Natural project marks a project this builder does not handle.
			if (NaturalProject.getNaturalProject(project) == null) {
				continue;
			}
			INaturalBuilder naturalBuilder = NaturalBuilder.getNaturalBuilder(project);
            // A Natural project may have no builder, and is then skipped.
            if (naturalBuilder != null) {
            	naturalBuilder.save();
            }
		}
	}

}
