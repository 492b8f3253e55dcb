/*
 * Finds the user interface components of a project, which are the folders under its UI root that
 * CISApplication accepts. It refreshes or publishes each of them through
 * CISApplication.refreshOnServer. A static flag records that the web application check after a
 * server start has finished; it is set once and never cleared.
 */
package com.zallador.cis.ide.export;

import com.zallador.cis.ide.utils.CISApplication;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Operations on the user interface components of projects. The Tomcat plug-in calls it by name
 * after it started or updated the web application.
 */
public class ProjectTool
{
  /**
   * volatile, so a value set on one thread is seen by readers on others.
   */
  private static volatile boolean webappCheckDone = false;

  /**
   * Tells that the check of the web application after the server start is done.
   */
  public static void setWebappCheckDone()
  {
    webappCheckDone = true;
  }

  public static boolean isWebappCheckDone()
  {
    return webappCheckDone;
  }

  /**
   * @return the names of the user interface components of an Ajax enabled project
   */
  public Collection<String> findUIProjects(IProject project) throws CISToolsException
  {
    Collection<String> names = new ArrayList<>();
    // A closed project, or one without a UI root, gives an empty list rather than an error.
    if (!project.isOpen())
      return names;
    IContainer root = CISApplication.getUIRoot(project);
    if (root == null)
      return names;
    try
    {
      for (IResource member : root.members())
      {
        // Only direct members of the root are checked, in the order members() returns them.
        if (CISApplication.isCisApplicationFolder(member, false))
          names.add(member.getName());
      }
    }
    catch (CoreException e)
    {
      // The CoreException is kept as the cause, with the project name in the message.
      throw new CISToolsException("Cannot read the user interface components of " + project.getName(), e); //$NON-NLS-1$
    }
    return names;
  }

  /**
   * Registers the user interface components of the project with the web application again.
   */
  public void refreshUIProjects(IProject project, IProgressMonitor monitor) throws CISToolsException
  {
    // findUIProjects completes before any component is refreshed, so a read failure refreshes
    // nothing; components are then refreshed one by one with the caller's monitor.
    for (String name : findUIProjects(project))
      new CISApplication(project, name).refreshOnServer(monitor, false);
  }

  /**
   * Publishes all user interface components of the project to the web application.
   */
  public void publishAllUIProjects(IProject project) throws CISToolsException
  {
    // Differs from refreshUIProjects by passing true and no monitor.
    for (String name : findUIProjects(project))
      new CISApplication(project, name).refreshOnServer(null, true);
  }
}
