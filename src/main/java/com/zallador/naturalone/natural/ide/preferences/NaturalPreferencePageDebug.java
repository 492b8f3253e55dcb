/*
 * Supplies a workbench preference page whose body is an empty one-column composite with zero
 * margins and spacing. It hides the Restore Defaults and Apply buttons and sets no preference
 * store, because there are no values on it to save or reset.
 */
package com.zallador.naturalone.natural.ide.preferences;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Natural Preference Page Debug.
 * 
 *
 */
public class NaturalPreferencePageDebug extends PreferencePage implements
		IWorkbenchPreferencePage {

	@Override
	protected Control createContents(Composite parent) {
		// PreferencePage builds its Defaults/Apply button bar only after createContents returns,
		// so calling this here still suppresses both buttons for this page.
		noDefaultAndApplyButton();
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.verticalSpacing = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginLeft = 0;
		// The negative top margin pulls the content 4 pixels up, closer to the page title.
		gridLayout.marginTop = -4;
		gridLayout.numColumns = 1;
		comp.setLayout(gridLayout);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		comp.setLayoutData(data);
		return comp;
	}

	@Override
	public void init(IWorkbench workbench) {
	}

}
