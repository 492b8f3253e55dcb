package com.zallador.naturalone.natural.coverage.view.columns;

import com.zallador.naturalone.natural.coverage.view.model.ICoverageRoot;

import java.util.Comparator;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

/**
 * The view comparator is used by the up/down arrow on every column
 * 
 */
public class CoverageComparator extends ViewerComparator {

    /**
     * Package-private and null until set. While it is null, compare treats every pair as equal.
     */
    Comparator<ICoverageRoot> elementComparator = null;


    /**
     * Returns a negative, zero, or positive number depending on whether the
     * first element is less than, equal to, or greater than the second element.
     * 
     * @param viewer
     * @param e1
     * @param e2
     * @return
     */
    public int compare(final Viewer viewer, final Object e1, final Object e2) {
        if (this.elementComparator == null) {
            return 0;
        }
        // Both elements are cast to ICoverageRoot; any other element type throws
        // ClassCastException.
        return this.elementComparator.compare((ICoverageRoot) e1, (ICoverageRoot) e2);
    }


    /**
     * Sets the comparator used to compare elements.
     * 
     * @param comparator
     */
    public void setElementComparator(final Comparator<ICoverageRoot> comparator) {
        this.elementComparator = comparator;
    }


    public Comparator<ICoverageRoot> getElementComparator() {
        return this.elementComparator;
    }


    /**
     * Returns whether this comparator is affected by a change to the given
     * property of the given element. The default implementation always returns
     * true.
     * 
     * @param element
     * @param property
     * @return
     */
    public boolean isSorterProperty(final Object element, final String property) {
        // Any property change on any element makes the viewer re-sort.
        return true;
    }

}
