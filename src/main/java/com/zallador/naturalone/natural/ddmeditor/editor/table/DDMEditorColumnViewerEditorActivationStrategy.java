/*
 * Widens the viewer's rule for opening a cell editor: besides every event the base strategy
 * accepts, a mouse-click selection event whose key code is F2 also opens one.
 */
package com.zallador.naturalone.natural.ddmeditor.editor.table;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.swt.SWT;

public class DDMEditorColumnViewerEditorActivationStrategy extends ColumnViewerEditorActivationStrategy {
      
    /**
     * constructor 
     */
    public DDMEditorColumnViewerEditorActivationStrategy(ColumnViewer viewer) {
        super(viewer);
    }

    /**
     * Additionally accepts mouse click selection events carrying the F2 key code.
     */
    @Override
    protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event) {
        // The extra case needs both conditions, so a plain mouse click without the F2 key code is
        // decided by the base strategy alone.
        return super.isEditorActivationEvent(event)                  ||
            (event.eventType == ColumnViewerEditorActivationEvent.MOUSE_CLICK_SELECTION &&
             event.keyCode == SWT.F2);
    }
}
