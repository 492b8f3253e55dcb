/*
 * Static lookup tables built from the private TYPES array. The three id-based getters all go
 * through byId and map the same type numbers to a description, a group name or an extension;
 * getInstanceExtensionName joins two of these tables to go from extension to name. Every getter
 * builds a new Hashtable on each call, so a caller may change its copy freely. LANGUAGES drives
 * langToFileName in both directions, so the order of that list fixes the language codes.
 */
package com.zallador.naturalone.natural.pal.external;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;

import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The object types of the server by their type number: names, group names and file extensions,
 * and the languages of error message files.
 */
public final class ObjectType {

	/** Extensions of the sources in which breakpoints can be set. */
	public static final Set<String> BREAKPOINT_EXTENSIONS = Collections.unmodifiableSet(new TreeSet<String>(
			Arrays.asList("NSP", "NSN", "NSS", "NSH", "NSM", "NSC", "NS4", "NS7", "NS3"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$

	/**
	 * Pairs of object type and type number. Each number is a distinct power of two and becomes a
	 * Hashtable key in byId, so a repeated number would silently drop the earlier pair.
	 */
	private static final Object[][] TYPES = { { ENaturalObjectType.GDA, 1 }, { ENaturalObjectType.LDA, 2 },
			{ ENaturalObjectType.PDA, 4 }, { ENaturalObjectType.DDM, 8 }, { ENaturalObjectType.PROGRAM, 16 },
			{ ENaturalObjectType.SUBPROGRAM, 32 }, { ENaturalObjectType.MAP, 64 }, { ENaturalObjectType.COPYCODE, 128 },
			{ ENaturalObjectType.SUBROUTINE, 256 }, { ENaturalObjectType.HELPROUTINE, 512 },
			{ ENaturalObjectType.CLASS, 1024 }, { ENaturalObjectType.DIALOG, 2048 }, { ENaturalObjectType.TEXT, 4096 },
			{ ENaturalObjectType.ERROR, 32768 }, { ENaturalObjectType.RESOURCE, 65536 },
			{ ENaturalObjectType.FUNCTION, 524288 }, { ENaturalObjectType.ADAPTER, 2097152 } };

	/**
	 * Inserting or reordering entries here changes the code every later language gets, and with it
	 * the server names that langToFileName produces and accepts.
	 */
	private static final List<String> LANGUAGES = Collections.unmodifiableList(Arrays.asList("English", "German", //$NON-NLS-1$ //$NON-NLS-2$
			"French", "Spanish", "Italian", "Dutch", "Turkish", "Danish", "Norwegian", "Albanian", "Portuguese")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$

	private ObjectType() {
	}

	/**
	 * Column 0 selects getDesc, column 1 getGroupName, and any other value getExt.
	 */
	private static Hashtable<Integer, String> byId(int column) {
		Hashtable<Integer, String> table = new Hashtable<Integer, String>();
		for (Object[] type : TYPES) {
			ENaturalObjectType objectType = (ENaturalObjectType) type[0];
			table.put((Integer) type[1], column == 0 ? objectType.getDesc()
					: column == 1 ? objectType.getGroupName() : objectType.getExt());
		}
		return table;
	}

	/** @return the type name of each type number */
	public static Hashtable<Integer, String> getInstanceIdName() {
		return byId(0);
	}

	/** @return the group name of each type number */
	public static Hashtable<Integer, String> getInstanceIdGroupName() {
		return byId(1);
	}

	/** @return the file extension of each type number */
	public static Hashtable<Integer, String> getInstanceIdExtension() {
		return byId(2);
	}

	/** @return the type name of each file extension */
	public static Hashtable<String, String> getInstanceExtensionName() {
		Hashtable<String, String> table = new Hashtable<String, String>();
		// Inverts the extension table. If two type numbers shared an extension, only one name
		// would remain, chosen by the Hashtable's iteration order.
		for (Map.Entry<Integer, String> entry : getInstanceIdExtension().entrySet()) {
			table.put(entry.getValue(), getInstanceIdName().get(entry.getKey()));
		}
		return table;
	}

	/** @return the languages of error messages; language code n is entry n - 1 */
	public static List<String> getUnmodifiableLanguageList() {
		return LANGUAGES;
	}

	/**
	 * Converts the name of an error message file between its workspace form (NAME_Language) and
	 * its server form (NAME.n with the language code n). Other names stay as they are.
	 *
	 * @param name
	 *            the name
	 * @param toServer
	 *            true for workspace to server form, false for the way back
	 * @return the converted name
	 */
	public static String langToFileName(String name, boolean toServer) {
		if (name == null) {
			return null;
		}
		if (toServer) {
			int separator = name.lastIndexOf('_');
			// The suffix after the last underscore must match a list entry exactly, case included.
			// Example: MSG_German finds index 1 and becomes MSG.2, and A_B_French becomes A_B.3.
			// MSG_german, or a name with no underscore, stays unchanged.
			int code = separator < 0 ? -1 : LANGUAGES.indexOf(name.substring(separator + 1));
			return code < 0 ? name : name.substring(0, separator) + "." + (code + 1); //$NON-NLS-1$
		}
		int separator = name.lastIndexOf('.');
		// Requiring separator > 0 leaves a name whose only dot is its first character unchanged,
		// and the digit check keeps names such as SRC.NSP away from parseInt.
		if (separator > 0 && name.substring(separator + 1).matches("\\d+")) { //$NON-NLS-1$
			int code = Integer.parseInt(name.substring(separator + 1));
			// Codes outside 1 to 11 leave the name as it is, so MSG.0 and MSG.12 stay unchanged
			// while MSG.3 becomes MSG_French.
			if (code >= 1 && code <= LANGUAGES.size()) {
				return name.substring(0, separator) + "_" + LANGUAGES.get(code - 1); //$NON-NLS-1$
			}
		}
		return name;
	}
}
