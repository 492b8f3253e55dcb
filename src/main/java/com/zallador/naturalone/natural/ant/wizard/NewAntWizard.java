/*
 * Collects the settings of a Natural deployment script over four pages and converts them to and
 * from one Properties set whose keys mostly start with "natural.ant.". setProperties pushes saved
 * values into the pages and into steplibModels, getProperties reads the pages and that map back
 * into properties, and getDefaultProperties supplies starting values for a project. steplibModels
 * is shared state holding one steplib model per library name plus the project's own under the key
 * "". The three process methods keep that map in step with the selected project's libraries. Most
 * methods read the page fields, so addPages has to run before them.
 */
package com.zallador.naturalone.natural.ant.wizard;

import com.zallador.naturalone.natural.ant.tools.AbstractAntWizard;
import com.zallador.naturalone.natural.ant.tools.AntGlobals;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

/**
 * Wizard creating the Ant script (deploy.xml) that deploys a Natural project: deployment steps,
 * library mappings, referenced projects, steplibs, the Natural development server and its SSL
 * settings.
 */
public class NewAntWizard extends AbstractAntWizard {

  /**
   * Every key except PASSWORD_ENCRYPTION is built from this prefix; P + "upload" gives
   * "natural.ant.upload".
   */
  private static final String P = "natural.ant.";

  /**
   * The four page fields stay null until addPages runs, and the getters and property methods
   * dereference them without checks.
   */
  private NewAntWizardPage1 page1;
  private NewAntWizardPage2 page2;
  private NewAntWizardPage3 page3;
  private NewAntWizardPageSSL pageSSL;

  /** steplibs per library; the key "" holds the steplibs of the project */
  private final HashMap<String, AntSteplibDataModel> steplibModels = new HashMap<>();

  public NewAntWizard() {
    super("New Natural Deployment Script");
  }

  @Override
  public void addPages() {
    page1 = new NewAntWizardPage1(selection, "Natural Deployment", "Select the project, the deploy file and the deployment steps.");
    page2 = new NewAntWizardPage2("Mappings, References and Steplibs", "Map libraries to target libraries, add referenced projects and define steplibs.");
    page3 = new NewAntWizardPage3(selection, "Natural Development Server", "Enter the Natural development server to deploy to.");
    pageSSL = new NewAntWizardPageSSL(selection, "SSL", "Enter the truststore used for SSL connections.");
    // The order of these addPage calls is the order the pages appear: steps, mappings, server,
    // SSL.
    addPage(page1);
    addPage(page2);
    addPage(page3);
    addPage(pageSSL);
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
    return AntGlobals.ANT_NATURAL_SCRIPT_SOURCE;
  }

  @Override
  protected ArrayList<String> getProjectList() {
    // Only the reference table's names, without the selected project itself; an empty table gives
    // an empty list.
    return new ArrayList<>(getReferencedProjectsFromDataModel(false));
  }

  public INaturalProject getNaturalProject() {
    return page1.getNaturalProject();
  }

  /**
   * @return the libraries of the selected project, an empty array without project
   */
  public INaturalLibrary[] getProjectLibraries() {
    INaturalProject naturalProject = getNaturalProject();
    INaturalLibrary[] libraries = naturalProject == null ? null : naturalProject.getNaturalLibraries();
    // A missing project and a null library array both end as an empty array, so callers can loop
    // without null checks.
    return libraries == null ? new INaturalLibrary[0] : libraries;
  }

  /**
   * @return the library names of a Natural project of the workspace
   */
  public String[] getNaturalLibraries(String projectName) {
    // getProject returns a handle even for a name that does not exist; isOpen is false for such a
    // handle, so missing or closed projects give an empty name array.
    IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
    INaturalProject naturalProject = project.isOpen() ? NaturalProject.getNaturalProject(project) : null;
    INaturalLibrary[] libraries = naturalProject == null ? null : naturalProject.getNaturalLibraries();
    List<String> names = new ArrayList<>();
    for (INaturalLibrary library : libraries == null ? new INaturalLibrary[0] : libraries) {
      names.add(library.getName());
    }
    return names.toArray(new String[0]);
  }

  /**
   * @return the projects that the selected project references
   */
  public IProject[] getReferencedProjects() {
    INaturalProject naturalProject = getNaturalProject();
    try {
      // A CoreException is answered with an empty array, the same result as having no project.
      return naturalProject == null ? new IProject[0] : naturalProject.getProject().getReferencedProjects();
    } catch (CoreException e) {
      return new IProject[0];
    }
  }

  /**
   * @param includeProject
   *          true to put the selected project first
   * @return the names of the referenced projects of the reference table
   */
  public List<String> getReferencedProjectsFromDataModel(boolean includeProject) {
    List<String> names = new ArrayList<>();
    // The selected project goes first only when asked for and when its name is not empty.
    if (includeProject && !getProjectName().isEmpty()) {
      names.add(getProjectName());
    }
    for (String name : page2.getReferenceGroup().getReferenceDataModel().toStringList()) {
      // Empty rows and repeats are dropped, keeping the first position; project "A" with table B,
      // "", A, B gives A, B.
      if (!name.isEmpty() && !names.contains(name)) {
        names.add(name);
      }
    }
    return names;
  }

  public HashMap<String, AntSteplibDataModel> getLibrarySteplibDataModels() {
    return steplibModels;
  }

  private static AntSteplibDataModel defaultSteplibs(INaturalLibrary library) {
    // A null library, or one with null steplibs, starts from an empty steplib list.
    INaturalLibrary[] steplibs = library == null || library.getSteplibs() == null ? new INaturalLibrary[0] : library.getSteplibs();
    // Capacity is at least eight: three steplibs give 8, ten steplibs give 10.
    AntSteplibDataModel model = new AntSteplibDataModel(Math.max(8, steplibs.length));
    for (INaturalLibrary steplib : steplibs) {
      model.addSteplib(steplib.getName(), steplib.getDatabaseID(), steplib.getFileNumber());
    }
    INaturalLibrary nsv = library == null ? null : library.getSteplibNSV();
    // Without an NSV steplib the name is stored as an empty string.
    model.setSteplibNSV(nsv == null ? "" : nsv.getName());
    return model;
  }

  /**
   * Removes the steplibs of libraries that the project no longer has.
   */
  public void processPurgeLibraries() {
    List<String> names = new ArrayList<>();
    for (INaturalLibrary library : getProjectLibraries()) {
      names.add(library.getName());
    }
    // The project entry under "" is never purged; any other key is removed when the project no
    // longer has a library of that name.
    steplibModels.keySet().removeIf(name -> !name.isEmpty() && !names.contains(name));
  }

  /**
   * Adds the default steplibs of libraries that have none yet.
   */
  public void processAdditionalLibraries() {
    // The project entry gets the defaults of a null library, that is no steplibs and an empty NSV;
    // putIfAbsent keeps entries the user has already edited.
    steplibModels.putIfAbsent("", defaultSteplibs(null));
    for (INaturalLibrary library : getProjectLibraries()) {
      steplibModels.putIfAbsent(library.getName(), defaultSteplibs(library));
    }
  }

  /**
   * Replaces all steplibs by the defaults of the project's libraries.
   */
  public void processResetLibraries() {
    // Clearing first makes every putIfAbsent in processAdditionalLibraries insert, so all entries
    // fall back to defaults.
    steplibModels.clear();
    processAdditionalLibraries();
  }

  @Override
  protected Properties getDefaultProperties(String projectName) {
    Properties p = new Properties();
    p.setProperty(P + "deploy.full", "true");
    // setProperties accepts only a scope of 1 to 3, so this default stays inside that range.
    p.setProperty(P + "deploy.scope", "1");
    p.setProperty(P + "upload", "true");
    p.setProperty(P + "catalog", "true");
    p.setProperty(P + "catalog.retries", "3");
    p.setProperty(P + "timestamp.check", "true");
    p.setProperty(P + "failonerror", "true");
    p.setProperty(PASSWORD_ENCRYPTION, "true");
    StringBuilder mappings = new StringBuilder();
    // A null or empty project name gives an empty mapping string; otherwise each library maps to
    // itself.
    for (String library : projectName == null || projectName.isEmpty() ? new String[0] : getNaturalLibraries(projectName)) {
      // Libraries LIB1 and LIB2 give "LIB1=LIB1;LIB2=LIB2;", trailing semicolon included.
      mappings.append(library).append('=').append(library).append(';');
    }
    p.setProperty(P + "mappings", mappings.toString());
    return p;
  }

  @Override
  protected void setProperties(Properties p) {
    page1.setDeployFull(bool(p, P + "deploy.full"));
    String scope = p.getProperty(P + "deploy.scope", "1");
    // The whole value must be one digit from 1 to 3; "4", "01" or "" fall back to 1, so parseInt
    // never sees bad input.
    page1.setDeploymentScope(scope.matches("[1-3]") ? Integer.parseInt(scope) : 1);
    page1.setUpload(bool(p, P + "upload"));
    page1.setCatalog(bool(p, P + "catalog"));
    page1.setStow(bool(p, P + "stow"));
    // Derived from the two flags: true only when neither catalog nor stow reads as true.
    page1.setNeitherCatalogNorStow(!bool(p, P + "catalog") && !bool(p, P + "stow"));
    // A missing retries key shows "0" here, while getDefaultProperties writes "3".
    page1.setCatalogRetries(p.getProperty(P + "catalog.retries", "0"));
    page1.setScratchServerObjects(bool(p, P + "scratch"));
    page1.setDelete(bool(p, P + "delete"));
    page1.setExclude(bool(p, P + "exclude"));
    page1.setTimeStampCheck(bool(p, P + "timestamp.check"));
    page1.setRetainSourcesOfUnchangedFiles(bool(p, P + "retain.sources"));
    page1.setEnablePasswordEncryption(bool(p, PASSWORD_ENCRYPTION));
    page1.setEnableFailOnError(bool(p, P + "failonerror"));
    page1.setRootDirectory(p.getProperty(P + "rootdir", ""));

    AntMappingDataModel mappings = new AntMappingDataModel();
    mappings.fromString(p.getProperty(P + "mappings", ""));
    page2.getMappingGroup().setMappingDataModel(mappings);
    AntReferenceDataModel references = new AntReferenceDataModel();
    // Without a saved references key the table is seeded from the project's workspace references;
    // a saved but empty value is parsed as it is.
    if (p.containsKey(P + "references")) {
      references.fromString(p.getProperty(P + "references"));
    } else {
      references.addProjectList(getReferencedProjects());
    }
    page2.getReferenceGroup().setReferenceDataModel(references);
    // Defaults for the project that page1 currently holds are rebuilt first, then the saved
    // entries below are applied on top of them by key.
    processResetLibraries();
    // String.split treats the separator as a regular expression; an empty property yields one
    // empty entry, which has no data separator and is skipped.
    for (String entry : p.getProperty(P + "steplibs", "").split(AntGlobals.STEPLIB_LIBRARY_SEPARATOR)) {
      int separator = entry.indexOf(AntGlobals.STEPLIB_DATA_SEPARATOR);
      if (separator >= 0) {
        // The text before the first data separator is the library name, "" for the project; a name
        // not among the project's libraries gets a fresh model sized eight.
        AntSteplibDataModel model = steplibModels.computeIfAbsent(entry.substring(0, separator), k -> new AntSteplibDataModel(8));
        model.fromString(entry.substring(separator + 1));
      }
    }
    page2.getSteplibGroup().setSecurityServer(bool(p, P + "steplibs.security"));
    // initialize is called only after the security flag and the steplib map are in place.
    page2.getSteplibGroup().initialize();

    page3.setNdvEnvironment(p.getProperty(P + "ndv.environment", ""));
    page3.setNdvHost(p.getProperty(P + "ndv.host", ""));
    page3.setNdvPort(p.getProperty(P + "ndv.port", ""));
    page3.setNdvSessParm(p.getProperty(P + "ndv.sessparm", ""));
    page3.setNdvUserId(p.getProperty(P + "ndv.userid", ""));
    page3.setNdvPassword(decodePassword(p, P + "ndv.password"));
    page3.setSslActive(bool(p, P + "ndv.ssl"));
    page3.setOidcActive(bool(p, P + "ndv.oidc"));
    pageSSL.setTruststore(p.getProperty(P + "ssl.truststore", ""));
    pageSSL.setTruststorePwd(decodePassword(p, P + "ssl.truststore.password"));
    pageSSL.setRejectUntrustedNdvServer(bool(p, P + "ssl.reject.untrusted"));
  }

  @Override
  protected Properties getProperties() {
    Properties p = new Properties();
    // The flag is read once so all three secrets below are encoded under the same setting.
    boolean encrypt = page1.isEnablePasswordEncryption();
    p.setProperty(P + "project", page1.getProjectName());
    p.setProperty(P + "deploy.full", String.valueOf(page1.isDeployFull()));
    p.setProperty(P + "deploy.scope", String.valueOf(page1.getDeploymentScope()));
    p.setProperty(P + "upload", String.valueOf(page1.isUpload()));
    p.setProperty(P + "catalog", String.valueOf(page1.isCatalog()));
    p.setProperty(P + "stow", String.valueOf(page1.isStow()));
    p.setProperty(P + "catalog.retries", page1.getCatalogRetries());
    p.setProperty(P + "scratch", String.valueOf(page1.isScratchServerObjects()));
    p.setProperty(P + "delete", String.valueOf(page1.isDelete()));
    p.setProperty(P + "exclude", String.valueOf(page1.isExclude()));
    p.setProperty(P + "timestamp.check", String.valueOf(page1.isTimeStampCheck()));
    p.setProperty(P + "retain.sources", String.valueOf(page1.isRetainSourcesOfUnchangedFiles()));
    p.setProperty(PASSWORD_ENCRYPTION, String.valueOf(encrypt));
    p.setProperty(P + "failonerror", String.valueOf(page1.isEnableFailOnError()));
    p.setProperty(P + "rootdir", page1.getRootDirectory());
    p.setProperty(P + "mappings", page2.getMappingGroup().getMappingDataModel().toString());
    p.setProperty(P + "references", page2.getReferenceGroup().getReferenceDataModel().toString());
    StringBuilder steplibs = new StringBuilder();
    // HashMap order is unspecified, so entry order in the string can vary; setProperties looks
    // entries up by key, so it does not depend on that order.
    for (Map.Entry<String, AntSteplibDataModel> entry : steplibModels.entrySet()) {
      // The library separator goes only between entries, never before the first; each entry is the
      // key, the data separator, then the model's string form, which setProperties parses back
      // with fromString.
      steplibs.append(steplibs.length() > 0 ? AntGlobals.STEPLIB_LIBRARY_SEPARATOR : "").append(entry.getKey())
          .append(AntGlobals.STEPLIB_DATA_SEPARATOR).append(entry.getValue());
    }
    p.setProperty(P + "steplibs", steplibs.toString());
    p.setProperty(P + "steplibs.security", String.valueOf(page2.getSteplibGroup().isSecurityServer()));
    p.setProperty(P + "ndv.environment", page3.getNdvEnvironment());
    p.setProperty(P + "ndv.host", page3.getNdvHost());
    p.setProperty(P + "ndv.port", page3.getNdvPort());
    p.setProperty(P + "ndv.sessparm", page3.getNdvSessParm());
    p.setProperty(P + "ndv.userid", page3.getNdvUserId());
    p.setProperty(P + "ndv.password", encodePassword(page3.getNdvPassword(), encrypt));
    p.setProperty(P + "ndv.ssl", String.valueOf(page3.isSslActive()));
    char[] token = page3.getNdvToken();
    // The OIDC flag is derived from the token, true whenever it is non-empty, not taken from
    // page3's OIDC setting.
    p.setProperty(P + "ndv.oidc", String.valueOf(token.length > 0));
    // The token is written even when empty, encoded under the same encryption flag as the
    // passwords.
    p.setProperty(P + "ndv.token", encodePassword(new String(token), encrypt));
    p.setProperty(P + "ssl.truststore", pageSSL.getTruststore());
    p.setProperty(P + "ssl.truststore.password", encodePassword(pageSSL.getTruststorePwd(), encrypt));
    p.setProperty(P + "ssl.reject.untrusted", String.valueOf(pageSSL.getRejectUntrustedNdvServer()));
    return p;
  }
}
