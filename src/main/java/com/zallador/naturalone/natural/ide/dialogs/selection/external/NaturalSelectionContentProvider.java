/*
 * Makes the tree content provider of the Natural selection dialogs available as a public type.
 * Each constructor and override here only passes its arguments to
 * NaturalSelectionContentProviderImpl, so the tree building and filtering all happen in that
 * superclass. NaturalObjectSelectionDialog accepts an instance through a constructor argument or
 * setNatSelectionContentProvider.
 */
package com.zallador.naturalone.natural.ide.dialogs.selection.external;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.ide.dialogs.selection.NaturalSelectionContentProviderImpl;

import java.util.Hashtable;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.Viewer;

public class NaturalSelectionContentProvider extends
        NaturalSelectionContentProviderImpl {

    /**
     * <p>
     * Creates a new instance of this class.
     * </p>
     */
    public NaturalSelectionContentProvider() {
        // Gives no input container, so whatever the superclass sets up by default is used.
        super();
    }

    /**
     * <p>
     * Creates a new instance of this class for the given input container.
     * </p>
     * @param aInputContainer IContainer (workspace or project)
     */
    public NaturalSelectionContentProvider(IContainer aInputContainer) {
        super(aInputContainer);
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    @Override
    public Object[] getChildren(Object element) {
        return super.getChildren(element);
    }

    @Override
    protected boolean isValid(IResource resource) {
        // Because this check is protected, a subclass can narrow which resources appear by
        // overriding it; this version keeps the inherited check.
        return super.isValid(resource);
    }

    @Override
    public Object[] getElements(Object element) {
        return super.getElements(element);
    }

    @Override
    public Object getParent(Object element) {
        return super.getParent(element);
    }

    @Override
    public boolean hasChildren(Object element) {
        return super.hasChildren(element);
    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        // Passing the call on lets the superclass react when the viewer's input changes.
        super.inputChanged(viewer, oldInput, newInput);
    }

    @Override
    public void setShowClosedProjects(boolean show) {
        super.setShowClosedProjects(show);
    }

    @Override
    public void setSrcSelectionRestriction(
            ENaturalObjectType[] mySrcSelectionRestriction) {
        // The object-type array is handed on as given; the superclass applies it when listing
        // source objects.
        super.setSrcSelectionRestriction(mySrcSelectionRestriction);
    }

    @Override
    public void setResSelectionRestriction(
            Hashtable<String, String> myResSelectionRestriction) {
        super.setResSelectionRestriction(myResSelectionRestriction);
    }

    @Override
    public void setLimitTreeDepth(int myLimitTreeDepth) {
        super.setLimitTreeDepth(myLimitTreeDepth);
    }

    @Override
    public void setWildcardSelection(String wildcardSelection) {
        // The wildcard string is passed on as given, like the one the object dialog's wildcard
        // constructor takes.
        super.setWildcardSelection(wildcardSelection);
    }
}
