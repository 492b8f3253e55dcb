/*
 * Limits a viewer's top-level hot spot objects to the highest-ranked few: filter sorts a copy of
 * the elements with the given comparator, then keeps only the first maxObjects when the first
 * element is an IHotSpotObject, and returns every element otherwise.
 */
package com.zallador.naturalone.natural.profiler.editor.hotspots;

import com.zallador.naturalone.natural.profiler.model.hotspots.consolidated.IHotSpotObject;

import java.util.Arrays;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;

@SuppressWarnings("checkstyle:HiddenField")
public class Filter extends ViewerFilter {

    private final ViewerComparator comparator;
    private final int maxObjects;

    public Filter(ViewerComparator comparator, int maxObjects) {
        this.comparator = comparator;
        this.maxObjects = maxObjects;
    }

    @Override
    public boolean isFilterProperty(Object element, String property) {
        return true;
    }

    @Override
    public Object[] filter(Viewer viewer, Object parent, Object[] elements) {
        // Sorts a clone so the caller's array keeps its order.
        Object[] sortedArray = elements.clone();
        comparator.sort(viewer, sortedArray);
        // Example: 10 objects with maxObjects 3 give the top 3, while rows that are not objects,
        // or a maxObjects of 0 or less, give all 10.
        int maxElements =
                elements.length > 0 && elements[0] instanceof IHotSpotObject ? maxObjects : 0;
        return Arrays.copyOf(sortedArray, maxElements > 0 ? Math.min(maxElements, sortedArray.length) : sortedArray.length);
    }

    @Override
    public boolean select(Viewer viewer, Object parentElement, Object element) {
        return false;
    }
}
