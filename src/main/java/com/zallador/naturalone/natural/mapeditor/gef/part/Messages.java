/*
 * Exposes localized strings for this package; NLS fills each public static String field from the
 * messages bundle by matching field name to key.
 */
package com.zallador.naturalone.natural.mapeditor.gef.part;

import org.eclipse.osgi.util.NLS;

public final class Messages extends NLS
{
	private static final String BUNDLE_NAME = 
            "com.zallador.naturalone.natural.mapeditor.gef.part.messages"; //NON-NLS-1$
	
	private Messages()
	{
		// Do not instantiate
	}
	
	/**
	 * Runs once on class load, so fields are populated before first use.
	 */
	static
	{
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	public static String MapPartFactory_NoPartFactoryForClass;
}
