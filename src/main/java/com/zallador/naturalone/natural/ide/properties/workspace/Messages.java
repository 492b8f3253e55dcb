/*
 * Exposes localized strings: NLS fills each public static field from the bundle entry with the
 * same key when the class loads.
 */
package com.zallador.naturalone.natural.ide.properties.workspace;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.zallador.naturalone.natural.ide.properties.workspace.messages"; 
	public static String NaturalSourcePropertyPage_1;
	public static String NaturalSourcePropertyPage_2;
	public static String NaturalSourcePropertyPage_3;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
	private Messages() {
	}
}
