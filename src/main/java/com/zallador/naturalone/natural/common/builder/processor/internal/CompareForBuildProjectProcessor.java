/*
 * Runs a project-wide "compare for build" pass that compiles nothing and only brings each Natural
 * object's timestamp in line with its copy on the server. BuildProjectProcessor drives the pass
 * and asks this subclass for texts, the operation type, a timestamp provider and three visitors.
 * The scratch visitor accepts every object without acting. The upload and catalog visitors skip
 * excluded and duplicate-marked objects with a warning, write a console line per object, and then
 * either let the object check its own timestamp on the connection or store one built from the
 * downloaded server header. Timestamp-conflict errors are rethrown to the caller, and unexpected
 * failures show a feedback dialog and end processing.
 */
package com.zallador.naturalone.natural.common.builder.processor.internal;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.ENaturalBuilderServerOperationType;
import com.zallador.naturalone.natural.common.builder.internal.INaturalBuilderCheckObjectTimeStampProvider;
import com.zallador.naturalone.natural.common.builder.internal.INaturalBuilderQueryProvider;
import com.zallador.naturalone.natural.common.builder.internal.INaturalBuilderVisitor;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderMessages;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderObject;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderTerminateProcessingException;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.server.external.IObjectHeader;
import com.zallador.naturalone.natural.common.tools.external.FeedBack;
import com.zallador.naturalone.natural.common.tools.internal.FeedBackCancelException;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;
import com.zallador.naturalone.natural.paltransactions.internal.PalTimeStamp;

/**
 * The base class decides when each hook and visitor is used; this subclass only fills them in for
 * the COMPAREFORBUILD operation.
 */
public class CompareForBuildProjectProcessor extends BuildProjectProcessor {

    @Override
    protected String getTaskBegin() {
        return NaturalBuilderProcessorMessages.CompareForBuildProcessor_Task_Name;
    }

    @Override
    protected String getTitle() {
        return NaturalBuilderProcessorMessages.CompareForBuildProcessor_Title;
    }

    @Override
    protected String getJobName() {
        return NaturalBuilderProcessorMessages.CompareForBuildProcessor_Job_Name;
    }

    @Override
    protected String getConsoleProjectText(INaturalProject naturalProject) {
        // Puts the project name into the console heading that is shown for each processed project.
        return String.format(
                NaturalBuilderProcessorMessages.CompareForBuildProcessor_Formatter_Project_Text,
                naturalProject.getName());
    }

    @Override
    protected String getConsoleStart() {
        return NaturalBuilderProcessorMessages.CompareForBuildProcessor_Start;
    }

    /**
     * A checked exception that carries only a message. It is an inner class, not a static nested
     * one, so each instance is tied to an enclosing processor instance.
     */
    protected class TerminateProcessingException extends Exception {

        /**
         * Exception is Serializable, so the class pins its serialVersionUID to keep its serialized
         * form stable.
         */
        private static final long serialVersionUID = 4351478097566545963L;

        public TerminateProcessingException(String message) {
            super(message);
        }
    }

    @Override
    protected INaturalBuilderVisitor getScratchVisitor(
            NaturalBuilder naturalBuilder) {
        // The scratch step does nothing in this pass: every object is accepted unchanged. It
        // returns true, as the other visitors here do on every path that does not throw.
        return new INaturalBuilderVisitor() {

            @Override
            public boolean visit(INaturalObject naturalObject)
                    throws FeedBackCancelException {
                return true;
            }
        };
    }

    @Override
    protected INaturalBuilderVisitor getUploadVisitor(NaturalBuilder naturalBuilder) {
        // The builder is held in a final local so the anonymous visitor can capture it; the
        // visitor needs only the INaturalBuilder view of it.
        final INaturalBuilder localBuilder = naturalBuilder;
        return new INaturalBuilderVisitor() {
            @Override
            public boolean visit(final INaturalObject naturalObject)
                    throws FeedBackCancelException, PalResultException,
                    NaturalBuilderTerminateProcessingException {
                
                // Objects with no builder data, objects whose builder data says a stow is still
                // required, and objects whose lookup fails with NaturalObjectException are all
                // skipped silently. These returns come before the try/finally, so the progress
                // monitor does not advance for them.
                try {
                    NaturalBuilderObject naturalBuilderObject = NaturalBuilderObject
                            .getBuilderObject(naturalObject);

                    if (naturalBuilderObject == null) {
                        return true;
                    }

                    if (naturalBuilderObject.isStowRequired()) {
                        return true;
                    }
                } catch (NaturalObjectException e) {
                    
                    return true;
                }

                // The sub-task label always uses the object name, even for resources. The console
                // messages below use the file name for RESOURCE objects.
                localBuilder.getProgress().setSubTask(
                        "compare for building '"
                                + naturalObject.getNaturalLibrary().getName()
                                + "/" + naturalObject.getName() + "'");


                // Objects excluded by the project are reported as a warning and returned from
                // before any server call. As with the earlier skips, worked() is not called for
                // them.
                if (localBuilder.getNaturalProject().getProjectExcludes()
                        .isExcluded(naturalObject)) {
                    localBuilder
                            .getConsole()
                            .warningOutLn(
                                    String
                                            .format(
                                                    NaturalBuilderMessages.NaturalBuilderProcessVisitor_Formatter_typ_lib_sep_obj_ExcludedFromServerProcessing,
                                                    naturalObject.getType()
                                                            .getDesc(),
                                                    naturalObject
                                                            .getNaturalLibrary()
                                                            .getName(), "/",
                                                    (naturalObject.getType() == ENaturalObjectType.RESOURCE) ? naturalObject
                                                            .getFileName()
                                                            : naturalObject
                                                                    .getName()));

                    return true;
                }

                // Objects that carry a duplicate-name error marker are also skipped with a
                // warning. "compared" fills the action slot of the shared duplicate-name message.
                if (localBuilder.getNaturalBuilderManager().getDuplicates()
                        .hasDuplicateErrorMarker(naturalObject)) {

                    localBuilder
                            .getConsole()
                            .warningOutLn(
                                    String
                                            .format(
                                                    NaturalBuilderMessages.NaturalBuilder_Warning_Duplicate_Object_Names,
                                                    naturalObject.getType()
                                                            .getDesc(),
                                                    naturalObject
                                                            .getNaturalLibrary()
                                                            .getName(),
                                                    "/",

                                                    (naturalObject.getType() == ENaturalObjectType.RESOURCE) ? naturalObject
                                                            .getFileName()
                                                            : naturalObject
                                                                    .getName(),
                                                    "compared"));
                    return true;
                }

                // Writes a time stamp, then a line naming the object, with its type description in
                // lower case. The later infoOut or errorOut adds "done" or "failed" after this
                // text before the line is ended.
                getConsole().showDataTime();

                getConsole().messageOut(
                        String
                                .format(
                                        NaturalBuilderProcessorMessages.CompareForBuildProcessor_Formatter,
                                        naturalObject.getType().getDesc()
                                                .toLowerCase(),
                                        naturalObject.getNaturalLibrary()
                                                .getName(),
                                        "/",
                                        (naturalObject.getType() == ENaturalObjectType.RESOURCE) ? naturalObject
                                                .getFileName() : naturalObject
                                                .getName()));

                try {
                    // There are two ways to get the timestamp. If the connection can check
                    // timestamps, the object does the check itself. Otherwise the server header is
                    // downloaded, and its source date and user become the object's timestamp. A
                    // null header sets the timestamp to null, which clears whatever the object
                    // held before.
                    if (localBuilder.getConnection().supportsTimeStampCheck()) {

                        naturalObject.checkTimeStamp(localBuilder
                                .getConnection());

                    } else {

                        IObjectHeader objectHeader = naturalObject
                                .downloadServerHeader(localBuilder
                                        .getConnection());

                        naturalObject
                                .setTimeStamp((objectHeader == null) ? null
                                        : PalTimeStamp.get(objectHeader
                                                .getSourceDate(), objectHeader
                                                .getSourceUser()));
                    }

                    getConsole().infoOut(NaturalBuilderMessages.NaturalBuilder_done);
                    getConsole().newLine();

                } catch (Exception e) {

                    getConsole()
                    .errorOut(NaturalBuilderMessages.NaturalBuilder_failed);
                    
                    getConsole().newLine();
                    
                    // A PalResultException that NaturalBuilder classes as a timestamp conflict is
                    // rethrown at once. It is not printed as an error here and ends this visit.
                    if ((e instanceof PalResultException)) {
                        if (NaturalBuilder.isTimeStampConflictError(((PalResultException) e)
                                .getErrorNumber())) {
                            throw ((PalResultException) e);
                        } 
                    }
                    
                    getConsole().errorOutLn(String.format(NaturalBuilderMessages.NaturalBuilder_Formatter_error, e.getMessage()));
                    
                    // Ignore some known exception errors we just want an error marker and display error in console not in a prompter
                    if ((e instanceof NaturalObjectException)
                            || (e instanceof PalResultException)) {
                        return true;
                    }
                    
                    // The dialog caption is built from an action text, the lower-cased type
                    // description, the library and the object or file name. The exception message
                    // is the dialog body.
                    FeedBack
                            .displayError(
                                    String
                                            .format(
                                                    NaturalBuilderMessages.NaturalBuilder_Formatter_ObjectFeedbackCaption,
                                                    NaturalBuilderProcessorMessages.CompareForUploadProcessor_Action,
                                                    naturalObject.getType()
                                                            .getDesc()
                                                            .toLowerCase(),
                                                    naturalObject
                                                            .getNaturalLibrary()
                                                            .getName(),
                                                    "/",

                                                    (naturalObject.getType() == ENaturalObjectType.RESOURCE) ? naturalObject
                                                            .getFileName()
                                                            : naturalObject
                                                                    .getName()),
                                    e.getMessage());

                    // Wraps the message in the builder's termination exception, which the visitor
                    // declares, so the failure is passed out of visit.
                    throw new NaturalBuilderTerminateProcessingException(e
                            .getMessage());

                } finally {
                    // The finally block runs on every exit from the try, including the return in
                    // the catch and both throws. So each object that reaches the server step
                    // advances the progress monitor exactly once.
                    localBuilder.getProgress().worked();
                }
                return true;
            }
        };
    }

    @Override
    protected INaturalBuilderVisitor getCatalogVisitor(NaturalBuilder naturalBuilder) {

        // Captured as a final local for the anonymous visitor, the same way as in the upload
        // visitor.
        final INaturalBuilder localBuilder = naturalBuilder;
        
        return new INaturalBuilderVisitor() {
            
            @Override
            public boolean visit(final INaturalObject naturalObject)
                    throws FeedBackCancelException, PalResultException,
                    NaturalBuilderTerminateProcessingException {
                
                // Unlike the upload visitor, there is no builder-object lookup here. Objects still
                // needing a stow are compared too, subject only to the exclusion and duplicate
                // checks below.
                localBuilder.getProgress().setSubTask(
                        "compare for building '"
                                + naturalObject.getNaturalLibrary().getName()
                                + "/" + naturalObject.getName() + "'");
                
                // Excluded objects are warned about and skipped before any server access, and
                // without advancing progress.
                if (localBuilder.getNaturalProject().getProjectExcludes()
                        .isExcluded(naturalObject)) {
                    localBuilder
                            .getConsole()
                            .warningOutLn(
                                    String
                                            .format(
                                                    NaturalBuilderMessages.NaturalBuilderProcessVisitor_Formatter_typ_lib_sep_obj_ExcludedFromServerProcessing,
                                                    naturalObject.getType()
                                                            .getDesc(),
                                                    naturalObject
                                                            .getNaturalLibrary()
                                                            .getName(), "/",
                                                    (naturalObject.getType() == ENaturalObjectType.RESOURCE) ? naturalObject
                                                            .getFileName()
                                                            : naturalObject
                                                                    .getName()));

                    return true;
                }
                
                // Objects with a duplicate-name error marker are warned about and skipped, using
                // "compared" as the action word.
                if (localBuilder.getNaturalBuilderManager().getDuplicates()
                        .hasDuplicateErrorMarker(naturalObject)) {

                    localBuilder
                            .getConsole()
                            .warningOutLn(
                                    String
                                            .format(
                                                    NaturalBuilderMessages.NaturalBuilder_Warning_Duplicate_Object_Names,
                                                    naturalObject.getType()
                                                            .getDesc(),
                                                    naturalObject
                                                            .getNaturalLibrary()
                                                            .getName(),
                                                    "/",

                                                    (naturalObject.getType() == ENaturalObjectType.RESOURCE) ? naturalObject
                                                            .getFileName()
                                                            : naturalObject
                                                                    .getName(),
                                                    "compared"));
                    return true;
                }
                
                // Same console layout as the upload visitor: a time stamp, then the lower-cased
                // type and the library/name, with the outcome added afterwards.
                getConsole().showDataTime();

                getConsole().messageOut(
                        String
                                .format(
                                        NaturalBuilderProcessorMessages.CompareForBuildProcessor_Formatter,
                                        naturalObject.getType().getDesc()
                                                .toLowerCase(),
                                        naturalObject.getNaturalLibrary()
                                                .getName(),
                                        "/",
                                        (naturalObject.getType() == ENaturalObjectType.RESOURCE) ? naturalObject
                                                .getFileName() : naturalObject
                                                .getName()));
                
                try {
                    // Same two timestamp paths as the upload visitor. The header is downloaded
                    // whenever the connection cannot check timestamps, and a null header sets the
                    // timestamp to null.
                    if (localBuilder.getConnection().supportsTimeStampCheck()) {

                        naturalObject.checkTimeStamp(localBuilder
                                .getConnection());

                    } else {

                        IObjectHeader objectHeader = naturalObject
                                .downloadServerHeader(localBuilder
                                        .getConnection());

                        naturalObject
                                .setTimeStamp((objectHeader == null) ? null
                                        : PalTimeStamp.get(objectHeader
                                                .getSourceDate(), objectHeader
                                                .getSourceUser()));
                    }
                    
                    getConsole().infoOut(NaturalBuilderMessages.NaturalBuilder_done);
                    getConsole().newLine();
                    
                } catch (NaturalObjectException e) {

                    getConsole().infoOut(NaturalBuilderMessages.NaturalBuilder_done);
                    getConsole().newLine();
                    
                    return true;
                    
                } catch (PalResultException e) {
                    
                    getConsole().errorOut(NaturalBuilderMessages.NaturalBuilder_failed);
                    getConsole().newLine();
                    
                    if (NaturalBuilder.isTimeStampConflictError(e.getErrorNumber())) {
                        
                        throw e;
                    }
                    
                    
                    getConsole().errorOutLn(String.format(NaturalBuilderMessages.NaturalBuilder_Formatter_error, e.getMessage()));
                    
                    return true;
                    
                } catch (Exception e) {
                    
                    getConsole().errorOut(NaturalBuilderMessages.NaturalBuilder_failed);
                    getConsole().newLine();
                    
                    getConsole().errorOutLn(String.format(NaturalBuilderMessages.NaturalBuilder_Formatter_error, e.getMessage()));
                    
                    FeedBack
                    .displayError(
                            String
                                    .format(
                                            NaturalBuilderMessages.NaturalBuilder_Formatter_ObjectFeedbackCaption,
                                            NaturalBuilderProcessorMessages.CompareForBuildProcessor_Action,
                                            naturalObject.getType()
                                                    .getDesc()
                                                    .toLowerCase(),
                                            naturalObject
                                                    .getNaturalLibrary()
                                                    .getName(),
                                            "/",

                                            (naturalObject.getType() == ENaturalObjectType.RESOURCE) ? naturalObject
                                                    .getFileName()
                                                    : naturalObject
                                                            .getName()),
                            e.getMessage());

                    throw new NaturalBuilderTerminateProcessingException(e
                                        .getMessage());
                    
                } finally {
                    // Runs on every exit from the try, including the early returns in the first
                    // two catch blocks, so progress advances once per object that reached the
                    // server step.
                    localBuilder.getProgress().worked();
                }
                return true;
            }

        };
    }
    
    @Override
    protected INaturalBuilderCheckObjectTimeStampProvider getCheckTimeStampProvider() {
        // Accepts every object: it returns true for any input and ignores the data argument, so no
        // timestamp comparison happens through this provider.
        return new INaturalBuilderCheckObjectTimeStampProvider() {
            
            @Override
            public boolean checkObjectTimeStamp(INaturalObject naturalObject, Object data) {
                
                return true;
            }

        };
    }

    @Override
    protected ENaturalBuilderServerOperationType getServerOperationType() {
        return ENaturalBuilderServerOperationType.COMPAREFORBUILD;
    }

    @Override
    protected INaturalBuilderQueryProvider getQueryProvider() {
        return null;
    }

    /**
     * Passes the projects to process straight on to BuildProjectProcessor.
     */
    public CompareForBuildProjectProcessor(INaturalProject[] naturalProjects) {
        super(naturalProjects);
    }
}
