/*
 * Wraps a workspace folder as a navigator container. It exposes the folder, its name and the
 * Natural project of the folder's project.
 */
package com.zallador.naturalone.natural.navigator.resources.internal;

import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorContainer;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorFolder;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.navigator.resources.external.NaturalNavigatorResourceException;

import org.eclipse.core.resources.IFolder;

/**
 * A folder in the Natural navigator.
 */
public class NaturalNavigatorFolder extends NaturalNavigatorContainer implements INaturalNavigatorFolder {

    public NaturalNavigatorFolder(INaturalNavigatorContainer parent, IFolder folder)
            throws NaturalNavigatorResourceException {
        super(parent, folder);
    }

    @Override
    public IFolder getFolder() {
        // The cast holds because the constructor accepts only an IFolder.
        return (IFolder) getResource();
    }

    /** @return the Natural project the folder belongs to (libraries, their folders, the library root) */
    public INaturalProject getNaturalProject() {
        // Looks the Natural project up from the workspace project of the folder.
        return NaturalProject.getNaturalProject(getProject());
    }

    @Override
    public String getFolderName() {
        return getResource().getName();
    }
}
