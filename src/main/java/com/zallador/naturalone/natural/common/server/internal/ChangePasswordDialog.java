/*
 * Lets the user change the password of an existing server connection in a title-area dialog with
 * four fields: user ID, old password, new password and confirmation. The constructor keeps the
 * connection and an optional connection error, and loads a title image that close() disposes.
 * After the widgets and buttons exist, createContents runs the first validation, which shows the
 * passed error. Each later edit reruns validation, which enables OK only when all fields are
 * filled and the two new passwords match. Pressing OK replaces the held connection with one built
 * from the entered values, and getNdvConnection then returns it.
 */
package com.zallador.naturalone.natural.common.server.internal;

import com.zallador.naturalone.natural.common.main.external.NaturalCommonPlugin;
import com.zallador.naturalone.natural.common.server.external.ConnectionException;
import com.zallador.naturalone.natural.common.server.external.INdvConnection;
import com.zallador.naturalone.natural.common.server.external.NdvConnectionFactory;
import com.zallador.naturalone.natural.paltransactions.external.PalConnectResultException;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog to change the user password
 */
public class ChangePasswordDialog extends TitleAreaDialog {

	/**
	 * Created in the constructor and disposed in close(), so each dialog instance owns exactly one
	 * image.
	 */
	private Image image;
	private Text userId;
	private Text oldPassword;
	private Text newPassword;
	private Text confirmNewPassword;
	private INdvConnection ndvConnection;
	private ConnectionException connectionException;
	/**
	 * True only until the first validation call, so the passed connection error is shown once when
	 * the dialog opens, and every later edit validates the fields instead.
	 */
	private boolean initialCheck = true;

	/**
	 * Create an instance of this class.
	 * 
	 * @param parentShell
	 *            parent shell
	 * @param ndvConnection
	 *            information for the connection
	 * @param connectionException
	 *            error otherwise <code>null</code>
	 */
	public ChangePasswordDialog(Shell parentShell, INdvConnection ndvConnection,
			ConnectionException connectionException) {
		super(parentShell);
		this.ndvConnection = ndvConnection;
		this.connectionException = connectionException;

		ImageRegistry imageRregistry = NaturalCommonPlugin.getDefault()
				.getImageRegistry();
		ImageDescriptor d = imageRregistry
				.getDescriptor("NATURAL1");
		// createImage makes a new image that the caller must dispose, which is why close()
		// disposes it rather than leaving it to the registry.
		image = d.createImage();
	}

	@Override
	public boolean close() {
		if (image != null)
			image.dispose();
		return super.close();
	}

	@Override
	protected Control createContents(Composite parent) {
		// The superclass builds the dialog area and the button bar here, so the OK button already
		// exists when dialogChanged runs and can be disabled from the start.
		Control contents = super.createContents(parent);

		setTitle("Change Password");
		setMessage("Change Password", IMessageProvider.INFORMATION);
		if (image != null)
			setTitleImage(image);

		dialogChanged();
		return contents;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		final Composite area = (Composite) super.createDialogArea(parent);
		getShell().setText("Change Password");

		final Font font = parent.getFont();

		Composite compMain = new Composite(area, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginTop = 20;
		gridLayout.marginBottom = 5;
		gridLayout.marginLeft = 5;
		gridLayout.marginRight = 5;
		gridLayout.verticalSpacing = 20;
		// Two columns put each label beside its text field, one pair per row.
		gridLayout.numColumns = 2;
		compMain.setLayout(gridLayout);

		Label labelUid = new Label(compMain, SWT.NONE);
		labelUid.setText("User ID:"); //$NON-NLS-1$
		GridData gd = new GridData(GridData.BEGINNING);
		labelUid.setLayoutData(gd);
		labelUid.setFont(font);

		userId = new Text(compMain, SWT.SINGLE | SWT.BORDER);
		// Prefilled from the connection, and, like the other three fields, any edit reruns
		// dialogChanged.
		userId.setText(ndvConnection.getUid());
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalIndent = 10;
		userId.setLayoutData(gd);
		userId.setFont(font);
		// Input is capped at 31 characters for the user ID and at 128 for each password field.
		userId.setTextLimit(31);
		userId.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});

		Label labelwOldPwd = new Label(compMain, SWT.NONE);
		labelwOldPwd.setText("Old Password"); //$NON-NLS-1$
		gd = new GridData(GridData.BEGINNING);
		labelwOldPwd.setLayoutData(gd);
		labelwOldPwd.setFont(font);

		oldPassword = new Text(compMain, SWT.SINGLE | SWT.BORDER
				| SWT.PASSWORD);

		// prefilled with the password of the current connection
		oldPassword.setText(ndvConnection.getPwd());
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalIndent = 10;
		oldPassword.setLayoutData(gd);
		oldPassword.setFont(font);
		oldPassword.setTextLimit(128);
		oldPassword.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});

		Label labelwNewPwd = new Label(compMain, SWT.NONE);
		labelwNewPwd.setText("New Password"); //$NON-NLS-1$
		gd = new GridData(GridData.BEGINNING);
		labelwNewPwd.setLayoutData(gd);
		labelwNewPwd.setFont(font);

		newPassword = new Text(compMain, SWT.SINGLE | SWT.BORDER
				| SWT.PASSWORD);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalIndent = 10;
		newPassword.setLayoutData(gd);
		newPassword.setFont(font);
		newPassword.setText("");
		newPassword.setTextLimit(128);
		newPassword.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});

		Label labelwConfirmNewPwd = new Label(compMain, SWT.NONE);
		labelwConfirmNewPwd.setText("Confirm New Password"); //$NON-NLS-1$
		gd = new GridData(GridData.BEGINNING);
		labelwConfirmNewPwd.setLayoutData(gd);
		labelwConfirmNewPwd.setFont(font);

		confirmNewPassword = new Text(compMain, SWT.SINGLE | SWT.BORDER
				| SWT.PASSWORD);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalIndent = 10;
		confirmNewPassword.setLayoutData(gd);
		confirmNewPassword.setFont(font);
		confirmNewPassword.setText("");
		confirmNewPassword.setTextLimit(128);
		confirmNewPassword.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});

		return dialogArea;
	}

	/**
	 * Apply validation for title-area updates.
	 */
	private void dialogChanged() {
		// A null message at the end enables OK, while the empty string keeps it disabled without
		// showing any text.
		String message = null;
		int errorKind = 0;

		// With no exception the message is "" and errorKind stays 0 (NONE), so the default
		// message shows and OK starts disabled while the new password fields are empty.
		if (initialCheck) {
			if (connectionException != null) {
				message = initialSetFocus(connectionException);
				errorKind = IMessageProvider.ERROR;
			} else {
				message = "";
			}
			initialCheck = false;
		} else {
			// The checks run in field order and stop at the first empty field, keeping OK disabled
			// with the default message. For example, if the user, old and new passwords are typed
			// but the confirmation is empty, the status is "" with NONE.
			String uid = userId.getText();
			if (uid.length() == 0) {
				updateStatus("",
						IMessageProvider.NONE);
				return;
			}
			String pwd = oldPassword.getText();
			if (pwd.length() == 0) {
				updateStatus("",
						IMessageProvider.NONE);
				return;
			}
			String newPwd = newPassword.getText();
			if (newPwd.length() == 0) {
				updateStatus("",
						IMessageProvider.NONE);
				return;
			}
			String confPwd = confirmNewPassword.getText();
			if (confPwd.length() == 0) {
				updateStatus("",
						IMessageProvider.NONE);
				return;
			}
			// When both new fields are filled but differ, for example "abc" and "abd", a warning
			// shows and OK stays disabled. Matching values fall through with a null message, which
			// enables OK.
			if (!newPwd.equals(confPwd)) {
				updateStatus(
						"New password and Confirm New Password do not match",
						IMessageProvider.WARNING);
				return;
			}
		}
		updateStatus(message, errorKind);
	}

	/**
	 * Sets the focus to the new password field if the connection failed with a
	 * connect result.
	 * 
	 * @param ce
	 *            connection exception received from the caller
	 * @return error message to be displayed in the head of the dialog
	 */
	private String initialSetFocus(ConnectionException ce) {
		String message = ce.getMessage();
		Throwable t = ce.getCause();
		// Only when the cause is a connect-result exception does its message replace the wrapper's
		// and focus move to the new password field, so the user can type a new one at once. Any
		// other cause keeps the message of the exception passed in.
		if (t != null && t instanceof PalConnectResultException) {
			PalConnectResultException connectResultException = (PalConnectResultException) t;
			message = connectResultException.getMessage();
			newPassword.setFocus();
		}
		return message;
	}

	/**
	 * Updates the status line and the OK button according to the received error
	 * message.
	 * 
	 * @param message
	 *            message to display or <code>null</code> to clear
	 * @param errorKind
	 *            error kind according to {@link IMessageProvider}
	 */
	private void updateStatus(String message, int errorKind) {
		// An error uses the error line, and a warning replaces the normal message. Anything else
		// clears the error and restores the default title message.
		if (errorKind == IMessageProvider.ERROR)
			setErrorMessage(message);
		else if (errorKind == IMessageProvider.WARNING)
			setMessage(message, errorKind);
		else {
			setErrorMessage(null);
			setMessage("Change Password", IMessageProvider.INFORMATION);
		}
		setPageComplete(message == null);
	}

	private void setPageComplete(boolean isComplete) {
		// The null check skips the change when no OK button has been created.
		if (getButton(IDialogConstants.OK_ID) != null)
			this.getButton(IDialogConstants.OK_ID).setEnabled(isComplete);
	}

	@Override
	protected void okPressed() {
		// Host, port, environment, session parameters and the private-mode and SSL flags come from
		// the old connection; only the user ID, old password and new password come from the
		// fields. The held connection is replaced before super.okPressed closes the dialog.
		ndvConnection = NdvConnectionFactory.newInstance(ndvConnection
				.getHost(), ndvConnection.getPort(), ndvConnection
				.getEnvironment(), userId.getText(), oldPassword.getText(),
				newPassword.getText(), ndvConnection.getSessionParameter(),
				ndvConnection.isPrivateMode(), ndvConnection.isSslActive(),
				ndvConnection.isSslNoAuthentication());
		super.okPressed();
	}

	/**
	 * Returns the connection built in okPressed after OK, and otherwise the connection passed to
	 * the constructor.
	 */
	public INdvConnection getNdvConnection() {
		return ndvConnection;
	}
}
