/*
 * A workbench preference page for the XML toolkit settings, with all its data held in the plugin's
 * preference store under fixed NAT_TOOLKIT_* keys. For each setting it overrides three inherited
 * methods: a getter for the current value, a getter for the registered default, and a save method.
 * NaturalXmlToolkitPreferenceInitializer registers the defaults under the same keys, and most
 * default getters fall back to the same literals when no store is available. Every accessor asks
 * the activator for the store again on each call, so reads and writes all go through that one
 * lookup.
 */
package com.zallador.naturalone.natural.xmltoolkit.ui;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class NaturalXmlToolkitPeferencePage extends
		NaturalXmlToolkitPropertyPage implements IWorkbenchPreferencePage {

	/**
	 * Hands the activator's store to the page itself. The accessors below do not read this field
	 * but fetch the store from the activator each time, so both must keep pointing at the same
	 * source.
	 */
	public NaturalXmlToolkitPeferencePage() {
		super();
		NaturalXmlToolkitPluginActivator plugin = NaturalXmlToolkitPluginActivator
				.getDefault();
		IPreferenceStore prefStore = plugin.getPreferenceStore();
		setPreferenceStore(prefStore);
	}

	/**
	 * Nothing to prepare: the store is set in the constructor and every accessor looks it up on
	 * demand.
	 */
	public void init(IWorkbench workbench) {

	}

	/**
	 * Returns the current parser value. Under JFace rules an unset key yields its registered
	 * default, which the initializer sets to "", so an untouched setting reads as an empty string.
	 */
	@Override
	public String getParserFile() {
		IPreferenceStore prefStore = NaturalXmlToolkitPluginActivator.getDefault().getPreferenceStore();
		return prefStore.getString("NAT_TOOLKIT_PARSER"); //$NON-NLS-1$
	}

	/**
	 * Reads only the registered default and ignores any value the user saved. It returns "" when
	 * the activator has no store, matching the initializer's default.
	 */
	@Override
	public String getDefaultParserFile() {
		IPreferenceStore prefStore = NaturalXmlToolkitPluginActivator.getDefault().getPreferenceStore();
		if (prefStore != null) {
			return prefStore.getDefaultString("NAT_TOOLKIT_PARSER"); //$NON-NLS-1$
		}
		return ""; //$NON-NLS-1$
	}

	/**
	 * The argument becomes the current value through setValue. The registered default read by
	 * getDefaultParserFile stays unchanged whatever the parameter is called.
	 */
	@Override
	public void savePropertyParserFile(String defaultParserFile) {
		IPreferenceStore prefStore = NaturalXmlToolkitPluginActivator.getDefault().getPreferenceStore();
		prefStore.setValue("NAT_TOOLKIT_PARSER", //$NON-NLS-1$
				defaultParserFile);
	}

	/**
	 * The serializer, output data, start element and library settings below use the same read,
	 * default and save pattern as the parser, each under its own key.
	 */
	@Override
	public String getSerializerFile() {
		IPreferenceStore prefStore = NaturalXmlToolkitPluginActivator.getDefault().getPreferenceStore();
		return prefStore.getString("NAT_TOOLKIT_SERIALIZER"); //$NON-NLS-1$
	}

	@Override
	public String getDefaultSerializerFile() {
		IPreferenceStore prefStore = NaturalXmlToolkitPluginActivator.getDefault().getPreferenceStore();
		if (prefStore != null) {
			return prefStore.getDefaultString("NAT_TOOLKIT_SERIALIZER"); //$NON-NLS-1$
		}
		return ""; //$NON-NLS-1$
	}

	@Override
	public void savePropertySerializerFile(String defaultSerializerFile) {
		IPreferenceStore prefStore = NaturalXmlToolkitPluginActivator.getDefault().getPreferenceStore();
		prefStore.setValue("NAT_TOOLKIT_SERIALIZER", //$NON-NLS-1$
				defaultSerializerFile);
	}

	@Override
	public String getOutputDataFile() {
		IPreferenceStore prefStore = NaturalXmlToolkitPluginActivator.getDefault().getPreferenceStore();
		return prefStore.getString("NAT_TOOLKIT_OUTPUTDATA"); //$NON-NLS-1$
	}

	/**
	 * Returns "" when there is no store, the same value the initializer registers for
	 * NAT_TOOLKIT_OUTPUTDATA.
	 */
	@Override
	public String getDefaultOutputDataFile() {
		IPreferenceStore prefStore = NaturalXmlToolkitPluginActivator.getDefault().getPreferenceStore();
		if (prefStore != null) {
			return prefStore.getDefaultString("NAT_TOOLKIT_OUTPUTDATA"); //$NON-NLS-1$
		}
		return ""; //$NON-NLS-1$
	}

	@Override
	public void savePropertyOutputDataFile(String defaultOutputDataFile) {
		IPreferenceStore prefStore = NaturalXmlToolkitPluginActivator.getDefault().getPreferenceStore();
		prefStore.setValue("NAT_TOOLKIT_OUTPUTDATA", //$NON-NLS-1$
				defaultOutputDataFile);
	}

	@Override
	public String getStartElement() {
		IPreferenceStore prefStore = NaturalXmlToolkitPluginActivator.getDefault().getPreferenceStore();
		return prefStore.getString("NAT_TOOLKIT_STARTELEMENT"); //$NON-NLS-1$
	}

	@Override
	public String getDefaultStartElement() {
		IPreferenceStore prefStore = NaturalXmlToolkitPluginActivator.getDefault().getPreferenceStore();
		if (prefStore != null) {
			return prefStore.getDefaultString("NAT_TOOLKIT_STARTELEMENT"); //$NON-NLS-1$
		}
		return ""; //$NON-NLS-1$
	}

	/**
	 * Stores the start element as the current value; getDefaultStartElement keeps returning the
	 * registered default.
	 */
	@Override
	public void savePropertyStartElement(String startElement) {
		IPreferenceStore prefStore = NaturalXmlToolkitPluginActivator.getDefault().getPreferenceStore();
		prefStore.setValue("NAT_TOOLKIT_STARTELEMENT", //$NON-NLS-1$
				startElement);
	}

	@Override
	public String getLibrary() {
		IPreferenceStore prefStore = NaturalXmlToolkitPluginActivator.getDefault().getPreferenceStore();
		return prefStore.getString("NAT_TOOLKIT_LIBRARY"); //$NON-NLS-1$
	}

	/**
	 * Returns "" when there is no store, matching the initializer's empty default for
	 * NAT_TOOLKIT_LIBRARY.
	 */
	@Override
	public String getDefaultLibrary() {
		IPreferenceStore prefStore = NaturalXmlToolkitPluginActivator.getDefault().getPreferenceStore();
		if (prefStore != null) {
			return prefStore.getDefaultString("NAT_TOOLKIT_LIBRARY"); //$NON-NLS-1$
		}
		return ""; //$NON-NLS-1$
	}

	@Override
	public void savePropertyLibrary(String library) {
		IPreferenceStore prefStore = NaturalXmlToolkitPluginActivator.getDefault().getPreferenceStore();
		prefStore.setValue("NAT_TOOLKIT_LIBRARY",library); //$NON-NLS-1$
	}

	/**
	 * The initializer registers no default for NAT_TOOLKIT_CONSOLE, so an unsaved key reads as the
	 * JFace boolean default of false. The explicit false covers a missing store.
	 */
	@Override
	public boolean getConsoleOutput() {
		IPreferenceStore prefStore = NaturalXmlToolkitPluginActivator.getDefault().getPreferenceStore();
		if (prefStore != null) {
			return prefStore.getBoolean("NAT_TOOLKIT_CONSOLE"); //$NON-NLS-1$
		}
		return false;
	}

	/**
	 * Saves a boolean, so the key is later read with getBoolean rather than as a string.
	 */
	@Override
	public void saveConsoleOutput(boolean output) {
		IPreferenceStore prefStore = NaturalXmlToolkitPluginActivator.getDefault().getPreferenceStore();
		prefStore.setValue("NAT_TOOLKIT_CONSOLE",output); //$NON-NLS-1$
	}

	/**
	 * Reads NAT_TOOLKIT_COUNTERPREFIX, the same key used by getDefaultCounterPrefix and
	 * saveProperyCounterSeparator. The default getter is reached only if the store yields null.
	 * For example, if nothing was saved, the store itself answers with the registered default
	 * "C@".
	 */
	@Override
	public String getCounterSeparator() {
		IPreferenceStore prefStore = NaturalXmlToolkitPluginActivator.getDefault().getPreferenceStore();
		String counterSeparator = prefStore.getString("NAT_TOOLKIT_COUNTERPREFIX"); //$NON-NLS-1$
		if (counterSeparator != null) {
			return counterSeparator;
		}
		return getDefaultCounterPrefix();
	}

	/**
	 * Falls back to "C@" when there is no store or the default is null. This equals the value the
	 * initializer registers, so both must be changed together.
	 */
	@Override
	public String getDefaultCounterPrefix() {
		IPreferenceStore prefStore = NaturalXmlToolkitPluginActivator.getDefault().getPreferenceStore();
		if (prefStore != null) {
			String prefix = prefStore.getDefaultString("NAT_TOOLKIT_COUNTERPREFIX"); //$NON-NLS-1$
			if (prefix != null) {
				return prefix;
			}
		}
		return "C@"; //$NON-NLS-1$
	}

	/**
	 * Writes the current counter value under NAT_TOOLKIT_COUNTERPREFIX, which is also the key both
	 * counter getters read.
	 */
	@Override
	public void saveProperyCounterSeparator(String counterSeparator) {
		IPreferenceStore prefStore = NaturalXmlToolkitPluginActivator.getDefault().getPreferenceStore();
		prefStore.setValue("NAT_TOOLKIT_COUNTERPREFIX", //$NON-NLS-1$
				counterSeparator);
	}

	/**
	 * Each sign setting below uses the same pattern. The getter returns the stored string and
	 * falls back to its default getter only on null. The default getter falls back to a literal
	 * equal to the initializer's value.
	 */
	@Override
	public String getPlusSign() {
		IPreferenceStore prefStore = NaturalXmlToolkitPluginActivator.getDefault().getPreferenceStore();
		String plusSign = prefStore.getString("NAT_TOOLKIT_PLUSSIGN"); //$NON-NLS-1$
		if (plusSign != null) {
			return plusSign;
		}
		return getDefaultPlusSign();
	}

	/**
	 * The literal "plus_" is used when no store or no default is available.
	 */
	@Override
	public String getDefaultPlusSign() {
		IPreferenceStore prefStore = NaturalXmlToolkitPluginActivator.getDefault().getPreferenceStore();
		if (prefStore != null) {
			String sign = prefStore.getDefaultString("NAT_TOOLKIT_PLUSSIGN"); //$NON-NLS-1$
			if (sign != null) {
				return sign;
			}
		}
		return "plus_"; //$NON-NLS-1$
	}

	@Override
	public void saveProperyPlusSign(String plusSign) {
		IPreferenceStore prefStore = NaturalXmlToolkitPluginActivator.getDefault().getPreferenceStore();
		prefStore.setValue("NAT_TOOLKIT_PLUSSIGN", //$NON-NLS-1$
				plusSign);
	}

	/**
	 * If the store returns null, the value comes from getDefaultNumberSign, which ends at "hash_".
	 */
	@Override
	public String getNumberSign() {
		IPreferenceStore prefStore = NaturalXmlToolkitPluginActivator.getDefault().getPreferenceStore();
		String numberSign = prefStore.getString("NAT_TOOLKIT_NUMBERSIGN"); //$NON-NLS-1$
		if (numberSign != null) {
			return numberSign;
		}
		return getDefaultNumberSign();
	}

	@Override
	public String getDefaultNumberSign() {
		IPreferenceStore prefStore = NaturalXmlToolkitPluginActivator.getDefault().getPreferenceStore();
		if (prefStore != null) {
			String sign = prefStore.getDefaultString("NAT_TOOLKIT_NUMBERSIGN"); //$NON-NLS-1$
			if (sign != null) {
				return sign;
			}
		}
		// This literal must match the "hash_" default registered by the initializer.
		return "hash_"; //$NON-NLS-1$
	}

	@Override
	public void saveProperyNumberSign(String numberSign) {
		IPreferenceStore prefStore = NaturalXmlToolkitPluginActivator.getDefault().getPreferenceStore();
		prefStore.setValue("NAT_TOOLKIT_NUMBERSIGN", //$NON-NLS-1$
				numberSign);
	}

	/**
	 * An empty string saved by the user is returned as is; only null triggers the "_slash_"
	 * default chain.
	 */
	@Override
	public String getSlashSign() {
		IPreferenceStore prefStore = NaturalXmlToolkitPluginActivator.getDefault().getPreferenceStore();
		String slashSign = prefStore.getString("NAT_TOOLKIT_SLASHSIGN"); //$NON-NLS-1$
		if (slashSign != null) {
			return slashSign;
		}
		return getDefaultSlashSign();
	}

	@Override
	public String getDefaultSlashSign() {
		IPreferenceStore prefStore = NaturalXmlToolkitPluginActivator.getDefault().getPreferenceStore();
		if (prefStore != null) {
			String sign = prefStore.getDefaultString("NAT_TOOLKIT_SLASHSIGN"); //$NON-NLS-1$
			if (sign != null) {
				return sign;
			}
		}
		// Used when no store or default exists; it equals the initializer's "_slash_".
		return "_slash_"; //$NON-NLS-1$
	}

	@Override
	public void saveProperySlashSign(String slashSign) {
		IPreferenceStore prefStore = NaturalXmlToolkitPluginActivator.getDefault().getPreferenceStore();
		prefStore.setValue("NAT_TOOLKIT_SLASHSIGN", //$NON-NLS-1$
				slashSign);
	}

	/**
	 * Same fallback chain as the other signs, ending at "_at_".
	 */
	@Override
	public String getAtSign() {
		IPreferenceStore prefStore = NaturalXmlToolkitPluginActivator.getDefault().getPreferenceStore();
		String atSign = prefStore.getString("NAT_TOOLKIT_ATSIGN"); //$NON-NLS-1$
		if (atSign != null) {
			return atSign;
		}
		return getDefaultAtSign();
	}

	@Override
	public String getDefaultAtSign() {
		IPreferenceStore prefStore = NaturalXmlToolkitPluginActivator.getDefault().getPreferenceStore();
		if (prefStore != null) {
			String sign = prefStore.getDefaultString("NAT_TOOLKIT_ATSIGN"); //$NON-NLS-1$
			if (sign != null) {
				return sign;
			}
		}
		return "_at_"; //$NON-NLS-1$
	}

	@Override
	public void saveProperyAtSign(String atSign) {
		IPreferenceStore prefStore = NaturalXmlToolkitPluginActivator.getDefault().getPreferenceStore();
		prefStore.setValue("NAT_TOOLKIT_ATSIGN", //$NON-NLS-1$
				atSign);
	}

	/**
	 * Same fallback chain, ending at "_paragraph_" from getDefaultParagraphSign.
	 */
	@Override
	public String getParagraphSign() {
		IPreferenceStore prefStore = NaturalXmlToolkitPluginActivator.getDefault().getPreferenceStore();
		String paragraphSign = prefStore.getString("NAT_TOOLKIT_PARAGRAPHSIGN"); //$NON-NLS-1$
		if (paragraphSign != null) {
			return paragraphSign;
		}
		return getDefaultParagraphSign();
	}

	@Override
	public String getDefaultParagraphSign() {
		IPreferenceStore prefStore = NaturalXmlToolkitPluginActivator.getDefault().getPreferenceStore();
		if (prefStore != null) {
			String sign = prefStore.getDefaultString("NAT_TOOLKIT_PARAGRAPHSIGN"); //$NON-NLS-1$
			if (sign != null) {
				return sign;
			}
		}
		return "_paragraph_"; //$NON-NLS-1$
	}
	
	@Override
	public void saveProperyParagraphSign(String paragraphSign) {
		IPreferenceStore prefStore = NaturalXmlToolkitPluginActivator.getDefault().getPreferenceStore();
		prefStore.setValue("NAT_TOOLKIT_PARAGRAPHSIGN", //$NON-NLS-1$
				paragraphSign);
	}

	/**
	 * Same fallback chain, ending at "_ampersand_".
	 */
	@Override
	public String getAmpersandSign() {
		IPreferenceStore prefStore = NaturalXmlToolkitPluginActivator.getDefault().getPreferenceStore();
		String ampersandSign = prefStore.getString("NAT_TOOLKIT_AMPERSANDSIGN"); //$NON-NLS-1$
		if (ampersandSign != null) {
			return ampersandSign;
		}
		return getDefaultAmpersandSign();
	}

	@Override
	public String getDefaultAmpersandSign() {
		IPreferenceStore prefStore = NaturalXmlToolkitPluginActivator.getDefault().getPreferenceStore();
		if (prefStore != null) {
			String sign = prefStore.getDefaultString("NAT_TOOLKIT_AMPERSANDSIGN"); //$NON-NLS-1$
			if (sign != null) {
				return sign;
			}
		}
		return "_ampersand_"; //$NON-NLS-1$
	}
	
	@Override
	public void saveProperyAmpersandSign(String ampersandSign) {
		IPreferenceStore prefStore = NaturalXmlToolkitPluginActivator.getDefault().getPreferenceStore();
		prefStore.setValue("NAT_TOOLKIT_AMPERSANDSIGN", //$NON-NLS-1$
				ampersandSign);
	}


	/**
	 * Same fallback chain, ending at "_dollar_".
	 */
	@Override
	public String getDollarSign() {
		IPreferenceStore prefStore = NaturalXmlToolkitPluginActivator.getDefault().getPreferenceStore();
		String dollarSign = prefStore.getString("NAT_TOOLKIT_DOLLARSIGN"); //$NON-NLS-1$
		if (dollarSign != null) {
			return dollarSign;
		}
		return getDefaultDollarSign();
	}

	@Override
	public String getDefaultDollarSign() {
		IPreferenceStore prefStore = NaturalXmlToolkitPluginActivator.getDefault().getPreferenceStore();
		if (prefStore != null) {
			String sign = prefStore.getDefaultString("NAT_TOOLKIT_DOLLARSIGN"); //$NON-NLS-1$
			if (sign != null) {
				return sign;
			}
		}
		return "_dollar_"; //$NON-NLS-1$
	}
	
	@Override
	public void saveProperyDollarSign(String dollarSign) {
		IPreferenceStore prefStore = NaturalXmlToolkitPluginActivator.getDefault().getPreferenceStore();
		prefStore.setValue("NAT_TOOLKIT_DOLLARSIGN", //$NON-NLS-1$
				dollarSign);
	}

	/**
	 * The initializer registers the default as the string "true", which getBoolean parses. An
	 * unsaved key therefore reads true until false is saved.
	 */
	@Override
	public boolean getParseStatement() {
		IPreferenceStore prefStore = NaturalXmlToolkitPluginActivator
				.getDefault().getPreferenceStore();
		return prefStore.getBoolean("NAT_TOOLKIT_PARSESTATEMENT"); //$NON-NLS-1$
	}

	/**
	 * Falls back to true without a store, matching the initializer's "true".
	 */
	@Override
	public boolean getDefaultParseStatement() {
		IPreferenceStore prefStore = NaturalXmlToolkitPluginActivator.getDefault().getPreferenceStore();
		if (prefStore != null) {
			return prefStore.getDefaultBoolean("NAT_TOOLKIT_PARSESTATEMENT"); //$NON-NLS-1$
		}
		return true;
	}

	/**
	 * Saves a boolean that getParseStatement reads back under NAT_TOOLKIT_PARSESTATEMENT.
	 */
	@Override
	public void saveProperyParseStatement(boolean parseStatement) {
		IPreferenceStore prefStore = NaturalXmlToolkitPluginActivator.getDefault().getPreferenceStore();
		prefStore.setValue("NAT_TOOLKIT_PARSESTATEMENT", //$NON-NLS-1$
				parseStatement);
	}

	/**
	 * Without a store, delegates to getDefaultXArrays, which then also finds no store and returns
	 * true.
	 */
	@Override
	public boolean getXArrays() {
		IPreferenceStore prefStore = NaturalXmlToolkitPluginActivator.getDefault().getPreferenceStore();
		if (prefStore != null) {
			return prefStore.getBoolean("NAT_TOOLKIT_XARRAYS"); //$NON-NLS-1$
		}
		return getDefaultXArrays();
	}

	
	/**
	 * Falls back to true, the same default the initializer registers for NAT_TOOLKIT_XARRAYS.
	 */
	@Override
	public boolean getDefaultXArrays() {
		IPreferenceStore prefStore = NaturalXmlToolkitPluginActivator.getDefault().getPreferenceStore();
		if (prefStore != null) {
			return prefStore.getDefaultBoolean("NAT_TOOLKIT_XARRAYS"); //$NON-NLS-1$
		}
		return true;
	}

	@Override
	public void saveProperyXArrays(boolean xArrays) {
		IPreferenceStore prefStore = NaturalXmlToolkitPluginActivator.getDefault().getPreferenceStore();
		prefStore.setValue("NAT_TOOLKIT_XARRAYS", //$NON-NLS-1$
				xArrays);
	}
	
	/**
	 * Falls back to "/" when no store or default exists, matching the initializer's
	 * NAT_TOOLKIT_DOTSIGN value.
	 */
	@Override
	public String getDefaultDotSign() {
		IPreferenceStore prefStore = NaturalXmlToolkitPluginActivator.getDefault().getPreferenceStore();
		if (prefStore != null) {
			String dot = prefStore.getDefaultString("NAT_TOOLKIT_DOTSIGN"); //$NON-NLS-1$
			if (dot != null) {
				return dot;
			}
		}
		return "/"; //$NON-NLS-1$
	}
	
	/**
	 * Falls back to "$", the initializer's default for NAT_TOOLKIT_NAMESPACESEPARATOR.
	 */
	@Override
	public String getDefaultNamespaceSeparator() {
		IPreferenceStore prefStore = NaturalXmlToolkitPluginActivator.getDefault().getPreferenceStore();
		if (prefStore != null) {
			String separator = prefStore.getDefaultString("NAT_TOOLKIT_NAMESPACESEPARATOR"); //$NON-NLS-1$
			if (separator != null) {
				return separator;
			}
		}
		return "$"; //$NON-NLS-1$
	}
	
	/**
	 * Returns the stored separator. getDefaultNamespaceSeparator is consulted only when the store
	 * yields null.
	 */
	@Override
	public String getNamespaceSeparator() {
		IPreferenceStore prefStore = NaturalXmlToolkitPluginActivator.getDefault().getPreferenceStore();
		String namespaceSeparator = prefStore.getString("NAT_TOOLKIT_NAMESPACESEPARATOR"); //$NON-NLS-1$
		if (namespaceSeparator != null) {
			return namespaceSeparator;
		}
		return getDefaultNamespaceSeparator();
	}
	
	@Override
	public void savePropertyNamespaceSeparator(String namespaceSeparator) {
		IPreferenceStore prefStore = NaturalXmlToolkitPluginActivator.getDefault().getPreferenceStore();
		prefStore.setValue("NAT_TOOLKIT_NAMESPACESEPARATOR", //$NON-NLS-1$
				namespaceSeparator);
	}
	
	/**
	 * Reads NAT_TOOLKIT_DOTSIGN, the key shared with getDefaultDotSign and savePropertyDotSign.
	 */
	@Override
	public String getDotSign() {
		IPreferenceStore prefStore = NaturalXmlToolkitPluginActivator.getDefault().getPreferenceStore();
		String dotSign = prefStore.getString("NAT_TOOLKIT_DOTSIGN"); //$NON-NLS-1$
		if (dotSign != null) {
			return dotSign;
		}
		return getDefaultDotSign();
	}
	
	@Override
	public void savePropertyDotSign(String dotSign) {
		IPreferenceStore prefStore = NaturalXmlToolkitPluginActivator.getDefault().getPreferenceStore();
		prefStore.setValue("NAT_TOOLKIT_DOTSIGN", //$NON-NLS-1$
				dotSign);
	}

}
