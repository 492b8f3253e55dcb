/*
 * Edits one application entry held as a four-slot string array (project name, application type,
 * deployment file, selected flag) indexed by the public constants. The constructor copies the
 * caller's array, createDialogArea builds the widgets and attaches listeners, and initValues then
 * copies the stored values into them. Every edit resets the status to OK and reruns
 * handleApplicationSelectChanged, which sets an error or info message for the first problem it
 * finds. okPressed runs the same check and rebuilds the array from the widgets only when the
 * status is not error, warning or cancel; getValues and getResult hand out copies of it.
 */
package com.zallador.naturalone.natural.ant.master.wizard;

import com.zallador.naturalone.natural.ant.tools.AntFileSupport;
import com.zallador.naturalone.natural.ant.tools.AntTools;
import com.zallador.naturalone.natural.ant.tools.ProjectSelectionDialog;
import com.zallador.naturalone.natural.common.tools.CxValidations;

import java.util.Arrays;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ListDialog;

/**
 * Application data selection dialog.
 * 
 */

public class AntApplicationSelectDataDialog extends StatusDialog {

  /**
   * Holds the initial values until OK succeeds, then the edited ones; allProjects is filled on
   * first use and kept for the dialog's lifetime, so projects created while it is open are not
   * seen.
   */
  private AntApplicationSelectGroup applicationSelectGroup = null;
  private String[] values = null;
  private String[] allProjects = null;

  /**
   * Slot indexes into values; MAX_VALUES is the array length that initValues requires before it
   * loads anything.
   */
  public static final int PROJECT_NAME = 0;
  public static final int APPLICATION_TYPE = 1;
  public static final int DEPLOY_FILENAME = 2;
  public static final int SELECTED = 3;
  public static final int MAX_VALUES = 4;

  // GUI elements:
  private Text textProjectName;
  private Button buttonProjectNameBrowse;
  private Combo comboApplicationType;
  private Text textDeployFile;
  private Button buttonDeployFileBrowse;
  private Button buttonSelected;

  /**
   * Creates an application data selector dialog.
   * 
   * @param applicationSelectGroup
   *          the application select group
   * @param shell
   *          the shell
   * @param title
   *          the dialog title
   * @param initValues
   *          the initial values
   */
  protected AntApplicationSelectDataDialog(AntApplicationSelectGroup applicationSelectGroup,
    Shell shell, String title, String[] initValues) {
    super(shell);
    setTitle(title);
    // Keeps a private copy so later changes to the caller's array do not alter what initValues
    // loads; a null array throws here.
    values = initValues.clone();
    this.applicationSelectGroup = applicationSelectGroup;
  }

  /**
   * Gets the application select group.
   * 
   * @return AntApplicationSelectGroup
   */
  public AntApplicationSelectGroup getApplicationSelectGroup() {
    return applicationSelectGroup;
  }

  /**
   * Returns null for a null or empty name; otherwise a workspace handle, which may name a project
   * that does not exist.
   */
  private IProject getIProject(final String projectName) {
    IProject rc = null;
    if (projectName != null && !projectName.equals("")) {
      rc = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
    }
    return rc;
  }

  private String[] getAllProjects() {
    if (allProjects == null) {
      allProjects = NewAntApplicationSelectWizard.getAllProjects();
    }
    return allProjects;
  }

  /**
   * Method getResult.
   * 
   * @return String[]
   */
  public String[] getResult() {
    // Same copy as getValues; before a successful OK it still holds the constructor's values.
    return getValues();
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt
   * .widgets.Composite)
   */
  @Override
  protected Control createDialogArea(Composite parent) {
    Composite composite = (Composite) super.createDialogArea(parent);
    composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    GridLayout layout = new GridLayout();
    // Three columns per row (label, input, button), so every row must fill three cells, which is
    // why blank labels appear as fillers below.
    layout.numColumns = 3;
    composite.setLayout(layout);
    Label label = new Label(composite, SWT.RIGHT);
    label.setText("&Project name:");
    textProjectName = new Text(composite, SWT.BORDER);
    GridData gridData = new GridData();
    gridData.widthHint = 200;
    gridData.horizontalSpan = 1;
    textProjectName.setLayoutData(gridData);

    textProjectName.addVerifyListener(new VerifyListener() {
      public void verifyText(final VerifyEvent e) {
      }
    });

    buttonProjectNameBrowse = new Button(composite, SWT.PUSH);
    buttonProjectNameBrowse.setText("Browse...");
    buttonProjectNameBrowse.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(final SelectionEvent e) {
        handleBrowseProjects();
      }
    });

    // Application type
    label = new Label(composite, SWT.RIGHT);
    label.setText("&Application type:");

    comboApplicationType = new Combo(composite, SWT.READ_ONLY);
    gridData = new GridData(GridData.FILL_HORIZONTAL

    );
    gridData.horizontalSpan = 1;
    comboApplicationType.setLayoutData(gridData);
    // The combo is read-only, so setText only selects a matching item; in initValues an unknown
    // type leaves "Natural" selected.
    comboApplicationType.setItems(new String[] {
      "Natural", "Ajax", "Java"
    });
    comboApplicationType.setText("Natural");

    // Filler for the third cell of the application type row, which has no browse button.
    label = new Label(composite, SWT.NONE);
    label.setText("");

    label = new Label(composite, SWT.RIGHT);
    label.setText("&Deployment file:");

    textDeployFile = new Text(composite, SWT.BORDER);
    gridData = new GridData();
    gridData.horizontalSpan = 1;
    gridData.widthHint = 200;
    textDeployFile.setLayoutData(gridData);

    buttonDeployFileBrowse = new Button(composite, SWT.PUSH);
    buttonDeployFileBrowse.setText("Browse...");
    buttonDeployFileBrowse.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(final SelectionEvent e) {
        handleBrowseDeployFile();
      }
    });

    // Fills the first cell so the checkbox spans the remaining two columns.
    label = new Label(composite, SWT.NONE);
    label.setText("");
    buttonSelected = new Button(composite, SWT.CHECK);
    gridData = new GridData();
    gridData.horizontalSpan = 2;
    buttonSelected.setLayoutData(gridData);
    buttonSelected.setText("enable for &deployment");

    // Three blank labels form an empty spacer row.
    label = new Label(composite, SWT.NONE);
    label.setText("");
    label = new Label(composite, SWT.NONE);
    label.setText("");
    label = new Label(composite, SWT.NONE);
    label.setText("");

    // Each listener resets the status to OK before checking, because
    // handleApplicationSelectChanged only ever sets problem statuses; focus returns to the edited
    // widget on error, warning or cancel, but not on info.
    textProjectName.addModifyListener(new ModifyListener() {
      public void modifyText(final ModifyEvent e) {
        updateStatus(IStatus.OK, null);
        handleApplicationSelectChanged();
        IStatus status = getStatus();
        if (status.matches(IStatus.ERROR | IStatus.WARNING | IStatus.CANCEL)) {
          textProjectName.setFocus();
          return;
        }
      }
    });

    comboApplicationType.addModifyListener(new ModifyListener() {
      public void modifyText(final ModifyEvent e) {
        updateStatus(IStatus.OK, null);
        handleApplicationSelectChanged();
        IStatus status = getStatus();
        if (status.matches(IStatus.ERROR | IStatus.WARNING | IStatus.CANCEL)) {
          comboApplicationType.setFocus();
          return;
        }
      }
    });

    buttonSelected.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(final SelectionEvent e) {
        updateStatus(IStatus.OK, null);
        handleApplicationSelectChanged();
        IStatus status = getStatus();
        if (status.matches(IStatus.ERROR | IStatus.WARNING | IStatus.CANCEL)) {
          buttonSelected.setFocus();
          return;
        }
      }
    });

    textDeployFile.addModifyListener(new ModifyListener() {
      public void modifyText(final ModifyEvent e) {
        updateStatus(IStatus.OK, null);
        handleApplicationSelectChanged();
        IStatus status = getStatus();
        if (status.matches(IStatus.ERROR | IStatus.WARNING | IStatus.CANCEL)) {
          textDeployFile.setFocus();
          return;
        }
      }
    });

    // Runs after the listeners are attached, so the text set here fires them and the loaded values
    // are validated at once.
    initValues();
    textProjectName.setFocus();
    return composite;
  }

  private void handleBrowseDeployFile() {
    // Lists the .xml files AntTools finds for the current project name and application type.
    IResource[] iResources =
      AntTools.getResourcesByTypeByPattern(getProjectName(), comboApplicationType
        .getText(), ".*\\.xml", IResource.FILE);
    ListDialog listDialog = new ListDialog(getShell());
    listDialog.setTitle("Deployment file selection");
    listDialog.setMessage("Select deployment file:");
    listDialog.setInput(iResources);
    listDialog.setContentProvider(new ArrayContentProvider());
    listDialog.setLabelProvider(new LabelProvider() {
      @Override
      public String getText(final Object element) {
        return ((IResource) element).getName();
      }
    });
    if (listDialog.open() == Window.OK) {
      Object[] result = listDialog.getResult();
      // Only the file name, not its path, goes into the text field; setting it fires the modify
      // listener and revalidates.
      if (result.length > 0) {
        if (result[0] instanceof IResource) {
          textDeployFile.setText(((IResource) result[0]).getName());
        }
      }
    }
  }

  private void handleBrowseProjects() {
    // Offers only projects with one of the three listed natures, preselecting the current name
    // when one is entered.
    ProjectSelectionDialog dialog =
      new ProjectSelectionDialog(
        getShell(),
        getIProject(getProjectName()),
        false,
        "Select a project:",
        "Project Selection",
        new String[] { "naturalNature", "CISNature", "javanature" });
    if (dialog.open() == Window.OK) {
      Object[] result = dialog.getResult();
      if (result != null) {
        // Anything other than exactly one IPath result is ignored; the path's last segment is
        // taken as the project name.
        if (result.length == 1) {
          if (result[0] instanceof IPath) {
            textProjectName.setText(((IPath) result[0]).lastSegment());
          }
        }
      }
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.dialogs.Dialog#okPressed()
   */
  @Override
  protected void okPressed() {
    // Revalidates on OK; info messages such as "Project name is not in current workspace." do not
    // block closing, only error, warning or cancel do.
    handleApplicationSelectChanged();
    IStatus status = getStatus();
    if (status.matches(IStatus.ERROR | IStatus.WARNING | IStatus.CANCEL)) {
      return;
    }
    values = new String[MAX_VALUES];
    values[PROJECT_NAME] = getProjectName();
    values[APPLICATION_TYPE] = comboApplicationType.getText();
    values[DEPLOY_FILENAME] = getDeployFile();
    // Stored as the string "true" or "false"; initValues reads it back with a case-insensitive
    // compare.
    values[SELECTED] = (buttonSelected.getSelection() ? "true" : "false");
    super.okPressed();
  }

  /**
   * Checks run in order and stop at the first failure: only an empty project name is an error,
   * while an unknown project, an empty deploy name or a missing deploy file are info. The deploy
   * file is only checked once the project is known to be in the workspace.
   */
  private void handleApplicationSelectChanged() {
    String projectName = getProjectName();
    if (projectName.length() == 0) {
      updateStatus(IStatus.ERROR, "Project name must not be empty.");
      return;
    }
    if (!Arrays.asList(getAllProjects()).contains(projectName)) {
      updateStatus(IStatus.INFO, "Project name is not in current workspace.");
      return;
    }
    String deployFile = getDeployFile();
    if (deployFile.length() == 0) {
      updateStatus(IStatus.INFO, "Deploy name should not be empty.");
      return;
    }
    if (!AntFileSupport.deployFileExists(projectName, deployFile)) {
      updateStatus(IStatus.INFO, "Deployment file does not exist in specified project.");
      return;
    }
  }

  private String getDeployFile() {
    return CxValidations.getValidatedFilePath(textDeployFile.getText());
  }

  /**
   * Maps a severity code to a Status with a placeholder plugin id; any other code, such as CANCEL,
   * leaves the current status unchanged.
   */
  private void updateStatus(int status, String message) {

    switch (status) {
      case IStatus.OK:
        updateStatus(new Status(IStatus.OK, " ", " "));
        break;
      case IStatus.INFO:
        updateStatus(new Status(IStatus.INFO, " ", message));
        break;
      case IStatus.WARNING:
        updateStatus(new Status(IStatus.WARNING, " ", message));
        break;
      case IStatus.ERROR:
        updateStatus(new Status(IStatus.ERROR, " ", message));
        break;
      default:
        break;
    }
  }

  private String getProjectName() {
    return CxValidations.getValidatedProjectName(textProjectName.getText());
  }

  /**
   * Method getValues.
   * 
   * @return String[]
   */
  public String[] getValues() {
    // Returns a copy so callers cannot change the dialog's array.
    return values.clone();
  }

  /**
   * Method initValues.
   */
  public void initValues() {
    // Loads only a full four-slot array; otherwise the widgets keep their defaults (empty texts,
    // "Natural", unchecked). Each entry is trimmed, so a null entry throws.
    if (values != null) {
      if (values.length == MAX_VALUES) {
        textProjectName.setText(values[PROJECT_NAME].trim());
        comboApplicationType.setText(values[APPLICATION_TYPE].trim());
        buttonSelected.setSelection(values[SELECTED].trim().equalsIgnoreCase("true"));
        textDeployFile.setText(values[DEPLOY_FILENAME].trim());
      }
    }
  }

}
