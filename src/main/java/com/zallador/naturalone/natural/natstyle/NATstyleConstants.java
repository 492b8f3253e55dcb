/*
 * Collects configuration keys and defaults for the style checker: key names are paired with D_
 * constants holding their default values. The class only holds static values.
 */
package com.zallador.naturalone.natural.natstyle;

/**
* NATstyleConstants encapsulates all standard constants needed by NatStyle.<br/>
*/
public class NATstyleConstants {
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	//  General Constants                                                                                //
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	public static final String NATSTYLE_VERSION =  "1.0";
	/**
	 * Equals the name of this package.
	 */
	public static final String IN_PACKAGE =  "com.zallador.naturalone.natural.natstyle";
	public static final String LIMIT_WARNINGS =  "NATstyle_LIMIT_WARNINGS";
	public static final boolean D_LIMIT_WARNINGS =  true; // (true, false)
	public static final String LIMIT_WARNINGS_TO =  "NATstyle_LIMIT_WARNINGS_TO";
	/**
	 * Default value for the LIMIT_WARNINGS_TO setting.
	 */
	public static final int D_LIMIT_WARNINGS_TO =  100;
	public static final String CHECK_NAME_TO_MESSAGE =  "NATstyle_CHECK_NAME_TO_MESSAGE";
	public static final boolean D_CHECK_NAME_TO_MESSAGE =  false; // (true, false)
	public static final String USE_DEFAULT_CONFIG =  "NATstyle_USE_DEFAULT_CONFIG";
	public static final boolean D_USE_DEFAULT_CONFIG =  true; // (true, false)
	public static final String CONFIG_FILE =  "NATstyle_CONFIG_FILE";
	public static final String D_CONFIG_FILE =  "";

	/**
	 * Protected, so only subclasses and classes in this package can call it.
	 */
	protected NATstyleConstants() {
		/*
		 * Just defines standard constants. No implementation.
		 * 
		 */
	}

}
