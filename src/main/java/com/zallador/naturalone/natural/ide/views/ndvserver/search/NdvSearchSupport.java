/*
 * Holds shared constants and static helpers for the NDV search. These cover type extension strings
 * in bare and bracketed form, and lookup tables between display names, numeric codes, extensions
 * and other type names. They also include validators for the semicolon-separated type, library and
 * system-file patterns the user types. The validators return false for a malformed entry instead
 * of throwing, and getSystemFileString builds the same LIBRARIES(dbid,fnr) form that
 * checkSystemFilePatterrn accepts. The constructor is private, and every member is static.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver.search;

import com.zallador.naturalone.natural.pal.external.IPalTypeSystemFile;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Support class for utility methods
 */
class NdvSearchSupport
{
	private NdvSearchSupport()
	{}

	/**
	 * Bare extensions, used as keys of natTypes2 and values of natTypes1; the EXT_ forms below
	 * wrap the same text in square brackets.
	 */
	static final String EXT1_NSP = "NSP"; //$NON-NLS-1$

	static final String EXT1_NST = "NST"; //$NON-NLS-1$

	static final String EXT1_NSG = "NSG"; //$NON-NLS-1$

	static final String EXT1_NSA = "NSA"; //$NON-NLS-1$

	static final String EXT1_NSL = "NSL"; //$NON-NLS-1$

	static final String EXT1_NSN = "NSN"; //$NON-NLS-1$

	static final String EXT1_NSS = "NSS"; //$NON-NLS-1$

	static final String EXT1_NS3 = "NS3"; //$NON-NLS-1$

	static final String EXT1_NSH = "NSH"; //$NON-NLS-1$

	static final String EXT1_NS4 = "NS4"; //$NON-NLS-1$

	static final String EXT1_NS7 = "NS7"; //$NON-NLS-1$

	static final String EXT1_NSC = "NSC"; //$NON-NLS-1$

	static final String EXT1_NS8 = "NS8"; //$NON-NLS-1$

	static final String EXT1_NSM = "NSM"; //$NON-NLS-1$

	static final String EXT1_RES = "RES"; //$NON-NLS-1$

	static final String EXT1_NSD = "NSD"; //$NON-NLS-1$

	static final String EXT1_ERR = "ERR"; //$NON-NLS-1$

	static final String EXT1_NS5 = "NS5"; //$NON-NLS-1$

	static final String EXT_NSP = "[NSP]"; //$NON-NLS-1$

	static final String EXT_NST = "[NST]"; //$NON-NLS-1$

	static final String EXT_NSG = "[NSG]"; //$NON-NLS-1$

	static final String EXT_NSA = "[NSA]"; //$NON-NLS-1$

	static final String EXT_NSL = "[NSL]"; //$NON-NLS-1$

	static final String EXT_NSN = "[NSN]"; //$NON-NLS-1$

	static final String EXT_NSS = "[NSS]"; //$NON-NLS-1$

	static final String EXT_NS3 = "[NS3]"; //$NON-NLS-1$

	static final String EXT_NSH = "[NSH]"; //$NON-NLS-1$

	static final String EXT_NS4 = "[NS4]"; //$NON-NLS-1$

	static final String EXT_NS7 = "[NS7]"; //$NON-NLS-1$

	static final String EXT_NSC = "[NSC]"; //$NON-NLS-1$

	static final String EXT_NS8 = "[NS8]"; //$NON-NLS-1$

	static final String EXT_NSM = "[NSM]"; //$NON-NLS-1$

	static final String EXT_RES = "[RES]"; //$NON-NLS-1$

	static final String EXT_NSD = "[NSD]"; //$NON-NLS-1$

	static final String EXT_ERR = "[ERR]"; //$NON-NLS-1$

	static final String EXT_NS5 = "[NS5]"; //$NON-NLS-1$

	/**
	 * This is a regex, not a literal, because String.split needs the bracket escaped; splitting
	 * "Program [NSP]" on it yields "Program " and "NSP]".
	 */
	static final String TYPE_SEPARATOR = "\\["; //$NON-NLS-1$

	static final String BLANK = " "; //$NON-NLS-1$

	static final String COLON = ":"; //$NON-NLS-1$

	static final String PATTERN_SEPARATOR = ";"; //$NON-NLS-1$

	static final String FNAT = "FNAT"; //$NON-NLS-1$

	static final String FUSER = "FUSER"; //$NON-NLS-1$

	/**
	 * The LIBRARIES form with both numbers set to 0, which matches the pattern
	 * checkSystemFilePatterrn accepts.
	 */
	static final String LIBRARIES_TEMPLATE = "LIBRARIES(0,0)"; //$NON-NLS-1$

	static final String LIBRARIES = "LIBRARIES"; //$NON-NLS-1$

	static final String DDMS = "DDMS"; //$NON-NLS-1$

	static final String ANY = "*"; //$NON-NLS-1$

	static final String DOT = "."; //$NON-NLS-1$

	static final String EMPTY = ""; //$NON-NLS-1$

	static final String SQ = "'"; //$NON-NLS-1$

	static final String HYPHEN = "-"; //$NON-NLS-1$

	static final String LPAREN = "("; //$NON-NLS-1$

	static final String RPAREN = ")"; //$NON-NLS-1$

	static final String LOCALHOST = "localhost"; //$NON-NLS-1$

	/**
	 * Maps a display name to its bracketed extension; unlike the other three tables, it has no
	 * entry for RES.
	 */
	public static final Map<String, String> natTypes = new HashMap<String, String>();
	static
	{
		natTypes.put("Program", EXT_NSP); //$NON-NLS-1$
		natTypes.put("Text", EXT_NST); //$NON-NLS-1$
		natTypes.put("Global Data Area", EXT_NSG); //$NON-NLS-1$
		natTypes.put("Parameter Data Area", EXT_NSA); //$NON-NLS-1$
		natTypes.put("Local Data Area", EXT_NSL); //$NON-NLS-1$
		natTypes.put("Subprogram", EXT_NSN); //$NON-NLS-1$
		natTypes.put("Subroutine", EXT_NSS); //$NON-NLS-1$
		natTypes.put("Dialog", EXT_NS3); //$NON-NLS-1$
		natTypes.put("Helproutine", EXT_NSH); //$NON-NLS-1$
		natTypes.put("Class", EXT_NS4); //$NON-NLS-1$
		natTypes.put("Function", EXT_NS7); //$NON-NLS-1$
		natTypes.put("Copycode", EXT_NSC); //$NON-NLS-1$
		natTypes.put("Adapter", EXT_NS8); //$NON-NLS-1$
		natTypes.put("Map", EXT_NSM); //$NON-NLS-1$
		natTypes.put("DDM", EXT_NSD); //$NON-NLS-1$
		natTypes.put("Error Message", EXT_ERR); //$NON-NLS-1$
		natTypes.put("Command Processor", EXT_NS5); //$NON-NLS-1$
	}

	/**
	 * Maps a numeric code to its bare extension. natTypes2 below is its exact inverse with the
	 * same 18 pairs, so a change to one must be mirrored in the other.
	 */
	public static final Map<Integer, String> natTypes1 = new HashMap<Integer, String>();
	static
	{
		natTypes1.put(16, EXT1_NSP);
		natTypes1.put(4096, EXT1_NST);
		natTypes1.put(1, EXT1_NSG);
		natTypes1.put(4, EXT1_NSA);
		natTypes1.put(2, EXT1_NSL);
		natTypes1.put(32, EXT1_NSN);
		natTypes1.put(256, EXT1_NSS);
		natTypes1.put(2048, EXT1_NS3);
		natTypes1.put(512, EXT1_NSH);
		natTypes1.put(1024, EXT1_NS4);
		natTypes1.put(524288, EXT1_NS7);
		natTypes1.put(128, EXT1_NSC);
		natTypes1.put(2097152, EXT1_NS8);
		natTypes1.put(64, EXT1_NSM);
		natTypes1.put(65536, EXT1_RES);
		natTypes1.put(8, EXT1_NSD);
		natTypes1.put(32768, EXT1_ERR);
		natTypes1.put(8192, EXT1_NS5);
	}

	public static final Map<String, Integer> natTypes2 = new HashMap<String, Integer>();
	static
	{
		natTypes2.put(EXT1_NSP, 16);
		natTypes2.put(EXT1_NST, 4096);
		natTypes2.put(EXT1_NSG, 1);
		natTypes2.put(EXT1_NSA, 4);
		natTypes2.put(EXT1_NSL, 2);
		natTypes2.put(EXT1_NSN, 32);
		natTypes2.put(EXT1_NSS, 256);
		natTypes2.put(EXT1_NS3, 2048);
		natTypes2.put(EXT1_NSH, 512);
		natTypes2.put(EXT1_NS4, 1024);
		natTypes2.put(EXT1_NS7, 524288);
		natTypes2.put(EXT1_NSC, 128);
		natTypes2.put(EXT1_NS8, 2097152);
		natTypes2.put(EXT1_NSM, 64);
		natTypes2.put(EXT1_RES, 65536);
		natTypes2.put(EXT1_NSD, 8);
		natTypes2.put(EXT1_ERR, 32768);
		natTypes2.put(EXT1_NS5, 8192);
	}

	/**
	 * Maps each of the 18 types to another name, keyed by the bracketed EXT_ forms rather than the
	 * bare ones.
	 */
	public static Map<String, String> natTypes3 = new HashMap<String, String>();
	static
	{
		natTypes3.put(EXT_NSP, "NATOBJSRCP");
		natTypes3.put(EXT_NST, "NATOBJSRCT");
		natTypes3.put(EXT_NSG, "NATOBJSRCG");
		natTypes3.put(EXT_NSA, "NATOBJSRCA");
		natTypes3.put(EXT_NSL, "NATOBJSRCL");
		natTypes3.put(EXT_NSN, "NATOBJSRCN");
		natTypes3.put(EXT_NSS, "NATOBJSRCS");
		natTypes3.put(EXT_NS3, "NATOBJSRC3");
		natTypes3.put(EXT_NSH, "NATOBJSRCH");
		natTypes3.put(EXT_NS4, "NATOBJSRC4");
		natTypes3.put(EXT_NS7, "NATOBJSRC7");
		natTypes3.put(EXT_NSC, "NATOBJSRCC");
		natTypes3.put(EXT_NS8, "NATOBJSRC8");
		natTypes3.put(EXT_NSM, "NATOBJSRCM");
		natTypes3.put(EXT_RES, "RESOURCES");
		natTypes3.put(EXT_NSD, "NATOBJSRCD");
		natTypes3.put(EXT_ERR, "NATOBJERR");
		natTypes3.put(EXT_NS5, "NATOBJSRC5");
	}

	/**
	 * Check object types
	 * @param extensions
	 * @return
	 */
	static boolean checkObjectTypesPattern(String extensions)
	{
		// Only the whole string is trimmed, so each entry between semicolons must exactly equal a
		// bare extension key such as NSP or the wildcard *. "NSP;NSL" and "*" pass. "NSP; NSL"
		// fails on " NSL", and ";NSP" fails on its empty first entry, while "NSP;" passes because
		// split drops trailing empty strings. Blank input is rejected.
		String strNorm = extensions.trim();
		if (strNorm.isEmpty())
		{
			return false;
		}
		String stringExtensions[] = strNorm.split(PATTERN_SEPARATOR);
		for (String current : stringExtensions)
		{
			if (NdvSearchSupport.natTypes2.get(current) == null && current.equals(NdvSearchSupport.ANY) == false)
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Check libraries patterns
	 * @param libraries
	 * @return
	 */
	static boolean checkLibrariesPattern(String libraries)
	{
		// Each entry may be at most 8 characters and is not trimmed, so surrounding spaces count
		// toward the limit. An empty entry, such as the middle of "A;;B", passes, but blank input
		// is rejected.
		String strNorm = libraries.trim();
		if (strNorm.isEmpty())
		{
			return false;
		}
		String stringExtensions[] = strNorm.split(PATTERN_SEPARATOR);
		for (String current : stringExtensions)
		{
			if (current.length() > 8)
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Check system file patterns
	 * @param systemFilePattern
	 * @return
	 */
	static boolean checkSystemFilePatterrn(String systemFilePattern)
	{
		// Unlike the other checks, this one trims each entry separately. FNAT, FUSER and DDMS must
		// match exactly, and a LIBRARIES entry needs a parenthesised pair of 1- to 5-digit numbers
		// with nothing after the closing parenthesis. "FNAT;LIBRARIES(10,250)" passes, while
		// "LIBRARIES(10,250)X" and "LIBRARIES(123456,1)" fail. Empty or blank input also fails,
		// because its single entry is empty.
		String sysfiles[] = systemFilePattern.split(PATTERN_SEPARATOR);
		for (String sysfile : sysfiles)
		{
			sysfile = sysfile.trim();
			if (sysfile.equals(NdvSearchSupport.FNAT) || sysfile.equals(NdvSearchSupport.FUSER)
				|| sysfile.equals(NdvSearchSupport.DDMS) || sysfile.startsWith(NdvSearchSupport.LIBRARIES))
			{
				if (sysfile.startsWith(NdvSearchSupport.LIBRARIES))
				{
					String dbidFnrPattern = sysfile.substring(NdvSearchSupport.LIBRARIES.length());
					boolean isEnabled = false;
					String regex = "\\((\\d{1,5}),(\\d{1,5})\\)"; //$NON-NLS-1$

					Pattern pattern = Pattern.compile(regex);
					Matcher matcher = pattern.matcher(dbidFnrPattern);
					// Check if expression is valid
					isEnabled = matcher.find();
					if (isEnabled)
					{
						int index = sysfile.indexOf(")") + 1;
						String invalid = sysfile.substring(index);
						// check if other string exists
						isEnabled = invalid.isEmpty();
					}
					if (isEnabled == false)
					{
						return false;
					}
				}
			}
			else
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Return string for system files depending on type
	 * @param sf
	 * @return
	 */
	static String getSystemFileString(IPalTypeSystemFile sf)
	{
		// For kind 3, database id 10 and file number 250 give LIBRARIES(10,250), the form
		// checkSystemFilePatterrn accepts; any kind not listed returns the empty string.
		String sfs = NdvSearchSupport.EMPTY;
		// System file kinds: 1 = FNAT, 2 = FUSER, 3 = LIBRARIES, 6 = DDMS
		switch (sf.getKind())
		{
		case 1:
			sfs = NdvSearchSupport.FNAT;
			break;
		case 2:
			sfs = NdvSearchSupport.FUSER;
			break;
		case 3:
			sfs = NdvSearchSupport.LIBRARIES + NdvSearchSupport.LPAREN + sf.getDatabaseId() + "," + sf.getFileNumber()
				+ NdvSearchSupport.RPAREN;
			break;
		case 6:
			sfs = NdvSearchSupport.DDMS;
			break;
		default:
			break;
		}
		return sfs;
	}

	/**
	 * Remove last separator
	 * @param orig
	 * @return
	 */
	static String stripLastSeparator(String orig)
	{
		// Drops the final character, whatever it is; an empty string makes substring throw
		// StringIndexOutOfBoundsException, so callers must pass at least one character.
		return orig.substring(0, orig.length() - 1);
	}
}
