/*
 * Lists four date formats and maps stored text back to a constant.
 */
package com.zallador.naturalone.natural.auxiliary.parser.external;

/**
 * Natural date format (DTFORM option). The name of each constant is the value stored in the
 * preferences and project files.
 */
public enum ENaturalDateFormat {
	/** DD.MM.YY */
	EUROPE,
	/** DD.MM.YY, with the four digit year DD.MM.YYYY */
	GERMANY,
	/** YY-MM-DD */
	INTERNATIONAL,
	/** MM/DD/YY */
	USA;

	/**
	 * Gets the date format whose name is the given text, ignoring case and surrounding blanks.
	 *
	 * @param dateFormat the stored text, for example "USA"
	 * @return the date format, INTERNATIONAL when the text names none
	 */
	public static ENaturalDateFormat getDateFormatByString(final String dateFormat) {
		// Trims and ignores case, so " usa " gives USA. Null, empty or unknown text gives
		// INTERNATIONAL instead of an exception, and renaming a constant changes which stored
		// texts it matches.
		if (dateFormat != null) {
			for (ENaturalDateFormat format : values()) {
				if (format.name().equalsIgnoreCase(dateFormat.trim())) {
					return format;
				}
			}
		}
		return INTERNATIONAL;
	}
}
