/*
 * Copies the selected tree nodes of the active view to a clipboard as one NdvViewFileDescription,
 * with NdvViewTransfer as the only transfer type. isEnabled decides from the selection's content
 * whether the command may run. execute then copies whatever structured selection is current when
 * it runs.
 */
package com.zallador.naturalone.natural.ide.handlers.external;

import com.zallador.naturalone.natural.ide.views.ndvserver.NdvViewId;
import com.zallador.naturalone.natural.ide.views.ndvserver.NdvViewTransfer;
import com.zallador.naturalone.natural.ide.views.ndvserver.internal.NdvViewFileDescription;
import com.zallador.naturalone.natural.ide.views.ndvserver.internal.NdvViewSelectionUtil;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Handler for Copy command.
 */
public class CopyHandler extends AbstractNaturalHandler {

    public Object execute(ExecutionEvent event) throws ExecutionException {
        ISelection selection = HandlerUtil.getCurrentSelection(event);
        if (!selection.isEmpty() && selection instanceof IStructuredSelection) {
            IStructuredSelection ss = (IStructuredSelection) selection;
            // The whole selection is packed into one description object, so a multi-node copy
            // becomes a single clipboard entry.
            NdvViewFileDescription fileDescription = new NdvViewFileDescription(ss.toList());

            // The clipboard is tied to a display, which is reached through the active part's view
            // site; if the active part is not a view or has no site, nothing is copied and the
            // command still returns normally.
            IWorkbenchPart part = HandlerUtil.getActivePart(event);
            IViewPart viewPart = null;
            IViewSite viewSite = null;
            if (part instanceof IViewPart) {
                viewPart = (IViewPart) part;
            }
            if (viewPart != null) {
                viewSite = viewPart.getViewSite();
            }
            if (viewSite != null) {
                // Setting contents replaces what the clipboard held, and a later paste must ask
                // for NdvViewTransfer to read the description back.
                NdvViewSelectionUtil.getClipBoard(viewSite.getShell().getDisplay()).setContents(
                        new Object[] { fileDescription },
                        new Transfer[] { NdvViewTransfer.getInstance() });
            }
        }
        return null;
    }

    protected boolean isEnabled(ISelection selection) {
        IStructuredSelection ss = null;

        boolean retVal = false;
        if (selection instanceof IStructuredSelection) {
            ss = (IStructuredSelection) selection;

            if (ss.size() == 0) {
                retVal = false;
            } else {
                boolean notRootSelected = NdvViewSelectionUtil.allNdvViewNodesAreNotOfType(ss,
                        NdvViewId.NATURALROOT);
                boolean notSystemSelected = !NdvViewSelectionUtil.sysFileSelected(ss);

                // Reaching the environment check requires a non-empty selection with no root node
                // and no system file; failing either check leaves retVal false, and the helper
                // decides "Copy" only for single-environment selections.
                if (notRootSelected && notSystemSelected) {
                    boolean sameEnvSelected = NdvViewSelectionUtil.allNdvViewNodesAreOfSameEnv(ss);
                    if (!sameEnvSelected) {
                        retVal = false;
                    } else {
                        retVal = NdvViewSelectionUtil.commandAllowedForSelection(
                                "Copy", ss);
                    }
                }
            }
        }

        return retVal;
    }
}
