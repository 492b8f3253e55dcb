/*
 * Stows or catalogs one Natural source object on the server per visit call, using the builder's
 * console, progress monitor and manager. Objects that are not sources, that carry a duplicate-name
 * error marker, or that checkFailedList finds blocked are skipped. Otherwise the connection
 * switches to the object's library, old server markers are removed, and the object is stowed (when
 * its stow flag is set) or cataloged, then dropped from the upload and catalog managers. Failures
 * are put into the manager's catalog-failed map, which checkFailedList reads, so a parent only
 * sees a callee's failure if that callee was visited earlier. A false result ends the walk.
 */
package com.zallador.naturalone.natural.common.builder.internal;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.builder.processor.internal.NaturalBuilderProcessorMessages;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.marker.internal.NaturalMarkerSupport;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProjectException;
import com.zallador.naturalone.natural.common.tools.external.FeedBack;
import com.zallador.naturalone.natural.common.tools.internal.FeedBackCancelException;
import com.zallador.naturalone.natural.pal.external.PalTimeoutException;
import com.zallador.naturalone.natural.paltransactions.external.PalCompileResultException;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.io.IOException;

/**
 * Stows or catalogs the source objects of the Natural builder on the server.
 * 
 */
public class NaturalBuilderCatalogVisitor implements INaturalBuilderVisitor
{
    /**
     * Source of the progress monitor, the console and the manager; cast to NaturalBuilder only
     * when a timeout forces a connection reset.
     */
    private INaturalBuilder         naturalBuilder;
    /**
     * Holds the upload-failed and catalog-failed maps and the upload and catalog managers that
     * visit updates.
     */
    private NaturalBuilderManager   naturalBuilderManager;
    /**
     * Server connection used for the library switch and passed to stow and catalog.
     */
    private NaturalBuilderConnection connection;

    /**
     * Check if a Natural object is in the list of failed objects.
     * 
     * @param naturalObject
     *            Natural object to check
     * @return boolean if true, object won't be stowed
     */
    private boolean checkFailedList(INaturalObject naturalObject)
    {
        NaturalBuilderObject naturalBuilderObject = null;
        try
        {
            // With no builder object (null or an exception) the object counts as not blocked;
            // visit reports the null case itself.
            naturalBuilderObject = NaturalBuilderObject.getBuilderObject(naturalObject);
        }
        catch(NaturalObjectException e)
        {
            return false;
        }
        if(naturalBuilderObject == null)
        {
            return false;
        }

        // A failed upload blocks the object whatever its stow flag.
        if(naturalBuilderManager.getNaturalObjectsUploadFailed().get(naturalObject) != null)
        {
            return true;
        }
        // An earlier catalog failure of the object itself also blocks it.
        if(naturalBuilderManager.getNaturalObjectsCatalogFailed().get(naturalObject) != null)
        {
            return true;
        }

        // a parent is not cataloged when a failed callee is an include type, or when PCHECK is on,
        // unless the parent itself requires a stow
        INaturalProject naturalProject = naturalObject.getNaturalProject();
        // Example: with PCHECK off, a failed callee that is not an include type never blocks the
        // parent, and no failed callee blocks a parent whose stow flag is set.
        for(INaturalObject callee : naturalBuilderObject.getCallees())
        {
            if(naturalBuilderManager.getNaturalObjectsCatalogFailed().get(callee) != null)
            {
                if((callee.getType().isIncType() || naturalProject.getProperties().getParserProperties().isPcheckOn())
                        && !naturalBuilderObject.isStowRequired())
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Initialises the catalog builder visitor.
     * 
     * @param naturalBuilder
     *            the INaturalBuilder that is catalogging
     * 
     *            <br>
     *            <b>Postconditions:</b><br>
     *            Catalog builder visitor is initialised
     */
    public NaturalBuilderCatalogVisitor(INaturalBuilder naturalBuilder, NaturalBuilderConnection connection)
    {
        this.naturalBuilder = naturalBuilder;
        // The manager is read once here and shared by checkFailedList and visit for the visitor's
        // lifetime.
        naturalBuilderManager = naturalBuilder.getNaturalBuilderManager();
        this.connection = connection;
    }

    /**
     * Perform catalogging of any source objects in the catalog manager.
     * 
     * <br>
     * <b>Postconditions:</b><br>
     * Object has been visited and catalog
     */
    public boolean visit(INaturalObject naturalObject) throws FeedBackCancelException, PalResultException
    {
        // The outer handlers rethrow cancels and PAL result errors, log any other exception and
        // return true, and the finally block advances progress by one unit on every path.
        try
        {
            // The subtask shows library and object name joined by the "/" separator.
            naturalBuilder.getProgress().setSubTask(String.format(
                NaturalBuilderMessages.NaturalBuilderCatalogVisitor_Formatter_Catalog_lib_sep_obj, naturalObject
                    .getNaturalLibrary().getName(), "/", naturalObject.getName()));
            NaturalBuilderObject naturalBuilderObject = null;
            try
            {
                naturalBuilderObject = NaturalBuilderObject.getBuilderObject(naturalObject);
                // A source without a builder object is reported as an internal error, but true
                // lets the build go on with the next object.
                if(naturalBuilderObject == null)
                {
                    naturalBuilder.getConsole().errorOutLn(
                        String.format(
                            NaturalBuilderMessages.NaturalBuilderCatalogVisitor_Formatter_typ_lib_sep_obj_FailedToCatalog,
                            naturalObject.getType().getDesc(), naturalObject.getNaturalLibrary().getName(), "/",
                            naturalObject.getName()));
                    naturalBuilder.getConsole().errorOutLn(NaturalBuilderMessages.NaturalBuilder_internal_error);
                    return true;
                }
                // Non-source objects return true at the end of this branch without any server
                // call.
                if(naturalObject instanceof INaturalSource)
                {
                    // Objects with a duplicate-name error marker are skipped. The warning, shown
                    // only when output is not summarized, names resources by file name and says
                    // "stowed" or "cataloged" by the stow flag.
                    if(naturalBuilder.getNaturalBuilderManager().getDuplicates().hasDuplicateErrorMarker(naturalObject))
                    {
                        if(!naturalBuilder.getConsole().isConsoleOutputSummarized())
                        {
                            naturalBuilder.getConsole().warningOutLn(
                                String.format(NaturalBuilderMessages.NaturalBuilder_Warning_Duplicate_Object_Names,
                                    naturalObject.getType().getDesc(), naturalObject.getNaturalLibrary().getName(), "/",
                                    naturalObject.getType() == ENaturalObjectType.RESOURCE ? naturalObject.getFileName()
                                        : naturalObject.getName(), naturalBuilderObject.isStowRequired() ? "stowed"
                                        : "cataloged"));
                        }
                        return true;
                    }

                    // Blocked objects go to the else branch and are never sent to the server.
                    if(!checkFailedList(naturalObject))
                    {
                        try
                        {
                            // A refused library switch returns false, which stops the walk.
                            if(!connection.handleLibraryChange(naturalObject.getNaturalLibrary(), naturalBuilder.getConsole()
                                    , true))
                            {
                                return false;
                            }
                        }
                        catch(PalResultException e)
                        {
                            // Any error number other than 999 first shows an error dialog; every
                            // PAL result error here becomes a cancel, which the outer handler
                            // rethrows.
                            if(e.getErrorNumber() != 999)
                            {
                                FeedBack.displayError(
                                    String.format(NaturalBuilderMessages.NaturalBuilder_Formatter_ObjectFeedbackCaption,
                                        NaturalBuilderMessages.NaturalBuilder_action, naturalObject.getType().getDesc()
                                            .toLowerCase(), naturalObject.getNaturalLibrary().getName(), "/",
                                        naturalObject.getType() == ENaturalObjectType.RESOURCE ? naturalObject
                                            .getFileName() : naturalObject.getName()), e.getShortText());
                            }
                            throw new FeedBackCancelException();
                        }
                        // Server markers are cleared before the server call, so the only server
                        // markers left are those added for this attempt's compile errors.
                        NaturalMarkerSupport.removeMarkers(naturalObject,
                            "com.zallador.naturalone.natural.ide.naturalBuilder.servermarker");
                        if(naturalBuilderObject.isStowRequired())
                        {
                            ((INaturalSource) naturalObject).stow(connection, true);
                            // The stow flag is cleared before checkFailedList runs again. Example:
                            // the stow succeeds but a failed include-type callee is in the
                            // catalog-failed map; the check then returns true, the flag is set
                            // back, and the object stays in both managers.
                            boolean stowRequired = naturalBuilderObject.isStowRequired();
                            naturalBuilderObject.setStowRequired(false);
                            if(!checkFailedList(naturalObject))
                            {
                                naturalBuilderManager.getUploadManager().remove(naturalObject);
                                naturalBuilderManager.getCatalogManager().remove(naturalObject);
                            }
                            else
                            {
                                naturalBuilderObject.setStowRequired(stowRequired);
                            }
                        }
                        else
                        {
                            ((INaturalSource) naturalObject).catalog(connection, false);
                            // A catalog only removes the object from the catalog manager; the
                            // upload manager is not touched.
                            naturalBuilderManager.getCatalogManager().remove(naturalObject);
                        }
                    }
                    else
                    {
                        // A blocked object with its stow flag set is skipped without any message.
                        if(!naturalBuilderObject.isStowRequired())
                        {
                            naturalBuilder.getConsole()
                                .warningOutLn(
                                    String
                                        .format(
                                            NaturalBuilderMessages.NaturalBuilderCatalogVisitor_Formatter_typ_lib_sep_obj_CatalogIgnored,
                                            naturalObject.getType().getDesc(),
                                            naturalObject.getNaturalLibrary().getName(), "/", naturalObject.getName()));
                        }
                    }
                }
                else
                {
                    return true;
                }
            }
            catch(IOException e)
            {
                // An IO error is only logged, and the object then counts as processed.
                NaturalLog.logError(e);
            }
            catch(NaturalProjectException e)
            {
                // Recording the failure lets later checkFailedList calls block parents of this
                // object; the dialog is shown and false stops the walk.
                naturalBuilderManager.getNaturalObjectsCatalogFailed().put(naturalObject, naturalObject);
                if(!naturalBuilder.getConsole().isConsoleOutputSummarized())
                {
                    naturalBuilder.getConsole().errorOutLn(
                        String.format(NaturalBuilderMessages.NaturalBuilder_Formatter_error, e.getShortText()));
                }
                FeedBack.displayErrorCancel(String.format(NaturalBuilderMessages.NaturalBuilder_Formatter_ObjectFeedbackCaption,
                    NaturalBuilderMessages.NaturalBuilder_action, naturalObject.getType().getDesc().toLowerCase(),
                    naturalObject.getNaturalLibrary().getName(), "/", naturalObject.getType() == ENaturalObjectType.RESOURCE ? naturalObject
                        .getFileName() : naturalObject.getName()), e.getShortText(), true);
                return false;
            }
            catch(PalResultException e)
            {
                // Time stamp conflicts are neither recorded nor reported here; they go up through
                // the outer rethrow.
                if(NaturalBuilder.isTimeStampConflictError(e.getErrorNumber()))
                {
                    throw e;
                }
                // Recorded like a project error, but the walk continues unless the dialog cancels
                // it.
                naturalBuilderManager.getNaturalObjectsCatalogFailed().put(naturalObject, naturalObject);
                if(!naturalBuilder.getConsole().isConsoleOutputSummarized())
                {
                    naturalBuilder.getConsole().errorOutLn(
                        String.format(NaturalBuilderMessages.NaturalBuilder_Formatter_indent,
                            NaturalMarkerSupport.getErrorMessageFromPalException(e)));
                }
                // Compile errors other than error number 6842 get server markers and an optional
                // prompt; every other PAL result error, 6842 included, gets the continue/cancel
                // dialog.
                if((e instanceof PalCompileResultException) && e.getErrorNumber() != 6842)
                {
                    NaturalBuilderManager.getMarkerFromPalException(naturalObject, e,
                        "com.zallador.naturalone.natural.ide.naturalBuilder.servermarker");
                    // The prompt appears only when prompting on compile errors is on and automatic
                    // building is off; its toggle writes the
                    // builder.reset.prompt.on.compile.errors preference.
                    if(NaturalBuilder.isPromptOnCompileErrors() && !NaturalBuilder.getBuildProjectsAutomatically())
                    {
                        FeedBack.displayErrorContinueCancelWithToggle(
                            String.format(NaturalBuilderMessages.NaturalBuilder_Formatter_ObjectFeedbackCaption,
                                NaturalBuilderMessages.NaturalBuilder_action, naturalObject.getType().getDesc()
                                    .toLowerCase(), naturalObject.getNaturalLibrary().getName(), "/",
                                naturalObject.getType() == ENaturalObjectType.RESOURCE ? naturalObject.getFileName()
                                    : naturalObject.getName()), e.getShortText(), true,
                            NaturalBuilderProcessorMessages.NaturalObjectProcessor_Toggle_Message, false,
                            NaturalPreferenceContext.getPreferenceStore(), "builder.reset.prompt.on.compile.errors");
                    }
                }
                else
                {
                    FeedBack.displayErrorContinueCancel(String.format(NaturalBuilderMessages.NaturalBuilder_Formatter_ObjectFeedbackCaption,
                        NaturalBuilderMessages.NaturalBuilder_action, naturalObject.getType().getDesc().toLowerCase(),
                        naturalObject.getNaturalLibrary().getName(), "/", naturalObject.getType() == ENaturalObjectType.RESOURCE ? naturalObject
                            .getFileName() : naturalObject.getName()), e.getShortText(), true);
                }
            }
            catch(PalTimeoutException e)
            {
                // A timeout is reported, the builder's connection is reset, and false stops the
                // walk.
                naturalBuilder.getConsole().errorOutLn(
                    String.format(NaturalBuilderMessages.NaturalBuilder_Formatter_error, e.getMessage()));
                ((NaturalBuilder) naturalBuilder).resetConnection();
                return false;
            }
            catch(NaturalObjectException e)
            {
                // Objects excluded from server processing fail without being logged; both cases
                // then fall through to the cancel check.
                if(e.getErrorNumber() != NaturalObjectException.ERROR_EXCLUDEDFROMSERVERPROCESSING)
                {
                    NaturalLog.logError(e);
                }
            }
            // Cancellation is checked once per processed object, after its server work.
            if(naturalBuilder.getProgress().checkCancel())
            {
                return false;
            }
            return true;
        }
        catch(FeedBackCancelException e)
        {
            // Rethrown so the general Exception handler below does not swallow it.
            throw e;
        }
        catch(PalResultException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            // Any other exception is logged, and true keeps the build going.
            NaturalLog.logError(e);
            return true;
        }
        finally
        {
            // Runs on every path, early returns and rethrows included.
            naturalBuilder.getProgress().worked();
        }
    }
}
