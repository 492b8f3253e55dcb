/*
 * Uploads one Natural object to the server per visit, reporting progress and errors on the
 * builder's console. visit sets the progress subtask, clears server markers on the object's file
 * and looks up its builder object. Only when no stow is required does it switch the connection to
 * the object's library, upload the object and drop it from the upload manager. It returns false
 * after a failed library switch, a timeout or a cancel request, and true otherwise. Cancel
 * exceptions and timestamp-conflict PalResultExceptions go to the caller; other failures are
 * logged or shown, and progress advances once per visit.
 */
package com.zallador.naturalone.natural.common.builder.internal;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.tools.external.FeedBack;
import com.zallador.naturalone.natural.common.tools.internal.FeedBackCancelException;
import com.zallador.naturalone.natural.pal.external.PalTimeoutException;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;

public class NaturalBuilderUploadVisitor implements INaturalBuilderVisitor {
    private INaturalBuilder naturalBuilder;
    /**
     * Taken from the builder once at construction, so later lookups reuse the same manager.
     */
    private NaturalBuilderManager naturalBuilderManager;
    private NaturalBuilderConnection connection;

    public NaturalBuilderUploadVisitor(INaturalBuilder naturalBuilder, NaturalBuilderConnection connection) {
        super();

        this.naturalBuilder = naturalBuilder;
        naturalBuilderManager = naturalBuilder.getNaturalBuilderManager();
        this.connection = connection;
    }

    @Override
    public boolean visit(INaturalObject naturalObject) throws FeedBackCancelException, PalResultException {
        try {
            naturalBuilder.getProgress().setSubTask(
                    String.format(NaturalBuilderMessages.NaturalBuilderUploadVisitor_Formatter_Upload_lib_sep_obj, naturalObject
                            .getNaturalLibrary().getName(), "/", naturalObject.getName()));

            try {
                IFile file = naturalObject.getFile();

                if (file != null) {
                    // Removes server markers from the file and its direct children, including
                    // marker subtypes, so errors from an earlier server run do not stay after this
                    // upload.
                    file.deleteMarkers("com.zallador.naturalone.natural.ide.naturalBuilder.servermarker", true, IResource.DEPTH_ONE);
                }

                NaturalBuilderObject naturalBuilderObject = NaturalBuilderObject.getBuilderObject(naturalObject);

                // Without a builder object nothing can be uploaded: the failure and an
                // internal-error line are printed, and true is returned without uploading.
                if (naturalBuilderObject == null) {
                    naturalBuilder.getConsole().errorOutLn(
                            String.format(NaturalBuilderMessages.NaturalBuilderUploadVisitor_Formatter_typ_lib_sep_obj_FailedToUpload,
                                    naturalObject.getType().getDesc(), naturalObject.getNaturalLibrary().getName(), "/",
                                    (naturalObject.getType() == ENaturalObjectType.RESOURCE) ? naturalObject.getFileName() : naturalObject.getName()));
                    naturalBuilder.getConsole().errorOutLn(NaturalBuilderMessages.NaturalBuilder_internal_error);
                    return true;
                }

                // Objects that require a stow are not uploaded by this visitor; they fall through
                // to the cancel check and still count as worked.
                if (!naturalBuilderObject.isStowRequired()) {
                    // An object carrying a duplicate-name error marker is only warned about, with
                    // "uploaded" as the action, and skipped.
                    if (naturalBuilder.getNaturalBuilderManager().getDuplicates().hasDuplicateErrorMarker(naturalObject)) {
                        naturalBuilder.getConsole().warningOutLn(
                                String.format(NaturalBuilderMessages.NaturalBuilder_Warning_Duplicate_Object_Names, naturalObject.getType()
                                        .getDesc(), naturalObject.getNaturalLibrary().getName(), "/",
                                        (naturalObject.getType() == ENaturalObjectType.RESOURCE) ? naturalObject.getFileName() : naturalObject.getName(),
                                        "uploaded"));
                        return true;
                    }

                    try {
                        // A false result from the library switch ends this visit with false before
                        // any upload.
                        if (!connection.handleLibraryChange(naturalObject.getNaturalLibrary(), naturalBuilder.getConsole(), true)) {
                            return false;
                        }
                    } catch (PalResultException e) {
                        // Error number 999 skips the dialog; every other number is shown first,
                        // and in both cases the build is cancelled by the exception below.
                        if (e.getErrorNumber() != 999) {
                            FeedBack.displayError(
                                    String.format(NaturalBuilderMessages.NaturalBuilder_Formatter_ObjectFeedbackCaption,
                                            NaturalBuilderMessages.NaturalBuilder_action, naturalObject.getType().getDesc().toLowerCase(),
                                            naturalObject.getNaturalLibrary().getName(), "/",
                                            (naturalObject.getType() == ENaturalObjectType.RESOURCE) ? naturalObject.getFileName() : naturalObject
                                                    .getName()), e.getShortText());
                        }

                        // Not caught by the catch clauses of the inner try; the outer catch passes
                        // it on to the caller.
                        throw new FeedBackCancelException();
                    }

                    naturalObject.upload(connection);
                    // Reached only if upload returns normally, so a failed upload leaves the
                    // object in the upload manager.
                    naturalBuilderManager.getUploadManager().remove(naturalObject);
                }
            } catch (IOException e) {
                // The IO failure is only logged; the visit then runs the cancel check and can
                // still return true.
                NaturalLog.logError(e);
            } catch (PalResultException e) {
                // Timestamp conflicts are rethrown so the caller can handle them; the outer catch
                // passes them on unchanged.
                if (NaturalBuilder.isTimeStampConflictError(e.getErrorNumber())) {
                    throw e;
                }

                // The object is recorded as failed, keyed and valued by itself.
                naturalBuilderManager.getNaturalObjectsUploadFailed().put(naturalObject, naturalObject);

                naturalBuilder.getConsole().errorOutLn(
                        String.format(NaturalBuilderMessages.NaturalBuilder_Formatter_indent,
                                String.format("NAT%04d %s", e.getErrorNumber(), e.getShortText())));
                FeedBack.displayErrorCancel(String.format(NaturalBuilderMessages.NaturalBuilder_Formatter_ObjectFeedbackCaption,
                        NaturalBuilderMessages.NaturalBuilder_action, naturalObject.getType().getDesc().toLowerCase(),
                        naturalObject.getNaturalLibrary().getName(), "/",
                        (naturalObject.getType() == ENaturalObjectType.RESOURCE) ? naturalObject.getFileName() : naturalObject.getName()),
                        e.getShortText(), true);
            } catch (PalTimeoutException e) {
                naturalBuilder.getConsole().errorOutLn(
                        String.format(NaturalBuilderMessages.NaturalBuilder_Formatter_error, e.getMessage()));
                ((NaturalBuilder) naturalBuilder).resetConnection();
                return false;
            } catch (NaturalObjectException e) {
                // Objects excluded from server processing are silently skipped; other object
                // errors are logged.
                if (e.getErrorNumber() != NaturalObjectException.ERROR_EXCLUDEDFROMSERVERPROCESSING) {
                    NaturalLog.logError(e);
                }
            }

            // Cancel is checked after each object so a request stops processing before the next
            // visit.
            if (naturalBuilder.getProgress().checkCancel()) {
                return false;
            }
        } catch (FeedBackCancelException e) {
            throw e;
        } catch (PalResultException e) {
            throw e;
        } catch (Exception e) {
            // Any other failure is logged and the visit still returns true.
            NaturalLog.logError(e);
        } finally {
            // Runs on every path, including early returns and exceptions, so progress advances
            // exactly once per visit.
            naturalBuilder.getProgress().worked();
        }

        return true;
    }
}
