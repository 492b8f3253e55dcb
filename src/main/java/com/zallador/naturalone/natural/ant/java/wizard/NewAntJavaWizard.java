/*
 * Supplies the Java-specific parts of the shared Ant wizard: one page, the script template, and
 * the mapping between page fields and properties. getDefaultProperties seeds the build file,
 * fail-on-error and password encryption. setProperties pushes stored values into the page and
 * getProperties reads them back. page1 only exists after addPages, so the other overrides need
 * addPages to have run.
 */
package com.zallador.naturalone.natural.ant.java.wizard;

import com.zallador.naturalone.natural.ant.tools.AbstractAntWizard;
import com.zallador.naturalone.natural.ant.tools.AntGlobals;

import java.util.Properties;

/**
 * Wizard creating the Ant script (javadeploy.xml) that builds a Java project with its build file
 * and copies the result to the deployment directory.
 */
public class NewAntJavaWizard extends AbstractAntWizard {

  /**
   * Prefix of every Java-specific key, e.g. java.ant.buildfile; PASSWORD_ENCRYPTION is used
   * without it.
   */
  private static final String P = "java.ant.";

  private NewAntJavaWizardPage1 page1;

  public NewAntJavaWizard() {
    super("New Java Deployment Script");
  }

  @Override
  public void addPages() {
    page1 = new NewAntJavaWizardPage1(selection, "Java Deployment", "Select the Java project, its build file and the deploy file.");
    addPage(page1);
  }

  @Override
  protected String getProjectName() {
    return page1.getJavaProjectName();
  }

  @Override
  protected String getDeployFileName() {
    return page1.getDeployFileName();
  }

  @Override
  protected String getScriptSource() {
    return AntGlobals.ANT_JAVA_SCRIPT_SOURCE;
  }

  @Override
  protected Properties getDefaultProperties(String projectName) {
    Properties p = new Properties();
    p.setProperty(P + "buildfile", "build.xml");
    p.setProperty(P + "failonerror", "true");
    // The encryption key is unprefixed, so its name comes from the base class.
    p.setProperty(PASSWORD_ENCRYPTION, "true");
    return p;
  }

  @Override
  protected void setProperties(Properties p) {
    page1.setJavaBuildFileName(p.getProperty(P + "buildfile", ""));
    // The boolean options are read through the base class bool helper.
    page1.setEnablePasswordEncryption(bool(p, PASSWORD_ENCRYPTION));
    page1.setEnableFailOnError(bool(p, P + "failonerror"));
    // rootdir has no default, so a missing value becomes "".
    page1.setRootDirectory(p.getProperty(P + "rootdir", ""));
  }

  @Override
  protected Properties getProperties() {
    Properties p = new Properties();
    p.setProperty(P + "project", page1.getJavaProjectName());
    p.setProperty(P + "buildfile", page1.getJavaBuildFileName());
    // Booleans are stored as the text "true" or "false", which the bool helper reads back.
    p.setProperty(PASSWORD_ENCRYPTION, String.valueOf(page1.getEnablePasswordEncryption()));
    p.setProperty(P + "failonerror", String.valueOf(page1.isEnableFailOnError()));
    p.setProperty(P + "rootdir", page1.getRootDirectory());
    return p;
  }
}
