package com.zallador.naturalone.natural.ide.dialogs.internal;

import com.zallador.naturalone.natural.common.main.external.NaturalCommonPlugin;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceColors;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Implementation of an title area dialog used by Natural wizards.
 */

public class NaturalTitleAreaDialog extends TrayDialog {

	/**
	 * Null means there is no error. isPageComplete, and through it the OK button, depend on this.
	 */
	private String errorMessage;
	private Label labelMessageImage;
	private Label labelMessage;
	private String message = ""; //$NON-NLS-1$
	private Composite containerTitleMessage;

	/**
	 * Constructs a title area and lets the parent shell; being the
	 * argument, the owner.
	 * 
	 * @param parentShell
	 *            the parent shell, or <code>null</code> to create a top-level
	 *            shell
	 */

	protected NaturalTitleAreaDialog(Shell parentShell) {
		super(parentShell);
	}

	/**
	 * Creates an area where in a <b>title</b> is set.
	 * 
	 * @param parent
	 *            the parent of the dialog area
	 * @param title
	 *            the <b>title</b> to be set
	 */

	protected void createTitleArea(Composite parent, String title) {

		Display display = parent.getDisplay();

		// Get the colors for the banner.
		Color background = JFaceColors.getBannerBackground(display);
		Color foreground = JFaceColors.getBannerForeground(display);

		// Get the image for the title area.
		ImageDescriptor imgdes = ImageDescriptor
				.createFromImage(NaturalCommonPlugin.getDefault()
						.getImageRegistry().get("NEW_OBJECT_BANNER")); //$NON-NLS-1$

		// Create the nice background effect for this panel.
		Composite containerTitle = new Composite(parent, SWT.NONE);

		GridLayout layout = new GridLayout();
		// The negative margins offset the parent's margins, so the banner reaches further toward
		// the dialog edges.
		layout.marginTop = -5;
		layout.marginLeft = -5;
		layout.marginRight = 10;
		layout.marginWidth = -5;
		layout.numColumns = 2;
		containerTitle.setLayout(layout);

		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.grabExcessHorizontalSpace = true;
		gd.widthHint = 500;
		containerTitle.setLayoutData(gd);
		JFaceColors.setColors(containerTitle, foreground, background);

		// Create the nice background effect for this panel.
		containerTitleMessage = new Composite(containerTitle, SWT.NONE);

		JFaceColors.setColors(containerTitleMessage, foreground, background);
		GridLayout layoutTitle = new GridLayout();
		layoutTitle.marginTop = 5;
		layoutTitle.marginLeft = 5;
		layoutTitle.marginWidth = 5;
		layoutTitle.marginHeight = 5;
		layoutTitle.numColumns = 2;
		containerTitleMessage.setLayout(layoutTitle);

		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.grabExcessHorizontalSpace = true;
		containerTitleMessage.setLayoutData(gd);
		JFaceColors.setColors(containerTitle, foreground, background);

		// Create the title label with the banner font.
		Label labelTitle = new Label(containerTitleMessage, SWT.NONE);
		labelTitle.setText(title);

		JFaceColors.setColors(labelTitle, foreground, background);
		labelTitle.setFont(JFaceResources.getBannerFont());

		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalSpan = 2;
		gd.horizontalIndent = 5;
		gd.verticalIndent = 5;
		labelTitle.setLayoutData(gd);

		// title image
		Label labelImage = new Label(containerTitle, SWT.RIGHT);
		labelImage.setImage(imgdes.createImage());
		// The image comes from createImage, so this dialog owns it and frees it together with the
		// label.
		labelImage.addDisposeListener(e -> labelImage.getImage().dispose());

		// error message image
		labelMessageImage = new Label(containerTitleMessage, SWT.NONE);
		JFaceColors.setColors(labelMessageImage, foreground, background);
		labelMessageImage.setImage(JFaceResources
				.getImage("dialog_message_error_image")); //$NON-NLS-1$
		gd = new GridData();
		gd.verticalAlignment = SWT.TOP;
		gd.horizontalIndent = 5;
		labelMessageImage.setLayoutData(gd);
		// This stays hidden until setErrorMessage shows an error.
		labelMessageImage.setVisible(false);

		// error message
		labelMessage = new Label(containerTitleMessage, SWT.WRAP);
		// The two blank lines reserve height, so the banner keeps its size when a message appears.
		labelMessage.setText(" \n "); //$NON-NLS-1$
		JFaceColors.setColors(labelMessage, foreground, background);
		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.widthHint = 600;
		gd.heightHint = 30;
		labelMessage.setLayoutData(gd);
	}

	/**
	 * Returns the error message (from the title area).
	 * 
	 * @return the error message
	 */

	protected String getErrorMessage() {
		return this.errorMessage;
	}

	/**
	 * Displays an error <b>message</b> in the <b>title</b> area.
	 * 
	 * @param newErrorMessage
	 *            the error message to be displayed
	 * 
	 * @see #createTitleArea(Composite, String)
	 */

	protected void setErrorMessage(String newErrorMessage) {
		// Repeating the same non-null error does nothing. Null always goes through, so the plain
		// message comes back. createTitleArea must have run first, because the labels are used
		// without a check.
		if (errorMessage != null && newErrorMessage != null
				&& errorMessage.equals(newErrorMessage)) {
			return;
		}

		errorMessage = newErrorMessage;

		if (errorMessage == null) {
			// remove images
			labelMessageImage.setVisible(false);
			if (message == null) {
				message = " "; //$NON-NLS-1$
			}
			labelMessage.setText(message);
		} else {

			// make the error message visible
			labelMessageImage.setVisible(true);
			labelMessage.setText(errorMessage);

			// The tooltip holds the full error split into lines, since the label itself is limited
			// in size.
			labelMessage.setToolTipText(getMessageWithNewline(errorMessage));
			containerTitleMessage.redraw();
		}
	}

	/**
	 * Inserting a newline to the string after a specific number of signs, to
	 * fit the errorMessage label width
	 * 
	 * @param messageString
	 *            the message string
	 * @return message with inserted newlines
	 */
	private String getMessageWithNewline(String messageString) {

		StringBuilder stringWithNewline = new StringBuilder(messageString);
		String separator = System.getProperty("line.separator"); //$NON-NLS-1$

		// A break goes in before the first space found at or after every third of the text. For
		// example, a 60-character message gets offset 20, so the first break comes at the first
		// space from position 20, and the next search starts 20 characters past that point.
		int offset = messageString.length() / 3;
		int index = offset;

		while (index < messageString.length()) {
			index = stringWithNewline.indexOf(" ", index); //$NON-NLS-1$
			if (index == -1) {
				break;
			}
			stringWithNewline.insert(index, separator);
			index += offset;
		}

		return stringWithNewline.toString();
	}

	/**
	 * Sets the given message and hides the error image; the error message
	 * itself is kept.
	 * 
	 * A <code>null</code> message is shown as a blank.
	 * 
	 * @param newMessage
	 *            the message to be displayed
	 */
	protected void setMessage(String newMessage) {
		if (message != null && newMessage != null
				&& message.equals(newMessage)) {
			return;
		}
		message = newMessage;
		if (message == null) {
			message = " "; //$NON-NLS-1$
		}
		// Only the text changes. errorMessage is kept, so the OK button stays disabled until
		// setErrorMessage(null) is called.
		labelMessageImage.setVisible(false);
		labelMessage.setText(message);
		containerTitleMessage.redraw();
	}

	/**
	 * Sets the <b>status</b> when the error <b>status</b> is changed.
	 * <p>
	 * 
	 * <i>If the <b>status</b> is set to an error <b>status</b>, the <b>title
	 * area</b> error message is displayed.</i>
	 * </p>
	 * 
	 * @param currentMessage
	 *            the error <b>status</b>
	 * 
	 * @see #updateOKStatus()
	 */

	protected void updateStatus(String currentMessage) {
		// The error is set first so that updateOKStatus sees the new state.
		setErrorMessage(currentMessage);
		updateOKStatus();
	}

	/**
	 * Checks and returns whether the <b>status</b> is empty.
	 * 
	 * @return <code>true</code> if <b>status</b> is error free, <code>false
	 * </code> if an error message is set
	 * 
	 * @see #setErrorMessage(String)
	 * @see #updateOKStatus()
	 */

	protected boolean isPageComplete() {
		return (getErrorMessage() == null);
	}

	/**
	 * Updates the <b>OK</b> button.
	 * <p>
	 * 
	 * <i>If the status is not empty, the acceptance button is disabled.</i>
	 * </p>
	 * 
	 * @see #setErrorMessage(String)
	 * @see #isPageComplete()
	 * @see #updateStatus(String)
	 */

	private void updateOKStatus() {
		// getButton returns null until the button bar has been created.
		if (getButton(IDialogConstants.OK_ID) != null) {
			getButton(IDialogConstants.OK_ID).setEnabled(isPageComplete());
		}
	}

}
