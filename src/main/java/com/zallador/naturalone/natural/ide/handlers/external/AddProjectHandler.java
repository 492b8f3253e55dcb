/*
 * Adds the selected server objects to either a new or an existing workspace project. The mode
 * comes from the command id when the command is invoked, or from a preset project name when it is
 * called in code. A dialog asks for the name or project unless one is already set. The handler
 * then schedules an AddProjectCommandJob with a CommandContextProject describing the target. The
 * projectName and project fields carry the chosen target from dialog or constructor into the job
 * setup, so their state at call time decides whether a dialog appears.
 */
package com.zallador.naturalone.natural.ide.handlers.external;

import com.zallador.naturalone.natural.common.interfaces.external.INdvBase;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.ide.handlers.AddProjectCommandJob;
import com.zallador.naturalone.natural.ide.views.ndvserver.NdvViewId;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.IdeMessages;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.ProjectUtilities;
import com.zallador.naturalone.natural.ide.views.ndvserver.internal.CommandContextProject;
import com.zallador.naturalone.natural.ide.views.ndvserver.internal.ICommandContextProject;
import com.zallador.naturalone.natural.ide.views.ndvserver.internal.NdvViewSelectionUtil;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

public class AddProjectHandler extends AbstractNaturalHandler {
  /**
   * The event's command id is compared with these ids to choose between the new-project and
   * existing-project paths.
   */
  private static final String ADD_TO_NEW_PROJECT_ID = "com.zallador.naturalone.natural.ide.AddToNewProject"; //$NON-NLS-1$
  private static final String ADD_TO_EXISTING_PROJECT_ID = "com.zallador.naturalone.natural.ide.AddToExistingProject"; //$NON-NLS-1$

  /**
   * Used both as the dialog title and as the job name.
   */
  private static final String ADD_TO_NEW_PROJECT = IdeMessages.NdvViewProjectAction_AddToNewProject;;
  private static final String ADD_TO_EXISTING_PROJECT = IdeMessages.NdvViewProjectAction_AddToExistingProject;;

  /**
   * Set by the two-argument constructor or by the dialogs; a null value makes the add methods open
   * a dialog.
   */
  private String projectName;
  private IProject project;

  public AddProjectHandler() {
    super();
  }

  /**
   * Presets the target for the programmatic execute(INdvBase[], Shell) path, so no dialog is
   * needed when a value is given.
   */
  public AddProjectHandler(String newProjectName, IProject project) {
    setProjectName(newProjectName);
    setProject(project);
  }

  public Object execute(ExecutionEvent event) throws ExecutionException {
    ISelection selection = HandlerUtil.getCurrentSelection(event);
    // Clearing both fields makes each command invocation prompt again instead of reusing a target
    // left from an earlier run.
    setProject(null);
    setProjectName(null);
    if (!selection.isEmpty() && selection instanceof IStructuredSelection) {
      IStructuredSelection structuredSelection = (IStructuredSelection) selection;
      Shell shell = HandlerUtil.getActiveShell(event);
      // Any other command id matches neither branch, so nothing happens and null is returned.
      if (event.getCommand().getId().equals(ADD_TO_NEW_PROJECT_ID)) {
        performExecute(structuredSelection.toArray(), shell, true);
      } else if (event.getCommand().getId().equals(ADD_TO_EXISTING_PROJECT_ID)) {
        performExecute(structuredSelection.toArray(), shell, false);
      }
    }
    return null;
  }

  public Object execute(INdvBase[] ndvObject, Shell shell) {
    // A non-null name selects the new-project path; otherwise the existing-project path runs,
    // using the preset project or a dialog. For example, a handler built with (null, project) adds
    // to that existing project.
    performExecute(ndvObject, shell, getProjectName() != null);
    return null;
  }

  protected boolean isEnabled(ISelection selection) {
    IStructuredSelection structuredSelection = null;
    boolean enabled = false;
    if (selection instanceof IStructuredSelection) {
      structuredSelection = (IStructuredSelection) selection;
      // An empty selection disables the command before any node checks run.
      if (structuredSelection.size() == 0) {
        return false;
      }
      boolean inActRootSelection = NdvViewSelectionUtil.inactRootSelected(structuredSelection);
      boolean onlyNoRootNodesSelected = !selection.isEmpty() && NdvViewSelectionUtil.allNdvViewNodesAreNotOfType(structuredSelection, NdvViewId.NATURALROOT);
      boolean noGps = !selection.isEmpty() && NdvViewSelectionUtil.allNdvViewNodesAreNotOfType(structuredSelection, NdvViewId.NATURALGP);
      boolean sameEnv = NdvViewSelectionUtil.allNdvViewNodesAreOfSameEnv(structuredSelection);
      boolean projectLoadAllowedForSelection = NdvViewSelectionUtil.projectLoadAllowedForSelection(structuredSelection);
      // All five checks must pass; a root node, a GP node, nodes from different environments, an
      // inactive root, or a disallowed load disables the command.
      enabled = projectLoadAllowedForSelection && sameEnv && onlyNoRootNodesSelected && noGps && !inActRootSelection;
    }
    return enabled;
  }

  private void performExecute(Object[] selectedObjects, Shell shell, boolean isAddToNewProject) {
    try {
      if (isAddToNewProject) {
        addToNewProject(shell, selectedObjects);
      } else {
        addToExistingProject(shell, selectedObjects);
      }
    } catch (CoreException e) {
      NaturalLog.logError(e);
    }
  }

  private void addToNewProject(Shell shell, Object[] selectedObjects) throws CoreException {
    if (getProjectName() == null) {
      // The suggested name is the first selected object's toString, which relies on the array
      // being non-empty; execute(event) checks this before calling.
      setProjectName(ProjectUtilities.getNewNaturalProjectNameViaInputDialog(shell, ADD_TO_NEW_PROJECT, IdeMessages.NdvViewProjectAction_ProjectName, selectedObjects[0].toString()));
    }
    // If the name is still null after the dialog, no job is scheduled.
    if (getProjectName() != null) {
      ICommandContextProject contextNewProject = new CommandContextProject(shell, true, getProjectName());
      contextNewProject.setProjectName(getProjectName());
      Job downLoadJob;
      downLoadJob = new AddProjectCommandJob(selectedObjects, ADD_TO_NEW_PROJECT, contextNewProject, shell);
      // The job is marked as user-initiated and scheduled asynchronously, so this method returns
      // before the download completes.
      downLoadJob.setUser(true);
      downLoadJob.schedule();
    }
  }

  private void addToExistingProject(Shell shell, Object[] selectedObjects) throws CoreException {
    if (getProject() == null) {
      setProject(ProjectUtilities.getNaturalProjectViaSelectionDialog(shell, IdeMessages.ProjectUtilities_AddToExistingProject));
    }
    if (getProject() != null) {
      // Unlike the new-project path, the context is built with false and the existing project's
      // name, and it receives the IProject itself.
      CommandContextProject contextExistingProject = new CommandContextProject(shell, false, getProject().getName());
      contextExistingProject.setProject(getProject());
      Job downLoadJob;
      downLoadJob = new AddProjectCommandJob(selectedObjects, ADD_TO_EXISTING_PROJECT, contextExistingProject, shell);
      downLoadJob.setUser(true);
      downLoadJob.schedule();
    }
  }

  private String getProjectName() {
    return projectName;
  }

  private void setProjectName(String projectName) {
    this.projectName = projectName;
  }

  private IProject getProject() {
    return project;
  }

  private void setProject(IProject project) {
    this.project = project;
  }
}
