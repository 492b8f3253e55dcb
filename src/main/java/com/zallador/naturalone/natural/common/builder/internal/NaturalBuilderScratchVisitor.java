/*
 * Scratches one Natural object on the server for each visit. The steps are: post a progress
 * subtask, switch the connection to the object's library, clear the server markers on the object's
 * file, scratch the object, then drop it from the scratch manager. Returning false asks the caller
 * to stop. That happens when the library change is declined, on a server timeout, or when the user
 * cancels. A failed library switch throws FeedBackCancelException, and the finally block advances
 * the progress monitor once per visit whatever the outcome.
 */
package com.zallador.naturalone.natural.common.builder.internal;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.marker.internal.NaturalMarkerSupport;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.tools.external.FeedBack;
import com.zallador.naturalone.natural.common.tools.internal.FeedBackCancelException;
import com.zallador.naturalone.natural.pal.external.PalTimeoutException;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;

/**
 * Scratch visitor.
 */
public class NaturalBuilderScratchVisitor implements INaturalBuilderVisitor
{

  private NaturalBuilder naturalBuilder;

  private NaturalBuilderManager naturalBuilderManager;

  private NaturalBuilderConnection connection;

  /** Creates scratch visitor. */
  public NaturalBuilderScratchVisitor(NaturalBuilder naturalBuilder, NaturalBuilderConnection connection)
  {
    this.naturalBuilder = naturalBuilder;
    // The manager is cached once here, so every visit removes objects from the same scratch
    // manager.
    this.naturalBuilderManager = naturalBuilder.getNaturalBuilderManager();
    this.connection = connection;
  }

  /**
   * Scratch the given resources.
   * 
   * @param naturalObject natural object
   * @return <code>false</code> if processing should stop (e.g. cancel requested) otherwise <code>true</code>
   */
  public boolean visit(INaturalObject naturalObject) throws FeedBackCancelException
  {
  	// The outer try catches NaturalObjectException and the general Exception cases. The inner try
  	// catches the server and I/O failures of the scratch itself.
  	try
    {
      naturalBuilder.getProgress().setSubTask(
  				String.format(NaturalBuilderMessages.NaturalBuilderScratchVisitor_Formatter_Scratch_lib_sep_obj,
  							  naturalObject.getNaturalLibrary().getName(), "/", naturalObject.getName()));
  		try
      {
        // Connection
        try
        {
          // Switching to the object's library comes first because the scratch runs against
          // whatever library the connection currently has open.
          if( !connection.handleLibraryChange(naturalObject.getNaturalLibrary(), naturalBuilder.getConsole(), false))
          {
            return false;
          }
        }
        catch(PalResultException e)
        {
          FeedBack.displayError(String.format(
              NaturalBuilderMessages.NaturalBuilder_Formatter_ObjectFeedbackCaption,
              NaturalBuilderMessages.NaturalBuilder_action, naturalObject.getType().getDesc().toLowerCase(),
              naturalObject.getNaturalLibrary().getName(), "/",
              ((naturalObject.getType() == ENaturalObjectType.RESOURCE)
                 ? naturalObject.getFileName() : naturalObject.getName())), e.getShortText());
          // A failed library switch ends the whole run by throwing, not by returning false, so the
          // caller sees a cancellation.
          throw new FeedBackCancelException();
        }
        // Remove server markers
        IFile file = naturalObject.getFile();
        // Markers can only be deleted from a file that exists, so a missing local file skips this
        // step but the scratch still goes ahead.
        if(file != null && file.exists())
        {
          // Passing true also removes subtypes of this marker type, and DEPTH_ONE also covers the
          // file's direct children.
          file.deleteMarkers("com.zallador.naturalone.natural.ide.naturalBuilder.servermarker", true,
                             IResource.DEPTH_ONE);
        }
        // Do scratch
        naturalObject.scratch(connection);
        // Remove resource from scratchManager
        naturalBuilderManager.getScratchManager().remove(naturalObject);
      }
      catch(IOException e)
      {
        NaturalLog.logError(e);
      }
      catch(PalResultException e)
      {
        // These two codes get the same handling, and the object leaves the scratch list, so it is
        // not retried on a later visit.
        if(e.getErrorNumber() == 82 || e.getErrorNumber() == 6841)
        {
          // object does not exist, remove it from scratch list!
          naturalBuilder.getConsole().errorOutLn(
              String.format(
                  NaturalBuilderMessages.NaturalBuilderScratchVisitor_Formatter_typ_lib_sep_obj_DoesNotExist,
                  naturalObject.getType().getDesc(), naturalObject.getNaturalLibrary().getName(), "/",
                  ((naturalObject.getType() == ENaturalObjectType.RESOURCE)
                     ? naturalObject.getFileName() : naturalObject.getName())));
          // Remove resource from scratch manager
          naturalBuilderManager.getScratchManager().remove(naturalObject);
        }
        else
        {
          // For any other server error, the object stays in the scratch manager and a marker and
          // error text are reported on it.
          NaturalBuilderManager.getMarkerFromPalException(naturalObject, e,
                                                          "com.zallador.naturalone.natural.ide.naturalBuilder.servermarker");
          naturalBuilder.getConsole().errorOutLn(
              String.format(NaturalBuilderMessages.NaturalBuilder_Formatter_indent,
                            NaturalMarkerSupport.getErrorMessageFromPalException(e)));
          FeedBack.displayError(String.format(
              NaturalBuilderMessages.NaturalBuilder_Formatter_ObjectFeedbackCaption,
              NaturalBuilderMessages.NaturalBuilder_action, naturalObject.getType().getDesc().toLowerCase(),
              naturalObject.getNaturalLibrary().getName(), "/",
              ((naturalObject.getType() == ENaturalObjectType.RESOURCE)
                 ? naturalObject.getFileName() : naturalObject.getName())), e.getShortText());
        }
      }
      catch(PalTimeoutException e)
      {
        naturalBuilder.getConsole().errorOutLn(
            String.format(NaturalBuilderMessages.NaturalBuilder_Formatter_error, e.getMessage()));
        // After a timeout the connection is reset before stopping, so a later run does not reuse
        // it.
        naturalBuilder.resetConnection();
        return false;
      }
      // This cancel check runs only after a scratch attempt that did not return or throw early.
      if(naturalBuilder.getProgress().checkCancel()) { return false; }
    }
    catch(NaturalObjectException e)
    {
      // Objects excluded from server processing are skipped without logging. Any other object
      // error is logged, and the visit still returns true.
      if(e.getErrorNumber() != NaturalObjectException.ERROR_EXCLUDEDFROMSERVERPROCESSING)
      {
        NaturalLog.logError(e);
      }
    }
    catch(FeedBackCancelException e)
    {
      // This rethrow is needed because the catch of Exception below would otherwise swallow the
      // cancellation.
      throw e;
    }
    catch(Exception e)
    {
      NaturalLog.logError(e);
    }
    finally
    {
  		// This runs even on the early returns and the rethrow, so progress moves on once for each
  		// object visited.
  		naturalBuilder.getProgress().worked();
    }
    return true;
  }
}
