/*
 * Updates Natural objects on the server. The base processor drives one visit call per object.
 * visit skips excluded objects and objects with a duplicate error marker, switches the server to
 * the object's library, clears old server markers, and then uploads or stows the object through
 * the visitor's connection. updateSequence orders the objects with the builder's CATALL sequence.
 * postProcessNaturalObject then removes the builder's copy of each object from its upload, catalog
 * and scratch managers and clears its stow flag. Each error either stops the run, is only logged,
 * or leads to a dialog and, for most compile errors, server markers on the file.
 */
package com.zallador.naturalone.natural.common.builder.processor.internal;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.ENaturalBuilderPrivateModeCommand;
import com.zallador.naturalone.natural.common.builder.internal.ENaturalBuilderServerOperationType;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderManager;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderMessages;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderObject;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderTerminateProcessingException;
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
import com.zallador.naturalone.natural.paltransactions.external.PalCompileResultException;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Processor to update Natural objects.
 */
public class UpdateProcessor extends AbstractNaturalObjectServerProcessor {

    /**
     * @see com.zallador.naturalone.natural.common.builder.processor.internal.AbstractNaturalObjectServerProcessor#getServerOperationType()
     */
    @Override
    protected ENaturalBuilderServerOperationType getServerOperationType() {
        // Tells the base processor which server operation this subclass stands for;
        // UploadProcessor returns UPLOAD here instead.
        return ENaturalBuilderServerOperationType.UPDATE;
    }

    /**
     * @see com.zallador.naturalone.natural.common.builder.processor.internal.AbstractNaturalObjectServerProcessor#getTitleName()
     */
    @Override
    protected String getTitleName() {
        return NaturalBuilderProcessorMessages.UpdateProcessor_Title;
    }

    /**
     * @see com.zallador.naturalone.natural.common.builder.processor.internal.AbstractNaturalObjectServerProcessor#getTaskName()
     */
    @Override
    protected String getTaskName() {
        return NaturalBuilderProcessorMessages.UpdateProcessor_Task_Name;
    }

    /**
     * @see com.zallador.naturalone.natural.common.builder.processor.internal.AbstractNaturalObjectServerProcessor#getConsoleStart()
     */
    @Override
    protected String getConsoleStart() {
        return NaturalBuilderProcessorMessages.UpdateProcessor_Start;
    }

    /**
     * @see com.zallador.naturalone.natural.common.builder.processor.internal.AbstractNaturalObjectServerProcessor#getConsoleProjectText(com.zallador.naturalone.natural.common.project.external.INaturalProject)
     */
    @Override
    protected String getConsoleProjectText(INaturalProject naturalProject) {
        return String.format(NaturalBuilderProcessorMessages.UpdateProcessor_Formatter_Project_Text, naturalProject.getName());
    }

    /**
     * @see com.zallador.naturalone.natural.common.builder.processor.internal.AbstractNaturalObjectServerProcessor#isConsoleOutputSummarized()
     */
    @Override
    protected boolean isConsoleOutputSummarized() {
        // Asks the console on every call, so each check in visit reads the console's current
        // setting rather than a value cached at construction.
        return getConsole().isConsoleOutputSummarized();
    }

    /**
     * @see com.zallador.naturalone.natural.common.builder.processor.internal.AbstractNaturalObjectServerProcessor#getJobName()
     */
    @Override
    protected String getJobName() {
        return NaturalBuilderProcessorMessages.UpdateProcessor_Job_Name;
    }

    /**
     * Returns the title used for feedback dialogs.
     */
    protected String getFeedBackTitle() {
        // Reuses the title name, so feedback dialogs and the processor title always show the same
        // text.
        return getTitleName();
    }

    /**
     * @see com.zallador.naturalone.natural.common.builder.processor.internal.AbstractNaturalObjectServerProcessor#getProcessActionText(com.zallador.naturalone.natural.common.object.external.INaturalObject)
     */
    @Override
    protected String getProcessActionText(INaturalObject naturalObject) {
        return String.format(NaturalBuilderProcessorMessages.UpdateProcessor_Formatter_Action_Text, naturalObject.toString());
    }

    /**
     * @see com.zallador.naturalone.natural.common.builder.processor.internal.AbstractNaturalObjectServerProcessor#handleExcluded(com.zallador.naturalone.natural.common.project.external.INaturalProject,
     * org.eclipse.core.resources.IResource)
     */
    @Override
    protected boolean handleExcluded(INaturalProject naturalProject, IResource resource) {
        // Returns false for every project and resource; objects the project excludes are instead
        // filtered one by one at the start of visit.
        return false;
    }

    /**
     * @see com.zallador.naturalone.natural.common.builder.processor.internal.AbstractNaturalObjectServerProcessor#updateSequence(com.zallador.naturalone.natural.common.project.external.INaturalProject,
     * com.zallador.naturalone.natural.common.object.external.INaturalObject[])
     */
    @Override
    protected INaturalObject[] updateSequence(INaturalProject naturalProject, INaturalObject[] naturalObjectsToProcess) {

        // 1. Get builder
        INaturalBuilder naturalBuilder = NaturalBuilder.getNaturalBuilder(naturalProject);

        // 2. Compile sequence
        return NaturalBuilder.getCATALLSequence(naturalBuilder, naturalObjectsToProcess);
    }

    /**
     * @see com.zallador.naturalone.natural.common.builder.processor.internal.AbstractNaturalObjectServerProcessor#postProcessNaturalObject(com.zallador.naturalone.natural.common.builder.external.INaturalBuilder,
     * com.zallador.naturalone.natural.common.object.external.INaturalObject)
     */
    @Override
    protected void postProcessNaturalObject(INaturalBuilder naturalBuilder, INaturalObject naturalObject) {

        // Looks the object up again through the builder by its file, so the removals below act on
        // the builder's own instance for that file; if the builder has none, nothing is changed.
        INaturalObject naturalObjectToRemove = naturalBuilder.getNaturalObject(naturalObject.getFile());
        if (naturalObjectToRemove != null) {
            // Removes the object from the upload, catalog and scratch managers; UploadProcessor
            // removes it from only the upload and scratch managers and leaves the catalog manager
            // alone.
            naturalBuilder.getNaturalBuilderManager().getUploadManager().remove(naturalObjectToRemove);
            naturalBuilder.getNaturalBuilderManager().getCatalogManager().remove(naturalObjectToRemove);
            naturalBuilder.getNaturalBuilderManager().getScratchManager().remove(naturalObjectToRemove);
            try {
                // A NaturalObjectException from the lookup or the setter is swallowed: the three
                // removals above have already happened, and the private-mode step below still
                // runs.
                NaturalBuilderObject naturalBuilderObject = NaturalBuilderObject.getBuilderObject(naturalObjectToRemove);
                naturalBuilderObject.setStowRequired(false);
            } catch (NaturalObjectException e) {
                // Ignore
            }
            // in private mode the object now differs from the shared library: it waits to be consolidated
            if (naturalObjectToRemove.getNaturalLibrary().isPrivateMode()) {
                // In private mode the object is handed to the private-mode manager as STOWED,
                // whereas UploadProcessor records it as SAVED.
                naturalBuilder.getNaturalBuilderManager().getPrivateModeManager().add(naturalObjectToRemove, ENaturalBuilderPrivateModeCommand.STOWED);
            }
        }
    }

    /**
     * @see com.zallador.naturalone.natural.common.builder.processor.internal.AbstractNaturalObjectServerProcessor#visit(com.zallador.naturalone.natural.common.object.external.INaturalObject)
     */
    @Override
    protected boolean visit(INaturalObject naturalObject) throws FeedBackCancelException, PalResultException,
            NaturalBuilderTerminateProcessingException {
        // success stays false on each early return and on each logged or dialog-handled error;
        // only a finished upload or stow sets it to true.
        boolean success = false;

        // The outer try lets the finally block tick progress once per visited object on every
        // path, including the early returns for excluded and duplicate objects. Any unexpected
        // exception is logged instead of thrown, while the three declared exception types are
        // passed on.
        try {
            // 0. Set progress
            getNaturalBuilderForVisitor().getProgress().setSubTask(
                    String.format(NaturalBuilderProcessorMessages.UpdateProcessor_Formatter_Sub_Task,
                            naturalObject.getNaturalLibrary().getName(), "/", naturalObject.getName()));

            try {

                // 1. Check object excluded
                if (getNaturalBuilderForVisitor().getNaturalProject().getProjectExcludes().isExcluded(naturalObject)) {
                    // In summarized console mode the exclusion warning is dropped, but the object
                    // is still skipped. Resources are named by file name, all other types by
                    // object name.
                    if (!isConsoleOutputSummarized()) {
                        getNaturalBuilderForVisitor().getConsole().warningOutLn(
                                String.format(
                                        NaturalBuilderMessages.NaturalBuilderProcessVisitor_Formatter_typ_lib_sep_obj_ExcludedFromServerProcessing,
                                        naturalObject.getType().getDesc(), naturalObject.getNaturalLibrary().getName(), "/",
                                        naturalObject.getType() == ENaturalObjectType.RESOURCE
                                                ? naturalObject.getFileName() : naturalObject.getName()));
                    }
                    return success;
                }

                // 1. Check object duplicate
                if (getNaturalBuilderForVisitor().getNaturalBuilderManager().getDuplicates().hasDuplicateErrorMarker(
                        naturalObject)) {
                    // Unlike the exclusion warning, this duplicate warning is printed even in
                    // summarized mode; the last argument fills the verb slot of the message.
                    getNaturalBuilderForVisitor().getConsole().warningOutLn(
                            String.format(NaturalBuilderMessages.NaturalBuilder_Warning_Duplicate_Object_Names,
                                    naturalObject.getType().getDesc(), naturalObject.getNaturalLibrary().getName(), "/",
                                    naturalObject.getType() == ENaturalObjectType.RESOURCE ? naturalObject.getFileName()
                                            : naturalObject.getName(), "updated")); //$NON-NLS-N$
                    return success;
                }

                // Ensure the correct library is active on server
                try {
                    // The third argument is true here and false in UploadProcessor. A false result
                    // skips the object quietly, without console output or a dialog.
                    if (!getConnectionForVisitor().handleLibraryChange(naturalObject.getNaturalLibrary(),
                            getNaturalBuilderForVisitor().getConsole(), true)) {
                        return success;
                    }
                } catch (PalResultException e) {
                    // Error number 999 only suppresses the dialog. Every library-change error, 999
                    // included, becomes a NaturalBuilderTerminateProcessingException, which the
                    // outer catch passes on to the caller.
                    if (e.getErrorNumber() != 999) {
                        FeedBack.displayError(
                                String.format(NaturalBuilderMessages.NaturalBuilder_Formatter_ObjectFeedbackCaption,
                                        NaturalBuilderProcessorMessages.UpdateProcessor_Action, naturalObject.getType().getDesc().toLowerCase(),
                                        naturalObject.getNaturalLibrary().getName(), "/", naturalObject.getType() == ENaturalObjectType.RESOURCE
                                        ? naturalObject.getFileName() : naturalObject.getName()),
                                        e.getShortText());
                    }
                    throw new NaturalBuilderTerminateProcessingException(e.getMessage());
                }

                // 2. Delete old build errors
                IFile file = naturalObject.getFile();
                // Objects without a workspace file skip this step. Otherwise, server markers of
                // this type and its subtypes are deleted from the file before the new attempt, so
                // the only markers left are the ones the compile-error branch below may create
                // from this run.
                if (file != null) {
                    file.deleteMarkers("com.zallador.naturalone.natural.ide.naturalBuilder.servermarker", true, IResource.DEPTH_ONE);
                }

                // 3. Stow or upload
                if (!(naturalObject instanceof INaturalSource && naturalObject.getType().isCatType())) {
                    // Only an INaturalSource whose type reports isCatType is stowed, with true as
                    // the second argument; everything else is uploaded. Example: a source whose
                    // type is not a cat type fails the test and is uploaded, not stowed.
                    naturalObject.upload(getConnectionForVisitor());
                } else {
                    ((INaturalSource) naturalObject).stow(getConnectionForVisitor(), true);
                }
                // This line is reached only when neither call threw. The boolean that upload
                // returns is not consulted here, unlike in UploadProcessor.
                success = true;

            } catch (IOException e) {
                // I/O failures are only logged: there is no console line and no dialog, and visit
                // returns false.
                NaturalLog.logError(e);
            } catch (NaturalProjectException e) {
                // This message is printed even in summarized mode, unlike UploadProcessor, which
                // prints it only when output is not summarized.
                getNaturalBuilderForVisitor().getConsole().errorOutLn(
                        String.format(NaturalBuilderMessages.NaturalBuilder_Formatter_error, e.getShortText()));
                // If the dialog throws FeedBackCancelException, the outer catch rethrows it to the
                // caller; otherwise visit returns false.
                FeedBack.displayErrorCancel(
                        String.format(NaturalBuilderMessages.NaturalBuilder_Formatter_ObjectFeedbackCaption,
                        NaturalBuilderProcessorMessages.UpdateProcessor_Action, naturalObject.getType().getDesc().toLowerCase(),
                                naturalObject.getNaturalLibrary().getName(), "/", naturalObject.getType() == ENaturalObjectType.RESOURCE
                                        ? naturalObject.getFileName() : naturalObject.getName()),
                        e.getShortText(), true);
            } catch (PalResultException e) {

                // Time stamp conflicts bypass console output, markers and dialogs, and are
                // rethrown; the outer PalResultException catch passes them on to the caller
                // unchanged.
                if (NaturalBuilder.isTimeStampConflictError(e.getErrorNumber())) {
                    // Time stamp conflict.
                    throw e;
                }

                if (!isConsoleOutputSummarized()) {
                    // The console text is built by NaturalMarkerSupport from the whole exception,
                    // whereas UploadProcessor prints only the short text.
                    getNaturalBuilderForVisitor().getConsole().errorOutLn(
                            String.format(NaturalBuilderMessages.NaturalBuilder_Formatter_error,
                                    NaturalMarkerSupport.getErrorMessageFromPalException(e)));
                }

                // Non-compile errors, and compile errors numbered 6842 or 6276, get a
                // continue-or-cancel dialog and no marker. Every other PalCompileResultException
                // becomes server markers on the object. Example: a PalCompileResultException
                // numbered 6842 takes the dialog branch; one with any other number takes the
                // marker branch.
                if (!(e instanceof PalCompileResultException) || e.getErrorNumber() == 6842
                        || e.getErrorNumber() == 6276) {
                    FeedBack.displayErrorContinueCancel(
                            String.format(NaturalBuilderMessages.NaturalBuilder_Formatter_ObjectFeedbackCaption,
                            NaturalBuilderProcessorMessages.UpdateProcessor_Action, naturalObject.getType().getDesc().toLowerCase(),
                                    naturalObject.getNaturalLibrary().getName(), "/",
                                    naturalObject.getType() == ENaturalObjectType.RESOURCE ? naturalObject.getFileName()
                                            : naturalObject.getName()),
                            e.getShortText(), true);
                } else {
                    // Create marker to highlight errors.
                    NaturalBuilderManager.getMarkerFromPalException(naturalObject, e,
                            "com.zallador.naturalone.natural.ide.naturalBuilder.servermarker");

                    // The prompt is shown only while the builder's setting allows it. The dialog
                    // also receives the toggle message, the preference store and the key
                    // builder.reset.prompt.on.compile.errors.
                    if (NaturalBuilder.isPromptOnCompileErrors()) {
                        FeedBack.displayErrorContinueCancelWithToggle(
                                String.format(NaturalBuilderMessages.NaturalBuilder_Formatter_ObjectFeedbackCaption,
                                NaturalBuilderProcessorMessages.UpdateProcessor_Action, naturalObject.getType().getDesc().toLowerCase(),
                                        naturalObject.getNaturalLibrary().getName(), "/",
                                        naturalObject.getType() == ENaturalObjectType.RESOURCE ? naturalObject.getFileName()
                                                : naturalObject.getName()),
                                e.getShortText(), true,
                                NaturalBuilderProcessorMessages.NaturalObjectProcessor_Toggle_Message, false,
                                NaturalPreferenceContext.getPreferenceStore(), "builder.reset.prompt.on.compile.errors");
                    }
                }
            }
        } catch(NaturalBuilderTerminateProcessingException e) {
            // The three declared exception types are rethrown unchanged here, ahead of the
            // catch-all below, so that it cannot log and swallow them.
            throw e;
        } catch (FeedBackCancelException e) {
            throw e;
        } catch(PalResultException e) {
            throw e;
        } catch (Exception e) {
            // Any other exception, including runtime ones, is logged, and visit returns false.
            NaturalLog.logError(e);
        } finally {
            // Update progress
            getNaturalBuilderForVisitor().getProgress().worked();
        }

        return success;
    }

    /**
     * Constructor.
     */
    public UpdateProcessor() {
        // Do nothing.
    }

    /**
     * Constructor.
     * 
     * @param job a job to run the update
     */
    public UpdateProcessor(Job job) {
        // Hands the job to the base processor unchanged.
        super(job);
    }

    /**
     * Constructor.
     * 
     * @param naturalObjectsToUpdate the objects to update
     */
    public UpdateProcessor(INaturalObject[] naturalObjectsToUpdate) {
        // Hands the objects to process to the base processor unchanged.
        super(naturalObjectsToUpdate);
    }

}
