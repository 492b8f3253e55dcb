package com.zallador.naturalone.natural.ide.dialogs;

import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * <b>Message dialog with two optional check buttons</b>
 * <ul>
 * <li>This is a StatusDialog. The OK button is always enabled.
 * </ul>
 * 
 */
public class MessageProjectSecurityChangeDialog extends StatusDialog {

	/**
	 * The single-argument constructor keeps these placeholders, so that dialog shows both
	 * checkboxes labelled with them.
	 */
	private String message = "?"; //$NON-NLS-1$

	private String infoMessage = "?"; //$NON-NLS-1$

	private int messageType = SWT.ICON_QUESTION;

	private String checkboxTextProject = "!"; //$NON-NLS-1$

	private String checkboxTextLibrary = "!"; //$NON-NLS-1$

	private Button buttonProjectChange = null;

	private Button buttonLibraryChange = null;

	private boolean hasBeenChecked = false;

	private boolean projectHasBeenChecked = false;

	private boolean libraryHasBeenChecked = false;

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
	 * @param information
	 *            the optional message
	 * @param checkboxProjectText
	 *            the optional first checkbox text, null if no checkbox should be displayed
	 * @param checkboxLibraryText
	 *            the optional second checkbox text, null if no checkbox should be displayed
	 * 
	 */
	public MessageProjectSecurityChangeDialog(Shell parent, String title, String message, int messageType, String information, String checkboxProjectText, String checkboxLibraryText) {
		this(parent); 
		// A null title leaves the dialog's default title unchanged.
		if (title != null) {
			setTitle(title);
		}
		this.message = message;
		this.messageType = messageType;
		// A null text means the corresponding checkbox is never created and its result stays
		// false.
		this.checkboxTextProject = checkboxProjectText;
		this.checkboxTextLibrary = checkboxLibraryText;
		this.infoMessage = information;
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
	public MessageProjectSecurityChangeDialog(Shell parent, String title, String message, int messageType) {
		this(parent);
		if (title != null) {
			setTitle(title);
		}
		this.message = message;
		this.messageType = messageType;
		this.checkboxTextProject = null;
		this.checkboxTextLibrary = null;
		this.infoMessage = null;
	}

	/**
	 * Set empty title, message, message, checkboxText
	 * 
	 * @param parent
	 *            the parent shell
	 */
	public MessageProjectSecurityChangeDialog(final Shell parent) {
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

		Label question = new Label(composite, SWT.LEFT);
		question.setText(this.message);
		GridData gd = new GridData();
		gd.verticalIndent = 5;
		gd.horizontalIndent = 9;
		question.setLayoutData(gd);

		// With two columns the info text starts a new row under the icon; the checkboxes below
		// span both columns.
		if (infoMessage != null) {
			question = new Label(composite, SWT.LEFT);
			question.setText(infoMessage);
			gd = new GridData();
			gd.verticalIndent = 20;
			gd.horizontalIndent = 9;
			question.setLayoutData(gd);
		}

		if (checkboxTextProject != null) {
			this.buttonProjectChange = new Button(composite, SWT.CHECK);
			this.buttonProjectChange.setText(checkboxTextProject);
			gd = new GridData();
			gd.horizontalSpan = 2;
			gd.verticalIndent = 5;
			gd.horizontalIndent = 9;
			this.buttonProjectChange.setLayoutData(gd);
			// The project checkbox starts unchecked; toggling it enables or disables the library
			// checkbox.
			this.buttonProjectChange.setEnabled(true); 
			this.buttonProjectChange.setSelection(false);
			this.buttonProjectChange.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					toggleButtons();
				}
			});
		}

		if (checkboxTextLibrary != null) {
			this.buttonLibraryChange = new Button(composite, SWT.CHECK);
			this.buttonLibraryChange.setText(checkboxTextLibrary);
			gd = new GridData();
			gd.horizontalSpan = 2;
			gd.verticalIndent = 5;
			// The larger indent places the library checkbox visually under the project checkbox.
			gd.horizontalIndent = 27;
			this.buttonLibraryChange.setLayoutData(gd);
			// Starts disabled and becomes usable only once the project checkbox is checked.
			this.buttonLibraryChange.setEnabled(false);
			this.buttonLibraryChange.setSelection(false);
		}
		return composite;
	}

	private void toggleButtons() {
		if (this.buttonLibraryChange != null) {
			// Only the project checkbox has this listener, so it exists whenever this runs.
			// Disabling keeps the library checkbox's selection, which is why okPressed checks the
			// project state too.
			this.buttonLibraryChange.setEnabled(this.buttonProjectChange.getSelection());
		}
	}

	/**
	 * Get the result If no check boxes where set it always return false
	 * 
	 * @return hasBeenChecked true: if the first check box was selected by user <br>
	 *         false: if the first check box wasn't selected by user
	 */
	public boolean getResult() {
		// Holds the same value as isButtonProjectSelected.
		return this.hasBeenChecked;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * Method declared in Dialog.
	 */
	@Override
	protected void okPressed() {

		if (buttonProjectChange != null) {

			// Results are read only when the project checkbox exists; otherwise all three stay
			// false.
			this.hasBeenChecked = this.buttonProjectChange.getSelection();

			if (buttonProjectChange != null) {
				this.projectHasBeenChecked = this.buttonProjectChange
						.getSelection();
			}

			// A library selection left over from before the project box was unchecked is ignored
			// here.
			if (this.buttonLibraryChange != null && this.projectHasBeenChecked) {
				this.libraryHasBeenChecked = this.buttonLibraryChange
						.getSelection();
			}
		}

		// Results are recorded even when the status is not OK and the dialog stays open.
		if (getStatus().isOK()) {
			super.okPressed();
		}
	}

	public boolean isButtonProjectSelected() {
		return this.projectHasBeenChecked;
	}

	public boolean isButtonLibraryselected() {
		return this.libraryHasBeenChecked;
	}

}
