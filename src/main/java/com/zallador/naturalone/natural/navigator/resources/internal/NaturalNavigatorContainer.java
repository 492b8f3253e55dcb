/*
 * Base of navigator nodes that wrap a workspace container. It reads the container's members
 * straight from the workspace. Its navigator children are made by the navigator's content
 * providers through NaturalNavigator.getChildren, the same way the view makes them.
 */
package com.zallador.naturalone.natural.navigator.resources.internal;

import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorContainer;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorResource;
import com.zallador.naturalone.natural.navigator.main.NaturalNavigator;
import com.zallador.naturalone.natural.navigator.resources.AbstractNaturalNavigatorResourceImpl;
import com.zallador.naturalone.natural.navigator.resources.external.NaturalNavigatorResourceException;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * A Natural navigator resource that holds other resources: a project or a folder.
 */
public abstract class NaturalNavigatorContainer extends AbstractNaturalNavigatorResourceImpl implements
        INaturalNavigatorContainer {

    protected NaturalNavigatorContainer(INaturalNavigatorContainer parent, IContainer container)
            throws NaturalNavigatorResourceException {
        super(parent, container);
    }

    @Override
    public IContainer getContainer() {
        // The cast holds because the constructor accepts only an IContainer.
        return (IContainer) getResource();
    }

    @Override
    public IResource[] getChildResources() {
        try {
            // A closed project or a deleted folder is not accessible and gives an empty array, and
            // so does a CoreException, which is also logged.
            return getContainer().isAccessible() ? getContainer().members() : new IResource[0];
        } catch (CoreException e) {
            NaturalLog.logError(e);
            return new IResource[0];
        }
    }

    /**
     * The children as the content providers of the navigator make them; they are never virtual.
     */
    @Override
    public INaturalNavigatorResource[] getChildren(boolean includeVirtual) {
        // The flag is ignored, so virtual and non-virtual requests get the same list.
        return NaturalNavigator.getChildren(this);
    }
}
