/*
 * Gathers property keys and their default values for the XML-Toolkit settings in one static
 * holder. Most settings come as a pair: a NAT_TOOLKIT_ key name and a D_-prefixed default of
 * matching type, either string or boolean.
 */
package com.zallador.naturalone.natural.xmltoolkit;

/**
 * Constants and default values for the Natural XML-Toolkit support.
 */
public final class NaturalXmlToolkitConstants {

	/* default values */
	public static final String D_STARTELEMENT = "";
	/**
	 * These defaults pair with STARTELEMENT, LIBRARY, PARSER, SERIALIZER and OUTPUTDATA below. The
	 * names of the three file defaults end in FILE, but their keys do not.
	 */
	public static final String D_LIBRARY = "";
	public static final String D_PARSERFILE = "";
	public static final String D_SERIALIZERFILE = "";
	public static final String D_OUTPUTDATAFILE = "";

	/* property identifiers */
	public static final String P_PATH = "pathPreference";
	public static final String P_BOOLEAN = "booleanPreference";
	public static final String P_CHOICE = "choicePreference";
	public static final String P_STRING = "stringPreference";

	/**
	 * The identifier is the package name followed by a generation.properties suffix.
	 */
	public static final String KEY = "com.zallador.naturalone.natural.xmltoolkit.generation.properties";

	public static final String STARTELEMENT = "NAT_TOOLKIT_STARTELEMENT";
	public static final String LIBRARY = "NAT_TOOLKIT_LIBRARY";
	public static final String PARSER = "NAT_TOOLKIT_PARSER";
	public static final String SERIALIZER = "NAT_TOOLKIT_SERIALIZER";
	public static final String OUTPUTDATA = "NAT_TOOLKIT_OUTPUTDATA";

	public static final String COUNTERPREFIX = "NAT_TOOLKIT_COUNTERPREFIX";
	public static final String D_COUNTERPREFIX = "C@";

	/**
	 * The defaults for sign replacements are text fragments. The slash, at, paragraph, ampersand
	 * and dollar defaults have an underscore on both sides, while the plus and number defaults
	 * only end with one.
	 */
	public static final String PLUSSIGN = "NAT_TOOLKIT_PLUSSIGN";
	public static final String D_PLUSSIGN = "plus_";

	public static final String NUMBERSIGN = "NAT_TOOLKIT_NUMBERSIGN";
	public static final String D_NUMBERSIGN = "hash_";

	public static final String SLASHSIGN = "NAT_TOOLKIT_SLASHSIGN";
	public static final String D_SLASHSIGN = "_slash_";

	public static final String ATSIGN = "NAT_TOOLKIT_ATSIGN";
	public static final String D_ATSIGN = "_at_";

	public static final String PARAGRAPHSIGN = "NAT_TOOLKIT_PARAGRAPHSIGN";
	public static final String D_PARAGRAPHSIGN = "_paragraph_";
	
	public static final String AMPERSANDSIGN = "NAT_TOOLKIT_AMPERSANDSIGN";
	public static final String D_AMPERSANDSIGN = "_ampersand_";
	
	public static final String DOLLARSIGN = "NAT_TOOLKIT_DOLLARSIGN";
	public static final String D_DOLLARSIGN = "_dollar_";
	
	public static final String PARSESTATEMENT = "NAT_TOOLKIT_PARSESTATEMENT";
	/**
	 * Unlike the string defaults, this default and D_XARRAYS are booleans, and both are true.
	 */
	public static final boolean D_PARSESTATEMENT = true;

	public static final String XARRAYS = "NAT_TOOLKIT_XARRAYS";
	public static final boolean D_XARRAYS = true;

	public static final String NAMESPACESEPARATOR = "NAT_TOOLKIT_NAMESPACESEPARATOR";
	public static final String D_NAMESPACESEPARATOR = "$";

	public static final String DOTSIGN = "NAT_TOOLKIT_DOTSIGN";
	public static final String D_DOTSIGN = "/";

	/**
	 * Unlike the other NAT_TOOLKIT_ keys, this one has no default constant in this class.
	 */
	public static final String CONSOLE = "NAT_TOOLKIT_CONSOLE";

	/**
	 * The private constructor stops the holder from being instantiated, and every member is
	 * static.
	 */
	private NaturalXmlToolkitConstants() {
	}

}
