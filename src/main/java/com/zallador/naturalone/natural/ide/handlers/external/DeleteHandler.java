/*
 * Deletes the selected tree nodes in a background job and tells the delete context which libraries
 * need refreshing afterwards. execute builds the list of affected libraries from the selection,
 * registers the active view as refresh listener, and schedules an IdeCommandJob that runs the
 * CommandContextDelete over all selected nodes. isEnabled allows the command only for selections
 * confined to one system file and one environment, with no root or system-file nodes and no
 * library named SYSTEM.
 */
package com.zallador.naturalone.natural.ide.handlers.external;

import com.zallador.naturalone.natural.common.interfaces.external.INdvGroup;
import com.zallador.naturalone.natural.common.interfaces.external.INdvLibrary;
import com.zallador.naturalone.natural.ide.handlers.IdeCommandJob;
import com.zallador.naturalone.natural.ide.views.ndvserver.INdvViewRefreshListener;
import com.zallador.naturalone.natural.ide.views.ndvserver.NdvViewId;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.IdeMessages;
import com.zallador.naturalone.natural.ide.views.ndvserver.internal.CommandContextDelete;
import com.zallador.naturalone.natural.ide.views.ndvserver.internal.NdvView;
import com.zallador.naturalone.natural.ide.views.ndvserver.internal.NdvViewSelectionUtil;

import java.util.ArrayList;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * This Handler contains implementation for Delete command.
 */
public class DeleteHandler extends AbstractNaturalHandler {

    public Object execute(ExecutionEvent event) throws ExecutionException {
        ISelection selection = HandlerUtil.getCurrentSelection(event);
        if (!selection.isEmpty() && selection instanceof IStructuredSelection) {
            IStructuredSelection ss = (IStructuredSelection) selection;
            Object[] nodes = ss.toArray();

            if (nodes.length > 0) {
                // Each group contributes its own library name and each library node contributes
                // "*"; other node types add nothing, and duplicates are kept, so two groups from
                // one library add that name twice.
                ArrayList<String> updateLibraries = new ArrayList<String>();

                for (Object node : nodes) {
                    if (node instanceof INdvGroup) {
                        INdvGroup group = (INdvGroup) node;
                        updateLibraries.add(group.getLibrary());
                    } else if (node instanceof INdvLibrary) {
                        updateLibraries.add("*");
                    }
                }

                CommandContextDelete ctxDelete = null;
                IWorkbenchPart part = HandlerUtil.getActivePart(event);
                INdvViewRefreshListener refreshListener = null;
                // If the active part is not a refresh listener, null is what gets registered as
                // the listener.
                if (part instanceof INdvViewRefreshListener) {
                    refreshListener = (INdvViewRefreshListener) part;
                }
                ctxDelete = new CommandContextDelete(HandlerUtil.getActiveShell(event),
                        updateLibraries);
                ctxDelete.addRefreshListener((NdvView) refreshListener);
                Job deleteJob = null;
                deleteJob = new IdeCommandJob(nodes, IdeMessages.NdvViewDeleteAction_DeletingObject,
                        ctxDelete);
                // Marking the job as a user job lets the workbench show its progress to the user;
                // scheduling returns at once, so execute finishes before the delete runs.
                deleteJob.setUser(true);
                deleteJob.schedule();
            }
        }
        return null;
    }

    protected boolean isEnabled(ISelection selection) {
        boolean retVal = false;
        IStructuredSelection ss = null;
        if (selection instanceof IStructuredSelection) {
            ss = (IStructuredSelection) selection;

            boolean notRootSelected = NdvViewSelectionUtil.allNdvViewNodesAreNotOfType(ss,
                    NdvViewId.NATURALROOT);
            boolean notSystemSelected = !NdvViewSelectionUtil.sysFileSelected(ss);
            boolean sameSystemSelected = NdvViewSelectionUtil.allNdvViewNodesAreOfSameSysFile(ss);
            boolean sameEnvSelected = NdvViewSelectionUtil.allNdvViewNodesAreOfSameEnv(ss);
            // All four checks must pass before the command-specific rule for "Delete" is
            // consulted; otherwise retVal stays false.
            if (notRootSelected && notSystemSelected && sameSystemSelected && sameEnvSelected) {
                retVal = NdvViewSelectionUtil.commandAllowedForSelection("Delete",
                        ss);

                if (retVal) {
                    Object[] selectedObjects = ss.toArray();
                    // Even when the command is allowed, any selected library whose name is exactly
                    // "SYSTEM" (case-sensitive) disables Delete, and the scan stops at the first
                    // one found.
                    for (int i = 0; i < selectedObjects.length; i++) {
                        if (selectedObjects[i] instanceof INdvLibrary) {
                            INdvLibrary lib = (INdvLibrary) selectedObjects[i];

                            if (lib.getLibrary().equals("SYSTEM")) {
                                retVal = false;
                                break;
                            }
                        }
                    }

                } else {
                    retVal = false;
                }
            }
        }
        return retVal;
    }

}
