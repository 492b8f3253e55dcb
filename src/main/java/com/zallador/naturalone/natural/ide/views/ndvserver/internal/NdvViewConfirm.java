package com.zallador.naturalone.natural.ide.views.ndvserver.internal;

import com.zallador.naturalone.natural.ide.views.ndvserver.external.IdeMessages;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Confirmation dialog class
 * Used if for example the user tries to paste a INdvGroupable and there is already one
 * with the same name existing at the target location
 */
public final class NdvViewConfirm implements Runnable {

    /**
     * Holds the chosen button id after run(); retVal() returns 0 until run() has finished.
     */
    private int ret = 0;
    private Shell shell;
    private IResource source = null;
    private String name = null;
    private String library = null;
    private String title;
    private String confirmText;

    /*
     * @param shell the shell
     * 
     * @param source the source
     * 
     * @param isOverwrite
     */
    NdvViewConfirm(Shell shell, IResource source, boolean isOverwrite) {
        this.shell = shell;
        this.source = source;
        if (isOverwrite) {
            setInformationText(IdeMessages.NdvViewConfirm_OverwriteNaturalSource,
                               IdeMessages.NdvViewConfirm_SourceAlreadyExists);
        } else {
            setInformationText(IdeMessages.NdvViewConfirm_MoveNaturalSource,
                               IdeMessages.NdvViewConfirm_ConfirmMovingNaturalSource);
        }
    }

    /**
     * The Constructor for a Natural object in a library
     * 
     * @param shell the shell
     * @param name the name
     * @param library
     * @param isOverwrite
     */
    NdvViewConfirm(Shell shell, String name, String library, boolean isOverwrite) {
        this.shell = shell;
        this.name = name;
        this.library = library;
        if (isOverwrite) {
            setInformationText(IdeMessages.NdvViewConfirm_OverwriteNaturalObject,
                               IdeMessages.NdvViewConfirm_ObjectInLibraryAlreadyExists);
        } else {
            setInformationText(IdeMessages.NdvViewConfirm_MoveNaturalObject,
                               IdeMessages.NdvViewConfirm_ConfirmMovingNaturalObject);
        }
    }

    /**
     * The Constructor for DDM
     * 
     * @param shell the shell
     * @param name the name
     * @param isOverwrite
     */
    NdvViewConfirm(Shell shell, String name, boolean isOverwrite) {
        this.shell = shell;
        this.name = name;
        if (isOverwrite) {
            setInformationText(IdeMessages.NdvViewConfirm_OverwriteNaturalObject,
                               IdeMessages.NdvViewConfirm_DDMAlreadyExists);
        } else {
            setInformationText(IdeMessages.NdvViewConfirm_MoveNaturalObject,
                               IdeMessages.NdvViewConfirm_ConfirmMovingDDM);
        }
    }

    /**
     * @param title title
     * @param text text
     */
    public void setInformationText(String title, String text) {
        this.title = title;
        this.confirmText = text;
    }

    @Override
    public void run() {
        MessageDialog dialog = null;
        int[] result = new int[1];
        // Must stay in the same order as labels. MessageDialog returns the button index, which
        // picks the id at that position; for example, index 2 ("No") maps to NO_ID.
        int[] resultId = new int[] { IDialogConstants.YES_ID, IDialogConstants.YES_TO_ALL_ID, IDialogConstants.NO_ID,
                IDialogConstants.CANCEL_ID };
        String[] labels = new String[] { IDialogConstants.YES_LABEL, IDialogConstants.YES_TO_ALL_LABEL,
                IDialogConstants.NO_LABEL, IDialogConstants.CANCEL_LABEL };

        String message = null;
        // The placeholders in confirmText must match the arguments. The library confirmation
        // formats name and library, for example two %s. The others format only the name.
        if (source == null) {
            if (library == null) {
                message = String.format(confirmText, this.name);
            } else {
                message = String.format(confirmText, this.name, this.library);
            }
        } else {
            message = String.format(confirmText, this.source.getName());
        }
        // The last argument makes button 0 ("Yes") the default.
        dialog = new MessageDialog(shell, title, null, message,
                                   MessageDialog.QUESTION, labels, 0);
        if (dialog != null) {
            dialog.open();
            // Closing with Escape gives -1, which is not a button index, so CANCEL_ID is stored
            // instead of indexing resultId.
            if (dialog.getReturnCode() == -1) { // default return for Escape
                result[0] = IDialogConstants.CANCEL_ID;
            } else {
                // assign the result
                result[0] = resultId[dialog.getReturnCode()];
            }
        }
        this.ret = result[0];
    }

    public int retVal() {
        return ret;
    }
}
