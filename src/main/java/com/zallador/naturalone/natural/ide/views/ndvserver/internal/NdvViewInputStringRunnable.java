/*
 * Opens an input dialog with the stored shell, title, text, initial value and validator, and keeps
 * the entered string unless the dialog was cancelled. The caller constructs it, runs it, and then
 * reads getValue, which is null if run was never called or every run was cancelled.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver.internal;

import com.zallador.naturalone.natural.ide.views.ndvserver.NdvViewInputStringDialog;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

/*
 * -------------------------------------------------------
 * Runnable that shows an input string dialog and keeps
 * the entered value unless the dialog was cancelled
 * -------------------------------------------------------
 */

public class NdvViewInputStringRunnable implements Runnable {
    private Shell           shell       = null;
    private String          title       = null;
    private String          text        = null;
    private String          initValue   = null;
    private String          value       = null;

    private IInputValidator validator   = null;

    @Override
    public void run() {
        NdvViewInputStringDialog dialog = new NdvViewInputStringDialog(shell, title, text,
                initValue, validator);
        dialog.open();
        // Any return code other than CANCEL stores the dialog's value; after a cancel, a value
        // from an earlier run is kept.
        if (dialog.getReturnCode() != Window.CANCEL) {
            setValue(dialog.getValue());
        }
    }

    /*
     * Constructor
     */
    NdvViewInputStringRunnable(Shell argShell, String argTitle, String argText,
            IInputValidator argValidator, String argInitValue) {
        // The validator comes before the initial value in these arguments, the reverse of the
        // dialog constructor's order.
        shell = argShell;
        title = argTitle;
        text = argText;
        validator = argValidator;
        initValue = argInitValue;
    }

    private void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
