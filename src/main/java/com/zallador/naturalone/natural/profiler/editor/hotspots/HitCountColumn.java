/*
 * Defines the hit count column of the hot spot table, whose cells show each hot spot's hit count
 * as text and whose comparator sorts hot spots by that count.
 */
package com.zallador.naturalone.natural.profiler.editor.hotspots;

import com.zallador.naturalone.natural.profiler.editor.ISessionProvider;
import com.zallador.naturalone.natural.profiler.model.hotspots.consolidated.IHotSpot;

import java.util.Comparator;

import org.eclipse.jface.viewers.ViewerCell;

public class HitCountColumn extends AbstractHotSpotColumn {

    private static class HitCountLabelProvider extends AbstractCellLabelProvider {

        public HitCountLabelProvider(ISessionProvider sessionProvider) {
            super(sessionProvider);
        }

        @Override
        protected void setText(ViewerCell cell, IHotSpot element) {
            // Reads the count from the cell's own element, not from the element argument.
            cell.setText("" + ((IHotSpot) cell.getElement()).getHitCount());
        }
    }

    private static class HitCountComparator implements Comparator<IHotSpot> {

        @Override
        public int compare(IHotSpot o1, IHotSpot o2) {
            // Higher counts sort first: o1 with 5 hits and o2 with 8 give 3, so o2 comes ahead.
            return (int) (o2.getHitCount() - o1.getHitCount());
        }
    }

    public HitCountColumn(IHotSpotLayout layout) {
        super(
                layout,
                "Hit Count",
                new HitCountLabelProvider(layout.getSessionProvider()),
                new HitCountComparator());
    }
}
