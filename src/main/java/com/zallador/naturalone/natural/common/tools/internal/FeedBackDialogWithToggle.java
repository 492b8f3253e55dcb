/*
 * Extends MessageDialogWithToggle with one extra kind, ERROR_CONTINUE, which shows the error image
 * with Continue and Cancel buttons. The static factories either call the general open, which goes
 * through the kind-based constructor, or build the dialog directly. In both cases the dialog gets
 * the preference store and key, is opened, and is returned so the caller can read its return code
 * and toggle state. getButtonLabels turns a kind into button labels, the kind constructor swaps
 * ERROR_CONTINUE for the ERROR image type, and buttonPressed maps the INTERNAL_ID button id to 0.
 */
package com.zallador.naturalone.natural.common.tools.internal;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Message dialog with toggle and an additional continue/cancel kind.
 */
public class FeedBackDialogWithToggle extends MessageDialogWithToggle
{

    /**
     * Must differ from every MessageDialog kind constant in the switch of getButtonLabels, because
     * duplicate case labels do not compile.
     */
    public static final int ERROR_CONTINUE = 99;
    public static String CONTINUE_LABEL = JFaceResources.getString("Continue");

    /**
     * Label order fixes the button index: for QUESTION, Yes is index 0 and No is index 1, and the
     * constructors pass default index 0, so the first label is the default button. An unknown kind
     * throws IllegalArgumentException before any dialog exists.
     */
    static String[] getButtonLabels(int kind)
    {
        String[] dialogButtonLabels;
        switch (kind)
        {
        case MessageDialog.ERROR:
        case MessageDialog.INFORMATION:
        case MessageDialog.WARNING:
            {
                dialogButtonLabels = new String[]
                { IDialogConstants.OK_LABEL };
                break;
            }

        case MessageDialog.QUESTION:
            {
                dialogButtonLabels = new String[]
                { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL };
                
                break;
            }

        case MessageDialog.CONFIRM:
            {
                dialogButtonLabels = new String[]
                { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL };
                break;
            }

        case MessageDialog.QUESTION_WITH_CANCEL:
            {
                dialogButtonLabels = new String[]
                { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL,
                        IDialogConstants.CANCEL_LABEL };
                break;
            }
            
        case ERROR_CONTINUE:
        {
            dialogButtonLabels = new String[]
            { CONTINUE_LABEL, IDialogConstants.CANCEL_LABEL };
            break;
        }
            
        default:
            throw new IllegalArgumentException(
                    "Illegal value for kind in MessageDialog.open()");
        }
        return dialogButtonLabels;
    }


    public static FeedBackDialogWithToggle openOKCancelError(Shell parent,
            String title, String message, String toggleMessage,
            boolean toggleState, IPreferenceStore store, String key)
    {
        // Built directly rather than through the kind constructor: CONFIRM labels (OK, Cancel) on
        // an ERROR image, with no extra shell style bits.
        FeedBackDialogWithToggle dialog = new FeedBackDialogWithToggle(parent, title, null, message,
                MessageDialog.ERROR, getButtonLabels(MessageDialog.CONFIRM), 0, toggleMessage, toggleState);
        dialog.setPrefStore(store);
        dialog.setPrefKey(key);
        dialog.open();
        return dialog;
    }

    public static FeedBackDialogWithToggle openContinueCancelError(Shell parent,
            String title, String message, String toggleMessage,
            boolean toggleState, IPreferenceStore store, String key)
    {
        // Goes through open, so the kind constructor maps ERROR_CONTINUE to the ERROR image while
        // keeping the Continue and Cancel labels.
        return FeedBackDialogWithToggle.open(ERROR_CONTINUE, parent,
                title, message, toggleMessage, toggleState, store, key, SWT.NONE);
    }
    
    public static FeedBackDialogWithToggle openOkCancelConfirm(Shell parent,
            String title, String message, String toggleMessage,
            boolean toggleState, IPreferenceStore store, String key)
    {
        return FeedBackDialogWithToggle.open(MessageDialog.CONFIRM, parent,
                title, message, toggleMessage, toggleState, store, key, SWT.NONE);
    }
    

    public static FeedBackDialogWithToggle openQuestion(Shell parent,
            String title, String message, String toggleMessage,
            boolean toggleState, IPreferenceStore store, String key)
    {
        return FeedBackDialogWithToggle.open(MessageDialog.QUESTION, parent,
                title, message, toggleMessage, toggleState, store, key, SWT.NONE);
    }

    public static FeedBackDialogWithToggle openError(Shell parent,
            String title, String message, String toggleMessage,
            boolean toggleState, IPreferenceStore store, String key)
    {
        return FeedBackDialogWithToggle.open(MessageDialog.ERROR, parent,
                title, message, toggleMessage, toggleState, store, key, SWT.NONE);
    }
    
    /**
     * Creates and opens the dialog.
     * @return the opened dialog
     */
    public static FeedBackDialogWithToggle open(int kind, Shell parent,
            String title, String message, String toggleMessage,
            boolean toggleState, IPreferenceStore store, String key, int style)
    {
        // A JFace dialog blocks on open, so the dialog returned here is already closed and carries
        // the user's answer.
        FeedBackDialogWithToggle dialog = new FeedBackDialogWithToggle(kind, parent,
                title, message, toggleMessage, toggleState, store, key, style);
        dialog.open();
        return dialog;
    }
    
    
    public FeedBackDialogWithToggle(int kind,
            Shell parentShell, String dialogTitle, String message,
            String toggleMessage, boolean toggleState,
            IPreferenceStore store, String key, int style)
    {
        // ERROR_CONTINUE is not an image type that MessageDialog knows, so ERROR replaces it for
        // the icon; getButtonLabels still receives the original kind.
        this(parentShell, dialogTitle, null, message, (kind == ERROR_CONTINUE) ? MessageDialog.ERROR : kind,
                getButtonLabels(kind), 0, toggleMessage, toggleState);
        // Only the SWT.SHEET bit of style is kept and all other bits are dropped; the factories
        // pass SWT.NONE, which adds nothing.
        style &= SWT.SHEET;
        setShellStyle(getShellStyle() | style);
        setPrefStore(store);
        setPrefKey(key);
    }    

    public FeedBackDialogWithToggle(Shell parentShell, String dialogTitle,
            Image image, String message, int dialogImageType, String[] dialogButtonLabels, int defaultIndex,
            String toggleMessage, boolean toggleState)
    {
        super(parentShell, dialogTitle, image, message, dialogImageType, dialogButtonLabels, defaultIndex,
                toggleMessage, toggleState);
    }

    /**
     * Creates the contents and sets the focus explicitly to the toggle button.
     */
    protected Control createContents(Composite parent)
    {
        Control contents = super.createContents(parent);

        // Focus moves to the toggle button only after super.createContents has created it, taking
        // focus away from the default button.
        getToggleButton().setFocus();
        
        return contents;
    }

    /**
     * Maps button id 256 to 0 before handling the button.
     */
    protected void buttonPressed(int buttonId)
    {
        // Only IDialogConstants.INTERNAL_ID is rewritten, to 0. Other ids, such as CANCEL_ID,
        // reach super.buttonPressed unchanged.
        switch (buttonId)
        {
        case IDialogConstants.INTERNAL_ID:
            buttonId = 0;
            break;
        }

        super.buttonPressed(buttonId);
    }
}
