/*
 * A toolbar action that empties the document of the log console page's viewer, which removes all
 * text shown so far; text appended afterwards still appears.
 */
package com.zallador.cis.ide.logviewer.ui.actions;

import com.zallador.cis.ide.logviewer.ui.console.LogConsolePage;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Clears the text of the log console.
 */
public class ClearTextAction extends Action {

    private final LogConsolePage page;

    public ClearTextAction(LogConsolePage page) {
        super("Clear");
        this.page = page;
        setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_ETOOL_CLEAR));
    }

    @Override
    public void run() {
        // The viewer is null until the page has created its control, so a click before then does
        // nothing.
        if (page.getViewer() != null) {
            page.getViewer().getDocument().set("");
        }
    }
}
