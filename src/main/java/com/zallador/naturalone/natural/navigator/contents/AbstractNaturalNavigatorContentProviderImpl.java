/*
 * Base navigator content provider. getChildren asks the subclass to turn each pending workspace
 * child of a parent into a navigator resource, keeps the non-null results and removes each claimed
 * workspace resource from the parent. A provider that runs later on the same parent therefore sees
 * only the resources no earlier provider claimed. The root folder name and factory are plain
 * properties kept for subclasses.
 */
package com.zallador.naturalone.natural.navigator.contents;

import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorContainer;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorParent;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorResource;
import com.zallador.naturalone.natural.navigator.contents.external.INaturalNavigatorContentProvider;
import com.zallador.naturalone.natural.navigator.resources.external.NaturalNavigatorResourceException;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;

/**
 * Base of the navigator content providers: each workspace resource of a parent that the provider
 * makes a navigator resource of is taken from the parent, so later providers skip it.
 */
public abstract class AbstractNaturalNavigatorContentProviderImpl implements INaturalNavigatorContentProvider {

    private String rootFolderName = null;
    private NaturalNavigatorContentProviderFactory contentProviderFactory = null;

    public void setRootFolderName(String rootFolderName) {
        this.rootFolderName = rootFolderName;
    }

    public String getRootFolderName() {
        return rootFolderName;
    }

    public void setContentProviderFactory(NaturalNavigatorContentProviderFactory contentProviderFactory) {
        this.contentProviderFactory = contentProviderFactory;
    }

    public NaturalNavigatorContentProviderFactory getContentProviderFactory() {
        return contentProviderFactory;
    }

    /**
     * Creates the navigator resource of a workspace resource below the parent.
     *
     * @param parent the parent navigator resource, null on the top level
     * @return the navigator resource, or null if this provider does not show the resource
     */
    public abstract INaturalNavigatorResource createNaturalNavigatorResource(INaturalNavigatorContainer parent,
            IResource resource) throws NaturalNavigatorResourceException;

    @Override
    public INaturalNavigatorResource[] getChildren(INaturalNavigatorParent naturalNavigatorParent) {
        INaturalNavigatorResource parentResource = naturalNavigatorParent.getNaturalNavigatorResource();
        // A non-container resource has no children. A null parent resource means the top level and
        // is allowed.
        if (parentResource != null && !(parentResource instanceof INaturalNavigatorContainer)) {
            return new INaturalNavigatorResource[0];
        }
        List<INaturalNavigatorResource> children = new ArrayList<INaturalNavigatorResource>();
        for (IResource resource : naturalNavigatorParent.getIResourceChildren()) {
            try {
                INaturalNavigatorResource child = createNaturalNavigatorResource(
                        (INaturalNavigatorContainer) parentResource, resource);
                if (child != null) {
                    children.add(child);
                    // Removing the resource claims it, so later providers skip it.
                    naturalNavigatorParent.removeIResourceChild(resource);
                }
            } catch (NaturalNavigatorResourceException e) {
                // A failing resource is logged and skipped, and the remaining resources are still
                // processed.
                NaturalLog.logError(e);
            }
        }
        return children.toArray(new INaturalNavigatorResource[0]);
    }

    @Override
    public boolean hasChildren(INaturalNavigatorParent naturalNavigatorParent) {
        // hasChildren runs the full getChildren, so it also claims and removes the parent's
        // matching workspace resources.
        return getChildren(naturalNavigatorParent).length > 0;
    }

    @Override
    public INaturalNavigatorResource getParent(INaturalNavigatorResource naturalNavigatorResource) {
        return naturalNavigatorResource.getParent();
    }

    @Override
    public void dispose() {
    }
}
