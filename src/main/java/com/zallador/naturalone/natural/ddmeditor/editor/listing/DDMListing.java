/*
 * A mutable holder for the ListViewer that shows a DDM listing; setListViewer can replace the
 * viewer after construction, and no other state is kept.
 */
package com.zallador.naturalone.natural.ddmeditor.editor.listing;

import org.eclipse.jface.viewers.ListViewer;

/**
 * Holds the list viewer of a DDM listing.
 * 
 */
public class DDMListing {
    
    private ListViewer listViewer;

    public DDMListing(final ListViewer listViewer) {
        this.listViewer = listViewer;
    }

    public ListViewer getListViewer() {
        return listViewer;
    }

    public void setListViewer(final ListViewer listViewer) {
        this.listViewer = listViewer;
    }

}
