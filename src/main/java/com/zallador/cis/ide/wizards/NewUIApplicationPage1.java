/*
 * First wizard page for a new user interface component. It lists the workspace's open projects
 * that have the nature, preselects the project of the current selection, and checks the name and
 * the optional folder on every edit. Each valid state is written straight into the wizard's
 * CISApplication, so the wizard reads the result from that object rather than from the page. The
 * page is complete only while no error is shown.
 */
package com.zallador.cis.ide.wizards;

import com.zallador.cis.ide.Messages;
import com.zallador.cis.ide.utils.CISApplication;
import com.zallador.cis.ide.utils.CISConfig;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * First page of the new user interface component wizard: the Ajax enabled project, the name of
 * the component and its Natural source folder.
 */
public class NewUIApplicationPage1 extends WizardPage
{
  private final NewUIApplication m_wizard;
  private final ISelection m_selection;
  private Combo m_projectCombo;
  private Text m_nameText;
  private Text m_natFolderText;
  /**
   * Parallel to the combo items: combo index i is the project at index i here, which getProject
   * relies on.
   */
  private final List<IProject> m_projects = new ArrayList<>();

  public NewUIApplicationPage1(NewUIApplication wizard, ISelection selection)
  {
    super("newUIApplicationPage1"); //$NON-NLS-1$
    m_wizard = wizard;
    m_selection = selection;
    setTitle(Messages.getString("NEWUICOMP_PAGE1_TITLE")); //$NON-NLS-1$
    setDescription(Messages.getString("NEWUICOMP_PAGE1_DESCRIPTION")); //$NON-NLS-1$
  }

  @Override
  public void createControl(Composite parent)
  {
    Composite composite = new Composite(parent, SWT.NONE);
    composite.setLayout(new GridLayout(2, false));
    new Label(composite, SWT.NONE).setText("&Project:"); //$NON-NLS-1$
    m_projectCombo = new Combo(composite, SWT.READ_ONLY);
    m_projectCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    // Found before the loop, so the matching project can be selected as it is added.
    IProject selected = getSelectedProject();
    for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects())
    {
      if (CISConfig.isCISEnabledProject(project))
      {
        m_projects.add(project);
        m_projectCombo.add(project.getName());
        // A selected project without the nature never enters the list, so in that case nothing is
        // selected here.
        if (project.equals(selected))
          m_projectCombo.select(m_projects.size() - 1);
      }
    }
    // Falls back to the first project; with no eligible project the combo stays empty and
    // dialogChanged reports that.
    if (m_projectCombo.getSelectionIndex() < 0 && !m_projects.isEmpty())
      m_projectCombo.select(0);
    new Label(composite, SWT.NONE).setText("&Name:"); //$NON-NLS-1$
    m_nameText = new Text(composite, SWT.BORDER);
    m_nameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    new Label(composite, SWT.NONE).setText("Natural &folder (optional):"); //$NON-NLS-1$
    m_natFolderText = new Text(composite, SWT.BORDER);
    m_natFolderText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    // Listeners are added only after the combo is filled and all fields exist, because
    // dialogChanged reads the text fields.
    m_projectCombo.addModifyListener(e -> dialogChanged());
    m_nameText.addModifyListener(e -> dialogChanged());
    m_natFolderText.addModifyListener(e -> dialogChanged());
    // Runs the check once, so the page starts with its error message and the matching complete
    // state.
    dialogChanged();
    setControl(composite);
  }

  private IProject getSelectedProject()
  {
    // Only the first element of a structured selection counts, and any element that adapts to a
    // resource gives its project, even one without the nature.
    if (m_selection instanceof IStructuredSelection && !m_selection.isEmpty())
    {
      Object element = ((IStructuredSelection) m_selection).getFirstElement();
      if (element instanceof IAdaptable)
      {
        IResource resource = ((IAdaptable) element).getAdapter(IResource.class);
        if (resource != null)
          return resource.getProject();
      }
    }
    return null;
  }

  private IProject getProject()
  {
    int index = m_projectCombo.getSelectionIndex();
    // Index -1 means no project is chosen, which dialogChanged reports as an error.
    return index < 0 ? null : m_projects.get(index);
  }

  /**
   * Checks the input and passes it to the component the wizard creates.
   */
  private void dialogChanged()
  {
    IProject project = getProject();
    // Both texts are trimmed, so blanks around them are neither checked nor stored.
    String name = m_nameText.getText().trim();
    String natFolder = m_natFolderText.getText().trim();
    String error = null;
    // The checks run in order and only the first failure is reported. A name counts as taken when
    // getCisApplicationFolder returns a folder. The folder name is checked only when one is given.
    if (project == null)
      error = "No Ajax enabled project in the workspace."; //$NON-NLS-1$
    else if (name.isEmpty())
      error = "Enter the name of the user interface component."; //$NON-NLS-1$
    else if (!CISApplication.isValidName(name))
      error = "The name must not contain blanks, umlauts or any of . / \\ ? : * < > | ' # \" & +"; //$NON-NLS-1$
    else if (CISApplication.getCisApplicationFolder(project, name, true) != null)
      error = "The user interface component " + name + " already exists in the project."; //$NON-NLS-1$ //$NON-NLS-2$
    else if (!natFolder.isEmpty() && !ResourcesPlugin.getWorkspace().validateName(natFolder, IResource.FOLDER).isOK())
      error = "The Natural folder name is not valid."; //$NON-NLS-1$
    // Only valid input reaches the wizard's object; while the input is invalid, the object keeps
    // the last valid values.
    if (error == null)
    {
      CISApplication application = m_wizard.getCisApplication();
      application.setConfig(new CISConfig(project));
      application.setName(name);
      // An empty folder is passed on as null.
      application.setNatFolder(natFolder.isEmpty() ? null : natFolder);
      application.setCreationMode(CISApplication.CREATION_MODE_NEW);
    }
    setErrorMessage(error);
    // A null error clears the message and marks the page complete.
    setPageComplete(error == null);
  }

  /**
   * @return the location of the new component in the file system, null while the input is
   *         incomplete
   */
  IPath getProjectSrcPath()
  {
    CISApplication application = m_wizard.getCisApplication();
    // Returns null while the page is incomplete or while the application has no folder yet.
    if (!isPageComplete() || application.getAppFolder() == null)
      return null;
    return application.getAppFolder().getLocation();
  }
}
