package com.zallador.naturalone.natural.ide.views.ndvserver.internal;

import com.zallador.naturalone.natural.common.interfaces.external.ICommandContext;
import com.zallador.naturalone.natural.common.interfaces.external.INdvObject;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.ide.handlers.IdeCommandJob;
import com.zallador.naturalone.natural.ide.views.ndvserver.NdvViewId;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.INdvView;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.IdeMessages;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.ProjectUtilities;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Action that runs a command such as "Check", "Stow", "Catalog" or "Edit" on
 * the selected Natural objects in a background job.
 */
public class NdvViewCommandAction extends NdvViewAction {

    private int commandType;

    /**
     * Create a new NdvViewCommandAction.
     * @param ndvView
     *            the NdvView this action belongs to.
     * @param label
     *            the label of this action, will be used inside ui.
     * @param commandType
     *            the task type the underlying Job has to execute.
     */
    public NdvViewCommandAction(INdvView ndvView, String label, int commandType) {
        super(ndvView, label);
        setEnabled(true);
        this.commandType = commandType;
    }

    /**
     * Creates the command context for the selection and schedules the
     * command job.
     */
    @Override
    public void run() {
        try {
            IStructuredSelection selection = getStructuredSelection();
            // Only the first selected object decides the project. validate() requires all nodes to
            // share one environment.
            Object[] selectedObjects = selection.toArray();

            IProject project = null;
            if (selectedObjects[0] instanceof INdvObject) {
                String tempProjectName = getTmpProjectName((INdvObject) selectedObjects[0]);
                project = ProjectUtilities.findNaturalProject(tempProjectName);
                ICommandContext context = null;
                // Command type 4 opens an editor. All other types run as compile commands with
                // that type.
                if (getCommandType() == NdvViewCommandsActionGroup.COMMAND_EDIT) {
                    context = new CommandContextEdit(getShell());
                } else {
                    context = new CommandContextCompile(getShell(), getCommandType());
                }
                // An existing project is used directly. Otherwise only its name is passed on to
                // the context.
                if (project != null) {
                    context.setProject(project);
                } else {
                    context.setProjectName(tempProjectName);
                }
                Job downLoadJob = new IdeCommandJob(selectedObjects, getCommandJobCaption(), context);
                // Marked as a user job, so Eclipse shows progress for it to the user.
                downLoadJob.setUser(true);
                downLoadJob.schedule();

            }
        } catch (CoreException e) {
            NaturalLog.logError(e);
        }
    }

    /**
     * Job caption for the compile command depends on the operation
     */
    private String getCommandJobCaption() {
        // Types 1 to 4 have their own captions. Any other type falls back to "Command".
        switch (getCommandType()) {
        case NdvViewCommandsActionGroup.COMMAND_CHECK:
            return IdeMessages.NdvViewCommandAction_ExecutingCheck;
        case NdvViewCommandsActionGroup.COMMAND_STOW:
            return IdeMessages.NdvViewCommandAction_ExecutingStow;
        case NdvViewCommandsActionGroup.COMMAND_CAT:
            return IdeMessages.NdvViewCommandAction_ExecutingCatalog;
        case NdvViewCommandsActionGroup.COMMAND_EDIT:
            return IdeMessages.NdvViewCommandAction_ExecutingEdit;
        }
        return "Command";
    }

    private String getTmpProjectName(INdvObject objectNode) {
        // The temporary project name is built from the environment and the system file. Objects
        // from one environment and system file therefore share a project.
        String envName = objectNode.getNaturalServer().getNdvConnection().getEnvironment();
        String sysFile = objectNode.getSystemFile().toString();
        return ProjectUtilities.constructNaturalTempProjectName(envName, sysFile);
    }

    /**
     * Gets called if selection has changed. The action is enabled if the
     * selection is valid for it and the command is allowed for the selection.
     * @param selection
     *            the current selection.
     */
    public void selectionChanged(IStructuredSelection selection) {
        boolean enabled = validate(selection);
        if (enabled) {
            // The label text is passed as the command name, so it must match what the selection
            // utility expects.
            enabled = NdvViewSelectionUtil.commandAllowedForSelection(getText(), selection);
        }
        setEnabled(enabled);
    }

    @Override
    boolean validate(IStructuredSelection selection) {
        boolean anyNodeSelected = !selection.isEmpty();
        boolean onlySourcesSelected = false;
        // Edit requires every node to be of type 256. The other commands require type 32.
        if (getCommandType() == NdvViewCommandsActionGroup.COMMAND_EDIT) {
            onlySourcesSelected = NdvViewSelectionUtil.allNdvViewNodesAreOfType(selection, NdvViewId.NATURALANYSOURCE);
        } else {
            onlySourcesSelected = NdvViewSelectionUtil.allNdvViewNodesAreOfType(selection, NdvViewId.NATURALCOMPILESOURCE);
        }
        boolean sameEnv = NdvViewSelectionUtil.allNdvViewNodesAreOfSameEnv(selection);
        return sameEnv && anyNodeSelected && onlySourcesSelected;
    }

    /**
     * get the current command type.
     * @return the int type of the current command.
     */
    int getCommandType() {
        return commandType;
    }

}
