/*
 * Loads localized text for two wizard pages from a properties bundle into static string fields, so
 * page code reads them as plain constants. Loading runs once, in the static initializer, when the
 * class is first used, and fills each field from the key that matches its name exactly.
 */
package com.zallador.naturalone.natural.ide.wizards.firstpage;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties files: messages.properties in this package, plus locale variants
	 * that NLS picks for the current locale. Renaming the package or the file breaks every lookup
	 * without a compile error.
	 */
	private static final String BUNDLE_NAME =
		"com.zallador.naturalone.natural.ide.wizards.firstpage.messages"; //$NON-NLS-1$

	/**
	 * Fields must stay public, static and non-final, because NLS assigns them by reflection. A
	 * field with no matching key gets a missing-message placeholder instead of null. Declaration
	 * order does not matter, so the lexical sort (0, 1, 10, 11, ...) only makes comparison with
	 * the properties file easier.
	 */
	public static String NaturalNewWizardFirstPage_0;
	public static String NaturalNewWizardFirstPage_1;
	public static String NaturalNewWizardFirstPage_10;
	public static String NaturalNewWizardFirstPage_11;
	public static String NaturalNewWizardFirstPage_12;
	public static String NaturalNewWizardFirstPage_13;
	public static String NaturalNewWizardFirstPage_14;
	public static String NaturalNewWizardFirstPage_15;
	public static String NaturalNewWizardFirstPage_16;
	public static String NaturalNewWizardFirstPage_17;
	public static String NaturalNewWizardFirstPage_18;
	public static String NaturalNewWizardFirstPage_19;
	public static String NaturalNewWizardFirstPage_2;
	public static String NaturalNewWizardFirstPage_20;
	public static String NaturalNewWizardFirstPage_21;
	public static String NaturalNewWizardFirstPage_22;
	public static String NaturalNewWizardFirstPage_23;
	public static String NaturalNewWizardFirstPage_24;
	public static String NaturalNewWizardFirstPage_25;
	public static String NaturalNewWizardFirstPage_26;
	public static String NaturalNewWizardFirstPage_27;
	public static String NaturalNewWizardFirstPage_28;
	public static String NaturalNewWizardFirstPage_29;
	public static String NaturalNewWizardFirstPage_3;
	public static String NaturalNewWizardFirstPage_30;
	public static String NaturalNewWizardFirstPage_31;
	public static String NaturalNewWizardFirstPage_32;
	public static String NaturalNewWizardFirstPage_33;
	public static String NaturalNewWizardFirstPage_34;
	public static String NaturalNewWizardFirstPage_35;
	public static String NaturalNewWizardFirstPage_36;
	public static String NaturalNewWizardFirstPage_37;
	public static String NaturalNewWizardFirstPage_38;
	public static String NaturalNewWizardFirstPage_39;
	public static String NaturalNewWizardFirstPage_4;
	public static String NaturalNewWizardFirstPage_40;
	public static String NaturalNewWizardFirstPage_41;
	public static String NaturalNewWizardFirstPage_42;
	public static String NaturalNewWizardFirstPage_43;
	public static String NaturalNewWizardFirstPage_44;
	public static String NaturalNewWizardFirstPage_45;
	public static String NaturalNewWizardFirstPage_46;
	public static String NaturalNewWizardFirstPage_47;
	public static String NaturalNewWizardFirstPage_48;
	public static String NaturalNewWizardFirstPage_49;
	public static String NaturalNewWizardFirstPage_5;
	public static String NaturalNewWizardFirstPage_50;
	public static String NaturalNewWizardFirstPage_6;
	public static String NaturalNewWizardFirstPage_7;
	public static String NaturalNewWizardFirstPage_8;
	public static String NaturalNewWizardFirstPage_9;
	/**
	 * The save-as page's keys share this bundle. Adding one needs both the field and the key,
	 * spelled identically.
	 */
	public static String NaturalSaveAsWizardFirstPage_0;
	public static String NaturalSaveAsWizardFirstPage_1;
	public static String NaturalSaveAsWizardFirstPage_10;
	public static String NaturalSaveAsWizardFirstPage_2;
	public static String NaturalSaveAsWizardFirstPage_3;
	public static String NaturalSaveAsWizardFirstPage_4;
	public static String NaturalSaveAsWizardFirstPage_5;
	public static String NaturalSaveAsWizardFirstPage_6;
	public static String NaturalSaveAsWizardFirstPage_7;
	public static String NaturalSaveAsWizardFirstPage_8;
	public static String NaturalSaveAsWizardFirstPage_9;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class only holds static fields and is never instantiated.
	 */
	private Messages() {
	}
}
