/*
 * Loads localized strings for the observers' marker texts from a properties bundle.
 */
package com.zallador.naturalone.natural.databrowser.controller.observers;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{


	private static final String BUNDLE_NAME =
		"com.zallador.naturalone.natural.databrowser.controller.observers.messages"; //$NON-NLS-1$
	
	public static String DDMValidationObserver_Field;

	/**
	 * NLS fills each public static field whose name matches a bundle key.
	 */
	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages()
	{
	}
}
