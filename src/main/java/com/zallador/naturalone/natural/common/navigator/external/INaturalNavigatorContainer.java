package com.zallador.naturalone.natural.common.navigator.external;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;

/**
 * A Natural container in the hierarchy of the Natural Navigator.
 *
 */
public interface INaturalNavigatorContainer extends INaturalNavigatorResource
{

    /**
     * Gets the underlying container.
     *
     * @return IContainer the underlying container
     */
    public IContainer getContainer();

    /**
     * Gets the children of the {@link INaturalNavigatorContainer}.
     *
     * @return the children
     */
    public IResource[] getChildResources();

    /**
     * Gets the children of the {@link INaturalNavigatorContainer}.
     *
     * @param includeVirtual
     *            if the virtualfolder should be included into search
     *
     * @return the children
     */
    public INaturalNavigatorResource[] getChildren(boolean includeVirtual);
}
