/*
 * Supplies localized dialog texts, loaded once when the class initializes.
 */
package com.zallador.naturalone.natural.ide.dialogs.internal;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.zallador.naturalone.natural.ide.dialogs.internal." + //$NON-NLS-1$
			"messages"; //$NON-NLS-1$

	/**
	 * NLS sets each public static String field from the bundle entry whose key equals the field
	 * name.
	 */
	public static String SQLAuthenticationHandler_SourceMayNotNull;

	public static String SQLAuthenticationHandler_SourceMustBeDDM;

	public static String NaturalDefaultLaunch;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
