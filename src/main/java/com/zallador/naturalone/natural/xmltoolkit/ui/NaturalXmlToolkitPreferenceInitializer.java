package com.zallador.naturalone.natural.xmltoolkit.ui;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Initializer class for default Preferences.
 */
public class NaturalXmlToolkitPreferenceInitializer extends
		AbstractPreferenceInitializer {

	/**
	 * The method called by the workbench to initialize the default preferences
	 * for the XML Toolkit plugin.
	 */
	public void initializeDefaultPreferences() {
		// These defaults live only in the default scope and are not saved with user values. The
		// page repeats each literal as a hard-coded fallback, so both sides must stay equal.
		IPreferenceStore store = NaturalXmlToolkitPluginActivator.getDefault()
				.getPreferenceStore();
		store.setDefault("NAT_TOOLKIT_LIBRARY", ""); //$NON-NLS-1$ //$NON-NLS-2$
		store.setDefault("NAT_TOOLKIT_PARSER", ""); //$NON-NLS-1$ //$NON-NLS-2$
		store
				.setDefault("NAT_TOOLKIT_SERIALIZER", //$NON-NLS-1$
						""); //$NON-NLS-1$
		store.setDefault("NAT_TOOLKIT_OUTPUTDATA", ""); //$NON-NLS-1$ //$NON-NLS-2$
		store.setDefault("NAT_TOOLKIT_COUNTERPREFIX", //$NON-NLS-1$
				"C@"); //$NON-NLS-1$
		store.setDefault("NAT_TOOLKIT_PLUSSIGN", //$NON-NLS-1$
				"plus_"); //$NON-NLS-1$
		store.setDefault("NAT_TOOLKIT_NUMBERSIGN", //$NON-NLS-1$
				"hash_"); //$NON-NLS-1$
		store.setDefault("NAT_TOOLKIT_SLASHSIGN", //$NON-NLS-1$
				"_slash_"); //$NON-NLS-1$
		store.setDefault("NAT_TOOLKIT_ATSIGN", "_at_"); //$NON-NLS-1$ //$NON-NLS-2$
		store
				.setDefault(
						"NAT_TOOLKIT_PARAGRAPHSIGN", //$NON-NLS-1$
						"_paragraph_"); //$NON-NLS-1$
		store.setDefault("NAT_TOOLKIT_AMPERSANDSIGN", //$NON-NLS-1$
				"_ampersand_"); //$NON-NLS-1$
		store.setDefault("NAT_TOOLKIT_DOLLARSIGN", //$NON-NLS-1$
				"_dollar_"); //$NON-NLS-1$
		// Boolean defaults are registered as the string "true"; getBoolean parses it, so statement
		// parsing and X-arrays start enabled. NAT_TOOLKIT_CONSOLE and NAT_TOOLKIT_STARTELEMENT get
		// no default here.
		store.setDefault("NAT_TOOLKIT_PARSESTATEMENT", //$NON-NLS-1$
				"true"); //$NON-NLS-1$
		store.setDefault("NAT_TOOLKIT_XARRAYS", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		store.setDefault("NAT_TOOLKIT_NAMESPACESEPARATOR", "$"); //$NON-NLS-1$ //$NON-NLS-2$
		store.setDefault("NAT_TOOLKIT_DOTSIGN", "/"); //$NON-NLS-1$ //$NON-NLS-2$
	}

}
