/*
 * Collects the settings of an NJX deploy script. The first page holds the project, description,
 * password encryption, fail-on-error flag and root directory; the second holds a table of the
 * project's user interface components. setProperties loads the saved settings and adds the
 * components found in the project. getProperties writes them back, together with an includes
 * pattern for the selected components. The template chosen depends on whether the project has the
 * Ajax nature.
 */
package com.zallador.naturalone.natural.ant.njx.wizard;

import com.zallador.naturalone.natural.ant.tools.AbstractAntWizard;
import com.zallador.naturalone.natural.ant.tools.AntGlobals;
import com.zallador.naturalone.natural.ant.tools.AntGroupWizardPage;
import com.zallador.naturalone.natural.ant.tools.AntTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.SWT;

/**
 * Wizard creating the Ant script (wardeploy.xml, or uideploy.xml for a project without NJX
 * nature) that deploys the selected user interface components of an NJX project.
 */
public class NewAntAjaxWizard extends AbstractAntWizard {

  /**
   * Prefix of every property key of this wizard except the password encryption key.
   */
  private static final String P = "njx.ant.";

  private NewAntAjaxWizardPage1 page1;
  private AntGroupWizardPage<AntAjaxUICompGroup> page2;

  public NewAntAjaxWizard() {
    super("New NJX Deployment Script");
  }

  @Override
  public void addPages() {
    page1 = new NewAntAjaxWizardPage1(selection, "NJX Deployment", "Select the project and the deploy file.");
    page2 = new AntGroupWizardPage<>("User Interface Components", "Select the user interface components to deploy.",
        (page, parent) -> new AntAjaxUICompGroup(page, parent, SWT.NONE));
    addPage(page1);
    addPage(page2);
  }

  @Override
  protected String getProjectName() {
    return page1.getProjectName();
  }

  @Override
  protected String getDeployFileName() {
    return page1.getDeployFileName();
  }

  @Override
  protected String getScriptSource() {
    IProject project = page1.getAjaxProject();
    // With no project, or a project without the Ajax nature, the UI-only template is used.
    return project != null && AntTools.checkProjectForNatures(project, new String[] { AntGlobals.ANT_NATURE_AJAX })
        ? AntGlobals.ANT_AJAX_SCRIPT_SOURCE : AntGlobals.ANT_AJAX_SCRIPT_SOURCE_UI;
  }

  /**
   * @return the folders of the project root that hold layouts (an xml folder): its user interface
   *         components
   */
  static String[] getUIComponents(String projectName) {
    List<String> names = new ArrayList<>();
    IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
    try {
      // A closed project yields no components.
      for (IResource member : project.isOpen() ? project.members() : new IResource[0]) {
        // A root folder counts as a component only if it has an xml subfolder: orders/xml makes
        // orders a component.
        if (member instanceof IFolder && ((IFolder) member).getFolder("xml").exists()) {
          names.add(member.getName());
        }
      }
    } catch (CoreException e) {
      // no components
    }
    return names.toArray(new String[0]);
  }

  @Override
  protected Properties getDefaultProperties(String projectName) {
    Properties p = new Properties();
    // New scripts fail on error and encrypt passwords unless the deploy file says otherwise.
    p.setProperty(P + "failonerror", "true");
    p.setProperty(PASSWORD_ENCRYPTION, "true");
    return p;
  }

  @Override
  protected void setProperties(Properties p) {
    page1.setProjectDescription(p.getProperty(P + "description", ""));
    page1.setEnablePasswordEncryption(bool(p, PASSWORD_ENCRYPTION));
    page1.setEnableFailOnError(bool(p, P + "failonerror"));
    page1.setRootDirectory(p.getProperty(P + "rootdir", ""));
    AntAjaxUICompDataModel model = new AntAjaxUICompDataModel();
    model.fromString(p.getProperty(P + "uicomps", ""));
    String projectName = page1.getProjectName();
    // Components are scanned only once a project is chosen; otherwise the table holds just the
    // saved entries.
    if (!projectName.isEmpty()) {
      model.addDefaultStringList(getUIComponents(projectName));
    }
    page2.getGroup().setUicompDataModel(model);
    page2.getGroup().enableDisable(true);
  }

  @Override
  protected Properties getProperties() {
    Properties p = new Properties();
    AntAjaxUICompDataModel model = page2.getGroup().getUicompDataModel();
    StringBuilder includes = new StringBuilder();
    for (Object entry : model.toArray()) {
      AntAjaxUICompData data = (AntAjaxUICompData) entry;
      if (data.isUicompSelected() && !data.getUicompName().isEmpty()) {
        includes.append(includes.length() > 0 ? "," : "").append(data.getUicompName()).append("/**");
      }
    }
    p.setProperty(P + "project", page1.getProjectName());
    p.setProperty(P + "description", page1.getProjectDescription());
    p.setProperty(PASSWORD_ENCRYPTION, String.valueOf(page1.isEnablePasswordEncryption()));
    p.setProperty(P + "failonerror", String.valueOf(page1.isEnableFailOnError()));
    p.setProperty(P + "rootdir", page1.getRootDirectory());
    // The whole table is kept for reloading, while includes holds only the selected components.
    p.setProperty(P + "uicomps", model.toString());
    p.setProperty(P + "includes", includes.toString());
    return p;
  }
}
