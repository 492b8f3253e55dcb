/*
 * Base for hot-spot cell label providers. update blanks the cells of expanded nodes and otherwise
 * hands the cell to the subclass's setText. Helper methods fetch session-wide elapsed and CPU
 * totals from the hot-spot container reached through the session provider.
 */
package com.zallador.naturalone.natural.profiler.editor.hotspots;

import com.zallador.naturalone.natural.profiler.editor.ISessionProvider;
import com.zallador.naturalone.natural.profiler.model.hotspots.consolidated.IHotSpot;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;

public abstract class AbstractCellLabelProvider extends CellLabelProvider {

    private ISessionProvider sessionProvider;

    public AbstractCellLabelProvider(ISessionProvider sessionProvider) {
        this.sessionProvider = sessionProvider;
    }

    @Override
    public void update(ViewerCell cell) {
        Object element = cell.getElement();
        // The EXPANDED tag is read only for IHotSpot elements.
        Object o = element instanceof IHotSpot ? ((IHotSpot) element).getTag("EXPANDED") : null;
        // A cell is blanked only when the tag equals Boolean true. A missing tag, false or any
        // other value lets the value show.
        if (element instanceof IHotSpot && o != null && o.equals(true)) {
            cell.setText("");
        } else {
            setText(cell, toHotSpot(element));
        }
    }

    /**
     * Hook for mapping a viewer element to an IHotSpot. The base version is a plain cast, used by
     * both update and the tooltip.
     */
    protected IHotSpot toHotSpot(Object element) {
        return (IHotSpot) element;
    }

    protected abstract void setText(ViewerCell cell, IHotSpot element);

    @Override
    public String getToolTipText(Object element) {
        // The tooltip is the hot spot's toString and ignores the EXPANDED tag, so expanded nodes
        // still get one.
        IHotSpot hotSpot = toHotSpot(element);
        return hotSpot.toString();
    }

    protected long getOverallElapsedTime() {
        // Totals are looked up on each call rather than cached, so they follow whatever model the
        // session provider returns at that moment.
        return getSessionProvider().getHotSpotModel().getHotSpotContainer().getTime();
    }

    protected long getOverallCpuTime() {
        return getSessionProvider().getHotSpotModel().getHotSpotContainer().getCpuTime();
    }

    public ISessionProvider getSessionProvider() {
        return sessionProvider;
    }

}
