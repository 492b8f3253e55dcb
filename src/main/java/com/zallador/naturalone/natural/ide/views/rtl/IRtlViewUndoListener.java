package com.zallador.naturalone.natural.ide.views.rtl;

/**
 * Listener to track the status of the Undo/Redo stack
 *
 */
public interface IRtlViewUndoListener
{

    /**
     * Called when Undo stack is changed
     * @param hasItems true if the Undo stack has items, false otherwise
     */
    void undoStatusChanged(boolean hasItems);

    /**
     * Called when Redo stack is changed
     * @param hasItems true if the Redo stack has items, false otherwise
     */
    void redoStatusChanged(boolean hasItems);

}
