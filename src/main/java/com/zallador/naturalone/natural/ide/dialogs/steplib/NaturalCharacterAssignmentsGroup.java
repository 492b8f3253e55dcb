/*
 * Edits a set of single-character assignments (CF, DC, IA, ID and, unless built for NSC library
 * properties, THSEPCH) in a two-column SWT composite. setCharacterAssignmentsDataModel copies a
 * data model into the widgets, and getCharacterAssignmentsDataModel reads them back into a new
 * model. Each text field's modify listener clears the error and then reruns all validators, so the
 * last one that fails sets errorMessage. Every status change and error is passed to one registered
 * Listener: changes as SWT.Modify events and errors as SWT.KeyDown events.
 */
package com.zallador.naturalone.natural.ide.dialogs.steplib;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class NaturalCharacterAssignmentsGroup extends Composite {

	/**
	 * The checkbox that enables the CF label and field; THSEP does the same for THSEPCH.
	 */
	private Button buttonSETCF;
	private Label labelCF;
	private Text textCF;
	private Text textDC;
	private Text textIA;
	private Text textID;
	/**
	 * The THSEP checkbox, THSEPCH label and THSEPCH field are created only when
	 * nscLibraryProperties is false, and stay null otherwise; every use checks them for null
	 * first.
	 */
	private Button buttonTHSEP;
	private Label labelTHSEPCH;
	private Text textTHSEPCH;

	private boolean nscLibraryProperties = false;
	/**
	 * Holds only one listener at a time, replaced by each call to addModifyListener.
	 */
	private Listener listener;

	private boolean dialogChanged;

	/**
	 * Null means no validation failure; otherwise it holds the message of the last failing check.
	 */
	private String errorMessage;

	public NaturalCharacterAssignmentsGroup(Composite parent, int style) {
		super(parent, style);
		createContents();
	}

	public NaturalCharacterAssignmentsGroup(Composite parent, int style,
			boolean nscLibrary) {
		super(parent, style);
		nscLibraryProperties = nscLibrary;
		createContents();
	}

	public void setCharacterAssignmentsDataModel(
			PropertiesCharacterAssignmentsDataModel dataModel) {
		// The checkboxes are set before the texts so that handleEnable enables or disables the
		// fields to match the loaded flags.
		buttonSETCF.setSelection(dataModel.cfOn);
		if (buttonTHSEP != null)
			buttonTHSEP.setSelection(dataModel.thsep);

		handleEnable();
		updateStatus(null);

		// Each field is validated right after it is set, while later fields still hold their
		// previous text. The last checks run once every field is filled.
		textCF.setText(dataModel.cf);
		dialogChangedCF();
		textDC.setText(dataModel.dc);
		dialogChangedDC();
		textIA.setText(dataModel.ia);
		dialogChangedIA();
		textID.setText(dataModel.id);
		dialogChangedID();
		if (textTHSEPCH != null) {
			textTHSEPCH.setText(dataModel.thsepch);
			dialogChangedTHSEPCH();
		}
	}

	/**
	 * Values are trimmed. The THSEP values stay at the new model's initial values when those
	 * widgets were not created.
	 */
	public PropertiesCharacterAssignmentsDataModel getCharacterAssignmentsDataModel() {
		PropertiesCharacterAssignmentsDataModel dataModel = new PropertiesCharacterAssignmentsDataModel();

		dataModel.cfOn = buttonSETCF.getSelection();
		dataModel.cf = textCF.getText().trim();
		dataModel.dc = textDC.getText().trim();
		dataModel.ia = textIA.getText().trim();
		dataModel.id = textID.getText().trim();
		if (buttonTHSEP != null)
			dataModel.thsep = buttonTHSEP.getSelection();
		if (textTHSEPCH != null)
			dataModel.thsepch = textTHSEPCH.getText().trim();
		return dataModel;
	}

	/**
	 * Each row puts a label beside its one-character text field; the checkboxes span both columns.
	 * The & in a label marks its mnemonic key.
	 */
	private void createContents() {
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		setLayout(gridLayout);

		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		setLayoutData(gridData);

		buttonSETCF = new Button(this, SWT.CHECK);
		buttonSETCF.setText("&Set terminal command character");
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		buttonSETCF.setLayoutData(gridData);
		buttonSETCF.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
				handleEnable();
			}

			public void widgetSelected(SelectionEvent e) {
				handleEnable();
			}
		});

		labelCF = new Label(this, SWT.NONE);
		labelCF.setText("&Terminal command character (CF):");
		textCF = new Text(this, SWT.BORDER);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		textCF.setLayoutData(gridData);
		textCF.setTextLimit(1);
		// Runs the other validators first and this field's own check last. Because each failing
		// check overwrites errorMessage and takes focus, an error in the field being edited wins.
		// For example, typing "." into DC while IA already holds "." first fails the IA check,
		// then the DC check overwrites that message and moves focus to DC.
		textCF.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				updateStatus(null);
				dialogChangedDC();
				dialogChangedIA();
				dialogChangedID();
				dialogChangedTHSEPCH();
				dialogChangedCF();
			}
		});

		Label labelDC = new Label(this, SWT.NONE);
		labelDC.setText("&Decimal character (DC):");
		textDC = new Text(this, SWT.BORDER);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		textDC.setLayoutData(gridData);
		textDC.setTextLimit(1);
		textDC.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				updateStatus(null);
				dialogChangedIA();
				dialogChangedID();
				dialogChangedTHSEPCH();
				dialogChangedCF();
				dialogChangedDC();
			}
		});

		Label labelIA = new Label(this, SWT.NONE);
		labelIA.setText("&Input assign character (IA):");
		textIA = new Text(this, SWT.BORDER);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		textIA.setLayoutData(gridData);
		textIA.setTextLimit(1);
		textIA.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				updateStatus(null);
				dialogChangedID();
				dialogChangedTHSEPCH();
				dialogChangedCF();
				dialogChangedDC();
				dialogChangedIA();
			}
		});

		Label labelID = new Label(this, SWT.NONE);
		labelID.setText("I&nput delimiter character (ID):");
		textID = new Text(this, SWT.BORDER);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		textID.setLayoutData(gridData);
		textID.setTextLimit(1);
		textID.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				updateStatus(null);
				dialogChangedTHSEPCH();
				dialogChangedCF();
				dialogChangedDC();
				dialogChangedIA();
				dialogChangedID();
			}
		});

		if (!nscLibraryProperties) {
			buttonTHSEP = new Button(this, SWT.CHECK);
			buttonTHSEP.setText("D&ynamic thousands separator (THSEP)");
			gridData = new GridData(GridData.FILL_HORIZONTAL);
			gridData.horizontalSpan = 2;
			buttonTHSEP.setLayoutData(gridData);
			buttonTHSEP.setEnabled(!nscLibraryProperties);
			buttonTHSEP.addSelectionListener(new SelectionListener() {

				public void widgetDefaultSelected(SelectionEvent e) {
					handleEnable();
				}

				public void widgetSelected(SelectionEvent e) {
					handleEnable();
				}
			});

			labelTHSEPCH = new Label(this, SWT.NONE);
			labelTHSEPCH.setText("T&housands separator character (THSEPCH):");
			textTHSEPCH = new Text(this, SWT.BORDER);
			gridData = new GridData(GridData.FILL_HORIZONTAL);
			textTHSEPCH.setLayoutData(gridData);
			textTHSEPCH.setTextLimit(1);
			textTHSEPCH.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					updateStatus(null);
					dialogChangedCF();
					dialogChangedDC();
					dialogChangedIA();
					dialogChangedID();
					dialogChangedTHSEPCH();
				}
			});
		}
	}

	/**
	 * Enabling only changes the widgets' state; the validators still check CF and THSEPCH while
	 * they are disabled.
	 */
	private void handleEnable() {
		labelCF.setEnabled(buttonSETCF.getSelection());
		textCF.setEnabled(buttonSETCF.getSelection());
		if (buttonTHSEP != null) {
			if (labelTHSEPCH != null)
				labelTHSEPCH.setEnabled(buttonTHSEP.getSelection());
			if (textTHSEPCH != null)
				textTHSEPCH.setEnabled(buttonTHSEP.getSelection());
		}
		setDialogChanged(true);
	}

	/**
	 * Always marks the dialog as changed and notifies the listener, even when message is null and
	 * an earlier error is just being cleared.
	 */
	private void updateStatus(String message) {
		setDialogChanged(true);
		setErrorMessage(message);
	};

	/**
	 * Only a non-null message sends the error event; clearing the error does not.
	 */
	private void setErrorMessage(String message) {
		errorMessage = message;
		if (message != null) {
			setDialogError();
		}
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * The checks run in a fixed order: empty, a letter or digit, then equality with IA, DC and ID.
	 * The first failure sets the message and returns, so each call reports at most one problem.
	 */
	private void dialogChangedCF() {
		if (textCF.getText().length() == 0) {
			updateStatus("Character for terminal commands not specified.");
			textCF.setFocus();
			return;
		}
		// matches needs the whole text to be exactly one ASCII letter or digit. For example, "5"
		// or "a" is rejected, while "," passes.
		if (textCF.getText().matches("[0-9a-zA-Z]{1}")) {
			updateStatus("Only assignments of special characters are allowed.");
			textCF.setFocus();
			return;
		}
		if (textCF.getText().equals(textIA.getText())) {
			updateStatus("Character for terminal commands must not be the same as the one specified with IA parameter (input assign character).");
			textCF.setFocus();
			return;
		}
		if (textCF.getText().equals(textDC.getText())) {
			updateStatus("Character for terminal commands must not be the same as the one specified with DC parameter (decimal character).");
			textCF.setFocus();
			return;
		}
		if (textCF.getText().equals(textID.getText())) {
			updateStatus("Character for terminal commands must not be the same as the one specified with the ID (input delimiter character).");
			textCF.setFocus();
			return;
		}
	}

	/**
	 * Uses the same check order as dialogChangedCF, comparing DC against IA, CF and ID.
	 */
	private void dialogChangedDC() {
		if (textDC.getText().length() == 0) {
			updateStatus("Character for decimal character not specified.");
			textDC.setFocus();
			return;
		}
		if (textDC.getText().matches("[0-9a-zA-Z]{1}")) {
			updateStatus("Only assignments of special characters are allowed.");
			textDC.setFocus();
			return;
		}
		if (textDC.getText().equals(textIA.getText())) {
			updateStatus("Character for decimal character must not be the same as the one specified with IA parameter (input assign character).");
			textDC.setFocus();
			return;
		}
		if (textDC.getText().equals(textCF.getText())) {
			updateStatus("Character for decimal character must not be the same as the one specified with the "
					+ "CF profile/session parameter (control character for terminal commands).");
			textDC.setFocus();
			return;
		}
		if (textDC.getText().equals(textID.getText())) {
			updateStatus("Character for decimal character must not be the same as the one specified with the ID (input delimiter character).");
			textDC.setFocus();
			return;
		}
	}

	/**
	 * Compares IA against DC, CF and ID after the empty and letter-or-digit checks.
	 */
	private void dialogChangedIA() {
		if (textIA.getText().length() == 0) {
			updateStatus("Input assign character not specified.");
			textIA.setFocus();
			return;
		}
		if (textIA.getText().matches("[0-9a-zA-Z]{1}")) {
			updateStatus("Only assignments of special characters are allowed.");
			textIA.setFocus();
			return;
		}
		if (textIA.getText().equals(textDC.getText())) {
			updateStatus("Input assign character must not be the same as the one specified with DC parameter (decimal character).");
			textIA.setFocus();
			return;
		}
		if (textIA.getText().equals(textCF.getText())) {
			updateStatus("Input assign character must not be the same as the one specified with the "
					+ "CF profile/session parameter (control character for terminal commands).");
			textIA.setFocus();
			return;
		}
		if (textIA.getText().equals(textID.getText())) {
			updateStatus("Input assign character must not be the same as the one specified with the ID (input delimiter character).");
			textIA.setFocus();
			return;
		}
	}

	/**
	 * Compares ID against DC, CF and IA after the empty and letter-or-digit checks.
	 */
	private void dialogChangedID() {
		if (textID.getText().length() == 0) {
			updateStatus("Input delimiter character not specified.");
			textID.setFocus();
			return;
		}
		if (textID.getText().matches("[0-9a-zA-Z]{1}")) {
			updateStatus("Only assignments of special characters are allowed.");
			textID.setFocus();
			return;
		}
		if (textID.getText().equals(textDC.getText())) {
			updateStatus("Input delimiter character must not be the same as the one specified with DC parameter (decimal character).");
			textID.setFocus();
			return;
		}
		if (textID.getText().equals(textCF.getText())) {
			updateStatus("Input delimiter character must not be the same as the one specified with the "
					+ "CF profile/session parameter (control character for terminal commands).");
			textID.setFocus();
			return;
		}
		if (textID.getText().equals(textIA.getText())) {
			updateStatus("Input delimiter character must not be the same as the one specified with the IA parameter (input assign character).");
			textID.setFocus();
			return;
		}
	}

	/**
	 * Checks only that THSEPCH is not empty, and does nothing when the field was not created.
	 */
	private void dialogChangedTHSEPCH() {
		if (textTHSEPCH != null) {
			if (textTHSEPCH.getText().length() == 0) {
				updateStatus("Thousands separator character not specified.");
				textTHSEPCH.setFocus();
				return;
			}
		}
	}

	/**
	 * checkWidget throws if the composite is disposed or the caller is not on its UI thread. A
	 * null listener raises SWT's null-argument error before the field is replaced.
	 */
	public void addModifyListener(Listener aListener) {
		checkWidget();
		if (aListener == null)
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		listener = aListener;
	}

	/**
	 * Marks its event as KeyDown so the listener can tell a validation error from an ordinary
	 * Modify change; getErrorMessage then gives the text.
	 */
	public void setDialogError() {
		if (listener != null) {
			Event changeEvent = new Event();
			changeEvent.type = SWT.KeyDown;
			changeEvent.widget = this;
			listener.handleEvent(changeEvent);
		}
	}

	/**
	 * Stores the flag and always sends a Modify event to the listener, whatever the value passed.
	 */
	public void setDialogChanged(boolean dialogChanged) {
		this.dialogChanged = dialogChanged;
		if (listener != null) {
			Event changeEvent = new Event();
			changeEvent.type = SWT.Modify;
			changeEvent.widget = this;
			listener.handleEvent(changeEvent);
		}
	}

	public boolean isDialogChanged() {
		return dialogChanged;
	}
}
