/*
 * Provides a workbench preference page that binds itself to the preference store from
 * NaturalPreferenceContext and shows an empty single-column composite with no margins, stretched
 * to the full width. The page adds no fields or editors of its own.
 */
package com.zallador.naturalone.natural.ide.preferences;

import com.zallador.naturalone.natural.ide.preferences.external.NaturalPreferenceContext;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Natural Preference Page Data editor
 * 
 */
public class NaturalPreferencePageDataEditor extends PreferencePage implements
		IWorkbenchPreferencePage {

	/**
	 * Default ctor
	 */
	public NaturalPreferencePageDataEditor() {
		super();

		// The store is attached in the constructor, so it is already in place when the workbench
		// calls createContents and when the inherited defaults and apply handling of
		// PreferencePage run.
		setPreferenceStore(NaturalPreferenceContext.getPreferenceStore());
	}

	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		composite.setLayoutData(data);
		return composite;
	}

	/**
	 * Nothing is prepared from the workbench. All set-up is done in the constructor and
	 * createContents.
	 */
	@Override
	public void init(IWorkbench workbench) {
	}

}
