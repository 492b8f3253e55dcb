package com.zallador.naturalone.natural.execdebug.core.properties.internal;

import java.util.ResourceBundle;

import org.eclipse.core.runtime.Platform;

/**
 * The Class NaturalDebugBreakpointConstants.
 * 
 * Provides properties for internationalization.
 */
public class NaturalDebugBreakpointConstants {
	
	/** The resource bundle. */
	private static ResourceBundle resourceBundle = Platform.getResourceBundle(Platform.getBundle("com.zallador.naturalone.natural.execdebug.core")); //$NON-NLS-1$

	/** The default empty string. */
	private static final String EMPTY_STRING = ""; //$NON-NLS-1$

	/**
	 * Gets the empty string.
	 * 
	 * @return the empty string
	 */
	public static String getEmptyString() {
		
		// This is the shared fallback for every getter, returned whenever no resource bundle is
		// available.
		return EMPTY_STRING;
		
	}

	/** The varialbe indicating the corresponding resource. */
	private static String BP_OBJINFO_LIBRARY_PROPERTY_PAGE = null;
	
	/**
	 * Gets the corresponding resource.
	 *
	 * @return the corresponding resource
	 */
	synchronized public static String getBpObjinfoLibraryPropertyPage() {
		// Each getter reads its string lazily and caches it in its field, and null means not yet
		// loaded. The method is synchronized so concurrent callers cannot load the same entry
		// twice.
		if (BP_OBJINFO_LIBRARY_PROPERTY_PAGE == null) {
			// The bundle is resolved once, when the class loads. If the plug-in has no bundle,
			// every getter falls back to the empty string.
			if (resourceBundle != null) {
				// ResourceBundle.getString throws MissingResourceException when the key is absent.
				// In that case the field stays null, so the next call tries the lookup again.
				BP_OBJINFO_LIBRARY_PROPERTY_PAGE = resourceBundle.getString("BpObjinfoLibraryPropertyPage");
			} else {
				// The empty fallback is cached like a real value, so the bundle is not consulted
				// again for this entry.
				BP_OBJINFO_LIBRARY_PROPERTY_PAGE = getEmptyString();
			}
		}
		return BP_OBJINFO_LIBRARY_PROPERTY_PAGE;
	}

	/** The varialbe indicating the corresponding resource. */
	private static String BP_OBJINFO_SOURCE_PROPERTY_PAGE = null;

	/**
	 * Gets the corresponding resource.
	 *
	 * @return the corresponding resource
	 */
	synchronized public static String getBpObjinfoSourcePropertyPage() {
		if (BP_OBJINFO_SOURCE_PROPERTY_PAGE == null) {
			if (resourceBundle != null) {
				BP_OBJINFO_SOURCE_PROPERTY_PAGE = resourceBundle.getString("BpObjinfoSourcePropertyPage");
			} else {
				BP_OBJINFO_SOURCE_PROPERTY_PAGE = getEmptyString();
			}
		}
		return BP_OBJINFO_SOURCE_PROPERTY_PAGE;
	}

	/** The varialbe indicating the corresponding resource. */
	private static String BP_OBJINFO_TYPE_PROPERTY_PAGE = null;

	/**
	 * Gets the bp type property page.
	 *
	 * @return the bp objinfo type property page
	 */
	synchronized public static String getBpObjinfoTypePropertyPage() {
		if (BP_OBJINFO_TYPE_PROPERTY_PAGE == null) {
			if (resourceBundle != null) {
				BP_OBJINFO_TYPE_PROPERTY_PAGE = resourceBundle.getString("BpObjinfoTypePropertyPage");
			} else {
				BP_OBJINFO_TYPE_PROPERTY_PAGE = getEmptyString();
			}
		}
		return BP_OBJINFO_TYPE_PROPERTY_PAGE;
	}

	/** The varialbe indicating the corresponding resource. */
	private static String BP_OBJINFO_LIBRARY = null;
	
	/**
	 * Gets the corresponding resource.
	 *
	 * @return the corresponding resource
	 */
	synchronized public static String getBpObjinfoLibrary() {
		if (BP_OBJINFO_LIBRARY == null) {
			if (resourceBundle != null) {
				BP_OBJINFO_LIBRARY = resourceBundle.getString("BpObjinfoLibrary");
			} else {
				BP_OBJINFO_LIBRARY = getEmptyString();
			}
		}
		return BP_OBJINFO_LIBRARY;
	}

	/** The varialbe indicating the corresponding resource. */
	private static String BP_OBJINFO_SOURCE = null;
	
	/**
	 * Gets the corresponding resource.
	 *
	 * @return the corresponding resource
	 */
	synchronized public static String getBpObjinfoSource() {
		if (BP_OBJINFO_SOURCE == null) {
			if (resourceBundle != null) {
				BP_OBJINFO_SOURCE = resourceBundle.getString("BpObjinfoSource");
			} else {
				BP_OBJINFO_SOURCE = getEmptyString();
			}
		}
		return BP_OBJINFO_SOURCE;
	}

	/** The varialbe indicating the corresponding resource. */
	private static String BP_OBJINFO_TYPE = null;
	
	/**
	 * Gets the corresponding resource.
	 *
	 * @return the corresponding resource
	 */
	synchronized public static String getBpObjinfoType() {
		if (BP_OBJINFO_TYPE == null) {
			if (resourceBundle != null) {
				BP_OBJINFO_TYPE = resourceBundle.getString("BpObjinfoType");
			} else {
				BP_OBJINFO_TYPE = getEmptyString();
			}
		}
		return BP_OBJINFO_TYPE;
	}

	/** The varialbe indicating the corresponding resource. */
	private static String BP_STATE_ENABLED = null;
	
	/**
	 * Gets the corresponding resource.
	 *
	 * @return the corresponding resource
	 */
	synchronized public static String getBpStateEnabled() {
		if (BP_STATE_ENABLED == null) {
			if (resourceBundle != null) {
				BP_STATE_ENABLED = resourceBundle.getString("BpStateEnabled");
			} else {
				BP_STATE_ENABLED = getEmptyString();
			}
		}
		return BP_STATE_ENABLED;
	}
	
	/** The varialbe indicating the corresponding resource. */
	private static String BP_PROP_SKIPSBEFBREAK = null;
	
	/**
	 * Gets the corresponding resource.
	 *
	 * @return the corresponding resource
	 */
	synchronized public static String getBpPropSkipsBeforeBreak() {
		if (BP_PROP_SKIPSBEFBREAK == null) {
			if (resourceBundle != null) {
				// The key name must match the bundle entry exactly, including case, or the lookup
				// fails.
				BP_PROP_SKIPSBEFBREAK = resourceBundle.getString("BpPropSkipsBeforeBreak");
			} else {
				BP_PROP_SKIPSBEFBREAK = getEmptyString();
			}
		}
		return BP_PROP_SKIPSBEFBREAK;
	}
	
	/** The varialbe indicating the corresponding resource. */
	private static String BP_PROP_NUMOFBREAKS = null;

	/**
	 * Gets the corresponding resource.
	 *
	 * @return the corresponding resource
	 */
	synchronized public static String getBpPropNumOfBreaks() {
		if (BP_PROP_NUMOFBREAKS == null) {
			if (resourceBundle != null) {
				BP_PROP_NUMOFBREAKS = resourceBundle.getString("BpPropNumOfBreaks");
			} else {
				BP_PROP_NUMOFBREAKS = getEmptyString();
			}
		}
		return BP_PROP_NUMOFBREAKS;
	}

	/** The variable indicating the corresponding resource. */
	private static String BP_PROP_HITCOUNT_PROPERTY_PAGE = null;
	
	/**
	 * Gets the corresponding resource.
	 *
	 * @return the corresponding resource
	 */
	synchronized public static String getBpPropHitCountPropertyPage() {
		if (BP_PROP_HITCOUNT_PROPERTY_PAGE == null) {
			if (resourceBundle != null) {
				BP_PROP_HITCOUNT_PROPERTY_PAGE = resourceBundle.getString("BpPropHitCountPropertyPage");
			} else {
				BP_PROP_HITCOUNT_PROPERTY_PAGE = getEmptyString();
			}
		}
		return BP_PROP_HITCOUNT_PROPERTY_PAGE;
	}
	
	
	/** The varialbe indicating the corresponding resource. */
	private static String BP_PROP_RESETHITCOUNT = null;

	/**
	 * Gets the corresponding resource.
	 *
	 * @return the corresponding resource
	 */
	synchronized public static String getBpPropResetHitCount() {
		// This getter follows the same pattern as the others: a cached field, a bundle lookup, and
		// an empty fallback.
		if (BP_PROP_RESETHITCOUNT == null) {
			if (resourceBundle != null) {
				BP_PROP_RESETHITCOUNT = resourceBundle.getString("BpPropResetHitCount");
			} else {
				BP_PROP_RESETHITCOUNT = getEmptyString();
			}
		}
		return BP_PROP_RESETHITCOUNT;
	}
	
	/** The varialbe indicating the corresponding resource. */
	private static String BP_PROP_HITCOUNT = null;

	/**
	 * Gets the corresponding resource.
	 *
	 * @return the corresponding resource
	 */
	synchronized public static String getBpPropHitCount() {
		if (BP_PROP_HITCOUNT == null) {
			if (resourceBundle != null) {
				BP_PROP_HITCOUNT = resourceBundle.getString("BpPropHitCount");
			} else {
				BP_PROP_HITCOUNT = getEmptyString();
			}
		}
		return BP_PROP_HITCOUNT;
	}
		
	/** The varialbe indicating the corresponding resource. */
	private static String BP_PROP_OBJECT = null;

	/**
	 * Gets the corresponding resource.
	 *
	 * @return the corresponding resource
	 */
	synchronized public static String getBpPropObject() {
		if (BP_PROP_OBJECT == null) {
			if (resourceBundle != null) {
				BP_PROP_OBJECT = resourceBundle.getString("BpPropObject");
			} else {
				BP_PROP_OBJECT = getEmptyString();
			}
		}
		return BP_PROP_OBJECT;
	}

	/** The varialbe indicating the corresponding resource. */
	private static String BP_PROP_HIT_COUNT_HANDLING = null;
	
	/**
	 * Gets the hit count handling.
	 *
	 * @return the hit count handling
	 */
	synchronized public static String getBpPropHitCountHandling() {
		// This getter follows the same lazy, synchronized caching as the other getters in this
		// class.
		if (BP_PROP_HIT_COUNT_HANDLING == null) {
			if (resourceBundle != null) {
				BP_PROP_HIT_COUNT_HANDLING = resourceBundle.getString("BpPropHitCountHandling");
			} else {
				BP_PROP_HIT_COUNT_HANDLING = getEmptyString();
			}
		}
		return BP_PROP_HIT_COUNT_HANDLING;
	}
	
	/** The varialbe indicating the corresponding resource. */
	private static String BP_PROP_INVALIDNUMBERERROR = null;

	/**
	 * Gets the corresponding resource.
	 *
	 * @return the corresponding resource
	 */
	synchronized public static String getBpPropInvalidNumberError() {
		// This value is only read from the bundle, and no formatting arguments are substituted
		// here.
		if (BP_PROP_INVALIDNUMBERERROR == null) {
			if (resourceBundle != null) {
				BP_PROP_INVALIDNUMBERERROR = resourceBundle.getString("BpPropInvalidNumberError");
			} else {
				BP_PROP_INVALIDNUMBERERROR = getEmptyString();
			}
		}
		return BP_PROP_INVALIDNUMBERERROR;
	}

}
