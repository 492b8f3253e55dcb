package com.zallador.naturalone.natural.ide.editors.compare;

import org.eclipse.compare.ITypedElement;
import org.eclipse.compare.structuremergeviewer.IStructureComparator;
import org.eclipse.core.resources.IResource;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Abstract base class for {@link IStructureComparator}s.
 */
public abstract class NaturalCompareNode implements IStructureComparator, ITypedElement {

    private IResource resource = null;
    private ENaturalCompareContentsOrigin contentsOrigin = null;

    protected final IResource getResource() {
        return resource;
    }

    protected final ENaturalCompareContentsOrigin getContentsOrigin() {
        return contentsOrigin;
    }
    
    /**
     * Shared by all nodes and created once, when the class is loaded.
     */
    private static final WorkbenchLabelProvider workbenchLabelProvider = new WorkbenchLabelProvider();

    /**
     * The {@link NaturalCompareNode} constructor.
     * 
     * @param resource the resource represented by the node to be created
     * @param contentsOrigin the origin of contents of the node to be created
     */
    public NaturalCompareNode(IResource resource, ENaturalCompareContentsOrigin contentsOrigin) {
        this.resource = resource;
        this.contentsOrigin = contentsOrigin;
    }
    
    /**
     * @return An array with child nodes (each implementing {@link IStructureComparator}).
     */
    abstract public Object[] getChildren();

    /**
     * @return The {@link Image} associated with the node.
     */
    @Override
    public Image getImage() {
        return workbenchLabelProvider.getImage(getResource());
    }

    /**
     * @return hash code of the node based on the base element.
     */
    @Override
    public int hashCode() {
        // Depends only on the resource, in line with equals. A node with a null resource throws
        // here.
        return getResource().hashCode();
    }
    
    /**
     * @return True if the nodes are equal, false otherwise.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof NaturalCompareNode)) {
            return false;
        }
        // The origin is ignored, so workspace, server and private mode nodes for the same resource
        // are equal and hash alike. This lets the compare engine pair them.
        return getResource().equals(((NaturalCompareNode)obj).getResource());
    }

    /**
     * @return type of the node.
     */
    @Override
    abstract public String getType();

    /**
     * Returns the name of the node.
     * 
     * @return the name of the node.
     */
    @Override
    public String getName() {
        return getResource().getName();
    }
}
