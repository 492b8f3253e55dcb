/*
 * A check-box toolbar action whose checked state is the inverse of the page's auto-scroll flag, so
 * checked means scrolling is locked.
 */
package com.zallador.cis.ide.logviewer.ui.actions;

import com.zallador.cis.ide.logviewer.ui.console.LogConsolePage;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Switches the scrolling of the log console to new text on and off.
 */
public class AutoScrollAction extends Action {

    private final LogConsolePage page;

    public AutoScrollAction(LogConsolePage page) {
        super("Scroll Lock", AS_CHECK_BOX);
        this.page = page;
        setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_ELCL_SYNCED));
        // Starts in step with the page: the box is checked when the page does not scroll on its
        // own.
        setChecked(!page.shouldAutoScroll());
    }

    @Override
    public void run() {
        // JFace has already toggled the checked state when run is called, so the new state is
        // passed on inverted.
        page.setAutoScroll(!isChecked());
    }
}
