/*
 * Provides a workbench preference page where the user picks a file transfer translation from a
 * read-only drop-down of twelve entries. The chosen position in the list is stored as an int under
 * "natural.filetransfer.translation". createContents selects the stored index, performOk writes
 * the current selection index back, and performDefaults selects the store's default index without
 * saving it.
 */
package com.zallador.naturalone.natural.ide.preferences;

import com.zallador.naturalone.natural.ide.preferences.external.NaturalPreferenceContext;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Natural Preference Page for Data File Tranfer.
 * 
 *
 */
public class NaturalPreferencePageFileTransfer extends PreferencePage implements
		IWorkbenchPreferencePage {

	/**
	 * Null until createContents runs. performOk and performDefaults check for null, so they do
	 * nothing if the page was never shown.
	 */
	private Combo comboTranslation;

	/**
	 * Natural Preference Page for Data File Tranfer default ctor
	 */
	public NaturalPreferencePageFileTransfer() {
		super();
		setPreferenceStore(NaturalPreferenceContext.getPreferenceStore());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.preference.IPreferencePage#performOk()
	 */
	public boolean performOk() {
		IPreferenceStore ps = getPreferenceStore();
		if (comboTranslation != null) {
			// The position in the list is saved, not the label. Reordering or inserting items in
			// setItems changes what every saved value means.
			ps.setValue("natural.filetransfer.translation",
					comboTranslation.getSelectionIndex());
		}
		// The page always accepts OK, because a read-only combo cannot hold invalid text.
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse
	 * .swt.widgets.Composite)
	 */
	protected Control createContents(Composite parent) {
		IPreferenceStore ps = getPreferenceStore();
		Composite compositeTop = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginWidth = 10;
		gridLayout.marginHeight = 10;
		gridLayout.numColumns = 2;
		compositeTop.setLayout(gridLayout);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		compositeTop.setLayout(gridLayout);
		compositeTop.setLayoutData(gridData);
		// A fresh GridData is needed for the combo, since the first one is already assigned to
		// compositeTop.
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		Label label = new Label(compositeTop, SWT.LEFT);
		label
				.setText(Messages.NaturalPreferencePageRoot_FileTransfer_HandleTranslation);
		comboTranslation = new Combo(compositeTop, SWT.DROP_DOWN | SWT.READ_ONLY);
		comboTranslation.setItems(new String[] {
				Messages.NaturalPreferencePageRoot_FileTransfer_Latin,
				Messages.NaturalPreferencePageRoot_FileTransfer_Cyrillic,
				Messages.NaturalPreferencePageRoot_FileTransfer_Danish,
				Messages.NaturalPreferencePageRoot_FileTransfer_German,
				Messages.NaturalPreferencePageRoot_FileTransfer_Hebrew,
				Messages.NaturalPreferencePageRoot_FileTransfer_Us,
				Messages.NaturalPreferencePageRoot_FileTransfer_Uk,
				Messages.NaturalPreferencePageRoot_FileTransfer_Fre,
				Messages.NaturalPreferencePageRoot_FileTransfer_User1,
				Messages.NaturalPreferencePageRoot_FileTransfer_User2,
				Messages.NaturalPreferencePageRoot_FileTransfer_User3,
				Messages.NaturalPreferencePageRoot_FileTransfer_User4, });
		// getInt returns 0 when neither a value nor a default is set, which selects the first
		// item.
		comboTranslation.select(ps
				.getInt("natural.filetransfer.translation"));
		comboTranslation.setLayoutData(gridData);
		return compositeTop;
	}

	/**
	 * @see PreferencePage#performDefaults()
	 */
	@Override
	protected void performDefaults() {
		// Only the combo changes here. The default reaches the store only when OK or Apply calls
		// performOk.
		super.performDefaults();

		IPreferenceStore ps = getPreferenceStore();
		if (comboTranslation != null) {
			comboTranslation
					.select(ps
							.getDefaultInt("natural.filetransfer.translation"));
		}
	}
}
