/*
 * Supplies localized text for the new-object wizard: the static block has Eclipse NLS fill each
 * public static String field from the properties bundle named by BUNDLE_NAME, matching field names
 * to keys. The fields therefore hold their text as soon as the class is loaded.
 */
package com.zallador.naturalone.natural.ide.wizards.internal;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	/**
	 * Base name of the properties bundle; a key with no matching field, or a field with no key, is
	 * reported by NLS rather than thrown.
	 */
	private static final String BUNDLE_NAME = "com.zallador.naturalone.natural.ide.wizards.internal.messages";

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class is used only through its static fields.
	 */
	private Messages() {
	}

	public static String NewObjectWizard_0;

	public static String NewObjectWizard_10;

	public static String NewObjectWizard_12;

	public static String NewObjectWizard_13;

	public static String NewObjectWizard_14;

	public static String NewObjectWizard_15;

	public static String NewObjectWizard_16;

	public static String NewObjectWizard_17;

	public static String NewObjectWizard_18;

	public static String NewObjectWizard_19;

	public static String NewObjectWizard_20;

	public static String NewObjectWizard_23;

	public static String NewObjectWizard_24;

	public static String NewObjectWizard_7;

	public static String NewObjectWizard_8;

	public static String NewObjectWizard_9;
	
	public static String NewObjectWizard_25;	
	
	public static String NewObjectWizard_30;
	
	public static String NewObjectWizard_31;
	
	public static String NewObjectWizard_32;
	
	public static String NewObjectWizard_33;
	
	public static String NewObjectWizard_34;
}
