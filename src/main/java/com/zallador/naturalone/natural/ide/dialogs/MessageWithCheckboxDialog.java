package com.zallador.naturalone.natural.ide.dialogs;

import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * <b>Message dialog with an optional check button</b>
 * <ul>
 * <li>This is a StatusDialog. The OK button is always enabled.
 * </ul>
 * 
 */
public class MessageWithCheckboxDialog extends StatusDialog {

	/**
	 * The single-argument constructor keeps these placeholders, so that dialog shows a checkbox
	 * labelled with one.
	 */
	private String message = "?"; //$NON-NLS-1$

	private int messageType = SWT.ICON_QUESTION;

	private String checkboxText = "!"; //$NON-NLS-1$

	private Button check = null;

	private boolean hasBeenChecked = false;

	/**
	 * Set title, message, message, checkboxText
	 * 
	 * @param parent
	 *            the parent shell
	 * @param title
	 *            the title of the message
	 * @param message
	 *            the message
	 * @param messageType
	 *            the message type <br>
	 *            <b>SWT.ICON_ERROR</b><br>
	 *            SWT.ICON_INFORMATION<br>
	 *            SWT.ICON_QUESTION<br>
	 *            SWT.ICON_WARNING<br>
	 *            SWT.ICON_WORKING
	 * @param checkboxText
	 *            the optional checkbox text, null if no checkbox should be displayed
	 * 
	 */
	public MessageWithCheckboxDialog(Shell parent, String title, String message, int messageType, String checkboxText) {
		this(parent);
		if (title != null) {
			setTitle(title);
		}
		this.message = message;
		this.messageType = messageType;
		// A null text means no checkbox is created and getResult always returns false.
		this.checkboxText = checkboxText;
	}

	/**
	 * Set title, message, message, checkboxText
	 * 
	 * @param parent
	 *            the parent shell
	 * @param title
	 *            the title of the message
	 * @param message
	 *            the message
	 * @param messageType
	 *            the message type <br>
	 *            <b>SWT.ICON_ERROR</b><br>
	 *            SWT.ICON_INFORMATION<br>
	 *            SWT.ICON_QUESTION<br>
	 *            SWT.ICON_WARNING<br>
	 *            SWT.ICON_WORKING
	 */
	public MessageWithCheckboxDialog(Shell parent, String title, String message, int messageType) {
		this(parent);
		if (title != null) {
			setTitle(title);
		}
		this.message = message;
		this.messageType = messageType;
		this.checkboxText = null;
	}

	/**
	 * Set empty title, message, message, checkboxText
	 * 
	 * @param parent
	 *            the parent shell
	 */
	public MessageWithCheckboxDialog(final Shell parent) {
		super(parent);
	}

	/**
	 * (non-Javadoc)
	 * 
	 * Method declared in Dialog.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {

		setHelpAvailable(false);
		Composite composite = (Composite) super.createDialogArea(parent);

		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		composite.setLayout(layout);

		// messageType must be an SWT system image constant, since it selects the icon directly.
		Image image = parent.getDisplay().getSystemImage(messageType);
		Label label = new Label(composite, SWT.NULL);
		label.setBackground(image.getBackground());
		label.setImage(image);
		label.setLayoutData(new GridData(SWT.CENTER, SWT.BEGINNING, false, false));

		// The message occupies the second column next to the icon; the checkbox below spans both
		// columns.
		Label question = new Label(composite, SWT.RIGHT);
		question.setText(message);
		GridData gd = new GridData();
		gd.verticalIndent = 5;
		gd.horizontalIndent = 9;
		question.setLayoutData(gd);

		if (checkboxText != null) {
			check = new Button(composite, SWT.CHECK);
			check.setText(checkboxText);
			gd = new GridData();
			gd.horizontalSpan = 2;
			gd.verticalIndent = 5;
			gd.horizontalIndent = 9;
			check.setLayoutData(gd);
		}

		return composite;
	}

	/**
	 * Get the result If no check box was set it always return false
	 * 
	 * @return hasBeenChecked true: if the check box was selected by user <br>
	 *         false: if the check box wasn't selected by user
	 */
	public boolean getResult() {
		return hasBeenChecked;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * Method declared in Dialog.
	 */
	@Override
	protected void okPressed() {
		// Read before super.okPressed, because the dialog's widgets are disposed once it closes;
		// false when no checkbox exists.
		hasBeenChecked = check != null && check.getSelection();
		// The result is stored even if the status is not OK and the dialog stays open.
		if (getStatus().isOK()) {
			super.okPressed();
		}
	}
}
