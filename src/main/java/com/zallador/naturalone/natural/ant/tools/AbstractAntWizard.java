/*
 * Drives the deploy wizards. Subclasses supply the pages, the names and the template, and they
 * convert between Properties and page contents. Pages call performProjectOrDeployFileChange when
 * the project or file changes; it merges the defaults with the saved deploy file and shows the
 * result. performFinish asks before overwriting, then writes the template filled with
 * getProperties and getProjectList into the deploy file. The password helpers convert between the
 * shown form and the stored form.
 */
package com.zallador.naturalone.natural.ant.tools;

import com.zallador.naturalone.natural.ant.crypt.NaturalAntBase64;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Common part of the Ant deploy wizards: the settings are loaded from the deploy file of a
 * project (or its defaults) into the pages, and written on finish into the project's deploy file,
 * made from the script template of the wizard.
 */
public abstract class AbstractAntWizard extends Wizard implements INewWizard {

  /** property telling whether passwords in the deploy file are encoded */
  protected static final String PASSWORD_ENCRYPTION = "natural.ant.password.encryption";

  /**
   * Workbench selection given to init, which subclasses pass to their first page when building the
   * pages.
   */
  protected ISelection selection;
  /**
   * Lets a page block Finish independently of page completion.
   */
  private boolean canFinish = true;

  protected AbstractAntWizard(String title) {
    setWindowTitle(title);
  }

  @Override
  public void init(IWorkbench workbench, IStructuredSelection currentSelection) {
    this.selection = currentSelection;
  }

  public void setCanFinish(boolean canFinish) {
    this.canFinish = canFinish;
  }

  @Override
  public boolean canFinish() {
    // Finish needs both this flag and all pages to be complete.
    return canFinish && super.canFinish();
  }

  /** @return the project of the deploy file */
  protected abstract String getProjectName();

  /** @return the deploy file name in the project */
  protected abstract String getDeployFileName();

  /** @return the bundle entry of the script template */
  protected abstract String getScriptSource();

  /** @return the default settings for the project */
  protected abstract Properties getDefaultProperties(String projectName);

  /** Shows the settings in the pages. */
  protected abstract void setProperties(Properties properties);

  /** @return the settings of the pages */
  protected abstract Properties getProperties();

  /** @return the referenced projects whose files the script includes, or null */
  protected ArrayList<String> getProjectList() {
    return null;
  }

  /**
   * Loads the settings of a project into the pages.
   * 
   * @param projectName
   *          the project
   * @param deployFile
   *          the deploy file in the project
   * @param load
   *          true to load the deploy file (Load from File)
   * @param loadDefaults
   *          true to use the defaults only (Load Defaults); with both false the deploy file is
   *          loaded if it exists
   */
  public void performProjectOrDeployFileChange(String projectName, String deployFile, boolean load, boolean loadDefaults) {
    // Defaults come first, and the file's values are read into the same Properties object, so keys
    // missing from the file keep their default.
    Properties properties = getDefaultProperties(projectName);
    // Load from File reads without checking that the file exists; with neither flag set the file
    // is read only if it exists; Load Defaults never reads it.
    if (!loadDefaults && projectName != null && !projectName.isEmpty() && deployFile != null && !deployFile.isEmpty()
        && (load || AntFileSupport.deployFileExists(projectName, deployFile))) {
      AntFileSupport.getPropertiesFromFile(projectName, deployFile, properties);
    }
    setProperties(properties);
  }

  /**
   * Writes the deploy file, after confirmation if it exists.
   */
  @Override
  public boolean performFinish() {
    String projectName = getProjectName();
    String deployFile = getDeployFileName();
    if (AntFileSupport.deployFileExists(projectName, deployFile)
        && !AntDialogs.confirmOverwriteDialog(getShell(), projectName, deployFile)) {
      // Declining the overwrite keeps the wizard open.
      return false;
    }
    AntFileSupport.putDataIntoDeploySource(projectName, deployFile, getScriptSource(), getProperties(), getProjectList());
    // Returning whether the file now exists keeps the wizard open if the file could not be
    // written.
    return AntFileSupport.deployFileExists(projectName, deployFile);
  }

  /**
   * @return the password as written to the deploy file: encoded if encryption is enabled
   */
  protected static String encodePassword(String password, boolean encrypt) {
    // An empty password is kept as it is, so an empty field stays empty in the file.
    return encrypt && !password.isEmpty() ? NaturalAntBase64.encode(password.getBytes(StandardCharsets.UTF_8)) : password;
  }

  /**
   * @return the password read from the deploy file
   */
  protected static String decodePassword(Properties properties, String key) {
    String value = properties.getProperty(key, "");
    // Decoding happens only when the file's encryption property is true and the value is not
    // empty; a value that fails to decode gives an empty password.
    if (Boolean.parseBoolean(properties.getProperty(PASSWORD_ENCRYPTION)) && !value.isEmpty()) {
      byte[] decoded = NaturalAntBase64.decode(value);
      return decoded == null ? "" : new String(decoded, StandardCharsets.UTF_8);
    }
    return value;
  }

  /**
   * @return the names of all projects of the workspace
   */
  public static String[] getAllProjects() {
    IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
    String[] names = new String[projects.length];
    for (int i = 0; i < projects.length; i++) {
      names[i] = projects[i].getName();
    }
    return names;
  }

  protected static boolean bool(Properties properties, String key) {
    // A missing key reads as false.
    return Boolean.parseBoolean(properties.getProperty(key, "false"));
  }
}
