package com.zallador.naturalone.natural.ide.wizards.project;

import com.zallador.naturalone.natural.ide.preferences.external.NaturalPreferenceContext;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

/**
 * Right-to-left (bidi) language settings page of new project wizard
 */
public class NewProjectWizardRTLPage extends NewProjectWizardPage {

	/**
	 * Created in createControl; initialize, setFocus and the getters dereference it, so they must
	 * run after createControl.
	 */
	private CompositeBidiLanguageSettings compositeBidiLanguageSettings;

	/**
	 * Creates the right-to-left language settings page.
	 * 
	 * @param title
	 *            the page's title
	 * @param description
	 *            the page's description
	 * @param descriptor
	 *            the page's image descriptor
	 */
	public NewProjectWizardRTLPage(String title, String description, ImageDescriptor descriptor) {
		super(title, description, descriptor);
	}

	/**
	 * Creates controls for this wizard page. Calls respective class
	 * CompositeBidiLanguageSettings to create controls.
	 * 
	 * @param aParent
	 *            the parent composite
	 */
	@Override
	public void createControl(Composite aParent) {
		// set help Id
		PlatformUI.getWorkbench().getHelpSystem().setHelp(aParent, getHelpId());

		// The shared DefaultSelectionListener lets changes made inside the composite reach this
		// page's usual selection handling.
		compositeBidiLanguageSettings = new CompositeBidiLanguageSettings(aParent, false, false,
				false, new DefaultSelectionListener());
		setControl(compositeBidiLanguageSettings.getControl());
	}

	/**
	 * Initializes the wizards controls with default values.
	 */
	@Override
	protected void initialize() {
		IPreferenceStore ps = NaturalPreferenceContext.getPreferenceStore();

		// getBoolean returns false for a key that is not in the store, so a missing preference
		// leaves the option off.
		compositeBidiLanguageSettings.setVisualMode(ps.getBoolean("rtl.visual.mode")); //$NON-NLS-1$
		compositeBidiLanguageSettings.setArabicShapeConversion(ps.getBoolean("rtl.convert.arabic.shapes")); //$NON-NLS-1$
		compositeBidiLanguageSettings.setArabicVisualLtr(ps.getBoolean("rtl.arabic.visual.ltr")); //$NON-NLS-1$

	}

	/**
	 * Sets the initial focus in this page to the bidi language settings.
	 */
	@Override
	protected void setFocus() {
		compositeBidiLanguageSettings.setFocus();
	}
	
	/**
	 * The getters report the composite's current widget state, not the stored preferences.
	 */
	public boolean isVisualMode() {
		return compositeBidiLanguageSettings.isVisualMode();
	}

	public boolean isArabicShapeConversion() {
		return compositeBidiLanguageSettings.isArabicShapeConversion();
	}

	public boolean isArabicVisualLtr() {
		return compositeBidiLanguageSettings.isArabicVisualLtr();
	}


}
