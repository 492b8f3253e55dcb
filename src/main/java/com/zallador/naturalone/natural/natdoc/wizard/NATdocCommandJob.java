package com.zallador.naturalone.natural.natdoc.wizard;

import com.zallador.naturalone.natural.natdoc.NATdoc;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;

/**
 * Calls the command line version of NATdoc. 
 * <br>
 * This Eclipse job is used to write NATdoc output to the Eclipse console.
 */
public class NATdocCommandJob extends Job
{
   /**
    * The file separator of the current platform.
    */
   private static final String fileSeparator = 
      System.getProperty("file.separator");

   /** 
    * NATdoc parameters. */
   private String[]           argv;

   /** 
    * Documentation directory. */
   private String destination;

   /** 
    * Open documentation in Web browser after completion of the generation? */
   private boolean openInBrowser;

   /** 
    * Eclipse workbench. */
   private IWorkbench workbench;

   /** 
    * Title for documentation output. */
   private String title;


   /**
    * Runs a NATdoc command to execute documentation generation.
    *
    * @param monitor
    *         Eclipse job context
    *
    * @return
    *         OK status
    */
   @Override
   public IStatus run(IProgressMonitor monitor)
   {
      // The job always reports OK. NATdoc reports its own results to the console.
      runCommand(monitor);
      return Status.OK_STATUS;
   }


   /**
    * Constructs a new NATdocCommandJob object that calls the command line 
    * version of NATdoc as a job. 
    *
    * @param argv
    *         a list of NATdoc parameters
    * @param workbench
    *         Eclipse workbench
    * @param destination
    *         documentation directory
    * @param title 
    *         documentation title
    * @param openInBrowser   
    *         open documentation in a Web browser
    */
   public NATdocCommandJob
      (
      String[] argv,
      IWorkbench workbench,
      String destination,
      String title,
      boolean openInBrowser
      )
   {
      // The title is both the job name and the browser title.
      super(title);
      this.title = title;
      // A clone is kept, so later changes to the caller's array do not affect the job. A null argv
      // fails here.
      this.argv = argv.clone();
      this.destination = destination;
      this.openInBrowser = openInBrowser;
      this.workbench = workbench;
   }


   /**
    * Runs a NATdoc command for the current Eclipse job context.
    *
    * @param monitor
    *           Eclipse job context
    */
   private void runCommand(IProgressMonitor monitor)
   {
      NATdocWizard.getConsole().infoOutLn(
       Messages.NATdocCommandJob_1);

      // The single unit of work is marked done only after generation and the optional browser
      // step.
      monitor.beginTask(Messages.NATdocCommandJob_2, 1);

      NATdoc start = new NATdoc();
      start.setConsole(NATdocWizard.getConsole());
      start.setMonitor(monitor);
      // Generation runs synchronously in the job's thread, so the browser step below runs only
      // after it finishes.
      start.parseAndExecute(argv);

      if (this.openInBrowser) 
      {
         Display display = workbench.getDisplay();
         if (display != null) 
         {
            try 
            {
               // On Windows, the destination "C:\doc" gives "C:\doc\index.html".
               IPath indexFile 
                  = Path.fromOSString(destination + fileSeparator + "index.html");
               URL  url = indexFile.toFile().toURI().toURL();
               NATdocOpenBrowser.open(url, display, title);
            }
            catch (MalformedURLException e) 
            {
               // Only a malformed URL is reported here.
               MessageDialog.openError(workbench.getActiveWorkbenchWindow().getShell(),
                  Messages.NATdocCommandJob_3, e.getMessage() + e.toString());
            }
         }
      }

      monitor.worked(1);
   }

}
