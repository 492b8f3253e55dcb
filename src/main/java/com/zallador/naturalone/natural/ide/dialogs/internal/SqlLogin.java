/*
 * Asks the user for an SQL user id and password in a modal title-area dialog and returns them in a
 * fresh authentication object. handleLogin copies the caller's prompts, title, text and lengths
 * into a factory-made instance and stores it in a field that the inner dialog reads for its
 * labels, so it must be set before the dialog opens. The dialog validates both fields on every
 * edit, and okPressed copies the text into the outer uid and pwd fields, which handleLogin then
 * places on the returned object.
 */
package com.zallador.naturalone.natural.ide.dialogs.internal;

import com.zallador.naturalone.natural.common.main.external.NaturalCommonPlugin;
import com.zallador.naturalone.natural.ide.dialogs.Messages;
import com.zallador.naturalone.natural.pal.external.PalTypeSQLAuthentificationFactory;
import com.zallador.naturalone.natural.paltransactions.external.IPalSQLIdentification;
import com.zallador.naturalone.natural.paltransactions.external.IPalTypeSQLAuthentification;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * PAL SQL login dialog
 */
public class SqlLogin implements IPalSQLIdentification
{
    /**
     * The SqlLoginDialog class
     */
    private class SqlLoginDialog extends TitleAreaDialog
    {
        /**
         * The image
         */
        private Image image;

        /*
         * Constructor
         */
        public SqlLoginDialog(Shell parentShell)
        {
            super(parentShell);

            // The descriptor is looked up under a fixed registry key; createImage allocates a new
            // image that this dialog owns and must dispose.
            ImageRegistry imageRregistry = NaturalCommonPlugin.getDefault().getImageRegistry();
            ImageDescriptor d = imageRregistry.getDescriptor("NATURAL1");
            image = d.createImage();
        }

        /** 
         * @see org.eclipse.jface.window.Window#close()
         */
        public boolean close()
        {
            // Disposed here because the image came from createImage and the registry does not
            // track it; skipping this would leak a graphics resource each time the dialog opens.
            if (image != null)
            {
                image.dispose();
            }
            return super.close();
        }

        /*
         * @see org.eclipse.jface.dialogs.Dialog#createContents(org.eclipse.swt.widgets.Composite)
         */
        protected Control createContents(Composite parent)
        {
            Control contents = super.createContents(parent);
            // Set after super.createContents, because the title area these calls write into is
            // built there.
            setTitle(authentification.getTitle());
            setMessage(authentification.getText(), IMessageProvider.INFORMATION);

            if (image != null)
            {
                setTitleImage(image);
            }

            return contents;
        }

        /*
         * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
         */
        protected Control createDialogArea(Composite parent)
        {
            Composite area = (Composite) super.createDialogArea(parent);
            getShell().setText(authentification.getTitle());
            Font font = parent.getFont();

            Composite compMain = new Composite(area, SWT.NONE);

            GridLayout gridLayout = new GridLayout();
            gridLayout.marginTop = 20;
            gridLayout.marginBottom = 5;
            gridLayout.marginLeft = 5;
            gridLayout.marginRight = 5;
            gridLayout.verticalSpacing = 20;

            gridLayout.numColumns = 2;
            compMain.setLayout(gridLayout);

            Label sqlLabelUid = new Label(compMain, SWT.NONE);
            sqlLabelUid.setText(authentification.getPrompt1());
            GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
            sqlLabelUid.setLayoutData(gd);
            sqlLabelUid.setFont(font);

            sqlUid = new Text(compMain, SWT.SINGLE | SWT.BORDER);
            gd = new GridData(GridData.FILL_HORIZONTAL);
            gd.horizontalIndent = 10;
            sqlUid.setLayoutData(gd);
            sqlUid.setFont(font);
            // Caps typed input at 31 characters.
            sqlUid.setTextLimit(31);
            sqlUid.addModifyListener(new ModifyListener()
            {
                public void modifyText(ModifyEvent e)
                {
                    dialogChanged();
                }
            });

            Label sqlLablwPwd = new Label(compMain, SWT.NONE);
            sqlLablwPwd.setText(authentification.getPrompt2());
            gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
            sqlLablwPwd.setLayoutData(gd);
            sqlLablwPwd.setFont(font);

            sqlPwd = new Text(compMain, SWT.SINGLE | SWT.PASSWORD | SWT.BORDER);
            gd = new GridData(GridData.FILL_HORIZONTAL);
            gd.horizontalIndent = 10;
            sqlPwd.setLayoutData(gd);
            sqlPwd.setFont(font);
            sqlPwd.setText("");//$NON-NLS-1$
            sqlPwd.setTextLimit(31);
            sqlPwd.addModifyListener(new ModifyListener()
            {
                public void modifyText(ModifyEvent e)
                {
                    dialogChanged();
                }
            });

            // Runs once after both fields exist so the OK button state matches the initial empty
            // fields; at this point the button bar may not be built yet, which setPageComplete
            // tolerates.
            dialogChanged();
            // dialogArea is the field set by super.createDialogArea, the same composite as area.
            return dialogArea;
        }

        /**
         * Validates the user id and password fields and updates the
         * OK button state.
         */
        private void dialogChanged()
        {
            // The user id is checked before the password, so with both empty the result is
            // SqlLogin_InvalidUID; only one message is chosen per call.
            String uid = sqlUid.getText();
            if (uid.length() == 0)
            {
                updateStatus(Messages.SqlLogin_InvalidUID);
                return;
            }
            String pwd = sqlPwd.getText();
            if (pwd.length() == 0)
            {
                updateStatus(Messages.SqlLogin_InvalidPWD);
                return;
            }

            updateStatus(null);
        }

        /**
         * Update the OK button state
         * @param message the message
         */
        private void updateStatus(String message)
        {
            // Only whether a message is present matters; the message text itself is not displayed
            // anywhere.
            setPageComplete(message == null);
        }

        /**
         * Set the OK button state
         * @param isComplete the state
         */
        private void setPageComplete(boolean isComplete)
        {
            // getButton returns null until the button bar is created, which happens after
            // createDialogArea, so the first validation call must skip the button.
            if (getButton(IDialogConstants.OK_ID) != null)
            {
                getButton(IDialogConstants.OK_ID).setEnabled(isComplete);
            }
        }

        protected void okPressed()
        {
            // Values are copied before super.okPressed, because that call closes the dialog and
            // disposes the Text widgets.
            uid = sqlUid.getText();
            pwd = sqlPwd.getText();
            super.okPressed();
        }
    }

    /**
     * Created in createDialogArea and only valid while the dialog is open.
     */
    private Text sqlUid;
    private Text sqlPwd;

    /**
     * Filled only by okPressed; handleLogin reads them after the dialog returns.
     */
    private String uid;
    private String pwd;
    /**
     * Replaced on each handleLogin call and read by the dialog for its title, message and prompts.
     */
    private IPalTypeSQLAuthentification authentification;

    private Shell parentShell = null;

    public SqlLogin(Shell parentShell)
    {
        this.parentShell = parentShell;
    }

    /**
     * Returns a new object, never the argument; on cancel, uid and pwd are not set on it by this
     * method.
     */
    public IPalTypeSQLAuthentification handleLogin(IPalTypeSQLAuthentification authentification)
    {
        // fill the type
        this.authentification = PalTypeSQLAuthentificationFactory.newInstance();
        // Only display and length settings are copied; the argument's own uid and pwd are not
        // carried over.
        this.authentification.setPrompt1(authentification.getPrompt1());
        this.authentification.setPrompt2(authentification.getPrompt2());
        this.authentification.setText(authentification.getText());
        this.authentification.setTitle(authentification.getTitle());
        this.authentification.setLengthPwd(authentification.getLengthPwd());
        this.authentification.setLengthUid(authentification.getLengthUid());
        final SqlLoginDialog sqlLoginDialog = new SqlLoginDialog(parentShell);
        // syncExec runs the dialog on the UI thread and blocks the caller until it closes, so uid
        // and pwd are final before the return below.
        Display.getDefault().syncExec(new Runnable()
        {
            public void run()
            {
                // Only an OK result copies the captured values; cancel or closing the window
                // leaves them unset.
                if (sqlLoginDialog.open() == Window.OK)
                {
                    SqlLogin.this.authentification.setUid(uid);
                    SqlLogin.this.authentification.setPwd(pwd);
                }
            }
        });
        return this.authentification;
    }

}
