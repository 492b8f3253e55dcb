/*
 * Moves the selected view nodes to a target chosen in a wizard. execute opens the wizard from the
 * active view's workbench window, then builds a paste context with move semantics and schedules an
 * IdeCommandJob that acts on the wizard's source objects. The libraries to refresh afterwards are
 * derived from those objects, and the active part is registered as the refresh listener. isEnabled
 * allows the command only when no NATURALROOT node is selected, no system file itself is selected,
 * all nodes share one system file, and "Move" is permitted for the selection.
 */
package com.zallador.naturalone.natural.ide.handlers.external;

import com.zallador.naturalone.natural.common.interfaces.external.INdvGroup;
import com.zallador.naturalone.natural.common.interfaces.external.INdvLibrary;
import com.zallador.naturalone.natural.ide.dialogs.NdvViewMoveWizard;
import com.zallador.naturalone.natural.ide.handlers.IdeCommandJob;
import com.zallador.naturalone.natural.ide.views.ndvserver.INdvViewRefreshListener;
import com.zallador.naturalone.natural.ide.views.ndvserver.NdvViewId;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.AbstractNdvBase;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.IdeMessages;
import com.zallador.naturalone.natural.ide.views.ndvserver.internal.CommandContextPaste;
import com.zallador.naturalone.natural.ide.views.ndvserver.internal.NdvView;
import com.zallador.naturalone.natural.ide.views.ndvserver.internal.NdvViewSelectionUtil;

import java.util.ArrayList;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.dnd.DND;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

public class MoveHandler extends AbstractNaturalHandler {
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        // The window is reached only through an active view part; if the active part is not a
        // view, window stays null and execute returns without opening the wizard.
        IWorkbenchPart part = HandlerUtil.getActivePart(event);
        IViewPart viewPart = null;
        if (part instanceof IViewPart) {
            viewPart = (IViewPart) part;
        }
        IViewSite viewSite = null;
        if (viewPart != null) {
            viewSite = viewPart.getViewSite();
        }
        IWorkbenchWindow window = null;
        if (viewSite != null) {
            window = viewSite.getWorkbenchWindow();
        }
        NdvViewMoveWizard moveWizard = null;
        WizardDialog dialog = null;
        ISelection selection = HandlerUtil.getCurrentSelection(event);
        // A non-empty structured selection is also required; otherwise nothing is shown and null
        // is returned.
        if ((window != null) && (!selection.isEmpty()) && ((selection instanceof IStructuredSelection))) {
            moveWizard = new NdvViewMoveWizard();
            moveWizard.init(window.getWorkbench(), (IStructuredSelection) selection);
            dialog = new WizardDialog(window.getShell(), moveWizard);
            int rc = dialog.open();
            // Any result other than cancel, such as finishing the wizard, goes on to schedule the
            // move.
            if (rc != IDialogConstants.CANCEL_ID) {
                // Stays null when the wizard's target is not an AbstractNdvBase; it is still
                // passed on in the one-element array below.
                AbstractNdvBase target = null;
                if ((moveWizard.getTarget() instanceof AbstractNdvBase)) {
                    target = (AbstractNdvBase) moveWizard.getTarget();
                }
                Object[] sourceObjects = moveWizard.getObjectsToMove();
                CommandContextPaste context = null;
                // The paste context receives the destination as a single-element array.
                Object[] temp = new Object[1];
                temp[0] = target;
                ArrayList<String> updateLibraries = new ArrayList<>();
                // A group adds its library name, a library adds "*", and other objects add
                // nothing. Example: two groups in LIB1 plus one library give ["LIB1", "LIB1",
                // "*"]; duplicates are kept.
                for (Object obj : sourceObjects) {
                    if ((obj instanceof INdvGroup)) {
                        INdvGroup node = (INdvGroup) obj;
                        updateLibraries.add(node.getLibrary());
                    } else if ((obj instanceof INdvLibrary)) {
                        updateLibraries.add("*");
                    }
                }
                INdvViewRefreshListener ndvView = null;
                // ndvView stays null when the active part does not listen for refreshes; the cast
                // below then registers null.
                if ((part instanceof INdvViewRefreshListener)) {
                    ndvView = (INdvViewRefreshListener) part;
                }

                context = new CommandContextPaste(HandlerUtil.getActiveShell(event), temp, DND.DROP_MOVE,
                        updateLibraries);
                // Registers the view the command came from so it is refreshed once the paste
                // context finishes.
                context.addRefreshListener((NdvView) ndvView);

                Job moveJob =
                        new IdeCommandJob(sourceObjects, IdeMessages.NdvViewMoveAction_MovingObject, context);
                // Marks the job as user-initiated so its progress is shown to the user.
                moveJob.setUser(true);
                moveJob.schedule();
            }
        }
        return null;
    }

    @Override
    protected boolean isEnabled(ISelection selection) {
        IStructuredSelection structuredSelection = null;
        boolean enabled = false;
        if ((selection instanceof IStructuredSelection)) {
            structuredSelection = (IStructuredSelection) selection;
            // All three structural checks are computed up front; the permission lookup runs only
            // when they all pass, and enabled stays false otherwise.
            boolean noRootSelection =
                    NdvViewSelectionUtil.allNdvViewNodesAreNotOfType(structuredSelection, NdvViewId.NATURALROOT);
            boolean sameSysFile = NdvViewSelectionUtil.allNdvViewNodesAreOfSameSysFile(structuredSelection);
            boolean sysFileSelection = NdvViewSelectionUtil.sysFileSelected(structuredSelection);
            if ((noRootSelection) && (!sysFileSelection) && (sameSysFile)) {
                enabled = NdvViewSelectionUtil.commandAllowedForSelection("Move", structuredSelection);
            }
        }
        return enabled;
    }
}
