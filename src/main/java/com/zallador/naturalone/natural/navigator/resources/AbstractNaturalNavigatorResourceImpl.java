package com.zallador.naturalone.natural.navigator.resources;

import com.zallador.naturalone.natural.common.navigator.external.INaturalFilterResource;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorContainer;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorResource;
import com.zallador.naturalone.natural.navigator.filters.NaturalFilterManager;
import com.zallador.naturalone.natural.navigator.resources.external.NaturalNavigatorResourceException;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * An {@link AbstractNaturalNavigatorResourceImpl} is the most fundamental class in all of the
 * specific Natural Navigator resources.
 */
public abstract class AbstractNaturalNavigatorResourceImpl implements INaturalNavigatorResource, INaturalFilterResource {

    /**
     * The platform line separator is used to build the multi-line hierarchy text.
     */
    private final static String STR_LINE_SEPARATOR = System.getProperty("line.separator");
    private final static String STR_ERROR_INVALIDRESOURCE = "An invalid resource is specified."; //$NON-NLS-1$
    private final static String STR_ERROR_INVALIDPARENT = "An invalid parent is specified."; //$NON-NLS-1$
    /**
     * A single label provider is shared by all instances for images and text.
     */
    private final static WorkbenchLabelProvider workbenchLabelProvider = new WorkbenchLabelProvider();
    private INaturalNavigatorContainer parent;
    private IResource resource;

    /**
     * Constructor.
     * <p>
     * Installs the {@link INaturalNavigatorResource}'s parent {@link INaturalNavigatorContainer}
     * and associated {@link IResource}.<br>
     * 
     * @param parent the parent {@link INaturalNavigatorContainer} of the
     *            {@link INaturalNavigatorResource}. If <code>null</code>, then the associated
     *            resource must be an {@link IContainer}
     * @param resource the associated {@link IResource} of the
     *            {@link AbstractNaturalNavigatorResourceImpl}. Must not be <code>null</code>
     * @throws NaturalNavigatorResourceException in case that the resource or parent element is
     *             invalid
     */
    protected AbstractNaturalNavigatorResourceImpl(final INaturalNavigatorContainer parent, final IResource resource)
            throws NaturalNavigatorResourceException {
        // The parent check runs first, so a null resource with a null parent reports an invalid
        // parent (code 2) rather than an invalid resource (code 1).
        if (parent == null && !(resource instanceof IContainer)) { throw new NaturalNavigatorResourceException(
                2, STR_ERROR_INVALIDPARENT); }
        if (resource == null) { throw new NaturalNavigatorResourceException(
                1, STR_ERROR_INVALIDRESOURCE); }
        this.parent = parent;
        this.resource = resource;
    }

    @Override
    public boolean isVirtual() {
        // The constructor rejects a null resource, so in practice this reports whether the
        // resource is missing from the workspace.
        if (resource == null) { return true; }
        return !resource.exists();
    }

    @Override
    public INaturalNavigatorContainer getParent() {
        return parent;
    }

    @Override
    public IResource getResource() {
        return resource;
    }

    @Override
    public IProject getProject() {
        return getResource().getProject();
    }

    @Override
    public Image getImage() {
        return workbenchLabelProvider.getImage(this.getResource());
    }

    @Override
    public String getText() {
        return workbenchLabelProvider.getText(this.getResource());
    }

    @Override
    @SuppressWarnings("rawtypes")
    public Object getAdapter(final Class adapter) {
        return Platform.getAdapterManager().getAdapter(this, adapter);
    }

    @Override
    public int hashCode() {
        // This combines the same two fields that equals compares, so equal objects hash alike.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((parent == null) ? 0 : parent.hashCode());
        result = prime * result + ((resource == null) ? 0 : resource.hashCode());
        return result;
    }

    /**
     * Equality needs both an equal parent and an equal IResource. The same IResource under two
     * different parents counts as two distinct resources.
     */
    @Override
    public boolean equals(final Object obj) {
        // self check
        if (this == obj) { return true; }
        // null check
        if (obj == null) { return false; }
        // type check and cast
        if (!(obj instanceof INaturalNavigatorResource)) { return false; }
        AbstractNaturalNavigatorResourceImpl other = (AbstractNaturalNavigatorResourceImpl) obj;
        if (parent == null) {
            if (other.parent != null) return false;
        } else if (!parent.equals(other.parent)) return false;
        if (resource == null) {
            if (other.resource != null) return false;
        } else if (!resource.equals(other.resource)) return false;
        return true;
    }

    @Override
    public String toString() {
        return getHierarchy();
    }

    @Override
    public String getTypeName() {
        return Messages.NATURALNAVIGATORRESOURCE_RESOURCE;
    }

    /**
     * Returns the name of the {@link INaturalNavigatorResource} as well as its hierarchical
     * structure of internal Natural Navigator resources.
     * 
     * @return the name of the {@link INaturalNavigatorResource} as well as its hierarchical
     *         structure of internal Natural Navigator resources
     */
    public String getHierarchy() {
        INaturalNavigatorResource naturalNavigatorResource, parent = null;
        List<INaturalNavigatorResource> naturalNavigatorResources = new ArrayList<INaturalNavigatorResource>();
        // Walks up getParent() until null and inserts each ancestor at the front, so the outermost
        // ancestor ends up first.
        for (naturalNavigatorResource = this; naturalNavigatorResource != null; naturalNavigatorResource = parent) {
            naturalNavigatorResources.add(0, naturalNavigatorResource); // collect ancestors, outermost first
            parent = naturalNavigatorResource.getParent();
        }
        StringBuilder string = new StringBuilder(), indentString = new StringBuilder();
        // Each level goes on its own line, indented three more spaces, with "+->" marking every
        // line after the first. For a chain A, B, C the lines are "   A(r1)", "   +->B(r2)" and "
        // +->C(r3)".
        while (naturalNavigatorResources.size() > 0) {
            naturalNavigatorResource = naturalNavigatorResources.remove(0);
            string.append(STR_LINE_SEPARATOR
                    + indentString
                    + ((string.length() == 0) ? "   " : "+->") //$NON-NLS-1$ //$NON-NLS-2$
                    + naturalNavigatorResource.getClass().getSimpleName() + "(" + naturalNavigatorResource.getResource().toString() + ")"); //$NON-NLS-1$ //$NON-NLS-2$
            indentString.append("   "); //$NON-NLS-1$
        }
        // This is always true, because the list above contains at least this resource.
        if (string.length() > 0) {
            string.insert(0, STR_LINE_SEPARATOR + STR_LINE_SEPARATOR + "Hierarchy {"); //$NON-NLS-1$
            string.append(STR_LINE_SEPARATOR + "}" + STR_LINE_SEPARATOR); //$NON-NLS-1$
        }
        // The resource's own toString is prepended, so the text starts with the resource itself
        // before the hierarchy block.
        return string.insert(0, getResource().toString()).toString();
    }

    @Override
    public INaturalFilterResource getFilterParent() {
        // The filter parent is the navigator parent, which is null for a top-level resource.
        return this.getParent();
    }

    @Override
    public String getFilterPath() {
        return NaturalFilterManager.getFilterPathFromResource(this.getResource());
    }
}
