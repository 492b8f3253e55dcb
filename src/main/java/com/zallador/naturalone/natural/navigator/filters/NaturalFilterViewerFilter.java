/*
 * A viewer filter in the navigator tree. For each element it asks the shared NaturalFilterManager
 * whether the element passes the filters that apply under its parent. Anything outside the filter
 * model is let through.
 */
package com.zallador.naturalone.natural.navigator.filters;

import com.zallador.naturalone.natural.common.navigator.external.INaturalFilterResource;

import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * The navigator filter "Natural filters": hides the resources that the filters assigned to their
 * parents (or inherited from above) do not let through.
 */
public class NaturalFilterViewerFilter extends ViewerFilter {

    @Override
    public boolean select(Viewer viewer, Object parentElement, Object element) {
        // Tree viewers may pass the parent as a TreePath, whose last segment is the parent element
        // itself.
        if (parentElement instanceof TreePath) {
            parentElement = ((TreePath) parentElement).getLastSegment();
        }
        // An element or parent outside the filter model is never hidden.
        if (!(parentElement instanceof INaturalFilterResource) || !(element instanceof INaturalFilterResource)) {
            return true;
        }
        return NaturalFilterManager.getInstance().match((INaturalFilterResource) parentElement,
                (INaturalFilterResource) element);
    }
}
