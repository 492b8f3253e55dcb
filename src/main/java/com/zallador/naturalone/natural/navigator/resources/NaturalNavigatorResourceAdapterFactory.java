/*
 * Adapts a Natural navigator resource to the workspace resource it wraps, for each of the resource
 * types it lists. It answers only when the wrapped resource is of the requested type.
 */
package com.zallador.naturalone.natural.navigator.resources;

import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorResource;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdapterFactory;

/**
 * Adapts a Natural navigator resource to its workspace resource, so the workbench actions and the
 * handlers of the navigator work on it.
 */
public class NaturalNavigatorResourceAdapterFactory implements IAdapterFactory {

    /**
     * The adapter types this factory declares; a request for any other type does not reach it.
     */
    private static final Class<?>[] ADAPTERS = new Class<?>[] { IResource.class, IContainer.class, IProject.class,
            IFolder.class, IFile.class };

    @Override
    public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
        if (!(adaptableObject instanceof INaturalNavigatorResource)) {
            return null;
        }
        IResource resource = ((INaturalNavigatorResource) adaptableObject).getResource();
        // Null unless the wrapped resource has the requested type; for example, a folder asked for
        // IFile or IProject gives null.
        return adapterType.isInstance(resource) ? adapterType.cast(resource) : null;
    }

    @Override
    public Class<?>[] getAdapterList() {
        return ADAPTERS;
    }
}
