/*
 * Renders each hot spot's CPU time as a percentage of the overall CPU time, using a label provider
 * built from the layout's session provider; everything else comes from CpuTimeColumn.
 */
package com.zallador.naturalone.natural.profiler.editor.hotspots;

import com.zallador.naturalone.natural.profiler.editor.ISessionProvider;
import com.zallador.naturalone.natural.profiler.model.hotspots.consolidated.IHotSpot;

import org.eclipse.jface.viewers.ViewerCell;

/**
 * Implements the column showing the relative CPU time.
 *
 */
public class RelativeCpuTimeColumn extends CpuTimeColumn {

    private  static class RelativeCpuTimeLabelProvider extends AbstractCellLabelProvider {

        /**
         * Create a new <code>RelativeCpuTimeLabelProvider</code>.
         * @param sessionProvider Session provider.
         */
        public RelativeCpuTimeLabelProvider(ISessionProvider sessionProvider) {
            super(sessionProvider);
        
        }

        @Override
        protected void setText(ViewerCell cell, IHotSpot hotSpot) {
            double cputTime = hotSpot.getCpuTime();
            double completeTime = getOverallCpuTime();
            String text;
            // With a zero or negative overall time the cell shows "-". Otherwise cpu 5 of overall
            // 2000 gives 0.0025, so 0.25 percent, shown as "  0.3%". Shares below 0.1 percent
            // always read "<  0.1%".
            if (completeTime > 0) {
                double relativeTime = cputTime / completeTime;
                if (relativeTime * 100 < 0.1) {
                    text = String.format("<%5.1f%%", 0.1);
                } else {
                    text = String.format("%5.1f%%", relativeTime * 100);
                }
            } else {
                text = "-";
            }
            cell.setText(text);
        }

    }

    /**
     * New <code>RelativeCpuTimeColumn</code>class.
     * @param layout
     */
    public RelativeCpuTimeColumn(IHotSpotLayout layout) {
        super(layout, new RelativeCpuTimeLabelProvider(layout.getSessionProvider()));
    }
}
