/*
 * Supplies localized UI strings: when the class loads, NLS fills the public static String fields
 * from the messages bundle keys that match their field names.
 */
package com.zallador.naturalone.natural.natstyle;

import org.eclipse.osgi.util.NLS;

public final class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.zallador.naturalone.natural.natstyle.messages"; //$NON-NLS-1$
	public static String NATstyleCheck;
	public static String NATstyleConfirmSaveBeforeCheck;
	public static String NATstyleAlwaysSaveBeforeCheck;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
