/*
 * Builds an Eclipse preference page for the Natural source editor with check boxes and one
 * read-only combo, each set from the shared store given by NaturalPreferenceContext.
 * createContents stacks a link to the general text editor page, a label and three groups, and each
 * group helper saves its widgets in fields. performDefaults copies the store's default values into
 * those fields, and performOk writes their state back under the same key strings, so a key must be
 * spelled the same in all three places. Both methods skip any field that is still null, which is
 * the case when createContents has not run.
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
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * Preference page for the Natural source editor settings.
 * 
 */
public class NaturalPreferencePageSourceEditor extends PreferencePage implements IWorkbenchPreferencePage {

	/**
	 * The six check boxes each map to one boolean key. They are assigned only by the group
	 * helpers, so they stay null until the page contents exist.
	 */
	private Button buttonSyntaxHighlighting;
	private Button buttonShowErrorList;
	/**
	 * Enabled only while buttonShowErrorList is checked. Its selection is still saved by performOk
	 * when it is disabled.
	 */
	private Button buttonShowErrorListRemote;
	private Button buttonContentAssist;
	private Button buttonCheckSourceOnSave;
	private Button buttonConfirmSaveBeforeCheck;

	private Label labelCommentSymbol;
	/**
	 * The selection index, not the item text, is stored under "comments.comment.symbol", so the
	 * item order in createCommentsSettingsGroup fixes what each stored number means.
	 */
	private Combo comboCommentSymbols;

	public NaturalPreferencePageSourceEditor() {
		super();
		// Set in the constructor so that getPreferenceStore already returns the shared store when
		// the helpers read initial values from it.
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
		// Composite
		Composite composite = new Composite(parent, SWT.NONE);
		// One column with zero margins makes the link, the label and the groups stack at full
		// width, flush with the page edges.
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		composite.setLayout(gridLayout);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		composite.setLayoutData(gridData);

		// Link to general settings.
		final Link link = new Link(composite, SWT.NONE);
		// Id of the general text editor preference page, passed to PreferencesUtil when the link
		// is clicked.
		final String target = "org.eclipse.ui.preferencePages.GeneralTextEditor";
		link.setText(Messages.NaturalPreferencePageSourceEditor_SeeTextEditorsForGeneralTextEditorPreferences);
		link.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Asks PreferencesUtil for a preference dialog on the link's shell with the target
				// page selected. The two nulls mean no page filter and no extra data.
				PreferencesUtil.createPreferenceDialogOn(link.getShell(), target, null, null);
			}
		});
		link.setToolTipText(Messages.NaturalPreferencePageSourceEditor_ShowTheSharedTextEditorPreferences);

		Label labelSettings = new Label(composite, SWT.LEFT);
		labelSettings.setText(Messages.NaturalPreferencePageSourceEditor_SettingsForNaturalSourceEditor);

		createParserSettingsGroup(composite);
		createNATstyleSettingsGroup(composite);
		createCommentsSettingsGroup(composite);

		// Registers a context help id on the page control, so the help key shows the matching
		// topic.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), "com.zallador.naturalone.natural.doc.core.90118");

		return composite;
	}

	/**
	 * Fills a two-column group in this order: syntax highlighting spans both columns, the two
	 * error-list boxes share one row, and content assist spans both columns again.
	 */
	private void createParserSettingsGroup(Composite composite) {
		final IPreferenceStore ps = getPreferenceStore();

		// group parser settings
		Group groupParserSettings = new Group(composite, SWT.NONE);
		groupParserSettings.setText(Messages.NaturalPreferencePageSourceEditor_ParserSettings);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		gridLayout.horizontalSpacing = 40;
		// Equal-width columns with 40 pixels of spacing give every group the same column
		// alignment.
		gridLayout.makeColumnsEqualWidth = true;
		groupParserSettings.setLayout(gridLayout);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		groupParserSettings.setLayoutData(gridData);

		// button natural syntax highlighting
		buttonSyntaxHighlighting = new Button(groupParserSettings, SWT.CHECK);
		buttonSyntaxHighlighting.setText(Messages.NaturalPreferencePageSourceEditor_SyntaxHighlighting);
		buttonSyntaxHighlighting.setSelection(ps.getBoolean("parser.syntax.highlighting"));
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		buttonSyntaxHighlighting.setLayoutData(gridData);

		// button show error list; the remote option depends on it
		buttonShowErrorList = new Button(groupParserSettings, SWT.CHECK);
		buttonShowErrorList.setText(Messages.NaturalPreferencePageSourceEditor_ShowErrorList);
		buttonShowErrorList.setSelection(ps.getBoolean("parser.show.error.list"));
		buttonShowErrorList.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Keeps the remote box's enabled state tied to the error-list box.
				// widgetDefaultSelected repeats this step so that both kinds of event have the
				// same effect.
				buttonShowErrorListRemote.setEnabled(buttonShowErrorList.getSelection());
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				buttonShowErrorListRemote.setEnabled(buttonShowErrorList.getSelection());
			}
		});

		buttonShowErrorListRemote = new Button(groupParserSettings, SWT.CHECK);
		buttonShowErrorListRemote.setText(Messages.NaturalPreferencePageSourceEditor_ShowErrorListForRemoteEditors);
		buttonShowErrorListRemote.setSelection(ps.getBoolean("parser.show.error.list.remote"));
		// Must come after both setSelection calls. SWT sends no selection event for a programmatic
		// setSelection, so the starting enabled state has to be derived here from the stored
		// error-list value.
		buttonShowErrorListRemote.setEnabled(buttonShowErrorList.getSelection());

		// button content assist
		buttonContentAssist = new Button(groupParserSettings, SWT.CHECK);
		buttonContentAssist.setText(Messages.NaturalPreferencePageSourceEditor_ContentAssist);
		buttonContentAssist.setSelection(ps.getBoolean("parser.content.assist"));
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		buttonContentAssist.setLayoutData(gridData);
	}

	/**
	 * Both NATstyle check boxes span the two columns, so each sits on its own row.
	 */
	private void createNATstyleSettingsGroup(Composite composite) {
		final IPreferenceStore ps = getPreferenceStore();

		// group settings NATstyle
		Group groupNATstyleSettings = new Group(composite, SWT.NONE);
		groupNATstyleSettings.setText(Messages.NaturalPreferencePageSourceEditor_NATstyleSettings);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		gridLayout.horizontalSpacing = 40;
		gridLayout.makeColumnsEqualWidth = true;
		groupNATstyleSettings.setLayout(gridLayout);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		groupNATstyleSettings.setLayoutData(gridData);

		// button check source on save
		buttonCheckSourceOnSave = new Button(groupNATstyleSettings, SWT.CHECK);
		buttonCheckSourceOnSave.setText(Messages.NaturalPreferencePageSourceEditor_CheckSourceOnSave);
		buttonCheckSourceOnSave.setSelection(ps.getBoolean("natstyle.check.source.on.save"));
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		buttonCheckSourceOnSave.setLayoutData(gridData);

		// button confirm save before NATstyle check
		buttonConfirmSaveBeforeCheck = new Button(groupNATstyleSettings, SWT.CHECK);
		buttonConfirmSaveBeforeCheck.setText(Messages.NaturalPreferencePageSourceEditor_ConfirmSaveBeforeCheck);
		buttonConfirmSaveBeforeCheck.setSelection(ps.getBoolean("natstyle.confirm.save.before.check"));
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		buttonConfirmSaveBeforeCheck.setLayoutData(gridData);
	}

	/**
	 * Puts the label and the combo side by side in the group's two columns.
	 */
	private void createCommentsSettingsGroup(Composite composite) {
		final IPreferenceStore ps = getPreferenceStore();

		// group comments settings
		Group groupCommentsSettings = new Group(composite, SWT.NONE);
		groupCommentsSettings.setText(Messages.NaturalPreferencePageSourceEditor_CommentsSettings);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		gridLayout.horizontalSpacing = 40;
		gridLayout.makeColumnsEqualWidth = true;
		groupCommentsSettings.setLayout(gridLayout);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		groupCommentsSettings.setLayoutData(gridData);

		// combo comment symbols
		labelCommentSymbol = new Label(groupCommentsSettings, SWT.NONE);
		labelCommentSymbol.setText(Messages.NaturalPreferencePageSourceEditor_CommentSymbol);
		String[] comboItems = { Messages.NaturalPreferencePageSourceEditor_Asterisk, Messages.NaturalPreferencePageSourceEditor_SlashAsterisk, Messages.NaturalPreferencePageSourceEditor_TwoAsterisks };
		// READ_ONLY limits the user to the three items, so a user choice always gives an index
		// from 0 to 2.
		comboCommentSymbols = new Combo(groupCommentsSettings, SWT.DROP_DOWN | SWT.READ_ONLY);
		comboCommentSymbols.setItems(comboItems);
		// If the stored int is outside 0..2, SWT's select leaves nothing chosen, and performOk
		// would then save -1 from getSelectionIndex.
		comboCommentSymbols.select(ps.getInt("comments.comment.symbol"));
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		comboCommentSymbols.setLayoutData(gridData);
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
		// super runs first, then every widget is reset from getDefaultBoolean or getDefaultInt.
		// These read the defaults without changing the stored values, which change only in
		// performOk.
		super.performDefaults();
		final IPreferenceStore ps = getPreferenceStore();

		if (buttonSyntaxHighlighting != null) {
			buttonSyntaxHighlighting.setSelection(ps.getDefaultBoolean("parser.syntax.highlighting"));
		}

		if (buttonShowErrorList != null) {
			buttonShowErrorList.setSelection(ps.getDefaultBoolean("parser.show.error.list"));
		}

		if (buttonShowErrorListRemote != null) {
			buttonShowErrorListRemote.setSelection(ps.getDefaultBoolean("parser.show.error.list.remote"));
			// The dependency has to be reapplied because the setSelection above fires no event.
			// buttonShowErrorList is not null-checked here, because it is created just before the
			// remote box, so it exists whenever the remote box does.
			buttonShowErrorListRemote.setEnabled(buttonShowErrorList.getSelection());
		}

		if (buttonContentAssist != null) {
			buttonContentAssist.setSelection(ps.getDefaultBoolean("parser.content.assist"));
		}

		if (buttonCheckSourceOnSave != null) {
			buttonCheckSourceOnSave.setSelection(ps.getDefaultBoolean("natstyle.check.source.on.save"));
		}

		if (buttonConfirmSaveBeforeCheck != null) {
			buttonConfirmSaveBeforeCheck.setSelection(ps.getDefaultBoolean("natstyle.confirm.save.before.check"));
		}

		if (comboCommentSymbols != null) {
			comboCommentSymbols.select(ps.getDefaultInt("comments.comment.symbol"));
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.preference.IPreferencePage#performOk()
	 */
	@Override
	public boolean performOk() {
		// Writes the state of every widget that exists, whether or not it changed. It returns
		// true, so the page always accepts OK.
		final IPreferenceStore ps = getPreferenceStore();

		if (buttonSyntaxHighlighting != null) {
			ps.setValue("parser.syntax.highlighting", buttonSyntaxHighlighting.getSelection());
		}

		if (buttonShowErrorList != null) {
			ps.setValue("parser.show.error.list", buttonShowErrorList.getSelection());
		}

		if (buttonShowErrorListRemote != null) {
			ps.setValue("parser.show.error.list.remote", buttonShowErrorListRemote.getSelection());
		}

		if (buttonContentAssist != null) {
			ps.setValue("parser.content.assist", buttonContentAssist.getSelection());
		}

		if (buttonCheckSourceOnSave != null) {
			ps.setValue("natstyle.check.source.on.save", buttonCheckSourceOnSave.getSelection());
		}

		if (buttonConfirmSaveBeforeCheck != null) {
			ps.setValue("natstyle.confirm.save.before.check", buttonConfirmSaveBeforeCheck.getSelection());
		}

		if (comboCommentSymbols != null) {
			// Saves the index of the selected item, the same form that createCommentsSettingsGroup
			// reads back with getInt.
			ps.setValue("comments.comment.symbol", comboCommentSymbols.getSelectionIndex());
		}

		return true;
	}

}
