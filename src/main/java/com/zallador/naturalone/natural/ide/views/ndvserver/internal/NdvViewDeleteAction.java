/*
 * Deletes the objects selected in the NDV view in a background job, and decides when the delete
 * command is enabled. run collects the library names affected by the delete and passes them, the
 * shell and the view as refresh listener to a CommandContextDelete. It then schedules an
 * IdeCommandJob over the selected objects. validate and selectionChanged enable the action only
 * when no root or system file node is selected and all nodes share one system file and one
 * environment. The selection must also allow the Delete command and contain no library named
 * SYSTEM.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver.internal;

import com.zallador.naturalone.natural.common.interfaces.external.INdvGroup;
import com.zallador.naturalone.natural.common.interfaces.external.INdvLibrary;
import com.zallador.naturalone.natural.ide.handlers.IdeCommandJob;
import com.zallador.naturalone.natural.ide.views.ndvserver.NdvViewId;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.INdvView;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.IdeMessages;

import java.util.ArrayList;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;

/**
 * Deletes the selected objects.
 */
public class NdvViewDeleteAction extends NdvViewAction {

    /**
     * Id for delete
     */
    public static final String ID = "org.eclipse.ui.DeleteResourceAction"; //$NON-NLS-1$
    /**
     * Only the public constructor sets these fields, so the protected constructor leaves shell and
     * ndvView null.
     */
    private Shell shell;
    private INdvView ndvView;

    /**
     * Creates a new <code>NdvViewDeleteAction</code>.
     * 
     * @param ndvView the ndvView
     * @param text the string used for the menu text and tool tip text
     */
    protected NdvViewDeleteAction(INdvView ndvView, String text) {
        super(ndvView, text);
    }

    /**
     * Creates a new delete action.
     * 
     * @param ndvView the ndvView
     * @param shell the shell for any dialogs
     */
    public NdvViewDeleteAction(INdvView ndvView, Shell shell) {
        super(ndvView, "Delete");
        setToolTipText(IdeMessages.NdvViewDeleteAction_DeleteObjects);
        setId(ID);
        // The shell is checked only after the label, tool tip and id have been set.
        if (shell == null) {
            throw new IllegalArgumentException();
        }
        this.shell = shell;
        this.ndvView = ndvView;
    }

    @Override
    public void run() {
        IStructuredSelection selection = getStructuredSelection();
        Object[] selectedObjects = selection.toArray();
        // An empty selection schedules nothing.
        if (selectedObjects.length > 0) {
            // Duplicates are kept. For example, two groups in library LIB1 plus one selected
            // library give [LIB1, LIB1, "*"].
            ArrayList<String> updateLibraries = new ArrayList<String>();
            for (Object obj : selectedObjects) {
                if (obj instanceof INdvGroup) {
                    INdvGroup node = (INdvGroup) obj;
                    updateLibraries.add(node.getLibrary());
                } else if (obj instanceof INdvLibrary) {
                    // A selected library is recorded as "*" instead of by name.
                    updateLibraries.add("*"); //$NON-NLS-1$
                }
            }
            CommandContextDelete context = null;
            context = new CommandContextDelete(getShell(), updateLibraries);
            // The cast requires the view given to the constructor to be an NdvView.
            context.addRefreshListener((NdvView) ndvView);

            Job deleteJob = new IdeCommandJob(selectedObjects, IdeMessages.NdvViewDeleteAction_DeletingObject, context);
            // setUser(true) marks the job as started by the user, so Eclipse shows its progress to
            // the user.
            deleteJob.setUser(true);
            deleteJob.schedule();
        }
    }

    @Override
    boolean validate(IStructuredSelection selection) {
        boolean noRootSelection = NdvViewSelectionUtil.allNdvViewNodesAreNotOfType(selection, NdvViewId.NATURALROOT);
        boolean sysFileSelection = NdvViewSelectionUtil.sysFileSelected(selection);
        // The delete context gets one shell and a flat library list, and this check requires all
        // nodes to lie in the same system file.
        boolean sameSysFile = NdvViewSelectionUtil.allNdvViewNodesAreOfSameSysFile(selection);
        return noRootSelection && !sysFileSelection && sameSysFile;
    }

    public void selectionChanged(IStructuredSelection selection) {
        boolean allNodesInSameEnv = NdvViewSelectionUtil.allNdvViewNodesAreOfSameEnv(selection);
        boolean enabled = validate(selection);
        // The environment check is done here rather than in validate, so validate alone can pass
        // for nodes from different environments.
        if (enabled && allNodesInSameEnv) {
            enabled = NdvViewSelectionUtil.commandAllowedForSelection("Delete", selection);
            if (enabled) {
                Object[] objects = selection.toArray();
                for (int i = 0; i < objects.length; i++) {
                    if (objects[i] instanceof INdvLibrary) {
                        INdvLibrary node = (INdvLibrary) objects[i];
                        // Only libraries are compared with SYSTEM, so groups inside the SYSTEM
                        // library are not blocked by this loop.
                        if (node.getLibrary().equals("SYSTEM")) { //$NON-NLS-1$
                            enabled = false;
                            break;
                        }
                    }
                }
            }
        } else {
            // Also reached when validate passes but the nodes come from different environments.
            enabled = false;
        }
        setEnabled(enabled);
    }
}
