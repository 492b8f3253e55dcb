/*
 * Holds the localised texts of the compare views as static strings, which NLS fills from a
 * properties bundle when the class is first used.
 */
package com.zallador.naturalone.natural.ide.editors.compare;

import org.eclipse.osgi.util.NLS;

/**
 * this class is for localisation of compare
 * 
 * @see messages.properties
 */
public class Messages extends NLS {
	
	/**
	 * Used as the bundle base name; each public static String field below is matched by its name
	 * to a key in that bundle.
	 */
	private static final String BUNDLE_NAME = "com.zallador.naturalone.natural.ide.editors.compare.messages";//$NON-NLS-1$

	/**
     * CompareWithObjectsOnServerLabel
     */
    public static String CompareWithObjectsOnServerLabel;
	
	/**
     * CompareWithObjectsOnServerTitle
     */
    public static String CompareWithObjectsOnServerTitle;
	
	/**
     * CompareWithObjectsOnServerLeftSideTitle
     */
    public static String CompareWithObjectsOnServerLeftSideTitle;
	
	/**
     * CompareWithObjectsOnServerRightSideTitle
     */
    public static String CompareWithObjectsOnServerRightSideTitle;
	
	/**
     * CompareWithObjectsOnServerLeftSideText
     */
    public static String CompareWithObjectsOnServerLeftSideText;
	
	/**
     * CompareWithObjectsOnServerRightSideText
     */
    public static String CompareWithObjectsOnServerRightSideText;
	
	/**
     * CompareWithObjectsInPrivateModeLibraryRightSideTitle
     */
    public static String CompareWithObjectsInPrivateModeLibraryRightSideTitle;
	
	/**
     * CompareWithObjectsInPrivateModeLibraryRightSideText
     */
    public static String CompareWithObjectsInPrivateModeLibraryRightSideText;
	
	/**
     * CompareWithObjectsInPrivateModeLibraryAncestorText
     */
    public static String CompareWithObjectsInPrivateModeLibraryAncestorText;
	
	/**
	 * Runs once, when the class loads and before any field is read, so every read sees the bundle
	 * text.
	 */
	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The class has only static fields, so no instances are made.
	 */
	private Messages()
	{
	}
}
