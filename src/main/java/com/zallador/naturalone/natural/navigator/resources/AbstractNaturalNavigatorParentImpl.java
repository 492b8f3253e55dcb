package com.zallador.naturalone.natural.navigator.resources;

import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorContainer;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorParent;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorProject;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorResource;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorRootFolder;

import java.util.LinkedHashMap;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;

/**
 * A {@link INaturalNavigatorParent} has associated {@link IResource}s that make up its children in
 * the Natural Navigator.
 */
public abstract class AbstractNaturalNavigatorParentImpl implements INaturalNavigatorParent {

    private INaturalNavigatorResource naturalNavigatorResource = null;
    /**
     * Each key maps to itself. The LinkedHashMap keeps insertion order and drops duplicates. The
     * value null means the children have not been loaded yet.
     */
    private LinkedHashMap<IResource, IResource> children = null;

    /**
     * Loads the children on first access and caches them permanently. A null resource lists the
     * workspace root. A root folder whose container is missing lists that container's parent. A
     * closed project stays empty. Any other container lists itself, and anything else leaves o
     * null and the result empty. The map is created before loading, so a failure leaves it empty
     * rather than null.
     */
    private LinkedHashMap<IResource, IResource> getChildren() {
        if (children == null) {
            children = new LinkedHashMap<IResource, IResource>();
            try {
                Object o = null;
                if (naturalNavigatorResource == null) {
                    o = ResourcesPlugin.getWorkspace().getRoot();
                } else if (naturalNavigatorResource instanceof INaturalNavigatorRootFolder
                        && ((INaturalNavigatorRootFolder) naturalNavigatorResource).getContainer().exists() == false) {
                    o = ((INaturalNavigatorContainer) naturalNavigatorResource).getContainer().getParent();
                } else if (naturalNavigatorResource instanceof INaturalNavigatorProject) {
                    if (((INaturalNavigatorProject) naturalNavigatorResource).getProject().isOpen() == true) {
                        o = ((INaturalNavigatorContainer) naturalNavigatorResource).getContainer();
                    } else {
                        // A closed project has no members to list. The empty map stays cached, so
                        // opening the project later does not refill it.
                        return children;
                    }
                } else if (naturalNavigatorResource instanceof INaturalNavigatorContainer) {
                    o = ((INaturalNavigatorContainer) naturalNavigatorResource).getContainer();
                }
                // This covers non-container resources and containers that no longer exist.
                if (o == null || ((IContainer) o).exists() == false) { return children; }
                for (IResource member : ((IContainer) o).members()) {
                    this.children.put(member, member);
                }
            } catch (Exception e) {
                // The error is logged, and children keeps whatever members were added before the
                // failure.
                NaturalLog.logError(e);
            }
        }
        return children;
    }

    /**
     * Constructor.
     * <p>
     * The associated {@link IResource}s of the {@link INaturalNavigatorParent} are taken from the
     * specified {@link INaturalNavigatorResource}.
     * 
     * @param naturalNavigatorResource the actual {@link INaturalNavigatorResource} that contains
     *            this {@link INaturalNavigatorParent}. If <code>null</code>, then all projects and
     *            files located below the workspace root directory are returned.
     */
    public AbstractNaturalNavigatorParentImpl(final INaturalNavigatorResource naturalNavigatorResource) {
        this(naturalNavigatorResource, null);
    }

    /**
     * Constructor.
     * <p>
     * The associated {@link IResource}s of the {@link INaturalNavigatorParent} are installed as
     * specified.
     * 
     * @param naturalNavigatorResource the actual {@link INaturalNavigatorResource} that contains
     *            this {@link INaturalNavigatorParent}. If <code>null</code>, then all projects and
     *            files located below the workspace root directory associated with the given
     *            iresourceChildren passed below, are returned.
     * @param iresourceChildren the list of {@link IResource}s that make up the children of the
     *            {@link INaturalNavigatorParent}
     */
    public AbstractNaturalNavigatorParentImpl(final INaturalNavigatorResource naturalNavigatorResource,
            final IResource[] iresourceChildren) {
        this.naturalNavigatorResource = naturalNavigatorResource;
        // A supplied array preloads the children, so getChildren never queries the workspace. An
        // empty array gives an empty cached list, while null defers to lazy loading.
        if (iresourceChildren != null) {
            children = new LinkedHashMap<IResource, IResource>();
            for (IResource iResource : iresourceChildren) {
                children.put(iResource, iResource);
            }
        }
    }

    @Override
    public INaturalNavigatorResource getNaturalNavigatorResource() {
        return naturalNavigatorResource;
    }

    @Override
    public IResource[] getIResourceChildren() {
        // This returns a new array in insertion order. Changing that array does not change the
        // children.
        return getChildren().keySet().toArray(new IResource[] {});
    }

    /**
     * Loading happens first, so new resources are appended after the container's members.
     * Resources already present keep their position.
     */
    public void addIResourceChildren(final IResource[] iresources) {
        for (IResource iResource : iresources) {
            if (getChildren().get(iResource) == null) {
                getChildren().put(iResource, iResource);
            }
        }
    }

    @Override
    public void removeIResourceChild(final IResource iresource) {
        getChildren().remove(iresource);
    }

    public void removeIResourceChildren(final IResource[] iresources) {
        for (IResource iResource : iresources) {
            getChildren().remove(iResource);
        }
    }

    @Override
    public void removeAllIResourceChildren() {
        getChildren().clear();
    }

    /**
     * Returns the name of the {@link INaturalNavigatorResource}.
     * 
     * @return the name of the {@link INaturalNavigatorResource}
     */
    @Override
    public String toString() {
        // "Root" labels a parent created with a null resource, which lists the workspace root.
        return (getNaturalNavigatorResource() == null ? "Root" : getNaturalNavigatorResource().toString()); //$NON-NLS-1$
    }
}
