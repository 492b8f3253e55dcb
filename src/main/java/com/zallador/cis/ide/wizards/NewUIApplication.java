package com.zallador.cis.ide.wizards;

import com.zallador.cis.ide.utils.CISApplication;
import com.zallador.cis.ide.utils.CISConfig;
import com.zallador.cis.ide.utils.EditorConfig;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Wizard that creates a new UI application: it creates the application folder structure and the application file in
 * the selected project.
 */

public class NewUIApplication extends Wizard implements INewWizard
{

  private NewUIApplicationPage1 m_page1;
  private NewUIApplicationPage2 m_page2;
  private ISelection            m_selection;
  private CISApplication        m_cisApplication = new CISApplication();


  /**
   * Constructor for NewUIApplication.
   */
  public NewUIApplication()
  {
    super();
    setNeedsProgressMonitor(true);
    setWindowTitle(com.zallador.cis.ide.Messages.getString("DLG_WIZARD_TITLE_NEWUICOMP")); //$NON-NLS-1$
  }

  /**
   * Adding the pages to the wizard.
   */

  public void addPages()
  {
    ImageDescriptor imageDescriptor = ImageDescriptor.createFromFile(NewUIApplication.class, "/icons/wizard.gif"); //$NON-NLS-1$
    setDefaultPageImageDescriptor(imageDescriptor);
    m_page1 = new NewUIApplicationPage1(this, m_selection);
    m_page1.setPageComplete(false);
    addPage(m_page1);
    m_page2 = new NewUIApplicationPage2(this, m_selection);
    m_page2.setPageComplete(false);
    addPage(m_page2);
  }

  /**
   * The wizard can finish when both pages are complete.
   * 
   * @see org.eclipse.jface.wizard.IWizard#canFinish()
   */
  public boolean canFinish()
  {
    // Both pages start incomplete, so Finish stays disabled until each page marks itself complete.
    return m_page1.isPageComplete() && m_page2.isPageComplete();
  }

  /**
   * We will accept the selection in the workbench to see if we can initialize from it.
   * 
   * @see IWorkbenchWizard#init(IWorkbench, IStructuredSelection)
   */
  public void init(IWorkbench workbench, IStructuredSelection currentSelection)
  {
    // The workbench calls init before addPages, so the pages receive this selection.
    m_selection = currentSelection;
  }

  /**
   * @see org.eclipse.jface.wizard.Wizard#performCancel()
   */
  public boolean performCancel()
  {
    try {
      // Undoes the Eclipse folder creation before closing. A CoreException is only printed, so
      // cancelling still proceeds.
      if (m_cisApplication != null)
        m_cisApplication.undoCreateEclipseFolders(null);
    }
    catch (CoreException e) {
      e.printStackTrace();
    }
    return super.performCancel();
  }

  /**
   * This method is called when 'Finish' button is pressed in the wizard. We will create an operation and run it using
   * wizard as execution context.
   */

  public boolean performFinish()
  {
    // Captured as final locals for the runnable. The editor config is read here, before the
    // operation starts on a worker thread.
    final CISApplication cisappl = m_cisApplication;
    final EditorConfig editorConfig = m_page2.getEditorConfig();
    IRunnableWithProgress op = new IRunnableWithProgress() {
      public void run(IProgressMonitor monitor) throws InvocationTargetException
      {
        try {
          doFinish(cisappl, editorConfig, monitor);
        }
        finally {
          // Done in finally so the monitor is ended even when doFinish throws.
          monitor.done();
        }
      }
    };
    try {
      // Runs the operation in a forked, non-cancelable context. Exceptions thrown inside arrive
      // wrapped in InvocationTargetException, and the wizard then stays open with an error dialog.
      getContainer().run(true, false, op);
    } catch (InterruptedException e) {
      return false;
    } catch (InvocationTargetException e) {
      Throwable realException = e.getTargetException();
      MessageDialog.openError(getShell(), "Error", realException.getMessage());
      return false;
    }
    return true;
  }

  ISelection getSelection()
  {
    return m_selection;
  }

  CISApplication getCisApplication()
  {
    return m_cisApplication;
  }

  IPath getProjectSrcPath()
  {
    return m_page1.getProjectSrcPath();
  }

  /**
   * The worker method. It will create the application folder structure.
   */
  private void doFinish(CISApplication cisappl, EditorConfig editorConfig, IProgressMonitor monitor)
  {
    monitor.beginTask("Creating " + cisappl.getName(), 2); //$NON-NLS-1$
    CISConfig ciconfig = cisappl.getConfig();
    IProject project = ciconfig.getProject();
    try {
      if ((project == null) || !project.isAccessible()) {
        throwCoreException("Project \"" + project.getFullPath() + "\" does not exist."); //$NON-NLS-1$ //$NON-NLS-2$
      }
      cisappl.createEclipseFolders(monitor);

      // create the server folders
      cisappl.createServerFolders(monitor);

      cisappl.createNatdirFolders(monitor);

      // Mode 4 moves server files and mode 3 copies external files. Any other mode does neither.
      // Both run after the folders exist, and before the application file is written.
      if (cisappl.getCreationMode() == CISApplication.CREATION_MODE_MOVE) {
        // move files from server to the Eclipse/WebDAV local directory
        cisappl.moveServer2Local(monitor);
      } else if (cisappl.getCreationMode() == CISApplication.CREATION_MODE_COPY) {
        // copy external files to the local directory
        cisappl.copyExternal2Local(monitor);
      }

      cisappl.createCISApplicationFile(monitor);

      // add Java support if it is a Java project
      if (project.hasNature("org.eclipse.jdt.core.javanature")) { //$NON-NLS-1$
        cisappl.addJavaSupport(monitor);
      }
      // save editorConfig data if any
      if (editorConfig != null) {
        editorConfig.save();
      }
      // Refreshes the whole project tree so the workspace reflects the created folders and files.
      project.refreshLocal(IResource.DEPTH_INFINITE, monitor);
      monitor.worked(1);
    } catch (Exception e) {
      throw new RuntimeException(e.getMessage(), e);
    }
  }

  private void throwCoreException(String message) throws CoreException
  {
    // Error status under the plugin id, with code IStatus.OK (0).
    IStatus status = new Status(IStatus.ERROR, "com.zallador.cis.ide", IStatus.OK, message, null); //$NON-NLS-1$
    throw new CoreException(status);
  }
}
