/*
 * Turns error results from the Natural server into markers and an editor selection. Three helpers
 * split the error text on single spaces, skip the empty pieces that repeated spaces leave, and
 * read one token: the first as an object name, the second or the fifth as a row number.
 * displayInSourceEditor uses them to rebuild a PalCompileResultException with a usable row. It
 * rescales that row by the source's line increment where needed, replaces the old markers of the
 * matching kind, and then selects that line in an open Natural source editor.
 */
package com.zallador.naturalone.natural.common.server.internal;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderManager;
import com.zallador.naturalone.natural.common.main.external.INaturalSourceEditor;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.marker.internal.NaturalMarkerSupport;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.project.internal.ENaturalProjectConnectionType;
import com.zallador.naturalone.natural.paltransactions.external.PalCompileResultException;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Supply error evaluation.
 */
public class NaturalServerError {

        /** Prevent instantiation. */
        private NaturalServerError() {

        }

        /**
         * Get error position from error message.
         *
         * @param error error message
         * @return error position
         */
        public static int getErrorPositionFromMessage(String error) {
            boolean isFirst = true;
            String[] segments = null;
            int errorRow = 0;
            if (error != null) {
                segments = error.split(" "); //$NON-NLS-1$
                if (segments != null) {
                    // Example: "ABC  120 text" splits into "ABC", "", "120", "text". The empty
                    // piece is skipped, "ABC" only clears isFirst, and 120 is returned.
                    for (String current : segments) {
                        if (current == null || current.length() != 0) {
                            if (!isFirst) {
                                // A non-numeric second token makes parseInt throw
                                // NumberFormatException to the caller. Null text, or fewer than
                                // two non-empty tokens, leaves the result at 0.
                                errorRow = Integer.parseInt(current);
                                break;
                            } else {
                                isFirst = false;
                            }
                        }
                    }
                }
            }
            return (errorRow);
        }

        /**
         * Gets error position from error message for mainframe copy code object.
         *
         * @param error the error
         * @return the mainframe copy code error position from message
         */
        public static int getMainframeCopyCodeErrorPositionFromMessage(String error) {
            String[] segments = null;
            int errorRow = 0;
            if (error != null) {
                segments = error.split(" "); //$NON-NLS-1$
                int counter = 0;
                if (segments != null) {
                    for (String current : segments) {
                        if (current == null || current.length() != 0) {
                            // counter counts the non-empty tokens already passed, so the fifth
                            // non-empty token is parsed: "a b c d 40 x" gives 40, and fewer than
                            // five tokens give 0.
                            if (counter == 4) {
                                errorRow = Integer.parseInt(current);
                                break;
                            } else {
                                counter++;
                            }
                        }
                    }
                }
            }
            return (errorRow);
        }

        /**
         * Display in source editor.
         *
         * @param editor
         *            The editor
         * @param naturalObject
         *            The natural object
         * @param palResultException
         *            The PAL result exception
         */
        public static void displayInSourceEditor(IEditorPart editor, INaturalObject naturalObject, PalResultException palResultException) {


            boolean isCalculateRow = false;
            PalCompileResultException cr = null;
            String markerId = ""; //$NON-NLS-1$
            if (palResultException instanceof PalCompileResultException) {
                markerId = "com.zallador.naturalone.natural.ide.naturalBuilder.servermarker"; //$NON-NLS-1$
                cr = (PalCompileResultException) palResultException;
                // For mainframe projects, error 274 carries its row in the message text. cr is
                // replaced by a copy that takes its row from the fifth token and keeps every other
                // field.
                if (naturalObject.getNaturalProject().getConnectionProperties().getConnectionType() == ENaturalProjectConnectionType.MAINFRAME && cr.getErrorNumber() == 274) {
                    int row = NaturalServerError.getMainframeCopyCodeErrorPositionFromMessage(cr.getShortText());
                    cr = new PalCompileResultException(cr.getErrorNumber(), cr.getErrorKind(), cr.getShortText(), row, cr.getColumn(), cr.getType(),
                            cr.getObject(), cr.getLibrary(), cr.getDatabaseId(), cr.getFileNumber());
                }
            } else {
                // Other results carry only text. The row comes from the second token, the object
                // name from the first, and error number, kind, column and type are set to 0.
                String message = palResultException.getShortText();
                cr = new PalCompileResultException(0, 0, message, NaturalServerError.getErrorPositionFromMessage(message), 0, 0,
                        NaturalServerError.getObjectNameFromMessage(message), null, 0, 0);
                markerId = "com.zallador.naturalone.natural.common.execdebug.runtimeerrormarker"; //$NON-NLS-1$
                // Rows from runtime messages are always rescaled below. Compile rows are rescaled
                // only for copycode objects.
                isCalculateRow = true;
            }
            if (!isCalculateRow) {
                isCalculateRow = naturalObject.getType() == ENaturalObjectType.COPYCODE;
            }
            if (cr != null) {
                int row = cr.getRow();
                if (isCalculateRow) {
                    // The row is divided by the header's line increment using integer division:
                    // row 120 with increment 10 becomes 12, and 125 also becomes 12. The cast
                    // requires naturalObject to be an INaturalSource.
                    int lineIncrement = ((INaturalSource) naturalObject).getHeaderData().getLineIncrement();
                    row = row / lineIncrement;
                    cr = new PalCompileResultException(cr.getErrorNumber(), cr.getErrorKind(), cr.getShortText(), row, cr.getColumn(), cr.getType(),
                            cr.getObject(), cr.getLibrary(), cr.getDatabaseId(), cr.getFileNumber());
                }
                // Old markers of this kind are removed first, so repeated calls leave only the
                // marker for the latest error.
                NaturalMarkerSupport.removeMarkers(naturalObject, markerId);
                NaturalBuilderManager.getMarkerFromPalException(naturalObject, cr, markerId);
                // Only Natural source editors get a selection, and the casts to ITextEditor
                // require such an editor to be a text editor too.
                if (editor instanceof INaturalSourceEditor) {
                    IDocument document = ((ITextEditor) editor).getDocumentProvider().getDocument(((ITextEditor) editor).getEditorInput());
                    int offset = 0;
                    int length = 0;

                    try {
                        row += ((INaturalSource) naturalObject).getHeaderData().getNumberOfLines() - 1;
                        offset = document.getLineOffset(row);
                        length = document.getLineLength(row);
                        // the last line of a document has no delimiter
                        String delimiter = document.getLineDelimiter(row);
                        // Subtracting the delimiter keeps the selection on the line's text only.
                        length = length - (delimiter != null ? delimiter.length() : 0);

                        INaturalSourceEditor naturalSourceEditor = (INaturalSourceEditor) editor;
                        naturalSourceEditor.setSelection(false, offset, length);
                    } catch (BadLocationException e) {
                        // A row beyond the end of the document is logged and nothing is selected.
                        // The markers set above stay in place.
                        NaturalLog.logError(e);
                    }
                }
            }
        }


        /**
         * Get object name from error message.
         *
         * @param error
         *            error message
         * @return object name
         */
        public static String getObjectNameFromMessage(String error) {
            String[] segments = null;
            String objectName = ""; //$NON-NLS-1$
            if (error != null) {
                segments = error.split(" "); //$NON-NLS-1$
                if (segments != null) {
                    for (String current : segments) {
                        // The first non-empty token is taken as the object name. Null text, or
                        // text of only spaces, returns the empty string.
                        if (current == null || current.length() != 0) {
                            objectName = current;
                            break;
                        }
                    }
                }
            }
            return (objectName);
        }
    
}
