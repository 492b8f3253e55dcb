/*
 * Adds no behaviour of its own and only passes the viewer to FocusCellHighlighter's constructor.
 */
package com.zallador.naturalone.natural.ddmeditor.editor.table;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.FocusCellHighlighter;

public class DDMEditorFocusCellHighlighter extends FocusCellHighlighter {

    /**
     * constructor
     * @param viewer
     */
    public DDMEditorFocusCellHighlighter(ColumnViewer viewer) {
        super(viewer);
    }
}
