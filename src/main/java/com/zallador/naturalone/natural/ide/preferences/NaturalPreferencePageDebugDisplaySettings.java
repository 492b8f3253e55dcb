/*
 * Provides a workbench preference page for editing one debug setting, the chunk size, stored under
 * "natural.debug.chunksize" as a string. createContents builds a group holding a label and a
 * digits-only text field, loaded from the store. Every edit runs validation, which sets the error
 * message, the page's valid flag and the Apply button together. OK and Apply save through
 * setChunkSize, which checks the range again. Restore Defaults loads the store default into the
 * field, which triggers the same validation.
 */
package com.zallador.naturalone.natural.ide.preferences;

import com.zallador.naturalone.natural.common.preferences.external.NaturalPreferenceContext;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

/**
 * Natural Preference Page debug with display settings (chunk size)
 * 
 * 
 */
public class NaturalPreferencePageDebugDisplaySettings extends
		PreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Filled lazily by getNaturalPreferenceStore on first use. Read it through that method, never
	 * directly.
	 */
	private IPreferenceStore naturalPreferenceStore;
	private Group groupDisplaySettings;
	private Label labelChunkSize;
	private Text textChunkSize;
	/**
	 * Mirrors the page's valid state from the last updateStatus call: true exactly when no error
	 * message was set.
	 */
	private boolean applyIsEnabled;

	/**
	 * Natural Preferences Page Debug Settings
	 * 
	 */
	public NaturalPreferencePageDebugDisplaySettings() {
	}

	public void createControl(Composite parent) {
		super.createControl(parent);
		// The base createControl creates the Apply button after createContents, so the button
		// exists only at this point. Apply stays disabled until an edit passes validation.
		getApplyButton().setEnabled(false);
	}

	/**
	 * @see PreferencePage#createContents(Composite)
	 */
	protected Control createContents(Composite parent) {
		createControls(parent);

		// An empty composite that grabs the remaining vertical space, so the settings group stays
		// at the top of the page.
		createGroupGrapVertical(parent);

		// set the help context for this page
		PlatformUI.getWorkbench().getHelpSystem()
				.setHelp(getControl(), "com.zallador.naturalone.natural.doc.core.90110");

		// The group and the filler are added straight to parent, so parent itself is handed back
		// as the page contents.
		return parent;
	}

	private void createGroupGrapVertical(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		composite.setLayout(layout);
		GridData data = new GridData(GridData.GRAB_VERTICAL);
		data.verticalAlignment = GridData.FILL;
		data.horizontalAlignment = GridData.BEGINNING;
		composite.setLayoutData(data);
	}

	private void createControls(Composite parent) {
		groupDisplaySettings = new Group(parent, SWT.NONE);
		groupDisplaySettings
				.setText(Messages.NaturalPreferencePageDebug_DebugOptionsGroupLabel);
		GridData gd = new GridData(SWT.FILL, -1, true, false);
		groupDisplaySettings.setLayoutData(gd);

		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		groupDisplaySettings.setLayout(gridLayout);

		labelChunkSize = new Label(groupDisplaySettings, SWT.NONE);
		labelChunkSize
				.setText(Messages.NaturalPreferencePageDebug_DebugOptionsLabelChunkSize);
		gd = new GridData(GridData.BEGINNING);
		labelChunkSize.setLayoutData(gd);

		textChunkSize = new Text(groupDisplaySettings, SWT.BORDER
				| SWT.SINGLE);
		// Three characters allow at most 999, but isValidChunkSize still rejects anything above
		// 253.
		textChunkSize.setTextLimit(3);
		gd = new GridData(SWT.FILL, -1, true, false);
		textChunkSize.setLayoutData(gd);
		textChunkSize.setFocus();

		// Initialize controls with current values from preferences
		textChunkSize.setText(getChunkSize());

		// If inserted text contains a non-digit, it is replaced by nothing. Typing "a" or pasting
		// "12a" therefore changes nothing. Deletions carry empty text, which matches, so they are
		// always allowed.
		textChunkSize.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				if (!e.text.matches("[0-9]*")) {
					e.text = ""; //$NON-NLS-1$
				}
			}
		});
		
		// Runs after each accepted change. Clearing the field gives "", which fails to parse and
		// shows the chunk size error.
		textChunkSize.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				setErrorMessage(null);
				if (!isValidChunkSize(textChunkSize.getText())) {
					updateStatus(Messages.NaturalPreferencePageDebug_DebugOptionsChunkSizeError);
				} else {
					updateStatus(null);

				}
			}
		});
	}

	/**
	 * Parses the chunk size string to an int value. The chunk size is only
	 * valid in the range 1 to 253.
	 * 
	 * @param chunkSizeString
	 * @return <code>true</code> if the chunk size is valid
	 */
	private boolean isValidChunkSize(String chunkSizeString) {
		// For example, "0" and "254" give false, "1" and "253" give true, and "" or any input too
		// large for an int throws and gives false.
		try {
			int chunkSize = Integer.parseInt(chunkSizeString);
			if (chunkSize < 1 || chunkSize > 253) {
				return false;
			} else {
				return true;
			}
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * @see PreferencePage#performOk()
	 */
	public boolean performOk() {
		// isValid reflects the last updateStatus call. An invalid entry keeps the page open and
		// nothing is saved.
		if (isValid()) {
			save();
			return true;
		} else {
			return false;
		}
	}

	private void updateStatus(final String message) {
		applyIsEnabled = message == null;
		setErrorMessage(message);
		setValid(applyIsEnabled);
		// The check covers a status update that happens before the base class has created the
		// button bar.
		if (getApplyButton() != null) {
			getApplyButton().setEnabled(applyIsEnabled);
		}
	}

	@Override
	protected void performApply() {
		// The inherited performApply calls performOk, so the value is saved here when the page is
		// valid.
		super.performApply();

		// Apply is disabled again after saving and stays off until the next valid edit.
		// updateButtons then refreshes the container's OK state.
		getApplyButton().setEnabled(false);
		getContainer().updateButtons();
	}

	/**
	 * Save the preferences
	 */
	private void save() {
		// The raw field text is passed on, and setChunkSize validates it again before writing.
		setChunkSize(textChunkSize.getText());
	}

	/**
	 * @see IWorkbenchPreferencePage#init(IWorkbench)
	 */
	public void init(IWorkbench workbench) {
	}

	/**
	 * Get chunk size from preferences
	 * 
	 * @return chunk size
	 */
	public String getChunkSize() {
		return getNaturalPreferenceStore().getString(
				"natural.debug.chunksize");
	}

	/**
	 * Set chunk size to preferences
	 * 
	 * @param chunkSize
	 */
	public void setChunkSize(String chunkSize) {
		// An out-of-range or non-numeric value such as "0" or "" is not stored. The key is reset
		// to its default instead.
		if (!isValidChunkSize(chunkSize)) {
			getNaturalPreferenceStore().setToDefault(
					"natural.debug.chunksize");
		} else {
			getNaturalPreferenceStore().setValue(
					"natural.debug.chunksize", chunkSize);
		}
	}

	private IPreferenceStore getNaturalPreferenceStore() {
		if (naturalPreferenceStore == null) {
			naturalPreferenceStore = NaturalPreferenceContext
					.getPreferenceStore();
		}
		return naturalPreferenceStore;
	}

	/**
	 * @see PreferencePage#performDefaults()
	 */
	protected void performDefaults() {
		super.performDefaults();

		// setText fires the modify listener, so the default value is validated and the Apply
		// button is updated as if the user had typed it.
		textChunkSize
				.setText(getNaturalPreferenceStore().getDefaultString(
						"natural.debug.chunksize"));
	}
}
