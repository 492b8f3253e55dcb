package com.zallador.naturalone.natural.execdebug.core.properties.internal;

import java.util.ResourceBundle;

import org.eclipse.core.runtime.Platform;

/**
 * The Class NaturalDebugLineBreakpointConstants.
 * 
 * Provides static methods for internationalization.
 */
public class NaturalDebugLineBreakpointConstants {
	
	/** The resource bundle. */
	private static ResourceBundle resourceBundle = Platform.getResourceBundle(Platform.getBundle("com.zallador.naturalone.natural.execdebug.core")); //$NON-NLS-1$
	
	/** The default empty string. */
	private static final String EMPTY_STRING = ""; //$NON-NLS-1$
	
	/** The varialbe indicating the corresponding resource. */
	private static String BP_PROP_LINENUMBER_PROPERTY_PAGE = null;

	/**
	 * Gets the corresponding resource.
	 *
	 * @return the corresponding resource
	 */
	synchronized public static String getBpPropLineNumberPropertyPage() {
		// Same lazy pattern as the breakpoint constants, except the fallback uses EMPTY_STRING
		// directly. Null means not yet loaded, and a missing key throws and leaves the field null.
		if (BP_PROP_LINENUMBER_PROPERTY_PAGE == null) {
			if (resourceBundle != null) {
				// The bundle is shared with the other constants classes because it comes from the
				// same plug-in bundle.
				BP_PROP_LINENUMBER_PROPERTY_PAGE = resourceBundle.getString("BpPropLineNumberPropertyPage");
			} else {
				BP_PROP_LINENUMBER_PROPERTY_PAGE = EMPTY_STRING;
			}
		}
		return BP_PROP_LINENUMBER_PROPERTY_PAGE;
	}
	
	/** The varialbe indicating the corresponding resource. */
	private static String BP_PROP_LINENUMBER = null;
	
	/**
	 * Gets the corresponding resource.
	 *
	 * @return the corresponding resource
	 */
	synchronized public static String getBpPropLineNumber() {
		if (BP_PROP_LINENUMBER == null) {
			if (resourceBundle != null) {
				BP_PROP_LINENUMBER = resourceBundle.getString("BpPropLineNumber");
			} else {
				BP_PROP_LINENUMBER = EMPTY_STRING;
			}
		}
		return BP_PROP_LINENUMBER;
	}
	
	/** The varialbe indicating the corresponding resource. */
	private static String BP_PROP_POSITION = null;
	
	/**
	 * Gets the corresponding resource.
	 *
	 * @return the corresponding resource
	 */
	synchronized public static String getBpPropPosition() {
		if (BP_PROP_POSITION == null) {
			if (resourceBundle != null) {
				BP_PROP_POSITION = resourceBundle.getString("BpPropPosition");
			} else {
				BP_PROP_POSITION = EMPTY_STRING;
			}
		}
		return BP_PROP_POSITION;
	}

}
