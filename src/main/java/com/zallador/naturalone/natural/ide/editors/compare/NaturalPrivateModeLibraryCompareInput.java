package com.zallador.naturalone.natural.ide.editors.compare;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;

/**
 * Describes the input to be passed to the compare viewer.
 * 
 * @see NaturalCompareInput
 */
public class NaturalPrivateModeLibraryCompareInput extends NaturalCompareInput {

    /**
     * @return Returns false if the compared object is a container, otherwise, returns true
     */
    @Override
    protected boolean isThreeWay() {
        // Single objects are compared three-way. Containers are compared two-way. The compared
        // object must be IAdaptable.
        return ((IAdaptable) getObject()).getAdapter(IContainer.class) == null;
    }

    /**
     * @param object object for which node is retrieved.
     * @return A {@link NaturalCompareNode} which represents the resource on the left hand side of the compare viewer.
     */
    @Override
    protected NaturalCompareNode getLeftSideNode(Object object) {
        // Left side shows workspace contents, right side private mode contents, ancestor the
        // server contents.
        return NaturalCompareNodeFactory.createParentNode(object, ENaturalCompareContentsOrigin.WORKSPACE);
    }

    /**
     * @param object object for which node is retrieved.
     * @return A {@link NaturalCompareNode} which represents the resource on the right hand side of the compare viewer.
     */
    @Override
    protected NaturalCompareNode getRightSideNode(Object object) {
        return NaturalCompareNodeFactory.createParentNode(object, ENaturalCompareContentsOrigin.PRIVATEMODE);
    }

    /**
     * @param object object for which node is retrieved.
     * @return A {@link NaturalCompareNode} which represents the resource on the server, used as the ancestor.
     */
    @Override
    protected NaturalCompareNode getAncestorNode(Object object) {
        return NaturalCompareNodeFactory.createParentNode(object, ENaturalCompareContentsOrigin.SERVER);
    }

    /**
     * Creates a {@link NaturalCompareInput}.
     * 
     * @param object object for which comparison is invoked.
     */
    public NaturalPrivateModeLibraryCompareInput(Object object) {
        super(new NaturalPrivateModeLibraryCompareConfiguration(), object);
        
        // The title uses the name of the resource the object adapts to. An object without an
        // IResource adapter throws here.
        setTitle(String.format(Messages.CompareWithObjectsOnServerTitle,
                ((IAdaptable) getObject()).getAdapter(IResource.class).getName(),
                getLeftSideTitle(), getRightSideTitle()));
    }
}
