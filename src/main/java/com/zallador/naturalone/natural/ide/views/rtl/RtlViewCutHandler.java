package com.zallador.naturalone.natural.ide.views.rtl;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Handle the cut command for the RTL view. The operation is triggered from
 * the standard keyboard shortcut, or from the menu/context menu with the same
 * name.
 */
public class RtlViewCutHandler extends RtlViewHandler {

    /**
     * Move the currently selected string in the focus window to the clipboard.
     *
     * {@inheritDoc}
     *
     */
    public Object execute(ExecutionEvent e) throws ExecutionException {
        // getFocusControl returns the LTR panel when neither panel has focus, so the cut then
        // comes from that panel.
        if (getRtlview() != null) {
            getRtlview().getFocusControl().cut();
        }
        return null;
    }
}
