/*
 * Runs a rebuild of the selected Natural projects as a background Eclipse job. isEnabled reads the
 * active navigator or editor selection and collects the eligible projects. execute asks for
 * confirmation and whether libraries should be deleted, hands the project list over, and schedules
 * the single RebuildProjectJob. For each project, rebuildProject copies the project's registered
 * builder, connects, and may delete or reset server libraries after a confirmation on the UI
 * thread. It then uploads and catalogs the objects through NaturalBuilderObjectProcessor and
 * writes the resulting upload and catalog lists back to the registered builder. The visitors,
 * conflict listener and query provider are created lazily and cleared after each project, and the
 * flag fields carry cancel and deletion state between the methods of one rebuild.
 */
package com.zallador.naturalone.natural.ide.handlers;

import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.ENaturalBuilderServerOperationType;
import com.zallador.naturalone.natural.common.builder.internal.INaturalBuilderActionListener;
import com.zallador.naturalone.natural.common.builder.internal.INaturalBuilderCheckObjectTimeStampProvider;
import com.zallador.naturalone.natural.common.builder.internal.INaturalBuilderConflictListener;
import com.zallador.naturalone.natural.common.builder.internal.INaturalBuilderQueryProvider;
import com.zallador.naturalone.natural.common.builder.internal.INaturalBuilderVisitor;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderCatalogVisitor;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderConflictListener;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderConsole;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderMessages;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderObject;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderObjectProcessor;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderProcessVisitor;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderTerminateProcessingException;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderTimeStampConflictQueryProvider;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderUploadVisitor;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProjectException;
import com.zallador.naturalone.natural.common.tools.external.Adapter;
import com.zallador.naturalone.natural.common.tools.internal.FeedBackCancelException;
import com.zallador.naturalone.natural.ide.dialogs.MessageWithCheckboxDialog;
import com.zallador.naturalone.natural.ide.handlers.external.SelectionSensitiveHandler;
import com.zallador.naturalone.natural.ide.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.part.EditorPart;

/**
 * Rebuilds the selected Natural projects, optionally deleting the contents of
 * the affected libraries on the server first.
 */
public class RebuildProjectHandler extends SelectionSensitiveHandler
{
   /**
    * The single-project question takes the project name through %s and the multiple-project
    * question takes the count through %d; execute picks one of them. The checkbox label uses the
    * JFace ampersand mnemonic.
    */
   private static final String REBUILD_DELETESINGLEPROJECT = "Are you sure you want to rebuild the Natural project '%s'?";
   private static final String REBUILD_DELETEMULTIPLEPROJECTS = "Are you sure you want to rebuild the %d selected Natural projects?";
   private static final String REBUILD_DELETELIBRARIES = "&Delete the contents of the affected libraries on the server first";

   /**
    * Holds the last structured selection seen by isEnabled. The job passes it to performRebuild,
    * where it only decides whether the rebuild runs or returns at once.
    */
   private IStructuredSelection structuredSelection = null;
   /**
    * isEnabled assigns a fresh list on every call instead of clearing this one, so a list already
    * handed to the job is not changed by later enablement checks.
    */
   private List<INaturalProject> naturalProjectsToRebuild = new ArrayList<INaturalProject>();
   /**
    * Assigned from naturalProjectsToRebuild in execute just before the job is scheduled;
    * performRebuild iterates this reference.
    */
   private List<INaturalProject> confirmedProjectsToRebuild = new ArrayList<INaturalProject>();
   private NaturalBuilderConsole console = null;
   /**
    * Taken from the checkbox in execute. When queryConfirmation returns false, the dialog is
    * skipped and the value from the previous run stays.
    */
   private boolean deleteLibraries = false;
   /**
    * Set to true only when the library deletion dialog is cancelled, and cleared at the start of
    * each rebuildProject. performRebuild reads it to tell a cancel apart from a failure.
    */
   private boolean canceled = false;
   /**
    * Set once the deletion loop has run, even if single deletions failed. While set, upload and
    * catalog run without time-stamp checks.
    */
   private boolean librariesDeleted = false;
   /**
    * These four helpers are created lazily and reset in rebuildProject's finally block, so each
    * project gets instances bound to its own builder and connection.
    */
   private INaturalBuilderVisitor uploadVisitor = null;
   private INaturalBuilderVisitor catalogVisitor = null;
   private INaturalBuilderConflictListener conflictListener = null;
   private INaturalBuilderQueryProvider queryProvider = null;
   /**
    * A single job instance is reused, and execute reads its state to avoid starting a second
    * rebuild while one is running.
    */
   private RebuildProjectJob rebuildProjectJob = null;

   protected String getTitle()
   {
      return Messages.RebuildProcessor_Title;
   }

   protected String getTaskBegin()
   {
      return Messages.RebuildProcessor_Task_Name;
   }

   protected String getConsoleStart()
   {
      return Messages.RebuildProcessor_Start;
   }

   protected String getConsoleProjectText(INaturalProject naturalProject)
   {
      return String.format(Messages.RebuildProcessor_Formatter_Project_Text, naturalProject.getName());
   }

   /**
    * execute shows its confirmation dialog only when this returns true; a subclass returning false
    * skips the dialog and keeps the previous deleteLibraries value.
    */
   protected boolean queryConfirmation()
   {
      return true;
   }

   @SuppressWarnings("javadoc")
   private void setDeleteLibraries(boolean deleteLibraries)
   {
      this.deleteLibraries = deleteLibraries;
   }

   @SuppressWarnings("javadoc")
   private boolean getDeleteLibraries()
   {
      return this.deleteLibraries;
   }

   @SuppressWarnings("javadoc")
   private NaturalBuilderConsole getConsole()
   {
      if (this.console == null)
      {
         this.console = NaturalBuilderConsole.getConsole(getTitle());
         NaturalBuilder.initializeConsole(this.console);
      }
      return this.console;
   }

   @SuppressWarnings("javadoc")
   private void setCanceled(boolean canceled)
   {
      this.canceled = canceled;
   }

   @SuppressWarnings("javadoc")
   private boolean isCanceled()
   {
      return this.canceled;
   }

   @SuppressWarnings("javadoc")
   private void setLibrariesDeleted()
   {
      this.librariesDeleted = true;
   }

   @SuppressWarnings("javadoc")
   private void resetLibrariesDeleted()
   {
      this.librariesDeleted = false;
   }

   @SuppressWarnings("javadoc")
   private boolean librariesDeleted()
   {
      return this.librariesDeleted;
   }

   /**
    * Always returns null. Each confirmed project is rebuilt in turn. A false result counts as a
    * cancel when the monitor or the canceled flag is set, which stops all remaining projects.
    * Otherwise it is reported as a failure and the loop goes on. An exception thrown by any
    * project is logged and ends the loop.
    */
   private Object performRebuild(IStructuredSelection structuredSelectionIn, IProgressMonitor monitor)
   {
      // This early return happens before beginTask, so nothing reaches the console and
      // monitor.done is not called on this path.
      if (structuredSelectionIn == null || structuredSelectionIn.isEmpty())
      {
         return null;
      }
      monitor.beginTask(getTaskBegin(), IProgressMonitor.UNKNOWN);
      try
      {
         this.getConsole().setConsoleOut(NaturalBuilder.getConsoleOutput());
         this.getConsole().showConsole();
         this.getConsole().infoOutLn(getConsoleStart());
         // The loop works on the list handed over by execute. The selection argument only decides
         // whether anything runs at all.
         for (INaturalProject naturalProject : this.confirmedProjectsToRebuild)
         {
            this.getConsole().infoOutLn(getConsoleProjectText(naturalProject));
            if (this.rebuildProject(naturalProject, monitor))
            {
               this.getConsole().infoOutLn(
                     String.format(Messages.RebuildProcessor_Formatter_Project_Rebuild, naturalProject.getName()));
            }
            else
            {
               // For example, if the deletion dialog is cancelled for the second of three
               // projects, the third is not processed, but the finally block still prints the
               // finished line.
               if (monitor.isCanceled() || isCanceled())
               {
                  this.getConsole().infoOutLn(
                        String.format(Messages.RebuildProcessor_Formatter_Project_Rebuild_Canceled,
                              naturalProject.getName()));
                  return null;
               }
               this.getConsole().infoOutLn(String.format(Messages.RebuildProcessor_Formatter_Project_Rebuild_Failed,
                     naturalProject.getName()));
            }
         }
      }
      catch (Exception e)
      {
         NaturalLog.logError(e);
      }
      finally
      {
         this.getConsole().infoOutLn(NaturalBuilderMessages.NaturalBuilder_Finished);
         this.getConsole().newLine();
         monitor.done();
      }
      return null;
   }

   /**
    * Returns true only when every step succeeds. It returns false when the project has no
    * registered builder, on a monitor cancel, on a failed connect, on a cancelled deletion dialog,
    * or when upload or catalog fails. Exceptions pass on to performRebuild, and the finally block
    * runs on every path.
    */
   private boolean rebuildProject(INaturalProject naturalProject, IProgressMonitor monitor)
   {
      // A separate builder does the work. Its dependencies are reset and its progress is bound to
      // the job's monitor before the registered builder is copied into it.
      NaturalBuilder rebuilder = new NaturalBuilder(naturalProject);
      rebuilder.resetBuildDependencies();
      rebuilder.getProgress().initialize(monitor, getTitle() + "...", 0);
      // Clears a cancel left over from the previous project so it cannot end this one.
      this.setCanceled(false);
      try
      {
         rebuilder.setConsole(this.getConsole());
         // With no registered builder, the method returns false and performRebuild reports a
         // failure, unless the monitor was cancelled.
         INaturalBuilder naturalBuilder = NaturalBuilder.getNaturalBuilder(naturalProject);
         if (naturalBuilder == null)
         {
            return false;
         }
         rebuilder.copy(naturalBuilder);
         // The objects come from the registered builder's manager, but the visitor is given the
         // rebuilder. Upload and catalog later read the rebuilder's managers.
         naturalBuilder.getNaturalBuilderManager().iterateObjects(new NaturalBuilderProcessVisitor(rebuilder));
         if (this.checkCancel(monitor))
         {
            return false;
         }
         if (!rebuilder.connect(true))
         {
            return false;
         }
         // Cleared per project so that a deletion done for an earlier project does not switch off
         // time-stamp checks here.
         this.resetLibrariesDeleted();
         if (this.getDeleteLibraries())
         {
            List<INaturalLibrary> affectedLibraries = new ArrayList<INaturalLibrary>();
            for (INaturalLibrary naturalLibrary : naturalProject.getNaturalLibraries())
            {
               try
               {
                  // Skips private-mode libraries without a private name, duplicates, libraries
                  // whose type-system file the server reports with kind 1, and the library named
                  // SYSTEM. Because of short-circuit evaluation, the first two tests save a server
                  // query. An IOException or PalResultException during the query leaves the
                  // library out without any message.
                  if ((naturalLibrary.isPrivateMode() && naturalLibrary.getPrivateName().length() == 0)
                        || affectedLibraries.contains(naturalLibrary)
                        || rebuilder.getConnection()
                              .getPalTypeSystemFile(naturalLibrary.getName(), naturalLibrary.getDatabaseID(),
                                    naturalLibrary.getFileNumber(), false).getKind() == 1
                        || naturalLibrary.getName().equals("SYSTEM"))
                  {
                     continue;
                  }
                  affectedLibraries.add(naturalLibrary);
               }
               catch (IOException ioException)
               {
                  // Do nothing
               }
               catch (PalResultException palResultException)
               {
                  // Do nothing
               }
            }
            // With no affected libraries, no dialog is shown and the code stays NO, so nothing is
            // deleted and librariesDeleted stays false.
            int returnCode = IDialogConstants.NO_ID;
            if (affectedLibraries.size() > 0)
            {
               returnCode = this.confirmLibraryDeletion(affectedLibraries.toArray(new INaturalLibrary[0]));
            }
            // Cancel aborts the rebuild, No rebuilds without deleting the libraries.
            if (returnCode == IDialogConstants.CANCEL_ID)
            {
               this.setCanceled(true);
               return false;
            }
            // YES comes from the dialog, or directly from confirmLibraryDeletion when the
            // confirmation preference is off.
            if (returnCode == IDialogConstants.YES_ID && affectedLibraries.size() > 0)
            {
               for (INaturalLibrary naturalLibrary : affectedLibraries)
               {
                  try
                  {
                     this.getConsole().showDataTime();
                     try
                     {
                        // Private-mode libraries that have a private name are reset on the server,
                        // and all other libraries are deleted.
                        if (naturalLibrary.isPrivateMode() && naturalLibrary.getPrivateName().length() > 0)
                        {
                           this.getConsole().messageOut(
                                 String.format(Messages.RebuildProcessor_Formatter_Library_Reset_Failed,
                                       naturalLibrary.getName()));
                           rebuilder.getConnection().resetPrivateLibrary(naturalLibrary);
                        }
                        else
                        {
                           this.getConsole().messageOut(
                                 String.format(Messages.RebuildProcessor_Formatter_Deleting_Library,
                                       naturalLibrary.getName()));
                           rebuilder.getConnection().deleteLibrary(naturalLibrary);
                        }
                        this.getConsole().infoOut(NaturalBuilderMessages.NaturalBuilder_done);
                     }
                     catch (Exception exception)
                     {
                        this.console.errorOut(NaturalBuilderMessages.NaturalBuilder_failed);
                        if (exception instanceof NaturalProjectException)
                        {
                           throw (NaturalProjectException) exception;
                        }
                        else if (exception instanceof IOException)
                        {
                           throw (IOException) exception;
                        }
                        else if (exception instanceof PalResultException)
                        {
                           throw (PalResultException) exception;
                        }
                        else
                        {
                           throw exception;
                        }
                     }
                     finally
                     {
                        this.getConsole().newLine();
                     }
                  }
                  catch (NaturalProjectException e)
                  {
                     if (naturalLibrary.isPrivateMode() && naturalLibrary.getPrivateName().length() > 0)
                     {
                        this.getConsole().errorOutLn(
                              String.format(Messages.RebuildProcessor_Formatter_Library_Reset_Failed,
                                    naturalLibrary.getName()));
                     }
                     else
                     {
                        this.getConsole().errorOutLn(
                              String.format(Messages.RebuildProcessor_Formatter_Library_Deletion_Failed,
                                    naturalLibrary.getName()));
                     }
                     this.getConsole().errorOutLn(
                           String.format(NaturalBuilderMessages.NaturalBuilder_Formatter_error, e.getMessage()));
                  }
                  catch (IOException ioException)
                  {
                     if (naturalLibrary.isPrivateMode() && naturalLibrary.getPrivateName().length() > 0)
                     {
                        this.getConsole().errorOutLn(
                              String.format(Messages.RebuildProcessor_Formatter_Library_Reset_Failed,
                                    naturalLibrary.getName()));
                     }
                     else
                     {
                        this.getConsole().errorOutLn(
                              String.format(Messages.RebuildProcessor_Formatter_Library_Deletion_Failed,
                                    naturalLibrary.getName()));
                     }
                     this.getConsole().errorOutLn(
                           String.format(NaturalBuilderMessages.NaturalBuilder_Formatter_error, ioException.getMessage()));
                  }
                  catch (PalResultException palResultException)
                  {
                     if (naturalLibrary.isPrivateMode() && naturalLibrary.getPrivateName().length() > 0)
                     {
                        this.getConsole().errorOutLn(
                              String.format(Messages.RebuildProcessor_Formatter_Library_Reset_Failed,
                                    naturalLibrary.getName()));
                     }
                     else
                     {
                        this.getConsole().errorOutLn(
                              String.format(Messages.RebuildProcessor_Formatter_Library_Deletion_Failed,
                                    naturalLibrary.getName()));
                     }
                     this.getConsole()
                           .errorOutLn(
                                 String.format(NaturalBuilderMessages.NaturalBuilder_Formatter_error,
                                       palResultException.getMessage()));
                  }
                  catch (Exception e)
                  {
                     NaturalLog.logError(e);
                  }
               }
               // Set even when single deletions failed, so upload and catalog then run without
               // time-stamp checks.
               this.setLibrariesDeleted();
            }
         }
         // The failure lists are emptied before upload so they only hold failures from this run.
         rebuilder.getNaturalBuilderManager().getNaturalObjectsUploadFailed().clear();
         rebuilder.getNaturalBuilderManager().getNaturalObjectsCatalogFailed().clear();
         if (!this.performUpload(rebuilder, monitor))
         {
            return false;
         }
         if (this.checkCancel(monitor))
         {
            return false;
         }
         // Clears the connection's last-library state between the upload phase and the catalog
         // phase.
         rebuilder.getConnection().resetLastLibrary();
         if (!this.performCatalog(rebuilder, monitor))
         {
            return false;
         }
         if (this.checkCancel(monitor))
         {
            return false;
         }
         // The registered builder's lists are replaced only when upload and catalog both succeed
         // without a cancel. On any earlier return, they stay as they were before the rebuild.
         naturalBuilder.getNaturalBuilderManager().getUploadManager().removeAll();
         naturalBuilder.getNaturalBuilderManager().getCatalogManager().removeAll();
         for (INaturalObject naturalObject : rebuilder.getNaturalBuilderManager().getUploadManager().getNaturalObjects())
         {
            naturalBuilder.getNaturalBuilderManager().getUploadManager().add(naturalObject);
         }
         for (INaturalObject naturalObject : rebuilder.getNaturalBuilderManager().getCatalogManager().getNaturalObjects())
         {
            naturalBuilder.getNaturalBuilderManager().getCatalogManager().add(naturalObject);
         }
      }
      finally
      {
         // Runs on every exit. It notifies listeners with the REBUILDPROJECT type, disconnects if
         // connected, detaches the console, drops the lazily created helpers and cleans up the
         // rebuilder.
         rebuilder.callServerOperationFinishedListeners(ENaturalBuilderServerOperationType.REBUILDPROJECT);
         rebuilder.callBuilderFinishedListeners();
         if (rebuilder.getConnection().isConnected())
         {
            rebuilder.disconnect();
         }
         rebuilder.setConsole(null);
         this.resetQueryProvider();
         this.resetUploadVisitor();
         this.resetCatalogVisitor();
         this.resetConflictListener();
         if (rebuilder != null)
         {
            rebuilder.cleanUp(true, true);
         }
      }
      return true;
   }

   /**
    * Passed as the opaque data argument of the object processors. processUploadAction and
    * processCatalogAction cast it back to reach the builder and the monitor.
    */
   private class RebuildProjectDataProvider
   {
      NaturalBuilder localBuilder = null;
      IProgressMonitor monitor = null;

      public RebuildProjectDataProvider(NaturalBuilder localBuilder, IProgressMonitor monitor)
      {
         this.localBuilder = localBuilder;
         this.monitor = monitor;
      }

      @SuppressWarnings("unused")
      public NaturalBuilder getLocalBuilder()
      {
         return this.localBuilder;
      }

      @SuppressWarnings("unused")
      public IProgressMonitor getMonitor()
      {
         return this.monitor;
      }
   }

   /**
    * Created on first use with the title and the "rebuild" operation text. Upload and catalog of
    * one project share it, and rebuildProject's finally block drops it.
    */
   @SuppressWarnings("unused")
   protected INaturalBuilderQueryProvider getQueryProvider()
   {
      if (this.queryProvider == null)
      {
         this.queryProvider = new NaturalBuilderTimeStampConflictQueryProvider(getTitle(), "rebuild");
      }
      return this.queryProvider;
   }

   @SuppressWarnings("unused")
   protected void resetQueryProvider()
   {
      this.queryProvider = null;
   }

   /**
    * Builds a processor over the rebuilder's upload list. Each object goes to processUploadAction,
    * conflicts go to the shared conflict listener, and the processor's result on the rebuilder's
    * connection is returned.
    */
   private boolean performUpload(final NaturalBuilder rebuilder, final IProgressMonitor monitor)
   {
      NaturalBuilderObjectProcessor objectProcessor = new NaturalBuilderObjectProcessor(rebuilder
            .getNaturalBuilderManager().getUploadManager().getNaturalObjects(), null, new RebuildProjectDataProvider(rebuilder,
            monitor));
      objectProcessor.addActionListener(new INaturalBuilderActionListener()
      {
         public boolean processAction(INaturalObject naturalObject, Object data) throws PalResultException
         {
            return processUploadAction(naturalObject, data);
         }
      });
      objectProcessor.addConflictListener(this.getConflictListener());
      objectProcessor.setCheckObjectTimeStampProvider(new INaturalBuilderCheckObjectTimeStampProvider()
      {
         public boolean checkObjectTimeStamp(INaturalObject naturalObject, Object data)
         {
            // True means the object's time stamp is checked. Example: a cataloged-type object
            // whose builder object requires a stow returns false and is not checked. Non-cataloged
            // types, objects without a builder object, and objects that raise
            // NaturalObjectException all return true.
            try
            {
               // Only cataloged objects that still require a stow skip the time stamp check.
               if (!naturalObject.getType().isCatType())
               {
                  return true;
               }
               NaturalBuilderObject naturalBuilderObject = NaturalBuilderObject.getBuilderObject(naturalObject);
               if (naturalBuilderObject == null)
               {
                  return true;
               }
               if (!naturalBuilderObject.isStowRequired())
               {
                  return true;
               }
               return false;
            }
            catch (NaturalObjectException exception)
            {
               NaturalLog.logError(exception);
               return true;
            }
         }
      });
      // After libraries were deleted, the time-stamp check is turned off for all objects, whatever
      // the provider above would decide.
      if (librariesDeleted())
      {
         objectProcessor.setCheckTimeStamp(false);
      }
      objectProcessor.setQueryProvider(this.getQueryProvider());
      return objectProcessor.process(rebuilder.getConnection());
   }

   /**
    * Works like performUpload over the rebuilder's catalog list, without a per-object time-stamp
    * provider.
    */
   private boolean performCatalog(final NaturalBuilder rebuilder, final IProgressMonitor monitor)
   {
      NaturalBuilderObjectProcessor objectProcessor = new NaturalBuilderObjectProcessor(rebuilder
            .getNaturalBuilderManager().getCatalogManager().getNaturalObjects(), null, new RebuildProjectDataProvider(rebuilder,
            monitor));
      objectProcessor.addActionListener(new INaturalBuilderActionListener()
      {
         public boolean processAction(INaturalObject naturalObject, Object data) throws PalResultException
         {
            return processCatalogAction(naturalObject, data);
         }
      });
      objectProcessor.addConflictListener(this.getConflictListener());
      if (librariesDeleted())
      {
         objectProcessor.setCheckTimeStamp(false);
      }
      objectProcessor.setQueryProvider(this.getQueryProvider());
      return objectProcessor.process(rebuilder.getConnection());
   }

   /**
    * A null monitor counts as not cancelled.
    */
   private boolean checkCancel(IProgressMonitor monitor)
   {
      if (monitor == null)
      {
         return false;
      }
      if (monitor.isCanceled())
      {
         return true;
      }
      return false;
   }

   /**
    * Accepts only Common Navigator views and editors as sources of the selection.
    */
   protected boolean isValidPart(IWorkbenchPart part)
   {
      if (part == null)
      {
         return false;
      }
      if (part instanceof CommonNavigator || part instanceof EditorPart)
      {
         return true;
      }
      return false;
   }

   /**
    * Ignores its argument and reads the selection of the active page instead. It returns false
    * when the window, page or part is missing or when the part is not accepted by isValidPart.
    */
   protected boolean isEnabled(ISelection selection)
   {
      IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
      if (workbenchWindow == null)
      {
         return false;
      }
      IWorkbenchPage page = workbenchWindow.getActivePage();
      if (page == null)
      {
         return false;
      }
      IWorkbenchPart part = page.getActivePart();
      if (part == null)
      {
         return false;
      }
      if (this.isValidPart(part) == false)
      {
         return false;
      }
      ISelection currentSelection = workbenchWindow.getActivePage().getSelection();
      if (!(currentSelection instanceof IStructuredSelection))
      {
         return false;
      }
      // This stores the selection and rebuilds naturalProjectsToRebuild on every enablement check.
      // execute works on the list from the most recent call, not on the event's selection, and
      // hands that list to the job.
      this.structuredSelection = (IStructuredSelection) currentSelection;
      this.naturalProjectsToRebuild = new ArrayList<INaturalProject>();
      boolean enabled = false;
      // Example: if a user selects two projects and one of them is temporary, the list holds one
      // project and the result is true. If only files are selected, none adapts to an IProject, so
      // the result is false.
      for (Object object : this.structuredSelection.toList())
      {
         IResource resource = (IResource) Adapter.getAdapter(object, IResource.class);
         if (!(resource instanceof IProject))
         {
            continue;
         }
         INaturalProject naturalProject = NaturalProject.getNaturalProject((IProject) resource);
         if (naturalProject == null || naturalProject.isTemporary())
         {
            continue;
         }
         if (naturalProject.getProjectExcludes().isFullyExcluded())
         {
            continue;
         }
         this.naturalProjectsToRebuild.add(naturalProject);
         enabled = true;
      }
      return enabled;
   }

   /**
    * When the confirmation preference is off, returns YES without asking. Otherwise the dialog
    * runs through syncExec because this method is called from the job thread, which waits until
    * the answer is stored.
    */
   private int confirmLibraryDeletion(final INaturalLibrary[] affectedLibraries)
   {
      if (!NaturalPreferenceContext.getPreferenceStore().getBoolean("builder.delete.library.confirm"))
      {
         return IDialogConstants.YES_ID;
      }
      final class Confirm implements Runnable
      {
         INaturalLibrary[] affectedLibraries = null;
         /**
          * Stays NO until run has executed on the UI thread.
          */
         int returnCode = IDialogConstants.NO_ID;

         public Confirm(INaturalLibrary[] affectedLibraries)
         {
            this.affectedLibraries = affectedLibraries;
         }

         public void run()
         {
            StringBuilder question = new StringBuilder(
                  "Are you sure you want to delete the entire contens of the following libraries from the Natural environment?");
            // Lists at most ten libraries. For example, with twelve libraries, ten lines are added
            // and the rest are shown as a single ellipsis line.
            for (int index = 0; index < this.affectedLibraries.length; index++)
            {
               if (index == 10)
               {
                  question.append("\r\n" + "\t\t" + "...");
                  break;
               }
               // A private-mode library is shown by its private name together with the name of the
               // library it belongs to.
               question.append("\r\n" + "\t\t"
                     + (this.affectedLibraries[index].isPrivateMode() ? this.affectedLibraries[index].getPrivateName()
                           + " (private-mode library of library '" + this.affectedLibraries[index].getName() + "')" : this.affectedLibraries[index]
                           .getName()));
            }
            MessageDialogWithToggle dialog = MessageDialogWithToggle.openYesNoCancelQuestion(PlatformUI.getWorkbench()
                  .getActiveWorkbenchWindow().getShell(), getTitle(), question.toString(),
                  "&Always delete without prompt", false, null, null);
            // The toggle is saved only on YES. Checking it stores false for the preference, so
            // later calls return YES without showing the dialog.
            if (dialog.getReturnCode() == IDialogConstants.YES_ID)
            {
               NaturalPreferenceContext.getPreferenceStore().setValue(
                     "builder.delete.library.confirm", !dialog.getToggleState());
            }
            returnCode = dialog.getReturnCode();
         }

         public int getReturnCode()
         {
            return this.returnCode;
         }
      }
      Confirm confirm = new Confirm(affectedLibraries);
      PlatformUI.getWorkbench().getDisplay().syncExec(confirm);
      return confirm.getReturnCode();
   }

   /**
    * Built from the builder passed on the first call and that builder's connection. Until it is
    * reset, later calls return the same visitor whatever argument they pass.
    */
   @SuppressWarnings("unused")
   protected INaturalBuilderVisitor getUploadVisitor(NaturalBuilder updater)
   {
      if (this.uploadVisitor == null)
      {
         this.uploadVisitor = new NaturalBuilderUploadVisitor(updater, updater.getConnection());
      }
      return this.uploadVisitor;
   }

   @SuppressWarnings("unused")
   private void resetUploadVisitor()
   {
      this.uploadVisitor = null;
   }

   /**
    * Same lazy binding as getUploadVisitor, using a catalog visitor.
    */
   @SuppressWarnings("unused")
   protected INaturalBuilderVisitor getCatalogVisitor(NaturalBuilder updater)
   {
      if (this.catalogVisitor == null)
      {
         this.catalogVisitor = new NaturalBuilderCatalogVisitor(updater, updater.getConnection());
      }
      return this.catalogVisitor;
   }

   @SuppressWarnings("unused")
   private void resetCatalogVisitor()
   {
      this.catalogVisitor = null;
   }

   /**
    * Runs performRebuild with the stored selection, then calls handlerChanged so enablement is
    * evaluated again. It reports OK whatever the outcome, because failures are shown only on the
    * console and in the log.
    */
   private class RebuildProjectJob extends Job
   {
      @Override
      protected IStatus run(IProgressMonitor monitor)
      {
         try
         {
            performRebuild(structuredSelection, monitor);
            handlerChanged();
         }
         finally
         {
            this.done(Status.OK_STATUS);
         }
         return Status.OK_STATUS;
      }

      public RebuildProjectJob()
      {
         super(Messages.RebuildProcessor_Job_Name);
      }
   }

   /**
    * Returns false when the visitor rejects the object, when the monitor is cancelled, or when the
    * visitor throws a feedback cancel or a terminate exception. PalResultException passes on to
    * the processor. The finally block counts one unit of work for every object attempted,
    * including failed ones.
    */
   private boolean processUploadAction(INaturalObject naturalObject, Object data) throws PalResultException
   {
      RebuildProjectHandler.RebuildProjectDataProvider dataProvider = (RebuildProjectHandler.RebuildProjectDataProvider) data;
      try
      {
         if ((this.getUploadVisitor(dataProvider.getLocalBuilder()).visit(naturalObject) == false))
            return false;
         if (dataProvider.getMonitor().isCanceled())
            return false;
      }
      catch (FeedBackCancelException fe)
      {
         return false;
      }
      catch (NaturalBuilderTerminateProcessingException e)
      {
         return false;
      }
      finally
      {
         dataProvider.getMonitor().worked(1);
      }
      return true;
   }

   /**
    * Same flow as processUploadAction, using the catalog visitor.
    */
   private boolean processCatalogAction(INaturalObject naturalObject, Object data) throws PalResultException
   {
      RebuildProjectHandler.RebuildProjectDataProvider dataProvider = (RebuildProjectHandler.RebuildProjectDataProvider) data;
      try
      {
         if ((this.getCatalogVisitor(dataProvider.getLocalBuilder()).visit(naturalObject) == false))
         {
            return false;
         }
         if (dataProvider.getMonitor().isCanceled())
         {
            return false;
         }
      }
      catch (FeedBackCancelException fe)
      {
         return false;
      }
      catch (NaturalBuilderTerminateProcessingException e)
      {
         return false;
      }
      finally
      {
         dataProvider.getMonitor().worked(1);
      }
      return true;
   }

   /**
    * Created on first use around the console and shared by the upload and catalog processors of
    * one project.
    */
   private INaturalBuilderConflictListener getConflictListener()
   {
      if (this.conflictListener == null)
      {
         this.conflictListener = new NaturalBuilderConflictListener(this.getConsole());
      }
      return this.conflictListener;
   }

   @SuppressWarnings("unused")
   private void resetConflictListener()
   {
      this.conflictListener = null;
   }

   private RebuildProjectJob getRebuildProjectJob()
   {
      if (this.rebuildProjectJob == null)
      {
         this.rebuildProjectJob = new RebuildProjectJob();
      }
      return this.rebuildProjectJob;
   }

   /**
    * Returns false, not null, when a rebuild is already running. For example, one project gives
    * the question "…project 'X'?", while three give "…the 3 selected Natural projects?". Cancel
    * returns without scheduling, and the checkbox result sets deleteLibraries.
    */
   @Override
   public Object execute(ExecutionEvent event) throws ExecutionException
   {
      if (getRebuildProjectJob().getState() == Job.RUNNING)
      {
         return false;
      }
      if (this.queryConfirmation())
      {
         String question = "";
         if (this.naturalProjectsToRebuild.size() == 1)
         {
            question = String.format(RebuildProjectHandler.REBUILD_DELETESINGLEPROJECT, this.naturalProjectsToRebuild.get(0)
                  .getName());
         }
         else
         {
            question = String.format(RebuildProjectHandler.REBUILD_DELETEMULTIPLEPROJECTS, this.naturalProjectsToRebuild.size());
         }
         MessageWithCheckboxDialog containerSelectionDialog = new MessageWithCheckboxDialog(PlatformUI.getWorkbench()
               .getActiveWorkbenchWindow().getShell(), this.getTitle(), question, SWT.ICON_QUESTION, RebuildProjectHandler.REBUILD_DELETELIBRARIES);

         if (containerSelectionDialog.open() == IDialogConstants.CANCEL_ID)
         {
            return null;
         }
         this.setDeleteLibraries(containerSelectionDialog.getResult());
      }
      // The state is checked a second time because the job may have started while the modal dialog
      // was open; only then is the list handed over and the job scheduled.
      if (getRebuildProjectJob().getState() != Job.RUNNING)
      {
         this.confirmedProjectsToRebuild = this.naturalProjectsToRebuild;
         getRebuildProjectJob().schedule();
      }
      return null;
   }
}
