/*
 * Adds two context menu entries to the server view, for adding the selected server objects to a
 * new or an existing project. Each entry is an action that runs one command by ID through the view
 * site's handler service, so the command's active handler does the actual work. The entries appear
 * only when the selection passes all the checks in fillContextMenu.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver.internal;

import com.zallador.naturalone.natural.ide.main.internal.NaturalLog;
import com.zallador.naturalone.natural.ide.views.ndvserver.NdvViewId;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.INdvView;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.IdeMessages;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.NdvViewActionGroup;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * NdvView ActionGroup that adds the selected server objects to a new or an existing project, by
 * running the add project commands.
 */
public class NdvViewProjectActionGroup extends NdvViewActionGroup {

    /**
     * The two command IDs run by the actions; each must match a command known to the workbench, or
     * executeCommand throws and the failure is only logged.
     */
    private static final String ADD_TO_NEW_PROJECT_ID = "com.zallador.naturalone.natural.ide.AddToNewProject"; //$NON-NLS-1$
    private static final String ADD_TO_EXISTING_PROJECT_ID = "com.zallador.naturalone.natural.ide.AddToExistingProject"; //$NON-NLS-1$

    private Action addToNewProjectAction;
    private Action addToExistingProjectAction;

    public NdvViewProjectActionGroup(INdvView ndvView) {
        super(ndvView);
    }

    @Override
    protected void makeActions() {
        // makeActions builds both actions once; fillContextMenu only adds these same instances.
        addToNewProjectAction = createAction(IdeMessages.NdvViewProjectActionGroup_AddToNewProject,
                IdeMessages.NdvViewProjectActionGroup_AddObjectsToNewProject, ADD_TO_NEW_PROJECT_ID);
        addToExistingProjectAction = createAction(IdeMessages.NdvViewProjectActionGroup_AddToExistingProject,
                IdeMessages.NdvViewProjectActionGroup_AddObjectsToExistingProject, ADD_TO_EXISTING_PROJECT_ID);
    }

    /**
     * Makes an action that, when run, executes the command with no triggering event.
     */
    private Action createAction(String text, String toolTip, final String commandId) {
        Action action = new Action(text) {
            @Override
            public void run() {
                try {
                    ndvView.getSite().getService(IHandlerService.class).executeCommand(commandId, null);
                } catch (Exception e) {
                    NaturalLog.logError(e);
                }
            }
        };
        action.setToolTipText(toolTip);
        return action;
    }

    @Override
    public void fillContextMenu(IMenuManager menu) {
        // The view's context is expected to hold a structured selection; the cast fails otherwise.
        IStructuredSelection selection = (IStructuredSelection) getContext().getSelection();
        // Only server nodes below the root, of one environment, go into a project.
        if (selection.isEmpty() || !NdvViewSelectionUtil.allNdvViewNodesAreNotOfType(selection, NdvViewId.NATURALROOT)
                || !NdvViewSelectionUtil.allNdvViewNodesAreOfSameEnv(selection)
                || !NdvViewSelectionUtil.projectLoadAllowedForSelection(selection)) {
            // With an empty selection, a root node, nodes of several environments, or a selection
            // that may not be loaded, neither entry appears.
            return;
        }
        // Both entries are always added together.
        menu.add(addToNewProjectAction);
        menu.add(addToExistingProjectAction);
    }
}
