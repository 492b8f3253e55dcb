/*
 * Builds the structuring preference page: a text for indentation size, a read-only combo for
 * comment indentation, and a text for maximum line length, each filled from the shared store.
 * Verify listeners filter typed or pasted text before it reaches a field. Modify listeners then
 * range-check the whole field and set the page's error message and valid flag, which decides
 * whether the page can be accepted. performDefaults puts the store defaults into the widgets, and
 * performOk writes the two texts as strings and the combo as an index.
 */
package com.zallador.naturalone.natural.sourceeditor.preferences;

import com.zallador.naturalone.natural.ide.preferences.external.NaturalPreferenceContext;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

/**
 * Preference page for the structuring settings: indentation, alignment of
 * comments and maximum line length.
 * 
 */
public class NaturalPreferencePageStruct extends PreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Package-private fields that stay null until createContents runs, which is why
	 * performDefaults and performOk test each one.
	 */
	Combo comboIndentationComments;
	Text textIndentation;
	Text textLinelength;

	public NaturalPreferencePageStruct() {
		super();
		setPreferenceStore(NaturalPreferenceContext.getPreferenceStore());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse
	 * .swt.widgets.Composite)
	 */
	@Override
	protected Control createContents(Composite parent) {
		final IPreferenceStore ps = getPreferenceStore();

		// Composite
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.makeColumnsEqualWidth = false;
		gridLayout.verticalSpacing = 9;
		composite.setLayout(gridLayout);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		composite.setLayoutData(gridData);

		// label and text indentation
		Label label = new Label(composite, SWT.NONE);
		label.setText(Messages.NaturalPreferencePageStruct_IndentationSize);
		textIndentation = new Text(composite, SWT.BORDER);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.widthHint = 20;
		textIndentation.setLayoutData(gridData);
		// The stored value is set before the listeners are attached, so it is neither filtered nor
		// range-checked when the page opens.
		textIndentation.setText(ps.getString("natural.editor.struct.indentation"));
		textIndentation.addVerifyListener(new VerifyListener() {

			public void verifyText(VerifyEvent event) {
				// Accepts the edit only if every inserted character is a digit. A deletion has
				// empty text, so the loop runs zero times and it passes. Pasting "4a" stops at
				// 'a', rejects the whole insert and shows the digits-only message.
				event.doit = true;
				for (int i = 0; event.doit && i < event.text.length(); i++)
					event.doit = Character.isDigit(event.text.charAt(i));
				if (event.doit)
					setErrorMessage(null);
				else
					setErrorMessage(Messages.NaturalPreferencePageStruct_OnlyDigitsAllowed);
			}
		});
		textIndentation.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent event) {
				// Resets the flag first, so each edit starts out valid and only a failing check
				// turns it off.
				setValid(true);

				if (textIndentation.getText().length() == 0) {
					setErrorMessage(Messages.NaturalPreferencePageStruct_MustBeANumber1);
					setValid(false);
				} else {
					// Only 1 to 9 is accepted: "4" clears the error, while "0" or "12" sets
					// MustBeANumber2 and marks the page invalid.
					if (Integer.parseInt(textIndentation.getText()) < 1 || Integer.parseInt(textIndentation.getText()) > 9) {
						setErrorMessage(Messages.NaturalPreferencePageStruct_MustBeANumber2);
						setValid(false);
					} else {
						setErrorMessage(null);
					}
				}
			}
		});

		// label and combo indentation of comments
		label = new Label(composite, SWT.NONE);
		label.setText(Messages.NaturalPreferencePageStruct_IndendationAlignmentOfComments);
		String[] comboItems = { Messages.NaturalPreferencePageStruct_IndentCommentLines, Messages.NaturalPreferencePageStruct_DoNotIndentCommentLines, Messages.NaturalPreferencePageStruct_AlignCommentLinesLeftJustified };
		comboIndentationComments = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		comboIndentationComments.setItems(comboItems);
		// Selected by the stored index; performOk saves the index back under the same key.
		comboIndentationComments.select(ps.getInt("source.editor.struct.indentation.comments"));
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		comboIndentationComments.setLayoutData(gridData);

		// label and text line length
		Label labelLineLength = new Label(composite, SWT.NONE);
		labelLineLength.setText(Messages.NaturalPreferencePageStruct_MaxLineLength);
		textLinelength = new Text(composite, SWT.BORDER);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.widthHint = 20;
		textLinelength.setLayoutData(gridData);
		textLinelength.setText(ps.getString("natural.editor.struct.line.maxlength"));
		// The three-character limit caps input at 999, and the modify listener narrows this to
		// 1..245.
		textLinelength.setTextLimit(3);
		textLinelength.addVerifyListener(new VerifyListener() {

			public void verifyText(VerifyEvent e) {
				// A non-digit insert is blanked instead of rejected, so pasting "12a" inserts
				// nothing and shows no message. A deletion also fails the pattern, but blanking
				// its empty text still lets the selected range be removed.
				if (!e.text.matches("[0-9]{1,8}")) e.text = "";
			}
		});
		textLinelength.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				// An empty field sets the error and makes the page invalid.
				if (textLinelength.getText().length() <= 0) {
					// invalid String
					setErrorMessage(Messages.NaturalPreferencePageStruct_InvalidMaxLine);
					setValid(false);
				} else {
					// Leaves the previous error message and valid flag unchanged.
					if (!textLinelength.getText().matches("[0-9]{1,8}")) return;
					try {
						int lt = Integer.parseInt(textLinelength.getText());
						// For example, "80" clears the error and marks the page valid, while "0"
						// or "250" makes it invalid.
						if (lt >= 1 && lt <= 245) {
							setErrorMessage(null);
							setValid(true);
						} else {
							setErrorMessage(Messages.NaturalPreferencePageStruct_InvalidMaxLine);
							setValid(false);
						}
					} catch (NumberFormatException ex) {
						// ignore
					}
				}

			}
		});

		PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), "com.zallador.naturalone.natural.doc.core.90127");

		return composite;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench) {
		// do nothing
	}

	@Override
	protected void performDefaults() {
		// SWT's setText fires the modify listeners, so the default texts are range-checked again
		// and the valid flag is updated.
		super.performDefaults();
		final IPreferenceStore ps = getPreferenceStore();

		if (textIndentation != null) textIndentation.setText(ps.getDefaultString("natural.editor.struct.indentation"));
		if (textLinelength != null) textLinelength.setText(ps.getDefaultString("natural.editor.struct.line.maxlength"));
		if (comboIndentationComments != null) comboIndentationComments.select(ps.getDefaultInt("source.editor.struct.indentation.comments"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.preference.IPreferencePage#performOk()
	 */
	@Override
	public boolean performOk() {
		final IPreferenceStore ps = getPreferenceStore();

		// Stored as strings, the same form that getString reads in createContents.
		if (textIndentation != null) ps.setValue("natural.editor.struct.indentation", textIndentation.getText());
		if (textLinelength != null) ps.setValue("natural.editor.struct.line.maxlength", textLinelength.getText());

		// Stores the combo's selection index; if nothing is selected, this is -1.
		if (comboIndentationComments != null) ps.setValue("source.editor.struct.indentation.comments", comboIndentationComments.getSelectionIndex());

		return true;
	}

}
