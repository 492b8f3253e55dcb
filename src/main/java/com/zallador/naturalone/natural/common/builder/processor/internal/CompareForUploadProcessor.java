/*
 * Compares selected objects with the server for an upload. It reuses UploadProcessor's flow but
 * overrides visit so that, instead of uploading, it only brings each object's timestamp in line
 * with the server. Excluded and duplicate-marked objects are reported and skipped. Otherwise the
 * object checks its own timestamp through the connection, or, when the connection cannot do that
 * and the object has no timestamp yet, takes one built from the downloaded server header.
 * Timestamp conflicts propagate, known object and PAL errors only reach the console, and other
 * failures show a dialog and end processing. The remaining overrides supply texts and the
 * COMPAREFORUPLOAD type, and leave the exclusion and post-processing hooks empty.
 */
package com.zallador.naturalone.natural.common.builder.processor.internal;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.ENaturalBuilderServerOperationType;
import com.zallador.naturalone.natural.common.builder.internal.INaturalBuilderQueryProvider;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderMessages;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderTerminateProcessingException;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.server.external.IObjectHeader;
import com.zallador.naturalone.natural.common.tools.external.FeedBack;
import com.zallador.naturalone.natural.common.tools.internal.FeedBackCancelException;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;
import com.zallador.naturalone.natural.paltransactions.internal.PalTimeStamp;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.jobs.Job;

public class CompareForUploadProcessor extends UploadProcessor {

    @Override
    protected String getTitleName() {
        return NaturalBuilderProcessorMessages.CompareForUploadProcessor_Title;
    }

    @Override
    protected String getFeedBackTitle() {
        // The feedback title is the same text as the processor title.
        return getTitleName();
    }

    @Override
    protected String getJobName() {
        return NaturalBuilderProcessorMessages.CompareForUploadProcessor_Job_Name;
    }

    @Override
    protected String getTaskName() {
        return NaturalBuilderProcessorMessages.CompareForUploadProcessor_Task_Name;
    }

    @Override
    protected String getProcessActionText(INaturalObject naturalObject) {
        // Builds the action text from the object's toString form.
        return String
                .format(
                        NaturalBuilderProcessorMessages.CompareForUploadProcessor_Formatter_Action_Text,
                        naturalObject.toString());
    }

    @Override
    protected String getConsoleStart() {
        return NaturalBuilderProcessorMessages.CompareForUploadProcessor_Start;
    }

    @Override
    protected String getConsoleProjectText(INaturalProject naturalProject) {
        return String.format(
                NaturalBuilderProcessorMessages.CompareForUploadProcessor_Formatter_Project_Text,
                naturalProject.getName());
    }

    /**
     * Returns false for every project and file. Exclusions are checked per object inside visit
     * instead.
     */
    @Override
    protected boolean handleExcluded(INaturalProject naturalProject, IResource file) {
        return false; 
    }

    @Override
    protected ENaturalBuilderServerOperationType getServerOperationType() {
        return ENaturalBuilderServerOperationType.COMPAREFORUPLOAD;
    }

    /**
     * Nothing is done after an object has been compared.
     */
    @Override
    protected void postProcessNaturalObject(INaturalBuilder naturalBuilder,
            final INaturalObject naturalObject) {
    }

    @Override
    protected INaturalBuilderQueryProvider getQueryProvider() {
        return null;
    }

    /**
     * Lets the base class run the comparison as part of the given Eclipse job.
     */
    public CompareForUploadProcessor(Job job) {
        super(job);
    }

    /**
     * Takes the objects to compare directly and passes them to the base class.
     */
    public CompareForUploadProcessor(INaturalObject[] naturalObjects) {
        super(naturalObjects);
    }
    
    @Override
    protected boolean visit(final INaturalObject naturalObject)
            throws FeedBackCancelException, PalResultException,
            NaturalBuilderTerminateProcessingException {
        
        // The sub-task label always uses the object name. The console lines below use the file
        // name for RESOURCE objects.
        getNaturalBuilderForVisitor().getProgress().setSubTask(
                String
                        .format(
                                NaturalBuilderProcessorMessages.CompareForUploadProcessor_Formatter_Sub_Task,
                                naturalObject.getNaturalLibrary().getName(),
                                "/", naturalObject.getName()));

        // Excluded objects get a warning and are skipped before any server call. This return comes
        // before the try/finally, so progress does not advance for them.
        if (getNaturalBuilderForVisitor().getNaturalProject()
                .getProjectExcludes().isExcluded(naturalObject)) {
            getNaturalBuilderForVisitor().getConsole()
                    .warningOutLn(
                            String
                                    .format(
                                            NaturalBuilderMessages.NaturalBuilderProcessVisitor_Formatter_typ_lib_sep_obj_ExcludedFromServerProcessing,
                                            naturalObject.getType().getDesc(),
                                            naturalObject.getNaturalLibrary()
                                                    .getName(),
                                            "/",
                                            (naturalObject.getType() == ENaturalObjectType.RESOURCE) ? naturalObject
                                                    .getFileName()
                                                    : naturalObject.getName()));

            return true;
        }

        // Objects carrying a duplicate-name error marker are skipped with a warning, using
        // "compared" as the action word.
        if (getNaturalBuilderForVisitor().getNaturalBuilderManager()
                .getDuplicates().hasDuplicateErrorMarker(naturalObject)) {

            getNaturalBuilderForVisitor()
                    .getConsole()
                    .warningOutLn(
                            String
                                    .format(
                                            NaturalBuilderMessages.NaturalBuilder_Warning_Duplicate_Object_Names,
                                            naturalObject.getType().getDesc(),
                                            naturalObject.getNaturalLibrary()
                                                    .getName(),
                                            "/",

                                            (naturalObject.getType() == ENaturalObjectType.RESOURCE) ? naturalObject
                                                    .getFileName()
                                                    : naturalObject.getName(),
                                            "compared"));
            return true;
        }

        getConsole().showDataTime();

        // Starts the console line for the object. The "done" or "failed" outcome is added after
        // it, followed by a new line.
        getConsole().messageOut(
                String
                        .format(
                                NaturalBuilderProcessorMessages.CompareForUploadProcessor_Formatter,
                                naturalObject.getType().getDesc()
                                        .toLowerCase(),
                                naturalObject.getNaturalLibrary().getName(),
                                "/",
                                (naturalObject.getType() == ENaturalObjectType.RESOURCE) ? naturalObject
                                        .getFileName() : naturalObject
                                        .getName()));

        try {
            // A connection that supports timestamp checks always rechecks. Otherwise the header is
            // downloaded only if the object has no timestamp yet. For example, an object that
            // already holds a timestamp on such a connection is left as it is and still reported
            // "done". A null header leaves the timestamp null.
            if (getConnectionForVisitor().supportsTimeStampCheck()) {

                naturalObject.checkTimeStamp(getConnectionForVisitor());

            } else if (naturalObject.getTimeStamp() == null) {

                IObjectHeader objectHeader = naturalObject
                        .downloadServerHeader(getConnectionForVisitor());

                naturalObject
                        .setTimeStamp((objectHeader == null) ? null
                                : PalTimeStamp.get(objectHeader.getSourceDate(),
                                        objectHeader.getSourceUser()));
            }

            getConsole().infoOut(NaturalBuilderMessages.NaturalBuilder_done);
            getConsole().newLine();

        } catch (Exception e) {

            getConsole().errorOut(
                    NaturalBuilderMessages.NaturalBuilder_failed);

            getConsole().newLine();

            // A timestamp-conflict PalResultException is rethrown before any error text is
            // printed.
            if ((e instanceof PalResultException)) {
                if (NaturalBuilder
                        .isTimeStampConflictError(((PalResultException) e)
                                .getErrorNumber())) {
                    throw ((PalResultException) e);
                }
            }

            getConsole()
                    .errorOutLn(
                            String
                                    .format(
                                            NaturalBuilderMessages.NaturalBuilder_Formatter_error,
                                            e.getMessage()));

            // Ignore some known exception errors
            // we just want an error marker and display error
            // in console not in a
            // prompter
            if ((e instanceof NaturalObjectException)
                    || (e instanceof PalResultException)) {
                return true;
            }

            FeedBack
                    .displayError(
                            String
                                    .format(
                                            NaturalBuilderMessages.NaturalBuilder_Formatter_ObjectFeedbackCaption,
                                            NaturalBuilderProcessorMessages.CompareForUploadProcessor_Action,
                                            naturalObject.getType()
                                                    .getDesc()
                                                    .toLowerCase(),
                                            naturalObject.getNaturalLibrary()
                                                    .getName(),
                                            "/",

                                            (naturalObject.getType() == ENaturalObjectType.RESOURCE) ? naturalObject
                                                    .getFileName()
                                                    : naturalObject.getName()),
                            e.getMessage());

            // Ends the whole comparison with the builder's termination exception, which carries
            // the original message.
            throw new NaturalBuilderTerminateProcessingException(e.getMessage());

        } finally {
            // Advances progress exactly once for each object that reached the server step, whether
            // it succeeded, returned early from the catch, or threw.
            getNaturalBuilderForVisitor().getProgress().worked();
        }
        return true;
    }
}
