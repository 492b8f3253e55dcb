/*
 * Preference page for the Natural source editor's case translation: a master checkbox plus four
 * option checkboxes inside a group, each bound to one boolean key in the shared Natural preference
 * store. createContents loads the current stored values into the widgets, and a listener on the
 * master box enables or disables the group and all four options to match it. performDefaults
 * reloads the widgets from the store's default values, and performOk writes every widget's
 * selection back to the store. The keys are string literals repeated in all three methods, so
 * renaming a key means changing it in each place.
 */
package com.zallador.naturalone.natural.sourceeditor.preferences;

import com.zallador.naturalone.natural.ide.preferences.external.NaturalPreferenceContext;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class NaturalPreferencePageCaseTranslation extends PreferencePage implements IWorkbenchPreferencePage
{
	/**
	 * Constructor sets only the preference store
	 * 
	 */
	public NaturalPreferencePageCaseTranslation()
	{
		// All five keys are read from and written to the store returned by
		// NaturalPreferenceContext, so any other code using that same store sees the values this
		// page saves.
		setPreferenceStore(NaturalPreferenceContext.getPreferenceStore());
	}

	// Widgets
	private Button enableButton;
	/**
	 * These widgets stay null until createContents runs; performDefaults and performOk check each
	 * one before use for that reason.
	 */
	private Button commentsButton;
	private Button singleQuoteButton;
	private Button doubleQuoteButton;
	private Button uppercaseSaveStowButton;
	private Group caseTranslationGroup;

	@Override
	protected Control createContents(Composite parent)
	{
		IPreferenceStore store = getPreferenceStore();

		Composite composite = new Composite(parent, SWT.NONE);

		// Single column with no outer margin: the heading label, the master checkbox and the
		// options group stack vertically 10 pixels apart.
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 10;
		composite.setLayout(layout);

		// Content composite
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		composite.setLayoutData(data);

		Label caseLabel = new Label(composite, SWT.LEFT);
		caseLabel.setText(Messages.NaturalPreferencePageCaseTranslation_NaturalSourceEditorCaseTranslationSettings);

		this.enableButton = new Button(composite, SWT.CHECK);
		this.enableButton.setText(Messages.NaturalPreferencePageCaseTranslation_EnableCaseTranslation);
		// Starts from the stored value; if the key has neither a stored nor a default value,
		// getBoolean yields false and the box starts unchecked.
		this.enableButton.setSelection(store
				.getBoolean("source.editor.syntax.case.translation.enable")); //$NON-NLS-1$
		this.enableButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(final SelectionEvent e)
			{
				// These fields are assigned further down in createContents, after the listener is
				// attached; that works because the listener only runs on a later user click, by
				// which time all of them exist.
				NaturalPreferencePageCaseTranslation.this.commentsButton
						.setEnabled(NaturalPreferencePageCaseTranslation.this.enableButton.getSelection());
				NaturalPreferencePageCaseTranslation.this.singleQuoteButton
						.setEnabled(NaturalPreferencePageCaseTranslation.this.enableButton.getSelection());
				NaturalPreferencePageCaseTranslation.this.doubleQuoteButton
						.setEnabled(NaturalPreferencePageCaseTranslation.this.enableButton.getSelection());
				NaturalPreferencePageCaseTranslation.this.uppercaseSaveStowButton
						.setEnabled(NaturalPreferencePageCaseTranslation.this.enableButton.getSelection());
				NaturalPreferencePageCaseTranslation.this.caseTranslationGroup
						.setEnabled(NaturalPreferencePageCaseTranslation.this.enableButton.getSelection());
			}
		});

		// Case Translation Options
		this.caseTranslationGroup = new Group(composite, SWT.NONE);
		this.caseTranslationGroup.setText(Messages.NaturalPreferencePageCaseTranslation_CaseTranslationOptions);
		// The group and its options start enabled only when the master box is checked, the same
		// state the listener would set, so the page opens consistent with the stored flag.
		this.caseTranslationGroup.setEnabled(this.enableButton.getSelection());

		layout = new GridLayout();
		layout.numColumns = 1;
		layout.makeColumnsEqualWidth = true;
		this.caseTranslationGroup.setLayout(layout);

		data = new GridData(GridData.FILL_HORIZONTAL);
		this.caseTranslationGroup.setLayoutData(data);

		this.commentsButton = new Button(this.caseTranslationGroup, SWT.CHECK);
		this.commentsButton.setText(Messages.NaturalPreferencePageCaseTranslation_Comments);
		this.commentsButton.setSelection(store
				.getBoolean("source.editor.syntax.case.translation.options.comments")); //$NON-NLS-1$
		this.commentsButton.setEnabled(this.enableButton.getSelection());

		this.singleQuoteButton = new Button(this.caseTranslationGroup, SWT.CHECK);
		this.singleQuoteButton.setText(Messages.NaturalPreferencePageCaseTranslation_SingleQuoteStrings);
		this.singleQuoteButton.setSelection(store
				.getBoolean("source.editor.syntax.case.translation.options.single.quote.strings")); //$NON-NLS-1$
		this.singleQuoteButton.setEnabled(this.enableButton.getSelection());

		this.doubleQuoteButton = new Button(this.caseTranslationGroup, SWT.CHECK);
		this.doubleQuoteButton.setText(Messages.NaturalPreferencePageCaseTranslation_DoubleQuoteStrings);
		this.doubleQuoteButton.setSelection(store
				.getBoolean("source.editor.syntax.case.translation.options.double.quote.strings")); //$NON-NLS-1$
		this.doubleQuoteButton.setEnabled(this.enableButton.getSelection());

		this.uppercaseSaveStowButton = new Button(this.caseTranslationGroup, SWT.CHECK);
		this.uppercaseSaveStowButton.setText(Messages.NaturalPreferencePageCaseTranslation_UpperCaseTranslationOnSaveStow);
		this.uppercaseSaveStowButton.setSelection(store
				.getBoolean("source.editor.syntax.case.translation.options.uppercase.save.stow")); //$NON-NLS-1$
		this.uppercaseSaveStowButton.setEnabled(this.enableButton.getSelection());

		// Set up help context
		PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), "com.zallador.naturalone.natural.doc.core.90128"); //$NON-NLS-1$

		return composite;
	}

	/**
	 * Needs no workbench setup, since the preference store is already set in the constructor.
	 */
	public void init(final IWorkbench workbench)
	{		
	    // Do nothing
	}

	@Override
	protected void performDefaults()
	{
		super.performDefaults();

		// Uses getDefaultBoolean, which reads only default values; nothing is written to the store
		// here, so the reset takes effect only if the user then applies or presses OK.
		IPreferenceStore store = getPreferenceStore();

		// The master box is reset first because each option's enabled state below is taken from
		// its new selection; for example, if the default for the enable key is false, each option
		// shows its own default tick but is greyed out.
		if (this.enableButton != null)
		{
			this.enableButton.setSelection(store
					.getDefaultBoolean("source.editor.syntax.case.translation.enable")); //$NON-NLS-1$
		}
		if (this.commentsButton != null)
		{
			this.commentsButton.setSelection(store
					.getDefaultBoolean("source.editor.syntax.case.translation.options.comments")); //$NON-NLS-1$
			this.commentsButton.setEnabled(this.enableButton.getSelection());
		}
		if (this.singleQuoteButton != null)
		{
			this.singleQuoteButton.setSelection(store
					.getDefaultBoolean("source.editor.syntax.case.translation.options.single.quote.strings")); //$NON-NLS-1$
			this.singleQuoteButton.setEnabled(this.enableButton.getSelection());
		}
		if (this.doubleQuoteButton != null)
		{
			this.doubleQuoteButton.setSelection(store
					.getDefaultBoolean("source.editor.syntax.case.translation.options.double.quote.strings")); //$NON-NLS-1$
			this.doubleQuoteButton.setEnabled(this.enableButton.getSelection());
		}
		if (this.uppercaseSaveStowButton != null)
		{
			this.uppercaseSaveStowButton.setSelection(store
					.getDefaultBoolean("source.editor.syntax.case.translation.options.uppercase.save.stow")); //$NON-NLS-1$
			this.uppercaseSaveStowButton.setEnabled(this.enableButton.getSelection());
		}
		if (this.caseTranslationGroup != null)
		{
			this.caseTranslationGroup.setEnabled(this.enableButton.getSelection());
		}
	}

	@Override
	public boolean performOk()
	{		
		IPreferenceStore store = getPreferenceStore();

		// Each option is saved whatever the master box shows, so option ticks set while
		// translation is disabled are kept for when it is enabled again.
		if (this.enableButton != null)
		{
			store.setValue("source.editor.syntax.case.translation.enable", //$NON-NLS-1$
					this.enableButton.getSelection());
		}

		if (this.commentsButton != null)
		{
			store.setValue("source.editor.syntax.case.translation.options.comments", //$NON-NLS-1$
					this.commentsButton.getSelection());
		}

		if (this.singleQuoteButton != null)
		{
			store.setValue("source.editor.syntax.case.translation.options.single.quote.strings", //$NON-NLS-1$
					this.singleQuoteButton.getSelection());
		}

		if (this.doubleQuoteButton != null)
		{
			store.setValue("source.editor.syntax.case.translation.options.double.quote.strings", //$NON-NLS-1$
					this.doubleQuoteButton.getSelection());
		}

		if (this.uppercaseSaveStowButton != null)
		{
			store.setValue("source.editor.syntax.case.translation.options.uppercase.save.stow", //$NON-NLS-1$
					this.uppercaseSaveStowButton.getSelection());
		}

        // No validation is done, so the page always accepts OK.
        return true;
	}
}
