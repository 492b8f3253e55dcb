/*
 * Static helpers for Natural projects in the Eclipse workspace. They list or find open projects
 * that carry the Natural nature, build temporary project names from an environment and a system
 * file, and create a project with that nature and its builder. Other helpers ask the user to pick
 * a project, name one, confirm an action or type a value. confirmDialog and inputDialog pass a
 * Runnable to the workbench display's syncExec; that Runnable saves the answer in a field, which
 * is read once syncExec returns, so both helpers can be called from non-UI threads.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver.external;

import com.zallador.naturalone.natural.common.main.external.NaturalCommonPlugin;
import com.zallador.naturalone.natural.common.server.external.INdvConnection;
import com.zallador.naturalone.natural.ide.dialogs.NdvViewNewProjectDialog;
import com.zallador.naturalone.natural.pal.external.IPalTypeSystemFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

public class ProjectUtilities {
  
  /*
   * prevent instantiation
   */
  private ProjectUtilities(){
    super();
  }
  
  /**
   * Runnable that opens a question dialog and stores the chosen IDialogConstants id in ret. ret
   * stays 0 until run has finished, so retVal only means something after run; confirmDialog
   * ensures this through syncExec.
   */
  static final class Confirm implements Runnable {
    private int ret = 0;
    private Shell shell;
    private String dialogText;
    private String title;
    private boolean multiple;

    Confirm(Shell shell, String dialogText, String title, boolean multiple) {
      this.shell = shell;
      this.dialogText = dialogText;
      this.title = title;
      this.multiple = multiple;
    }

    /**
     * @see java.lang.Runnable#run()
     */
    public void run() {
      int[] result = new int[1];

      // The button order here must match the resultId arrays below, because the dialog's return
      // code is the index of the pressed button. The last argument, 0, makes Yes the default
      // button.
      MessageDialog dialog = new MessageDialog(shell, title, null, dialogText,
          MessageDialog.QUESTION,
          (multiple ? new String[] { IDialogConstants.YES_LABEL,
              IDialogConstants.YES_TO_ALL_LABEL,
              IDialogConstants.NO_LABEL, IDialogConstants.NO_TO_ALL_LABEL,
              IDialogConstants.CANCEL_LABEL } : new String[] {
              IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL,
              IDialogConstants.CANCEL_LABEL }), 0);
      dialog.open();
      if (dialog.getReturnCode() == -1) {
        // -1 means the dialog was closed via the X button;
        // this is treated as cancel
        result[0] = IDialogConstants.CANCEL_ID;
      } else {
        if (multiple) {
          int[] resultId = { IDialogConstants.YES_ID,
              IDialogConstants.YES_TO_ALL_ID,
              IDialogConstants.NO_ID, IDialogConstants.NO_TO_ALL_ID,
              IDialogConstants.CANCEL_ID };
          // Maps the button index to its id. For example, pressing No to All in multiple mode
          // gives return code 3, which maps to NO_TO_ALL_ID.
          result[0] = resultId[dialog.getReturnCode()];
        } else {
          int[] resultId = { IDialogConstants.YES_ID,
              IDialogConstants.NO_ID, IDialogConstants.CANCEL_ID };
          // With three buttons, pressing No gives index 1, which maps to NO_ID.
          result[0] = resultId[dialog.getReturnCode()];
        }
      }
      ret = result[0];
    }

    public int retVal() {
      return ret;
    }
  }

  /**
   * Runnable that opens an InputDialog prefilled with initValue and checked by validator. After
   * run, value holds either the entered text or null, so retVal returns the initial value only if
   * run was never executed.
   */
  static final class InputDialogRunnable implements Runnable {
    private Shell shell;
    private String dialogText;
    private String title;
    private String value;
    private IInputValidator validator;

    InputDialogRunnable(Shell shell, String dialogText, String title,
        String initValue, IInputValidator validator) {
      this.shell = shell;
      this.dialogText = dialogText;
      this.title = title;
      this.value = initValue;
      this.validator = validator;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Runnable#run()
     */
    public void run() {
      InputDialog dialog = new InputDialog(shell, title,
          dialogText, value, validator);
      dialog.open();
      // A Cancel return code yields null. Any other return code counts as acceptance and stores a
      // copy of the entered text.
      value = (dialog.getReturnCode() == Window.CANCEL)
      ? null
      : new String(dialog.getValue());
    }

    public String retVal() {
      return value;
    }

  }

  /**
   * Collects open projects that have the Natural nature id, in workspace order; an empty workspace
   * yields an empty array. Because of the short-circuit &&, hasNature is only called on open
   * projects, since it throws CoreException for closed ones.
   */
  static IProject[] getNaturalProjects() throws CoreException {
    IProject[] projects = ResourcesPlugin.getWorkspace().getRoot()
        .getProjects();

    ArrayList<IProject> natProjects = new ArrayList<IProject>();
    for (IProject current : projects) {
      if (current.isOpen()
          && current
              .hasNature("com.zallador.naturalone.natural.ide.naturalNature")) {
        natProjects.add(current);
      }
    }
    return natProjects.toArray(new IProject[0]);
  }

  /**
   * Tries to find a project with the given name in the workspace.
   * 
   * @param projectname The name of the project
   * @return the project found, or <code>null</code> if there is no project with the given name
   * @throws CoreException if natural project gives problem
   */
  public static IProject findNaturalProject(String projectname) throws CoreException {
    IProject[] projects = ResourcesPlugin.getWorkspace().getRoot()
        .getProjects();
    for (IProject current : projects) {
      // The name comparison ignores case, so if two projects differ only in case, the first one in
      // workspace order is returned.
      if (current.isOpen()
          && current
              .hasNature("com.zallador.naturalone.natural.ide.naturalNature")
          && current.getName().equalsIgnoreCase(projectname))
        return current;
    }

    return null;
  }

  /**
   * Returns a temporary project name for a given connection and given system file.
   * @param ndvConnection the NDV connection (to get the environment name)
   * @param systemFile the system file object
   * @return the temp project name
   */
  public static String getTmpProjectName(INdvConnection ndvConnection,
      IPalTypeSystemFile systemFile) {
    String envName = ndvConnection.getEnvironment();
    String sysFile = systemFile.toString();
    return constructNaturalTempProjectName(envName, sysFile);
  }
  
  /**
   * Joins the parts with a fixed prefix. For example, environment "PROD" and system file "FUSER"
   * give "__nattmp-PROD-FUSER". getTmpProjectName feeds this from the connection's environment and
   * from systemFile.toString().
   */
  public static String constructNaturalTempProjectName(String envName, String sysFileName) {
    return "__nattmp-" + envName + "-" + sysFileName;
  }
    

  /**
   * The project is created and opened first, because setting the charset and reading or writing
   * the description need an existing, open project. create fails with CoreException if a resource
   * with that name already exists.
   */
  public static IProject createProject(String projectName) throws CoreException {
    IProjectDescription description = null;

    IWorkspaceRoot wsRoot = ResourcesPlugin.getWorkspace().getRoot();
    IProject project = wsRoot.getProject(projectName);

    project.create(null);
    project.open(null);

    project.setDefaultCharset("UTF-8");

    description = project.getDescription();
    description.setName(projectName);

    String[] natures = new String[1];
    natures[0] = "com.zallador.naturalone.natural.ide.naturalNature";
    // Replaces any nature ids in the description with the Natural nature alone.
    description.setNatureIds(natures);

    description.setComment(IdeMessages.ProjectUtilities_NaturalProject);

    // Natural Nature has a Natural Builder assigned
    ICommand[] natBuildSpecs = description.getBuildSpec();
    ICommand newCmd = description.newCommand();
    newCmd.setBuilderName("com.zallador.naturalone.natural.ide.naturalBuilder");

    List<ICommand> newCmds = new ArrayList<ICommand>();
    // Keeps any builders already in the build spec and adds the Natural builder at the end. The
    // change only takes effect through the setDescription call below.
    newCmds.addAll(Arrays.asList(natBuildSpecs));
    newCmds.add(newCmd);

    description.setBuildSpec(newCmds.toArray(new ICommand[newCmds.size()]));
    project.setDescription(description, null);

    return project;
  }

  /**
   * Lets the user pick one open Natural project, shown by name with the shared NATURAL_PROJECT
   * image. Returns null when the dialog is not confirmed with OK.
   */
  public static IProject getNaturalProjectViaSelectionDialog(Shell shell,
      String title) throws CoreException {

    ElementListSelectionDialog dialog = new ElementListSelectionDialog(
        shell, new ILabelProvider() {

          public Image getImage(Object element) {
            return NaturalCommonPlugin.getDefault()
                .getImageRegistry().get("NATURAL_PROJECT");
          }

          public String getText(Object element) {
            IProject project = (IProject) element;

            return project.getName();
          }

          public void addListener(ILabelProviderListener listener) {
          }

          public void dispose() {
          }

          public boolean isLabelProperty(Object element, String property) {
            return false;
          }

          public void removeListener(ILabelProviderListener listener) {
          }

        });

    dialog.setTitle(title);
    dialog.setMessage(IdeMessages.ProjectUtilities_SelectProject);
    dialog.setHelpAvailable(false);
    dialog.setElements(getNaturalProjects());

    IProject project = null;
    if (dialog.open() == Window.OK) {
      Object[] result = dialog.getResult();
      // ElementListSelectionDialog allows a single selection unless configured otherwise, so the
      // first result is the chosen project.
      project = (IProject) result[0];
    }

    return project;
  }

  /**
   * Returns the name entered in NdvViewNewProjectDialog, prefilled with defaultProjectNme, or null
   * if the dialog is not closed with OK.
   */
  public static String getNewNaturalProjectNameViaInputDialog(Shell shell,
      String title, String header, String defaultProjectNme) {

    NdvViewNewProjectDialog add =
      new NdvViewNewProjectDialog(shell, title, defaultProjectNme);

    if (add.open() == Window.OK) {
      return add.getProjectName();
    }
    return null;
  }

  /**
   * Shows a yes/no/cancel confirm dialog in the UI thread.
   * @param shell
   * @param dialogText
   * @param title
   * @param multiple
   * @return the IDialogConstants id of the chosen button
   */
  public static int confirmDialog(Shell shell, String dialogText,
      String title, boolean multiple) {
    // syncExec blocks until confirm.run has finished on the UI thread, so retVal returns the
    // user's answer rather than the initial 0.
    Display display = PlatformUI.getWorkbench().getDisplay();
    Confirm confirm = new Confirm(shell, dialogText, title, multiple);
    display.syncExec(confirm);
    return confirm.retVal();
  }

  /**
   * Shows a JFace InputDialog in the UI thread.
   * @param shell
   * @param dialogText
   * @param title
   * @param initValue
   * @param validator
   * @return value or null
   */
  public static String inputDialog(Shell shell, String dialogText,
      String title, String initValue, IInputValidator validator) {
    // syncExec blocks until the dialog has closed, so retVal returns either the entered text or
    // null for Cancel.
    Display display = PlatformUI.getWorkbench().getDisplay();
    InputDialogRunnable inputDialogRunnable = new InputDialogRunnable(shell,
        dialogText, title, initValue, validator);
    display.syncExec(inputDialogRunnable);
    return inputDialogRunnable.retVal();
  }

}
