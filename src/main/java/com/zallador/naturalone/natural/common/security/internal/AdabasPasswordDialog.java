package com.zallador.naturalone.natural.common.security.internal;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A dialog that allows the user to enter the password to access an Adabas file.
 * 
 */
public class AdabasPasswordDialog extends Dialog {

    /** Password to access Adabas file. */
    private String adaPassword;

    /** Text that explains required password. */
    private String dialogText;

    /**
     * Create the dialog
     * 
     * @param parentShell Parent shell
     * @param storedPassword  Stored password of the Adabas file's DDM 
     */
    public AdabasPasswordDialog(Shell parentShell, String storedPassword) {
        // storedPassword must not be null. A non-empty stored password means the stored one was
        // rejected, so the dialog says so.
        super(parentShell);
        dialogText = Messages.AdabasPasswordDialog_EnterAdabasPassword;
        if ( !storedPassword.isEmpty())
        {
            dialogText = Messages.AdabasPasswordDialog_StoredPasswordIncorrect_EnterAdabasPassword;
        }
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        final Composite mainArea = (Composite) super.createDialogArea(parent);

        getShell().setText(Messages.AdabasPasswordDialog_PasswordRequired);

        GridLayout layout = new GridLayout();
        layout.marginRight = 5;
        layout.marginLeft = 10;
        layout.marginTop = 5;
        mainArea.setLayout(layout);

        Label dialogMessage = new Label(mainArea, SWT.NONE);
        dialogMessage.setText(dialogText);

        final Text passwordField = new Text(mainArea, SWT.PASSWORD | SWT.BORDER | SWT.SINGLE);

        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalIndent = 2;
        gridData.verticalIndent = 8;
        passwordField.setLayoutData(gridData);

        // Keeps adaPassword in step with the field; empty text disables OK again.
        passwordField.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                adaPassword = passwordField.getText();

                // Enable the OK button once some text is entered
                getButton(IDialogConstants.OK_ID).setEnabled(adaPassword != null && !adaPassword.isEmpty());
            }
        });
        return mainArea;
    }

    @Override
    public void create() {
        // OK can only be disabled after super.create(), because the buttons exist only from then
        // on. The dialog opens with an empty field.
        super.create();

        // Disable OK button until some password is entered
        getButton(IDialogConstants.OK_ID).setEnabled(false);
    }

    @Override
    protected Point getInitialSize() {
        // Fixed initial size in pixels: 500 wide, 150 high.
        return new Point(500, 150);
    }

    /**
     * Enables business logic access to the adaPassword variable
     * 
     * @return password
     */
    public String getAdaPassword() {
        // Null unless text was ever entered. After the field is cleared it holds the empty string.
        return adaPassword;
    }
}
