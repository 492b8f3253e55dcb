/*
 * Lists the Natural field formats, each holding a format string, and resolves a typed letter back
 * to its constant through a table built once when the enum loads. Only single-letter formats enter
 * the table, so getFormat never finds the handle formats, and _NONE is what any unknown, blank or
 * null input yields.
 */
package com.zallador.naturalone.natural.parser.external;

import java.util.HashMap;
import java.util.Map;

/**
 * The formats of Natural fields. Formats written with one letter carry it as format character.
 */
public enum EFormat {
	ALPHA("a"), //$NON-NLS-1$
	BINARY("b"), //$NON-NLS-1$
	CONTROL("c"), //$NON-NLS-1$
	DATE("d"), //$NON-NLS-1$
	FLOAT("f"), //$NON-NLS-1$
	INTEGER("i"), //$NON-NLS-1$
	LOGICAL("l"), //$NON-NLS-1$
	NUMERIC("n"), //$NON-NLS-1$
	PACKED("p"), //$NON-NLS-1$
	TIME("t"), //$NON-NLS-1$
	UNICODE("u"), //$NON-NLS-1$
	GUI_HANDLE("handle of gui"), //$NON-NLS-1$
	OBJECT_HANDLE("handle of object"), //$NON-NLS-1$
	_NONE(""); //$NON-NLS-1$

	private static final Map<String, EFormat> FORMAT_TABLE = new HashMap<String, EFormat>();

	static {
		for (EFormat format : values()) {
			// Filters out the two handle entries and the empty _NONE string, so the keys are
			// exactly the eleven letters.
			if (format.formatChar.length() == 1) {
				FORMAT_TABLE.put(format.formatChar, format);
			}
		}
	}

	private final String formatChar;

	private EFormat(final String formatChar) {
		this.formatChar = formatChar;
	}

	/** @return the lower case format character, such as "a", or the words of a handle */
	public String getFormatChar() {
		return formatChar;
	}

	/** @return the format as written in a source, such as "A" */
	public String getFormatString() {
		return formatChar.toUpperCase();
	}

	/** @return the one-letter formats by their lower case letter */
	public static Map<String, EFormat> getFormatTable() {
		return FORMAT_TABLE;
	}

	/**
	 * @param format a format letter in either case
	 * @return its format, _NONE when it names none
	 */
	public static EFormat getFormat(final String format) {
		if (format == null) {
			return _NONE;
		}
		// For example " P " trims and lowers to "p" and gives PACKED, while "handle of gui" is no
		// key and gives _NONE.
		final EFormat result = FORMAT_TABLE.get(format.trim().toLowerCase());
		return result != null ? result : _NONE;
	}

	/**
	 * @return whether fields of the format are given a length in the source
	 */
	public static boolean hasExternalLength(final EFormat format) {
		// A null argument throws NullPointerException at the switch; DATE, TIME, LOGICAL, CONTROL,
		// the handles and _NONE all answer false.
		switch (format) {
		case ALPHA:
		case BINARY:
		case FLOAT:
		case INTEGER:
		case NUMERIC:
		case PACKED:
		case UNICODE:
			return true;
		default:
			return false;
		}
	}
}
