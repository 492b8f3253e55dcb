/*
 * Preference page with a single check box for the source editor's protection setting stored under
 * source.editor.syntax.protection.construct.enable in the shared preference store. createContents
 * shows an intro label above the box and loads the box from the current store value.
 * performDefaults resets it to the store default, and performOk writes it back.
 */
package com.zallador.naturalone.natural.sourceeditor.preferences;

import com.zallador.naturalone.natural.ide.preferences.external.NaturalPreferenceContext;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

/**
 * Preference pages for protected areas
 */
public class NaturalPreferencePageProtection extends PreferencePage
                                             implements IWorkbenchPreferencePage
	{
	/** Button to enable protection */
	private	Button	buttonEnableConstruct;

	/** Create the page for protection preferences */	
	public NaturalPreferencePageProtection()
		{
		super();
		// The store is attached before createContents and the perform methods read it through
		// getPreferenceStore.
		setPreferenceStore(NaturalPreferenceContext.getPreferenceStore());
		}
	
	/** Create the protection preferences content */
	protected Control createContents(Composite parent)
		{
		IPreferenceStore store = getPreferenceStore();

		// Global container		
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		// The 10-pixel vertical spacing separates the intro label from the check box.
		gridLayout.verticalSpacing = 10;
		container.setLayout(gridLayout);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		container.setLayoutData(gridData);

		Label firstLine = new Label(container, SWT.LEFT);
		firstLine.setText(Messages.NaturalPreferencePageProtection_Intro);
		buttonEnableConstruct = new Button(container, SWT.CHECK);
		buttonEnableConstruct.setText(Messages.NaturalPreferencePageProtection_EnableConstruct);
		// The box starts from the store's current value, not its default.
		buttonEnableConstruct.setSelection(store.getBoolean("source.editor.syntax.protection.construct.enable"));
		PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), "com.zallador.naturalone.natural.doc.core.90084");
		return container;
		}

	/** Unused */
	public void init(IWorkbench workbench)
		{
		}

	/**
	 * Handle default button
	 */
	protected void performDefaults()
		{
		super.performDefaults();
		IPreferenceStore store = getPreferenceStore();
		// The button is null until createContents has run, so both perform methods check for null
		// before using it.
		if (buttonEnableConstruct != null)
			{
			// Only the widget is reset here; nothing reaches the store until performOk.
			buttonEnableConstruct.setSelection(store.getDefaultBoolean("source.editor.syntax.protection.construct.enable"));
			}
		}
	
	/**
	 * Handle OK button
	 */
	public boolean performOk()
		{
		IPreferenceStore store = getPreferenceStore();
		if (buttonEnableConstruct != null)
			{
			store.setValue("source.editor.syntax.protection.construct.enable", buttonEnableConstruct.getSelection());
			}
		// Returning true accepts the page.
		return true;
		}
	}
