/*
 * Loads the localized text used by the selection dialogs from a properties bundle into the public
 * static String fields below. The static initializer hands this class to NLS, which assigns each
 * field from the bundle entry whose key equals the field name. Callers such as the library
 * selection dialog read the fields directly, so the bundle is loaded once when the class is first
 * used.
 */
package com.zallador.naturalone.natural.ide.dialogs.selection;

import org.eclipse.osgi.util.NLS;

/**
 * Externalized messages for the selection dialog classes.
 */
public class Messages extends NLS {

	/**
	 * Base name of the properties bundle, written in dotted package form; NLS looks up the
	 * matching properties file through this class's class loader.
	 */
	private static final String BUNDLE_NAME = "com.zallador.naturalone.natural.ide.dialogs.selection.messages"; //$NON-NLS-1$

	/**
	 * Each field name doubles as a bundle key, so renaming a field means renaming its key in the
	 * properties file too, or the field no longer receives its text.
	 */
	public static String NaturalLibrarySelectionDialog_0;
	public static String NaturalLibrarySelectionDialog_1;
	public static String NaturalLibrarySelectionDialog_2;
	public static String NaturalLibrarySelectionDialog_6;
	public static String NaturalLibrarySelectionDialog_7;
	public static String NaturalLibrarySelectionDialog_10;
	public static String NaturalLibrarySelectionDialog_11;
	public static String NaturalLibrarySelectionDialog_13;
	public static String NaturalLibrarySelectionDialog_14;
	public static String NaturalLibrarySelectionDialog_17;
	public static String NaturalLibrarySelectionDialog_18;
	public static String NaturalObjectSelectionDialog_0;
	public static String NaturalObjectSelectionDialog_1;
	public static String NaturalObjectSelectionDialog_2;
	public static String NaturalObjectSelectionDialog_4;
	public static String NaturalObjectSelectionDialog_8;
	public static String NaturalObjectSelectionDialog_9;
	public static String NaturalObjectSelectionDialog_14;
	public static String NaturalObjectSelectionDialog_15;
	public static String NaturalObjectSelectionDialog_16;
	public static String NaturalProjectSelectionDialog_0;
	public static String NaturalProjectSelectionDialog_1;
	public static String NaturalProjectSelectionDialog_2;
	public static String NaturalProjectSelectionDialog_5;
	public static String NaturalProjectSelectionDialog_9;
	public static String NaturalProjectSelectionDialog_10;
	public static String NaturalProjectSelectionDialog_14;
	public static String NaturalProjectSelectionDialog_15;
	public static String NaturalSelectionGroup_0;
	public static String NaturalSelectionGroup_1;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Only the static fields are used, so the constructor is private to prevent instances.
	 */
	private Messages() {
	}
}
