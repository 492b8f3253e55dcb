/*
 * Uploads Natural objects to the server. The base processor drives one visit call per object.
 * visit skips excluded objects and objects with a duplicate error marker, switches the server to
 * the object's library, clears old server markers and uploads, returning whatever upload reports.
 * postProcessNaturalObject then removes the builder's copy from the upload and scratch managers
 * and, in private mode, records it as SAVED. Each error either stops the run, is only logged, or
 * leads to a dialog and, for most compile errors, server markers on the file.
 */
package com.zallador.naturalone.natural.common.builder.processor.internal;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.ENaturalBuilderPrivateModeCommand;
import com.zallador.naturalone.natural.common.builder.internal.ENaturalBuilderServerOperationType;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderManager;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderMessages;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderTerminateProcessingException;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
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
 * Processor to upload Natural objects.
 */
public class UploadProcessor extends AbstractNaturalObjectServerProcessor {

    /**
     * @see com.zallador.naturalone.natural.common.builder.processor.internal.AbstractNaturalObjectServerProcessor#getServerOperationType()
     */
    @Override
    protected ENaturalBuilderServerOperationType getServerOperationType() {
        // Tells the base processor which server operation this subclass stands for;
        // UpdateProcessor returns UPDATE here instead.
        return ENaturalBuilderServerOperationType.UPLOAD;
    }

    /**
     * @see com.zallador.naturalone.natural.common.builder.processor.internal.AbstractNaturalObjectServerProcessor#getTitleName()
     */
    @Override
    protected String getTitleName() {
        return NaturalBuilderProcessorMessages.UploadProcessor_Title;
    }

    /**
     * @see com.zallador.naturalone.natural.common.builder.processor.internal.AbstractNaturalObjectServerProcessor#getTaskName()
     */
    @Override
    protected String getTaskName() {
        return NaturalBuilderProcessorMessages.UploadProcessor_Task_Name;
    }

    /**
     * @see com.zallador.naturalone.natural.common.builder.processor.internal.AbstractNaturalObjectServerProcessor#getConsoleStart()
     */
    @Override
    protected String getConsoleStart() {
        return NaturalBuilderProcessorMessages.UploadProcessor_Start;
    }

    /**
     * @see com.zallador.naturalone.natural.common.builder.processor.internal.AbstractNaturalObjectServerProcessor#getConsoleProjectText(com.zallador.naturalone.natural.common.project.external.INaturalProject)
     */
    @Override
    protected String getConsoleProjectText(INaturalProject naturalProject) {
        return String.format(NaturalBuilderProcessorMessages.UploadProcessor_Formatter_Project_Text,
                naturalProject.getName());
    }

    /**
     * @see com.zallador.naturalone.natural.common.builder.processor.internal.AbstractNaturalObjectServerProcessor#getJobName()
     */
    @Override
    protected String getJobName() {
        return NaturalBuilderProcessorMessages.UploadProcessor_Job_Name;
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
        return String.format(NaturalBuilderProcessorMessages.UploadProcessor_Formatter_Action_Text, naturalObject.toString());
    }

    /**
     * @see com.zallador.naturalone.natural.common.builder.processor.internal.AbstractNaturalObjectServerProcessor#isConsoleOutputSummarized()
     */
    @Override
    protected boolean isConsoleOutputSummarized() {
        // Asks the console on every call, so each check in visit reads the console's current
        // setting.
        return getConsole().isConsoleOutputSummarized();
    }

    /**
     * @see com.zallador.naturalone.natural.common.builder.processor.internal.AbstractNaturalObjectServerProcessor#handleExcluded(com.zallador.naturalone.natural.common.project.external.INaturalProject,
     *      org.eclipse.core.resources.IResource)
     */
    @Override
    protected boolean handleExcluded(INaturalProject naturalProject, IResource resource) {
        // Returns false for every project and resource; objects the project excludes are instead
        // filtered one by one at the start of visit.
        return false;
    }

    /**
     * @see com.zallador.naturalone.natural.common.builder.processor.internal.AbstractNaturalObjectServerProcessor#postProcessNaturalObject(com.zallador.naturalone.natural.common.builder.external.INaturalBuilder,
     *      com.zallador.naturalone.natural.common.object.external.INaturalObject)
     */
    @Override
    protected void postProcessNaturalObject(INaturalBuilder naturalBuilder, INaturalObject naturalObject) {

        //Remove the run time object.
        INaturalObject naturalObjectToRemove = naturalBuilder.getNaturalObject(naturalObject.getFile());
        // The builder is asked for its own object for this file; if it has none, nothing is
        // removed or recorded.
        if (naturalObjectToRemove != null) {
            // Only the upload and scratch managers are cleared here. Unlike UpdateProcessor, the
            // catalog manager is left alone and no stow flag is reset.
            naturalBuilder.getNaturalBuilderManager().getUploadManager().remove(naturalObjectToRemove);
            naturalBuilder.getNaturalBuilderManager().getScratchManager().remove(naturalObjectToRemove);
            // in private mode the object now differs from the shared library: it waits to be consolidated
            if (naturalObjectToRemove.getNaturalLibrary().isPrivateMode()) {
                // In private mode the object is handed to the private-mode manager as SAVED,
                // whereas UpdateProcessor records it as STOWED.
                naturalBuilder.getNaturalBuilderManager().getPrivateModeManager().add(naturalObjectToRemove, ENaturalBuilderPrivateModeCommand.SAVED);
            }
        }
    }

    /**
     * @see com.zallador.naturalone.natural.common.builder.processor.internal.AbstractNaturalObjectServerProcessor#visit(com.zallador.naturalone.natural.common.object.external.INaturalObject)
     */
    @Override
    protected boolean visit(INaturalObject naturalObject) throws FeedBackCancelException, PalResultException, NaturalBuilderTerminateProcessingException {
        // success ends up as exactly what upload returns; it stays false on each early return,
        // dialog-handled error or logged exception.
        boolean success = false;

        // The outer try lets the finally block tick progress once per visited object on every
        // path, including the early returns below. Unexpected exceptions are logged, while the
        // three declared exception types are passed on to the caller.
        try {
            // 0. Set progress
            getNaturalBuilderForVisitor().getProgress().setSubTask(
                    String.format(NaturalBuilderProcessorMessages.UploadProcessor_Formatter_Sub_Task,
                            naturalObject.getNaturalLibrary().getName(), "/", naturalObject.getName()));

            try {

                // 1. Ignore notify excluded object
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

                // 1. Ignore notify duplicate object
                if (getNaturalBuilderForVisitor().getNaturalBuilderManager().getDuplicates().hasDuplicateErrorMarker(
                        naturalObject)) {
                    // This warning is printed even in summarized mode; the last argument fills the
                    // verb slot of the duplicate message.
                    getNaturalBuilderForVisitor().getConsole().warningOutLn(
                            String.format(NaturalBuilderMessages.NaturalBuilder_Warning_Duplicate_Object_Names,
                                    naturalObject.getType().getDesc(), naturalObject.getNaturalLibrary().getName(), "/",
                                    naturalObject.getType() == ENaturalObjectType.RESOURCE ? naturalObject.getFileName()
                                            : naturalObject.getName(), "uploaded")); //$NON-NLS-N$
                    return success;
                }

                // Ensure the correct library is active on server
                try {
                    // The third argument is false here and true in UpdateProcessor. A false result
                    // skips the object quietly, with success still false.
                    if (!getConnectionForVisitor().handleLibraryChange(naturalObject.getNaturalLibrary(),
                            getNaturalBuilderForVisitor().getConsole(), false)) {
                        return success;
                    }
                } catch (PalResultException e) {
                    // Unlike UpdateProcessor, no error number suppresses this dialog; every
                    // library-change error is shown to the user.
                    FeedBack.displayError(
                            String.format(NaturalBuilderMessages.NaturalBuilder_Formatter_ObjectFeedbackCaption,
                                    NaturalBuilderProcessorMessages.UploadProcessor_Action, naturalObject.getType().getDesc().toLowerCase(),
                                    naturalObject.getNaturalLibrary().getName(), "/", naturalObject.getType() == ENaturalObjectType.RESOURCE
                                    ? naturalObject.getFileName() : naturalObject.getName()),
                            e.getShortText());
                    // The run-ending exception carries the original message and is passed on by
                    // the outer catch.
                    throw new NaturalBuilderTerminateProcessingException(e.getMessage());
                }

                // 2. Delete old build errors
                IFile file = naturalObject.getFile();
                // Objects without a workspace file skip this step. Otherwise, old server markers
                // of this type and its subtypes are deleted before the upload, so the only markers
                // left are the ones the compile-error branch below may create from this attempt.
                if (file != null) {
                    file.deleteMarkers("com.zallador.naturalone.natural.ide.naturalBuilder.servermarker", true, IResource.DEPTH_ONE);
                }

                // 3. Upload
                success = naturalObject.upload(getConnectionForVisitor());
            } catch (IOException e) {
                // I/O failures are only logged: there is no console line and no dialog, and visit
                // returns false.
                NaturalLog.logError(e);
            } catch (NaturalProjectException e) {
                // In summarized mode both console lines are dropped, but the dialog below is still
                // shown.
                if (!isConsoleOutputSummarized()) {
                    getNaturalBuilderForVisitor().getConsole().errorOutLn(String.format(
                            NaturalBuilderMessages.NaturalBuilderUploadVisitor_Formatter_typ_lib_sep_obj_FailedToUpload,
                            naturalObject.getType().getDesc(), naturalObject.getNaturalLibrary().getName(), "/",
                            naturalObject.getType() == ENaturalObjectType.RESOURCE ? naturalObject.getFileName()
                                    : naturalObject.getName())); //$NON-NLS-N$
                    getNaturalBuilderForVisitor().getConsole().errorOutLn(
                            String.format(NaturalBuilderMessages.NaturalBuilder_Formatter_error, e.getShortText()));
                }
                // If the dialog throws FeedBackCancelException, the outer catch rethrows it to the
                // caller; otherwise visit returns false.
                FeedBack.displayErrorCancel(
                        String.format(NaturalBuilderMessages.NaturalBuilder_Formatter_ObjectFeedbackCaption,
                        NaturalBuilderProcessorMessages.UploadProcessor_Action, naturalObject.getType().getDesc().toLowerCase(),
                                naturalObject.getNaturalLibrary().getName(), "/", naturalObject.getType() == ENaturalObjectType.RESOURCE
                                        ? naturalObject.getFileName() : naturalObject.getName()),
                        e.getShortText(), true);
            } catch (PalResultException e) {

                // Time stamp conflicts bypass console output, markers and dialogs, and are
                // rethrown; the outer catch passes them on unchanged.
                if (NaturalBuilder.isTimeStampConflictError(e.getErrorNumber())) {
                    // Time stamp conflict.
                    throw e;
                }

                // Only the exception's short text is printed here, while UpdateProcessor builds
                // its console text through NaturalMarkerSupport.
                if (!isConsoleOutputSummarized()) {
                    getNaturalBuilderForVisitor().getConsole().errorOutLn(
                            String.format(NaturalBuilderMessages.NaturalBuilder_Formatter_error, e.getShortText()));
                }

                // Non-compile errors, and compile errors numbered 6276 or 6842, get a
                // continue-or-cancel dialog and no marker. Every other PalCompileResultException
                // becomes server markers on the object. Example: a PalCompileResultException
                // numbered 6276 takes the dialog branch; one with any other number takes the
                // marker branch.
                if (!(e instanceof PalCompileResultException) || e.getErrorNumber() == 6842
                        || e.getErrorNumber() == 6276) {
                    FeedBack.displayErrorContinueCancel(
                            String.format(NaturalBuilderMessages.NaturalBuilder_Formatter_ObjectFeedbackCaption,
                            NaturalBuilderProcessorMessages.UploadProcessor_Action, naturalObject.getType().getDesc().toLowerCase(),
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
                                NaturalBuilderProcessorMessages.UploadProcessor_Action, naturalObject.getType().getDesc().toLowerCase(),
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

        // Returns upload's own result on the normal path, and false on every skip or handled
        // error.
        return success;
    }

    /**
     * Constructor.
     */
    public UploadProcessor() {
        // Do nothing.
    }

    /**
     * Constructor.
     * 
     * @param job a job to run the upload
     */
    public UploadProcessor(Job job) {
        // Hands the job to the base processor unchanged.
        super(job);
    }

    /**
     * Constructor.
     * 
     * @param naturalObjectsToUpload the objects to upload
     */
    public UploadProcessor(INaturalObject[] naturalObjectsToUpload) {
        // Hands the objects to process to the base processor unchanged.
        super(naturalObjectsToUpload);
    }

}
