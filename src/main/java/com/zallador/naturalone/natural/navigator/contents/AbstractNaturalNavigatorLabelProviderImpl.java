/*
 * Base label provider for navigator resources that hands disposal and label-property checks to one
 * lazily created WorkbenchLabelProvider. Subclasses supply the image and text. Listener
 * registration is accepted but ignored, and the description is the underlying resource's string
 * form.
 */
package com.zallador.naturalone.natural.navigator.contents;

import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorResource;
import com.zallador.naturalone.natural.navigator.contents.external.INaturalNavigatorLabelProvider;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public abstract class AbstractNaturalNavigatorLabelProviderImpl implements INaturalNavigatorLabelProvider {
    /**
     * Stays null until getWorkbenchLabelProvider first runs, and is then reused for the life of
     * this instance.
     */
    private WorkbenchLabelProvider workbenchLabelProvider = null;

    /**
     * Every use of the delegate goes through here, so at most one is created per instance. Calling
     * dispose before any other use creates a delegate only to dispose it.
     */
    protected WorkbenchLabelProvider getWorkbenchLabelProvider() {
        if (workbenchLabelProvider == null) {
            workbenchLabelProvider = new WorkbenchLabelProvider();
        }
        return workbenchLabelProvider;
    }

    /**
     * {@inheritDoc}
     *
     * @see INaturalNavigatorLabelProvider#
     *      dispose()
     */
    public void dispose() {
        getWorkbenchLabelProvider().dispose();
    }

    /**
     * {@inheritDoc}
     *
     * @see INaturalNavigatorLabelProvider#
     *      addListener(org.eclipse.jface.viewers.ILabelProviderListener)
     */
    public void addListener(ILabelProviderListener listener) {
    }

    /**
     * {@inheritDoc}
     *
     * @see INaturalNavigatorLabelProvider#
     *      removeListener(org.eclipse.jface.viewers.ILabelProviderListener)
     */
    public void removeListener(ILabelProviderListener listener) {
    }

    /**
     * {@inheritDoc}
     *
     * @see INaturalNavigatorLabelProvider#
     *      isLabelProperty(Object, String)
     */
    public boolean isLabelProperty(Object element, String property) {
        // Whether a property change needs relabeling is left to the workbench delegate.
        return getWorkbenchLabelProvider().isLabelProperty(element, property);
    }

    /**
     * {@inheritDoc}
     *
     * @see INaturalNavigatorLabelProvider#
     *      getDescription(com.zallador.naturalone.
     *      natural.common.navigator.external.
     *      INaturalNavigatorResource)
     */
    public String getDescription(INaturalNavigatorResource naturalNavigatorResource) {
        // getResource() must not return null here, or this throws NullPointerException.
        return naturalNavigatorResource.getResource().toString();
    }

    /**
     * Subclasses decide the icon and the visible label; getDescription does not use either.
     */
    public abstract Image getImage(INaturalNavigatorResource naturalNavigatorResource);

    public abstract String getText(INaturalNavigatorResource naturalNavigatorResource);
}
