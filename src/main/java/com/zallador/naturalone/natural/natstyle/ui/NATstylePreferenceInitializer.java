package com.zallador.naturalone.natural.natstyle.ui;

import com.zallador.naturalone.natural.natstyle.NATstyleConstants;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Stores the default values of the NATstyle preferences in the
 * preference store when the preferences are initialized.
 * 
 * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer
 */
public class NATstylePreferenceInitializer extends AbstractPreferenceInitializer {
	
	/**
	 * Constructor
	 * 
	 * Creates a new instance of this class.
	 */
	public NATstylePreferenceInitializer() {
		super();
	}

	/**
	 * Entry point invoked by the Eclipse framework.
	 * 
	 * Set default values for parameters.
	 * 
	 * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
	 */
	public void initializeDefaultPreferences() {
		// setDefault only sets fallback values. Values the user has stored are kept.
		IPreferenceStore store = NATstylePluginActivator.getDefault().getPreferenceStore();

		store.setDefault("NATstyle_LIMIT_WARNINGS_TO", NATstyleConstants.D_LIMIT_WARNINGS_TO);
		store.setDefault("NATstyle_LIMIT_WARNINGS", true);
		store.setDefault("NATstyle_CHECK_NAME_TO_MESSAGE", false);
		store.setDefault("NATstyle_USE_DEFAULT_CONFIG", true);
		store.setDefault("NATstyle_CONFIG_FILE", "");
	}
}
