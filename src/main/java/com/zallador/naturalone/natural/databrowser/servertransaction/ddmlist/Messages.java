/*
 * Holds the localized error texts for the DDM-list and DBID-check requests, which NLS fills from
 * this package's messages bundle when the class loads.
 */
package com.zallador.naturalone.natural.databrowser.servertransaction.ddmlist;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.zallador.naturalone.natural.databrowser.servertransaction.ddmlist.messages"; //$NON-NLS-1$
	/**
	 * DBIDCheck places the offending string between StringTooLong1 and StringTooLong2.
	 */
	public static String DBIDCheck_StringTooLong1;
	public static String DBIDCheck_StringTooLong2;
	public static String RequestDDMListBody_DDMNameTooLong;
	public static String RequestDDMListBody_LibraryNameTooLong;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
