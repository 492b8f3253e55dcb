/*
 * Static helper that opens a URL in a workbench browser editor that has location and navigation
 * bars. The work is queued on the UI thread of the given display, so open returns before the
 * browser appears, and failures are reported later in an error dialog.
 */
package com.zallador.naturalone.natural.natdoc.wizard;

import java.net.URL;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;

/**
 * Opens the generated documentation in a Web browser of the workbench.
 */
public final class NATdocOpenBrowser
{
   private NATdocOpenBrowser()
   {
   }

   /**
    * Opens the URL on the UI thread of the given display; a failure is shown in a dialog.
    */
   public static void open(final URL url, final Display display, final String title)
   {
      // asyncExec lets callers on any thread use open; the Runnable runs later on the display's UI
      // thread.
      display.asyncExec(new Runnable()
      {
         public void run()
         {
            try
            {
               IWorkbenchBrowserSupport support = PlatformUI.getWorkbench().getBrowserSupport();
               // The title serves as both the browser's name and its tooltip.
               support.createBrowser(IWorkbenchBrowserSupport.AS_EDITOR | IWorkbenchBrowserSupport.LOCATION_BAR
                  | IWorkbenchBrowserSupport.NAVIGATION_BAR, NATdocPluginActivator.IN_PACKAGE, title, title)
                  .openURL(url);
            }
            catch (PartInitException e)
            {
               // Only PartInitException is caught and shown; the dialog uses the display's active
               // shell.
               MessageDialog.openError(display.getActiveShell(), title, e.getMessage());
            }
         }
      });
   }
}
