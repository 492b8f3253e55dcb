/*
 * An Eclipse workbench preference page that edits regional parser settings in three tabs:
 * character assignments, right-to-left language options, and a tab with date format, user language
 * and new-source encoding. When the page is built it reads every control's value from the plugin
 * preference store. Listeners on each control set a shared dirty flag, and most of them also reset
 * the page status and the Apply button. performOk writes the values back to the store only when
 * that flag is set. performDefaults refills the controls from the store's default values without
 * writing anything to the store.
 */
package com.zallador.naturalone.natural.ide.preferences;

import com.zallador.naturalone.natural.auxiliary.languages.internal.ENaturalLanguage;
import com.zallador.naturalone.natural.auxiliary.parser.external.ENaturalDateFormat;
import com.zallador.naturalone.natural.ide.dialogs.steplib.NaturalCharacterAssignmentsGroup;
import com.zallador.naturalone.natural.ide.dialogs.steplib.PropertiesCharacterAssignmentsDataModel;
import com.zallador.naturalone.natural.ide.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.ide.wizards.project.CompositeBidiLanguageSettings;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Properties page for specification of Regional and Environment settings 
 */
public class NaturalPreferencePageRegional extends PreferencePage implements IWorkbenchPreferencePage {
	/**
	 * Dirty flag set by every control listener. performOk saves only while it is true and clears
	 * it before writing.
	 */
	private boolean isDialogChanged = false;
	
	private Combo comboDTFORM;
	/**
	 * Working copy of the character assignment values. loadCurrentPreferences creates it, and each
	 * Modify event from the group replaces it. performOk reads it without a null check, but it
	 * only runs that code when the flag is set, and every setter of the flag is created after this
	 * model is assigned.
	 */
	private PropertiesCharacterAssignmentsDataModel characterAssignmentsDataModel;
	
	private CompositeBidiLanguageSettings groupBidiLanguageSettings;
	private NaturalCharacterAssignmentsGroup naturalCharacterAssignmentsGroup;
	private Combo comboULANG;
	private Combo comboNewSourceEncoding;
	private TabFolder tabFolder;
	
	public NaturalPreferencePageRegional() {
		// Every key this page reads or writes goes through this shared store, so other users of
		// the context see the saved values.
		setPreferenceStore(NaturalPreferenceContext.getPreferenceStore());
	}
	
	/**
	 * Nothing from the workbench is needed; all setup happens in createContents.
	 */
	@Override
	public void init(final IWorkbench workbench) {
	}

	@Override
	protected Control createContents(final Composite parent) {
		final IPreferenceStore ps = getPreferenceStore();
		
		Composite compositeTop = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.makeColumnsEqualWidth = true;
		gridLayout.verticalSpacing = 9;
		compositeTop.setLayout(gridLayout);
		GridData gridData =  new GridData(GridData.FILL_HORIZONTAL);
		compositeTop.setLayoutData(gridData);
		
		// The tabs appear in the order their TabItems are created below: character assignments,
		// RTL languages, then options.
		tabFolder = new TabFolder(compositeTop, SWT.NONE);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL|GridData.GRAB_HORIZONTAL|GridData.VERTICAL_ALIGN_FILL|GridData.GRAB_VERTICAL);
		tabFolder.setLayoutData(gridData);

		// Character assignment tab
		Composite compositeCharacterAssignments = new Composite(tabFolder, SWT.NONE);
		gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.verticalSpacing = 9;
		compositeCharacterAssignments.setLayout(gridLayout);
		gridData =  new GridData(GridData.FILL_HORIZONTAL);
		compositeCharacterAssignments.setLayoutData(gridData);
		
		naturalCharacterAssignmentsGroup = new NaturalCharacterAssignmentsGroup(compositeCharacterAssignments, SWT.NONE);
		// Must run after the group exists, because it hands the freshly loaded model to that
		// group.
		loadCurrentPreferences();
		
		naturalCharacterAssignmentsGroup.addModifyListener(new Listener() {
            public void handleEvent(final Event event) {
                // A valid edit takes the group's current model, clears any error, marks the page
                // dirty and re-enables Apply.
                if (event.type == SWT.Modify) {
                    characterAssignmentsDataModel = naturalCharacterAssignmentsGroup.getCharacterAssignmentsDataModel();
                    updateStatus(null);
                    isDialogChanged = true;	
                    getApplyButton().setEnabled(true);
                }
                // On a key press the group's error message is shown; updateStatus marks the page
                // invalid when the message is non-null. Apply stays disabled until the next Modify
                // event.
                if (event.type == SWT.KeyDown) {
                	updateStatus(naturalCharacterAssignmentsGroup.getErrorMessage());
                	getApplyButton().setEnabled(false);
                }
            }
        });
		
		TabItem tabItemCharacterAssignments = new TabItem(tabFolder, SWT.NONE);
		tabItemCharacterAssignments.setText(Messages.NaturalPreferencePageRegional_CharAssignments);
		tabItemCharacterAssignments.setControl(compositeCharacterAssignments);
		
		
		// RTL languages tab
		groupBidiLanguageSettings = new CompositeBidiLanguageSettings(tabFolder,
				ps.getBoolean("rtl.visual.mode"), 
				ps.getBoolean("rtl.convert.arabic.shapes"),
				ps.getBoolean("rtl.arabic.visual.ltr"),
				new SelectionListener() {
					public void widgetSelected(final SelectionEvent e) {
						isDialogChanged = true;	
					}

					public void widgetDefaultSelected(final SelectionEvent e) {
						// Default selection, such as pressing Enter, counts as an ordinary change.
						widgetSelected(e);
					}});
		TabItem tabItemRTLLanguages = new TabItem(tabFolder, SWT.NONE);
		tabItemRTLLanguages.setText(Messages.NaturalPreferencePageRegional_RTL_LanguagesTab);
		tabItemRTLLanguages.setControl(groupBidiLanguageSettings.getControl());
		
		
		// DTFORM, ULANG and new source encoding settings tab
		Composite compositeOptions = new Composite(tabFolder, SWT.NONE);
		gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		gridLayout.horizontalSpacing = 40;
		compositeOptions.setLayout(gridLayout);
		gridData =  new GridData(GridData.FILL_HORIZONTAL);
		compositeOptions.setLayoutData(gridData);
		
		Label label = new Label(compositeOptions, SWT.NONE);
		label.setText(Messages.NaturalPreferencePageRegional_Options_DTFORM);
		
		comboDTFORM = new Combo(compositeOptions, SWT.READ_ONLY);
		gridData = new GridData(GridData.GRAB_HORIZONTAL|GridData.HORIZONTAL_ALIGN_FILL);
		comboDTFORM.setLayoutData(gridData);
		
		// The combo lists every date format constant in enum order, shown by its toString text.
		ENaturalDateFormat[] listDtform = ENaturalDateFormat.values();
		String[] listDtformStrings = new String[listDtform.length];
		for (int i = 0; i < listDtform.length; i++) {
			listDtformStrings[i] = listDtform[i].toString();
		}
		comboDTFORM.setItems(listDtformStrings);
		// Because the combo is read-only, the stored text has to equal one of the enum strings for
		// it to appear as the selection.
		comboDTFORM.setText(ps.getString("parser.settings.dtform")); // preset the stored value
		comboDTFORM.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
                isDialogChanged = true;
				updateStatus(null);
             	getApplyButton().setEnabled(true);	
            }
        });

		label = new Label(compositeOptions, SWT.NONE);
		label.setText(Messages.NaturalPreferencePageRegional_Options_ULANG);

		comboULANG = new Combo(compositeOptions, SWT.READ_ONLY);
		comboULANG.removeAll();
		for (ENaturalLanguage value:ENaturalLanguage.values()) {
			// The two underscore constants and any language whose text is null are left out of the
			// list.
			if (value != ENaturalLanguage._MAX && value != ENaturalLanguage._NONE && value.toString() != null) {
				comboULANG.add(value.toString());
			}
		}
		gridData = new GridData(GridData.GRAB_HORIZONTAL|GridData.HORIZONTAL_ALIGN_FILL);
		comboULANG.setLayoutData(gridData);
		// The store holds the user language as one character; its first character looks up the
		// language whose text is displayed. getUlangChar performs the reverse mapping when saving.
		comboULANG.setText(ENaturalLanguage.findLanguage(ps.getString("parser.settings.ulang").charAt(0)).toString());
		comboULANG.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
                isDialogChanged = true;
				updateStatus(null);
             	getApplyButton().setEnabled(true);	
            }
        });

		// new source encoding
		Label labelNewSourceEncoding = new Label(compositeOptions, SWT.NONE);
		labelNewSourceEncoding.setText(Messages.NaturalPreferencePageRegional_NewSourceEncoding);
		comboNewSourceEncoding = new Combo(compositeOptions, SWT.READ_ONLY);
		gridData = new GridData(GridData.GRAB_HORIZONTAL|GridData.HORIZONTAL_ALIGN_FILL);
		comboNewSourceEncoding.setLayoutData(gridData);
		// Item order matters: index 0 means a blank code page and index 1 means the project
		// default. A stored true selects index 0, and performOk writes true only when index 0 is
		// selected.
		comboNewSourceEncoding.add(Messages.NaturalPreferencePageRegional_Blank);
		comboNewSourceEncoding.add(Messages.NaturalPreferencePageRegional_ProjectDefault);
		comboNewSourceEncoding.setText(
				comboNewSourceEncoding.getItem(ps.getBoolean("parser.settings.cp.blank") ? 0 : 1));
		comboNewSourceEncoding.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
                isDialogChanged = true;
				updateStatus(null);
             	getApplyButton().setEnabled(true);	
            }
        });
		
		TabItem tabItemParserParameters = new TabItem(tabFolder, SWT.NONE);
		tabItemParserParameters.setText(Messages.NaturalPreferencePageRegional_Options);
		tabItemParserParameters.setControl(compositeOptions);

		return compositeTop;
	}
	
	/**
	 * load current preferences from store into the control elements
	 */
	private void loadCurrentPreferences() {
		// The model is created only once, so later calls overwrite the same instance with the
		// stored values.
		IPreferenceStore ps = getPreferenceStore();
		if (characterAssignmentsDataModel == null) {
			characterAssignmentsDataModel = new PropertiesCharacterAssignmentsDataModel();
		}
		characterAssignmentsDataModel.setCfOn(ps.getBoolean("parser.settings.set.cf"));
		characterAssignmentsDataModel.setCf(ps.getString("parser.settings.cf"));
		characterAssignmentsDataModel.setDc(ps.getString("parser.settings.dc"));
		characterAssignmentsDataModel.setIa(ps.getString("parser.settings.ia"));
		characterAssignmentsDataModel.setId(ps.getString("parser.settings.id"));
		characterAssignmentsDataModel.setThsep(ps.getBoolean("parser.settings.thsep"));
		characterAssignmentsDataModel.setThsepch(ps.getString("parser.settings.thsepch"));
		naturalCharacterAssignmentsGroup.setCharacterAssignmentsDataModel(characterAssignmentsDataModel);
    }
	
	@Override
	public boolean performOk() {
		// The flag is cleared before any writes, so a second OK without new edits writes nothing.
		if (isDialogChanged) {
			isDialogChanged = false;
		    IPreferenceStore ps = getPreferenceStore();

			// The null checks skip combos that were never created, for example when OK is pressed
			// before createContents has run.
			if (comboDTFORM != null) {
				ps.setValue("parser.settings.dtform", comboDTFORM.getText());
			}
			if (comboULANG != null) {
				ps.setValue("parser.settings.ulang", getUlangChar(comboULANG.getText()));
			}
			if (comboNewSourceEncoding != null) {
				ps.setValue("parser.settings.cp.blank", (comboNewSourceEncoding.getSelectionIndex() == 0));
			}
			// Each character assignment value is written only when it differs from the stored one;
			// the strings are compared with equals, so the model's getters must not return null.
			if (characterAssignmentsDataModel.isCfOn() != ps.getBoolean("parser.settings.set.cf")) {
				ps.setValue("parser.settings.set.cf", characterAssignmentsDataModel.isCfOn());
			}
			if (!characterAssignmentsDataModel.getCf().equals(ps.getString("parser.settings.cf"))) {
				ps.setValue("parser.settings.cf", characterAssignmentsDataModel.getCf());
			}
			if (!characterAssignmentsDataModel.getDc().equals(ps.getString("parser.settings.dc"))) {
				ps.setValue("parser.settings.dc", characterAssignmentsDataModel.getDc());
			}
			if (!characterAssignmentsDataModel.getIa().equals(ps.getString("parser.settings.ia"))) {
				ps.setValue("parser.settings.ia", characterAssignmentsDataModel.getIa());
			}
			if (!characterAssignmentsDataModel.getId().equals(ps.getString("parser.settings.id"))) {
				ps.setValue("parser.settings.id", characterAssignmentsDataModel.getId());
			}
			if (!characterAssignmentsDataModel.getThsepch().equals(ps.getString("parser.settings.thsepch"))) {
				ps.setValue("parser.settings.thsepch", characterAssignmentsDataModel.getThsepch());
			}
			if (characterAssignmentsDataModel.getThsep() != ps.getBoolean("parser.settings.thsep")) {
				ps.setValue("parser.settings.thsep", characterAssignmentsDataModel.getThsep());
			}

			// The three RTL flags are written whenever the page is dirty, even if unchanged.
			ps.setValue("rtl.visual.mode", groupBidiLanguageSettings.isVisualMode());
			ps.setValue("rtl.convert.arabic.shapes", groupBidiLanguageSettings.isArabicShapeConversion());
			ps.setValue("rtl.arabic.visual.ltr", groupBidiLanguageSettings.isArabicVisualLtr());
		}
		// Always true, so the dialog closes whether or not anything was saved.
		return true;
	}
	
	/**
	 * Extracts the single character that follows the first "(". For example, "Name (4)" gives "4".
	 * Text with no parenthesis, or with one at index 0, falls back to "1".
	 */
	private String getUlangChar(String ulang) {
		int ii = ulang.indexOf("(");
		if (ii > 0) {
			return Character.toString(ulang.charAt(ii + 1));
		}
		return "1";
	}

	
	@Override
	protected void performDefaults() {
		// Only the controls are reset here; the store is not changed, so the defaults are kept
		// only if the user then applies them or presses OK.
		super.performDefaults();

		// The controls exist only after createContents, and this guard stops the reset from
		// running before the page has been built.
		if (characterAssignmentsDataModel != null
				&&  naturalCharacterAssignmentsGroup != null) {
			IPreferenceStore ps = getPreferenceStore();
			
			characterAssignmentsDataModel.setCfOn(ps.getDefaultBoolean("parser.settings.set.cf"));
			characterAssignmentsDataModel.setCf(ps.getDefaultString("parser.settings.cf"));
			characterAssignmentsDataModel.setDc(ps.getDefaultString("parser.settings.dc"));
			characterAssignmentsDataModel.setIa(ps.getDefaultString("parser.settings.ia"));
			characterAssignmentsDataModel.setId(ps.getDefaultString("parser.settings.id"));
			characterAssignmentsDataModel.setThsep(ps.getDefaultBoolean("parser.settings.thsep"));
			characterAssignmentsDataModel.setThsepch(ps.getDefaultString("parser.settings.thsepch"));
			naturalCharacterAssignmentsGroup.setCharacterAssignmentsDataModel(characterAssignmentsDataModel);
			// groupBidiLanguageSettings is not checked for null, but it is created in the same
			// createContents run as the group checked above.
			groupBidiLanguageSettings.setVisualMode(ps.getDefaultBoolean("rtl.visual.mode"));
			groupBidiLanguageSettings.setArabicShapeConversion(ps.getDefaultBoolean("rtl.convert.arabic.shapes"));
			groupBidiLanguageSettings.setArabicVisualLtr(ps.getDefaultBoolean("rtl.arabic.visual.ltr"));
			
			if (comboDTFORM != null)  {
				comboDTFORM.setText(ps.getDefaultString("parser.settings.dtform"));
			}
			if (comboULANG != null)  {
				// Uses the same first-character lookup as createContents, this time on the default
				// value.
				comboULANG.setText( 
						ENaturalLanguage.findLanguage(ps.getDefaultString("parser.settings.ulang").charAt(0)).toString());
			}
			if (comboNewSourceEncoding != null)  {
				comboNewSourceEncoding.setText(
						comboNewSourceEncoding.getItem(ps.getDefaultBoolean("parser.settings.cp.blank") ? 0 : 1));
			}
		}
	}

	/**
	 * Sets the error message and the validity of the page.
	 * 
	 */
	private void updateStatus(final String message) {
		// A null message clears the error and makes the page valid. Any other message is displayed
		// and marks the page invalid, which blocks OK.
		this.setErrorMessage(message);
		this.setValid(message == null);
	}
}
