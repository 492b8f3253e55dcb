package com.zallador.naturalone.natural.ide.editors.compare;

import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorNaturalObject;

import org.eclipse.swt.graphics.Image;

/**
 * Specialized {@link NaturalCompareNode} for representing an {@link INaturalNavigatorNaturalObject}.
 */
public class NaturalCompareNaturalNavigatorNaturalObjectNode extends NaturalCompareFileNode {

    private INaturalNavigatorNaturalObject naturalNavigatorNaturalObject = null;

    protected final INaturalNavigatorNaturalObject getNaturalNavigatorNaturalObject() {
        return naturalNavigatorNaturalObject;
    }

    @Override
    public Image getImage() {
        // Image and name come from the navigator object rather than the workbench label of the
        // file.
        return getNaturalNavigatorNaturalObject().getImage();
    }

    /**
     * Returns the name of the node.
     * 
     * @return name of the node.
     */
    @Override
    public String getName() {
        return getNaturalNavigatorNaturalObject().getText();
    }

    /**
     * The {@link NaturalCompareNaturalNavigatorNaturalObjectNode} constructor.
     * 
     * @param naturalNavigatorNaturalObject the object represented by the node to be created
     * @param contentsOrigin the origin of contents of the node to be created
     */
    public NaturalCompareNaturalNavigatorNaturalObjectNode(
            INaturalNavigatorNaturalObject naturalNavigatorNaturalObject,
            ENaturalCompareContentsOrigin contentsOrigin) {
        // The object's file is passed up, so equality and hashing rest on that file. A null
        // argument throws here, before the field is set.
        super(naturalNavigatorNaturalObject.getFile(), contentsOrigin);
        this.naturalNavigatorNaturalObject = naturalNavigatorNaturalObject;
    }
}
