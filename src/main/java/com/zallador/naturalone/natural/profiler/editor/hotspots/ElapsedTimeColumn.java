/*
 * Abstract base for elapsed-time hot-spot columns. It fixes the name "Elapsed Time" and a
 * comparator over getTime, and leaves the label provider to subclasses.
 */
package com.zallador.naturalone.natural.profiler.editor.hotspots;

import com.zallador.naturalone.natural.profiler.model.hotspots.consolidated.IHotSpot;

import java.util.Comparator;

import org.eclipse.jface.viewers.CellLabelProvider;

public abstract class ElapsedTimeColumn extends AbstractHotSpotColumn {

    private static class ElapsedTimeComparator implements Comparator<IHotSpot> {

        @Override
        public int compare(IHotSpot o1, IHotSpot o2) {
            // Comparing o2 with o1 orders by descending getTime. Long.compare also avoids the
            // overflow that subtracting two longs near Long.MAX_VALUE would cause.
            return Long.compare(o2.getTime(), o1.getTime());
        }

    }

    public ElapsedTimeColumn(IHotSpotLayout layout, CellLabelProvider labelProvider) {
        super(layout, "Elapsed Time", labelProvider, new ElapsedTimeComparator());
    }
}
