package com.zallador.naturalone.natural.ide.views.ndvserver;

import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.server.external.INaturalServer;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.IAddProjectContributor;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.IContribution;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Configuration that describes an add project contribution for the Natural development server.
 */
public final class AddProjectConfiguration {
  
  /**
   * Once true, checkContribution stops asking the contributor; only initContribution sets it back
   * to false.
   */
  private boolean contributionCheck = false;

  /**
   * @return true if the contribution checker for this contributor is checked
   */
  public boolean isContributionCheck() {
    return contributionCheck;
  }

  /**
   * @param contributionCheck true if the contribution checker for this contributor is checked.
   */
  public void setContributionCheck(boolean contributionCheck) {
    this.contributionCheck = contributionCheck;
  }

  /**
   * The add project contributor class which must implement the interface
   * {@link com.zallador.naturalone.natural.ide.views.ndvserver.external.IAddProjectContributor}
   */
  private IAddProjectContributor projectContributor;

  /** The underlying configuration element. */
  private final IConfigurationElement configurationElement;

  /**
   * Value to define for which project target in the Natural Project Explorer
   * the Add Project actions will be shown
   */
  public static final String ATT_TARGET_ADDNEW = "ADDTONEW";
  public static final String ATT_TARGET_ADDEXISTING = "ADDTOEXISTING";
  public static final String ATT_TARGET_ADDANY = "ADDTOANY";
  private static final String ATT_TARGET = "target";
  
  /** Extension ID of the add project contribution extension point. */
  private static final String EXT_POINT = "addProjectContribution"; //$NON-NLS-1$
  /** Element name of the add project contributor extension. */
  private static final String ELEM_CONTRIBUTOR = "addprojectcontributor"; //$NON-NLS-1$
  
  /** Cached add project configurations. */
  private static AddProjectConfiguration[] cachedAddProjects;

  /**
   * Forbidden constructor.
   */
  private AddProjectConfiguration(IConfigurationElement configurationElement) {
    this.configurationElement = configurationElement;
  }

  /**
   * @param configurationElement configuration of of the add project extension.
   * @return an AddProjectConfiguration instance, 
   * for the given configuration element or null, if this is no add project contributor element.
   */
  private static AddProjectConfiguration getConfiguration(IConfigurationElement configurationElement) {
    // Elements with any other name in the extension yield null, and the loader then skips them.
    if (!configurationElement.getName().equals(ELEM_CONTRIBUTOR)) {
      return null;
    }

    try {
      return new AddProjectConfiguration(configurationElement);
    } catch (Exception e) {
      NaturalLog.logError(e);
    }
    return null;
  }
  
  /**
   * Dynamically loads the add project extensions.
   */
  public static AddProjectConfiguration[] getAddProjectConfigurations() {
    // The first call reads the extension registry and fills the cache; later calls hand out a
    // copy, so callers that change the returned array leave the cache untouched.
    if (cachedAddProjects != null) {
      return cachedAddProjects.clone();
    }

    IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();
    IExtensionPoint extensionPoint = extensionRegistry.getExtensionPoint("com.zallador.naturalone.natural.ide", EXT_POINT);
    IExtension[] extensions = extensionPoint.getExtensions();

    List<AddProjectConfiguration> allAddProjects = new ArrayList<AddProjectConfiguration>();
    for (IExtension current : extensions) {
      IConfigurationElement[] configurationElement = current.getConfigurationElements();
      for (IConfigurationElement element : configurationElement) {
        AddProjectConfiguration proxy = getConfiguration(element);
        if (proxy != null) {
          allAddProjects.add(proxy);
        }
      }
    }

    // The cache is filled only once, so extensions registered after this point are not picked up.
    cachedAddProjects = allAddProjects.toArray(new AddProjectConfiguration[allAddProjects.size()]);
    return cachedAddProjects;
  }

  /**
   * lazy initialization of the add project contributor.
   * @return the initialized contributor
   */
  public IAddProjectContributor getProjectContributor() {
    // The contributor is created at most once. If creation fails, the error is logged, null is
    // returned, and the next call tries again.
    if (projectContributor != null) {
      return projectContributor;
    }

    try {
      projectContributor = (IAddProjectContributor) configurationElement.createExecutableExtension("class");
    } catch (Exception e) {
      NaturalLog.logError(e);
    }

    return projectContributor;
  }

  /**
   * Checks, if the contribution interfaces are contributed and inziates for
   * which resources the contributions are valid.
   * @param name
   *          Natural name to check for contribution
   * @param type
   *          Type of the resource
   * @param library
   *          Natural library name
   * @param source
   *          Source of the resource
   */
  public void checkContribution(String name, int type, String library, String[] source) {
    // After one resource reports a contribution, the flag is set and further resources are no
    // longer passed to the contributor.
    if (!isContributionCheck()) {
      IAddProjectContributor projectContributor = getProjectContributor();
      if (projectContributor != null) {
        setContributionCheck(projectContributor.checkForContribution(name, type, library, source));
      }
    }
  }

  /**
   * Contributes a structure that informs the development server about the
   * additional projects that must be mapped.
   * 
   * @return Data object that contains the resources to be mapped to the
   *         Natural development server.
   */
  public IContribution contribute(INaturalServer naturalServer) {

    IContribution contribution = getProjectContributor().contribute(naturalServer);

    return contribution;
  }

  /**
   * Resets the contribution check and inits the contributor.
   * 
   * @param projectName
   *          Name of the project
   */
  public void initContribution(String projectName) {
    // The reset comes before init so that the resources of the new project are checked again from
    // scratch.
    setContributionCheck(false);
    getProjectContributor().init(projectName);
  }

  /**
   * @return the contributor name.
   */
  public String getContributorName() {
    return configurationElement.getContributor().getName();
  }
  
  /**
   * Returns the raw "target" attribute, compared against the ATT_TARGET_* values; null if the
   * extension does not set it.
   */
  public String getAddProjectTarget(){
    return configurationElement.getAttribute(ATT_TARGET);
  }
}
