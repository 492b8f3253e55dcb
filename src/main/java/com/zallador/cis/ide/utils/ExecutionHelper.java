/*
 * Static helpers that find the active workbench window and return its shell or its active page,
 * with a fallback for when no window is active.
 */
package com.zallador.cis.ide.utils;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Access to the workbench window for dialogs and editors.
 */
public class ExecutionHelper
{
  private ExecutionHelper()
  {
  }

  /**
   * @return the shell of the active workbench window, or the active shell of the display
   */
  public static Shell getShell()
  {
    IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    // With no active workbench window, the display's active shell is used instead, and that can
    // itself be null.
    return window != null ? window.getShell() : Display.getDefault().getActiveShell();
  }

  /**
   * @return the active page of the active workbench window, null if there is none
   */
  public static IWorkbenchPage getWorkbenchPage()
  {
    IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    return window != null ? window.getActivePage() : null;
  }
}
