/*
 * Republishes, as a background job, the user interface component that contains a layout file. It
 * first checks that the path names a file two folders inside a component and that the web
 * application folder exists. The component folder and project are derived from the path and handed
 * to CISApplication, whose refreshOnServer does the work.
 */
package com.zallador.cis.ide.actions;

import com.zallador.cis.ide.utils.CISApplication;
import com.zallador.cis.ide.utils.CISConfig;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Publishes a saved layout: the user interface component of the layout is registered with the
 * web application again, in the background, if the web application exists.
 */
public class PublishAction
{
  /**
   * Only the static method is used; no instances.
   */
  private PublishAction()
  {
  }

  /**
   * @param layoutPath
   *          workspace path of the layout file (component/xml/name.xml)
   */
  public static void firePublishAction(IPath layoutPath)
  {
    IResource layout = ResourcesPlugin.getWorkspace().getRoot().findMember(layoutPath);
    // For /proj/ui/xml/main.xml the grandparent is the folder ui; a missing member gives null and
    // fails the instanceof test, and a file whose grandparent is the project is skipped.
    if (!(layout instanceof IFile) || !(layout.getParent().getParent() instanceof IFolder))
      return;
    IFolder component = (IFolder) layout.getParent().getParent();
    // nothing to publish to before the web application was set up
    if (!CISApplication.isCisApplicationFolder(component, false)
        || !new CISConfig(component.getProject()).getWebappPath().toFile().exists())
      return;
    // The job's monitor is passed to refreshOnServer, and the job reports OK unless that call
    // throws.
    Job job = new Job("Publishing " + component.getName()) //$NON-NLS-1$
    {
      @Override
      protected IStatus run(IProgressMonitor monitor)
      {
        new CISApplication(component.getProject(), component.getName()).refreshOnServer(monitor, false);
        return Status.OK_STATUS;
      }
    };
    job.schedule();
  }
}
