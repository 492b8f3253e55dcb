/*
 * Builds the settings of the master deploy script. The first page chooses the project and the
 * deploy file, and the second shows a table of application deploy scripts found in the workspace.
 * setProperties fills that table from the saved applications list plus a fresh workspace scan.
 * getProperties turns the table back into properties: the full list is kept for the table, and the
 * selected entries become project/file paths for the script. The base class calls these two
 * methods when it loads settings and when it finishes.
 */
package com.zallador.naturalone.natural.ant.master.wizard;

import com.zallador.naturalone.natural.ant.tools.AbstractAntWizard;
import com.zallador.naturalone.natural.ant.tools.AntFileSupport;
import com.zallador.naturalone.natural.ant.tools.AntGlobals;
import com.zallador.naturalone.natural.ant.tools.AntGroupWizardPage;
import com.zallador.naturalone.natural.ant.tools.AntTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.SWT;

/**
 * Wizard creating the master Ant script (masterdeploy.xml) that runs the deploy scripts of the
 * selected applications of the workspace.
 */
public class NewAntApplicationSelectWizard extends AbstractAntWizard {

  /**
   * Prefix of every property key of this wizard, for example master.ant.applications.
   */
  private static final String P = "master.ant.";

  private NewAntApplicationSelectWizardPage1 page1;
  private AntGroupWizardPage<AntApplicationSelectGroup> page2;

  public NewAntApplicationSelectWizard() {
    super("New Master Deployment Script");
  }

  @Override
  public void addPages() {
    page1 = new NewAntApplicationSelectWizardPage1(selection, "Master Deployment", "Select the master project and the deploy file.");
    page2 = new AntGroupWizardPage<>("Applications", "Select the applications that the master script deploys.",
        (page, parent) -> new AntApplicationSelectGroup(page, parent, SWT.NONE));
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
    return AntGlobals.ANT_MASTER_SCRIPT_SOURCE;
  }

  /**
   * @return the Natural, Ajax and Java deploy scripts in the roots of the open projects
   */
  static AntApplicationSelectData[] getDeployScripts() {
    List<AntApplicationSelectData> list = new ArrayList<>();
    for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
      if (project.isOpen()) {
        // Only .xml files are considered. A file is kept when getDeployFileType reports a Natural,
        // Ajax or Java deploy script, and it is added as selected with number 0.
        for (IResource file : AntTools.getResourcesByTypeByPattern(project.getName(), null, ".*\\.xml", 1)) {
          String type = AntFileSupport.getDeployFileType(project.getName(), file.getName());
          if (type.equals(AntGlobals.ANT_APPL_NATURAL) || type.equals(AntGlobals.ANT_APPL_AJAX)
              || type.equals(AntGlobals.ANT_APPL_JAVA)) {
            list.add(new AntApplicationSelectData(0, project.getName(), type, file.getName(), true));
          }
        }
      }
    }
    return list.toArray(new AntApplicationSelectData[0]);
  }

  @Override
  protected Properties getDefaultProperties(String projectName) {
    // There are no defaults here, because the applications table is filled from the saved list and
    // the workspace scan in setProperties.
    return new Properties();
  }

  @Override
  protected void setProperties(Properties p) {
    AntApplicationSelectDataModel model = new AntApplicationSelectDataModel();
    model.fromString(p.getProperty(P + "applications", ""));
    // The saved entries are read first, and then the scripts found now are handed to
    // addDefaultList, so the table starts from the stored state.
    model.addDefaultList(getDeployScripts());
    page2.getGroup().setUicompDataModel(model);
  }

  @Override
  protected Properties getProperties() {
    Properties p = new Properties();
    AntApplicationSelectDataModel model = page2.getGroup().getApplicationSelectDataModel();
    StringBuilder files = new StringBuilder();
    for (int i = 0; i < model.size(); i++) {
      AntApplicationSelectData data = model.get(i);
      // Entries without a project name are left out of the script list.
      if (data.isSelected() && !data.getProjectName().isEmpty()) {
        // Example: selected A/deploy.xml and B/wardeploy.xml give A/deploy.xml,B/wardeploy.xml,
        // because a comma goes before every entry except the first.
        files.append(files.length() > 0 ? "," : "").append(data.getProjectName()).append('/').append(data.getDeployFileName());
      }
    }
    p.setProperty(P + "project", page1.getProjectName());
    // The whole table, selected or not, is stored so that the next load can restore it;
    // deploy.files holds only the selected scripts.
    p.setProperty(P + "applications", model.toString());
    p.setProperty(P + "workspace", ResourcesPlugin.getWorkspace().getRoot().getLocation().toPortableString());
    p.setProperty(P + "deploy.files", files.toString());
    return p;
  }
}
