/*
 * Sorts viewer rows by delegating to a replaceable Comparator of hot spots, which
 * setElementComparator swaps to change the sort key.
 */
package com.zallador.naturalone.natural.profiler.editor.hotspots;

import com.zallador.naturalone.natural.profiler.model.hotspots.consolidated.IHotSpot;

import java.util.Comparator;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

public class HotSpotComparator extends ViewerComparator {

    Comparator<IHotSpot> elementComparator = null;

    @Override
    public int compare(Viewer viewer, Object e1, Object e2) {
        // With no comparator set every pair is equal, so rows stay in their given order.
        if (elementComparator == null) {
            return 0;
        }
        return elementComparator.compare((IHotSpot) e1, (IHotSpot) e2);
    }

    public void setElementComparator(Comparator<IHotSpot> elementComparator) {
        this.elementComparator = elementComparator;
    }

    public Comparator<IHotSpot> getElementComparator() {
        return this.elementComparator;
    }

    @Override
    public boolean isSorterProperty(Object element, String property) {
        return true;
    }
}
