/*
 * Presents a navigator container as a node in the compare tree. The superclass gets the underlying
 * workspace container, so equality and hashing follow that resource. The label and icon come from
 * the navigator container instead. getChildren builds a new child list on every call. Nested
 * containers become nodes of this same class, and qualifying navigator objects become object
 * nodes. Each child is passed this node's contents origin, so the whole subtree compares against
 * one side.
 */
package com.zallador.naturalone.natural.ide.editors.compare;

import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorContainer;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorNaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;

/**
 * Specialized {@link NaturalCompareNode} for representing an {@link INaturalNavigatorContainer}.
 */
public class NaturalCompareNaturalNavigatorContainerNode extends NaturalCompareContainerNode {

    /**
     * Assigned once in the constructor, after the superclass has been initialised with the
     * container it wraps.
     */
    INaturalNavigatorContainer naturalNavigatorContainer = null;

    protected final INaturalNavigatorContainer getNaturalNavigatorContainer() {
        return naturalNavigatorContainer;
    }

    /**
     * The {@link NaturalCompareNaturalNavigatorContainerNode} constructor.
     * 
     * @param naturalNavigatorContainer the container represented by the node to be created
     * @param contentsOrigin the origin of contents of the node to be created
     */
    public NaturalCompareNaturalNavigatorContainerNode(
            INaturalNavigatorContainer naturalNavigatorContainer,
            ENaturalCompareContentsOrigin contentsOrigin) {
        // The superclass stores the wrapped container as the node's resource, and
        // NaturalCompareNode bases equals and hashCode on it.
        super(naturalNavigatorContainer.getContainer(), contentsOrigin);
        this.naturalNavigatorContainer = naturalNavigatorContainer;
    }

    @Override
    public Image getImage() {
        return getNaturalNavigatorContainer().getImage();
    }

    /**
     * Returns the name of the node.
     * 
     * @return the name of the node.
     */
    @Override
    public String getName() {
        return getNaturalNavigatorContainer().getText();
    }

    @Override
    public NaturalCompareNode[] getChildren() {
        // Children are read from the navigator model rather than the workspace, so the tree
        // matches what the navigator shows.
        final Object[] compareChildren = getNaturalNavigatorContainer().getChildren(false);
        final List<NaturalCompareNode> children = new ArrayList<NaturalCompareNode>();
        for (Object object : compareChildren) {
            if (object instanceof INaturalNavigatorContainer) {
                children.add(new NaturalCompareNaturalNavigatorContainerNode((INaturalNavigatorContainer) object,
                        getContentsOrigin()));
            } else if (object instanceof INaturalNavigatorNaturalObject) {
                // Only navigator objects whose natural object is an INaturalSource are kept. Other
                // objects, and child types matching neither branch, are dropped from the compare
                // tree.
                if (((INaturalNavigatorNaturalObject) object).getNaturalObject() instanceof INaturalSource) {
                    children.add(new NaturalCompareNaturalNavigatorNaturalObjectNode(
                            (INaturalNavigatorNaturalObject) object, getContentsOrigin()));
                }
            }
        }
        // If no child qualifies, an empty array is returned, never null.
        return children.toArray(new NaturalCompareNode[children.size()]);
    }
}
