/*
 * Gives the settings of one project. It wraps a CISPropertyStore and turns its values into the web
 * application folder and the editor page, using defaults where a value is unset. An unset or blank
 * webapp folder means the internal Tomcat web application under the workspace's .naturalone
 * folder. isCISEnabledProject is the static nature check that callers make before building one.
 */
package com.zallador.cis.ide.utils;

import com.zallador.cis.ide.properties.CISPropertyStore;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * The Ajax developer configuration of a project: the NJX web application that runs
 * its user interface components (by default the one of the internal Tomcat server in the
 * workspace) and the Layout Painter page.
 */
public class CISConfig
{
  /** nature of Ajax enabled projects */
  public static final String NATURE_ID = "com.zallador.cis.ide.CISNature"; //$NON-NLS-1$
  /** project setting: folder of an external web application */
  public static final String PROP_WEBAPP_FOLDER = "webappFolder"; //$NON-NLS-1$
  /** project setting: Layout Painter page of the web application */
  public static final String PROP_SWT_EDITOR = "swtEditor"; //$NON-NLS-1$

  private static final String DEFAULT_SWT_EDITOR = "/servlet/StartCISPage?PAGEURL=/cis/layoutpainter.html"; //$NON-NLS-1$

  private final IProject m_project;
  private final CISPropertyStore m_store;

  public CISConfig(IProject project)
  {
    m_project = project;
    m_store = new CISPropertyStore(project);
  }

  public static boolean isCISEnabledProject(IProject project)
  {
    try
    {
      // getDescription fails on closed projects, so isOpen is checked first; any CoreException
      // counts as not enabled.
      return project != null && project.isOpen() && project.getDescription().hasNature(NATURE_ID);
    }
    catch (CoreException e)
    {
      return false;
    }
  }

  public IProject getProject()
  {
    return m_project;
  }

  /**
   * @return true if the web application is the one of the internal Tomcat server (the real path
   *         in the workspace), false for an external folder set in the project
   */
  public boolean useRealPath()
  {
    String folder = m_store.getPropertyValue(PROP_WEBAPP_FOLDER);
    // A blank value counts as unset, so a folder of spaces also selects the internal server.
    return folder == null || folder.trim().isEmpty();
  }

  /**
   * @return the folder of the web application, with forward slashes
   */
  public String getWebappFolder()
  {
    // On Windows, workspace C:\ws gives C:/ws/.naturalone/apache-tomcat/webapps/cisnatural once
    // the slashes are turned. An external value is trimmed here just as useRealPath trims it.
    String folder = useRealPath()
        ? ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString() + File.separator + ".naturalone" //$NON-NLS-1$
            + File.separator + "apache-tomcat" + File.separator + "webapps" + File.separator + "cisnatural" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        : m_store.getPropertyValue(PROP_WEBAPP_FOLDER).trim();
    return folder.replace('\\', '/');
  }

  public IPath getWebappPath()
  {
    // CIServerCommand takes the last segment of this path as the web application's context name.
    return new Path(getWebappFolder());
  }

  /**
   * @return the Layout Painter page, relative to the web application
   */
  public String getSwtEditor()
  {
    String page = m_store.getPropertyValue(PROP_SWT_EDITOR);
    // An empty stored value also yields the default page.
    return page == null || page.isEmpty() ? DEFAULT_SWT_EDITOR : page;
  }
}
