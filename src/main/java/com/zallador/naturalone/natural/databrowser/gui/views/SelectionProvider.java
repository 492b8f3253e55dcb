/*
 * Relays selections from the report view's tree viewers to workbench listeners. It acts both as
 * the view's ISelectionProvider and as a listener the view calls directly. fireSelectionChanged
 * stores the event's selection, then notifies each registered listener. The event-based
 * selectionChanged skips events whose selection is the same object as the stored one, while the
 * source-and-selection overload always fires.
 */
package com.zallador.naturalone.natural.databrowser.gui.views;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;

public class SelectionProvider implements ISelectionProvider, ISelectionChangedListener {
    ISelection selection;

    private ListenerList listeners = new ListenerList();

    public void addSelectionChangedListener(ISelectionChangedListener listener) {
        this.listeners.add(listener);
    }

    public void fireSelectionChanged(SelectionChangedEvent e) {
        this.selection = e.getSelection();
        // Iterates over the array returned by ListenerList, so adding or removing listeners during
        // notification does not disturb this loop.
        Object[] olist = this.listeners.getListeners();
        for (Object l : olist) {
            assert l instanceof ISelectionChangedListener;
            ((ISelectionChangedListener) l).selectionChanged(e);
        }
    }

    public ISelection getSelection() {
        return this.selection;
    }

    public void removeSelectionChangedListener(ISelectionChangedListener listener) {
        this.listeners.remove(listener);
    }

    public void selectionChanged(ISelectionProvider source, ISelection selection) {
        fireSelectionChanged(new SelectionChangedEvent(source, selection));
    }

    public void selectionChanged(SelectionChangedEvent event) {
        if (event.getSelection() != this.selection) {
            fireSelectionChanged(event);
        }
    }

    /**
     * Only records the value; no listener is notified and no viewer changes.
     */
    public void setSelection(ISelection selection) {
        this.selection = selection;

    }

}
