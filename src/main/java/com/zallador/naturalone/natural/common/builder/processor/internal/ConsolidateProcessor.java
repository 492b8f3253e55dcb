/*
 * Carries out the server side of the consolidate command for objects that the project's private
 * mode manager has recorded in its consolidate-objects manager. updateSequence narrows the
 * incoming objects to the builder's own instances that carry such a record. visit then switches
 * the connection to each object's library and issues purge, uncat or scratch for a recorded SAVED,
 * CATALOGED or STOWED command. postProcessNaturalObject afterwards removes or reduces the object's
 * private mode command state to match what was consolidated. Both visit and
 * postProcessNaturalObject read the same recorded value, and each does nothing for an object whose
 * value is null.
 */
package com.zallador.naturalone.natural.common.builder.processor.internal;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.ENaturalBuilderPrivateModeCommand;
import com.zallador.naturalone.natural.common.builder.internal.ENaturalBuilderServerOperationType;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderMessages;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderObjectManager;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderPrivateModeManager;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderTerminateProcessingException;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.marker.internal.NaturalMarkerSupport;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProjectException;
import com.zallador.naturalone.natural.common.tools.external.FeedBack;
import com.zallador.naturalone.natural.common.tools.internal.FeedBackCancelException;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.io.IOException;
import java.util.ArrayList;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Contains code/functionality common to the consolidate processor for <tt>NConsolidate</tt> command.
 */
public class ConsolidateProcessor extends AbstractNaturalObjectServerProcessor {
    /**
     * Constructor.
     */
    public ConsolidateProcessor() {
        super();
    }

    /**
     * Constructor.
     * 
     * @param currentJob Current job.
     */
    public ConsolidateProcessor(Job currentJob) {
        super(currentJob);
    }

    /**
     * Constructor.
     * 
     * @param objs Natural object list.
     */
    public ConsolidateProcessor(INaturalObject[] objs) {
        super(objs);
    }

    /**
     * Returns the server operation type.
     * 
     * @return Type of operation.
     */
    @Override
    protected ENaturalBuilderServerOperationType getServerOperationType() {
        return ENaturalBuilderServerOperationType.CONSOLIDATE;
    }

    /**
     * Returns the title name of the consolidate command.
     * 
     * @return NConsolidate title name.
     */
    @Override
    protected String getTitleName() {
        return NaturalBuilderProcessorMessages.ConsolidateProcessor_Title;
    }

    /**
     * Returns the task name of the consolidate command.
     * 
     * @return NConsolidate task name.
     */
    @Override
    protected String getTaskName() {
        return NaturalBuilderProcessorMessages.ConsolidateProcessor_Task_Name;
    }

    /**
     * Returns the console start name of the consolidate command.
     * 
     * @return NConsolidate start name.
     */
    @Override
    protected String getConsoleStart() {
        return NaturalBuilderProcessorMessages.ConsolidateProcessor_Start;
    }

    /**
     * Returns the console text for the specified project.
     * 
     * @param project NaturalProject instance.
     * @return Console formatted text.
     */
    @Override
    protected String getConsoleProjectText(INaturalProject project) {
        // The project name fills the single argument of the project text format.
        return String.format(NaturalBuilderProcessorMessages.ConsolidateProcessor_Formatter_Project_Text, project.getName());
    }

    /**
     * Returns the job name of the consolidate command.
     * 
     * @return NConsolidate job name.
     */
    @Override
    protected String getJobName() {
        return NaturalBuilderProcessorMessages.ConsolidateProcessor_Job_Name;
    }

    /**
     * Reuses the title name, so feedback dialogs carry the same caption as the command title.
     */
    protected String getFeedBackTitle() {
        return getTitleName();
    }

    /**
     * Returns the action message text for the specified Natural object.
     * 
     * @param obj The natural object.
     * @return Natural object action text.
     */
    @Override
    protected String getProcessActionText(INaturalObject obj) {
        return String.format(NaturalBuilderProcessorMessages.ConsolidateProcessor_Formatter_Action_Text, obj.toString());
    }

    /**
     * Returns false for every project and resource.
     */
    @Override
    protected boolean handleExcluded(INaturalProject naturalProject, IResource res) {
        // No->DeleteMarkers
        return false;
    }

    /**
     * During the NConsolidate command, only objects that must actually be consolidated are relevant
     * @return Array that contains only objects that must actually be consolidated.
     */
    @Override
    protected INaturalObject[] updateSequence(INaturalProject naturalProject, INaturalObject[] orgObjects) {
        // The builder and its consolidate-objects manager are resolved once and then used for
        // every object in the loop.
        final INaturalBuilder naturalBuilder = NaturalBuilder.getNaturalBuilder(naturalProject);
        final NaturalBuilderObjectManager consolidateObjectsManager = naturalBuilder.getNaturalBuilderManager()
                .getPrivateModeManager().getConsolidateObjectsManager();
        ArrayList<INaturalObject> natObjects = new ArrayList<INaturalObject>();
        for (INaturalObject obj : orgObjects) {
            // Each incoming object is replaced by the builder's own instance of it, so the
            // contains check and all later processing work on that instance; a null result means
            // the builder does not know the object, and it is dropped.
            obj = naturalBuilder.getNaturalObject(obj);
            // Example: for incoming objects A, B and C, where the builder knows only A and C and
            // only A has a consolidate record, the result is the one-element array holding A.
            if (obj != null && consolidateObjectsManager.contains(obj)) {
                natObjects.add(obj);
            }
        }

        // If no object qualifies, an empty array is returned rather than null.
        return natObjects.toArray(new INaturalObject[0]);
    }

    @Override
    protected void postProcessNaturalObject(INaturalBuilder naturalBuilder, INaturalObject obj) {
        NaturalBuilderPrivateModeManager privateModeManager = naturalBuilder.getNaturalBuilderManager().getPrivateModeManager();
        final ENaturalBuilderPrivateModeCommand currentConsolidateCommand = (ENaturalBuilderPrivateModeCommand) privateModeManager
                .getConsolidateObjectsManager().getValue(obj);
        // An object without a consolidate record keeps its private mode state unchanged.
        if (currentConsolidateCommand == null) {
            return;
        }
        final ENaturalBuilderPrivateModeCommand privateModeCommand;
        // A STOWED consolidation removes the object's whole private mode entry, whatever its
        // current command state.
        if (ENaturalBuilderPrivateModeCommand.STOWED.equals(currentConsolidateCommand)) {
            privateModeManager.remove(obj);
        } else if (ENaturalBuilderPrivateModeCommand.CATALOGED.equals(currentConsolidateCommand)) {
            // For a CATALOGED consolidation, a CATALOGED state removes the whole entry, while a
            // STOWED state only drops its CATALOGED part, leaving the object in private mode with
            // what remains; any other state is left as it is.
            privateModeCommand = privateModeManager.getCommandState(obj);
            // The assert is checked only when assertions are enabled; without them a null state
            // matches neither comparison below and nothing is removed.
            assert privateModeCommand != null;
            if (privateModeCommand == ENaturalBuilderPrivateModeCommand.CATALOGED) {
                privateModeManager.remove(obj);
            } else if (privateModeCommand == ENaturalBuilderPrivateModeCommand.STOWED) {
                privateModeManager.remove(obj, ENaturalBuilderPrivateModeCommand.CATALOGED);
            }
        } else {
            // Every remaining recorded value, SAVED included, takes this branch: a SAVED state
            // removes the whole entry, a STOWED state drops only its SAVED part, and any other
            // state is left unchanged.
            privateModeCommand = privateModeManager.getCommandState(obj);
            assert privateModeCommand != null;
            if (privateModeCommand == ENaturalBuilderPrivateModeCommand.SAVED) {
                privateModeManager.remove(obj);
            } else if (privateModeCommand == ENaturalBuilderPrivateModeCommand.STOWED) {
                privateModeManager.remove(obj, ENaturalBuilderPrivateModeCommand.SAVED);
            }
        }
    }

    @Override
    protected boolean visit(INaturalObject naturalObject) throws FeedBackCancelException, PalResultException,
            NaturalBuilderTerminateProcessingException {
        // Stays true unless an IOException, a NaturalProjectException or a PalResultException
        // other than a timestamp conflict is caught below.
        boolean result = true;
        try {
            getNaturalBuilderForVisitor().getProgress().setSubTask(
                    String.format(NaturalBuilderProcessorMessages.ConsolidateProcessor_Formatter_Sub_Task, naturalObject
                            .getNaturalLibrary().getName(), "/", naturalObject.getName()));

            // Excluded objects get a console warning and return false before any server call is
            // made; the finally block still advances the progress.
            if (getNaturalBuilderForVisitor().getNaturalProject().getProjectExcludes().isExcluded(naturalObject)) {
                getNaturalBuilderForVisitor().getConsole().warningOutLn(
                        String.format(
                                NaturalBuilderMessages.NaturalBuilderProcessVisitor_Formatter_typ_lib_sep_obj_ExcludedFromServerProcessing,
                                naturalObject.getType().getDesc(), naturalObject.getNaturalLibrary().getName(), "/",
                                naturalObject.getType() == ENaturalObjectType.RESOURCE ? naturalObject.getFileName()
                                        : naturalObject.getName()));
                return false;
            }

            final INaturalProject naturalProject = naturalObject.getNaturalProject();
            // The record is read through the object's own project builder, which is the same
            // source updateSequence filtered on.
            final ENaturalBuilderPrivateModeCommand consolidateCommand = (ENaturalBuilderPrivateModeCommand)NaturalBuilder.getNaturalBuilder(naturalProject).getNaturalBuilderManager().getPrivateModeManager().getConsolidateObjectsManager().getValue(naturalObject);
            // An object without a record counts as handled successfully and no connection call is
            // made.
            if (consolidateCommand == null) {
                return result;
            }
            try {
                // The library change runs before the purge, uncat or scratch command; if it
                // returns false, the object is reported as not processed.
                if(!getConnectionForVisitor().handleLibraryChange(naturalObject.getNaturalLibrary(),
                		getNaturalBuilderForVisitor().getConsole(), false))
                {
                	return false;
                }
            } catch (final PalResultException plEx) {
            	// Error number 999 only suppresses the error dialog; processing is still
            	// terminated below.
            	if (plEx.getErrorNumber() != 999)
            	{
                    FeedBack.displayError(
                            String.format(
                                 NaturalBuilderMessages.NaturalBuilder_Formatter_ObjectFeedbackCaption,
                                 NaturalBuilderProcessorMessages.UpdateProcessor_Action,
                                 naturalObject.getType().getDesc().toLowerCase(),
                                 naturalObject.getNaturalLibrary().getName(), "/",
                                 naturalObject.getType() == ENaturalObjectType.RESOURCE ? naturalObject
                                         .getFileName()
                                         : naturalObject.getName()), plEx.getShortText());
            	}
                // This exception is thrown inside the outer try, so the generic catch below
                // receives it and rethrows it unchanged. Any PalResultException from the library
                // change therefore ends the whole run rather than only this object.
                throw new NaturalBuilderTerminateProcessingException(plEx.getMessage());
            }

            // SAVED
            if (ENaturalBuilderPrivateModeCommand.SAVED == consolidateCommand) {
                getConnectionForVisitor().purge(naturalObject, false);
            } //CATALOGED
            else if (ENaturalBuilderPrivateModeCommand.CATALOGED == consolidateCommand) {
                getConnectionForVisitor().uncat(naturalObject, false);
            } //STOWED
            else if (ENaturalBuilderPrivateModeCommand.STOWED == consolidateCommand) {
                getConnectionForVisitor().scratch(naturalObject, false);
            }
        } catch (final IOException e) {
            // I/O failures are logged and mark the object as failed, without any dialog.
            NaturalLog.logError(e);
            result = false;
        } catch (NaturalProjectException e) {
            getNaturalBuilderForVisitor().getConsole().errorOutLn(
                    String.format(NaturalBuilderMessages.NaturalBuilder_Formatter_error, e.getShortText()));
            // Exceptions thrown from inside a catch block, for example by a FeedBack dialog, are
            // not handled by the sibling catch blocks, so they leave the method after the finally
            // block runs.
            FeedBack.displayErrorCancel(String.format(NaturalBuilderMessages.NaturalBuilder_Formatter_ObjectFeedbackCaption,
                    NaturalBuilderProcessorMessages.ConsolidateProcessor_Action, naturalObject.getType().getDesc()
                            .toLowerCase(), naturalObject.getNaturalLibrary().getName(), "/",
                    naturalObject.getType() == ENaturalObjectType.RESOURCE ? naturalObject.getFileName() : naturalObject
                            .getName()), e.getShortText(), true);
            result = false;
        } catch (PalResultException e) {
            // If we got a PAL result exception we check if the error that occured is a timestamp conflict error.
            // If so, we have to throw the appropriate exception up the "chain", so that we can handle the recovery later on.
            if (NaturalBuilder.isTimeStampConflictError(e.getErrorNumber())) {
                throw e;
            }

            // If we aren't here, then it's not a timestamp conflict
            getNaturalBuilderForVisitor().getConsole().errorOutLn(
                    String.format(NaturalBuilderMessages.NaturalBuilder_Formatter_error,
                            NaturalMarkerSupport.getErrorMessageFromPalException(e)));
            FeedBack.displayErrorContinueCancel(String.format(NaturalBuilderMessages.NaturalBuilder_Formatter_ObjectFeedbackCaption,
                    NaturalBuilderProcessorMessages.ConsolidateProcessor_Action, naturalObject.getType().getDesc()
                            .toLowerCase(), naturalObject.getNaturalLibrary().getName(), "/",
                    naturalObject.getType() == ENaturalObjectType.RESOURCE ? naturalObject.getFileName() : naturalObject
                            .getName()), e.getShortText(), true);
            result = false;
        } catch (final Exception e) {
            // Apart from the termination exception, which must reach the caller, any other
            // exception is only logged and the result stays true.
            if (e instanceof NaturalBuilderTerminateProcessingException) {
                throw (NaturalBuilderTerminateProcessingException) e;
            }
            NaturalLog.logError(e);
        } finally {
            // The progress advances once for every visited object on every path, including
            // exclusions, early returns and thrown exceptions.
            getNaturalBuilderForVisitor().getProgress().worked();
        }

        return result;
    }

}
