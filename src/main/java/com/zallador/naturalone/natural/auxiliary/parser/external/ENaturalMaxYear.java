/*
 * Maps each MAXYEAR setting to its year and back.
 */
package com.zallador.naturalone.natural.auxiliary.parser.external;

/**
 * Natural MAXYEAR option: the highest year a date or time value may hold.
 */
public enum ENaturalMaxYear {
	DEFAULT(2699),
	MAXYEAR_2099(2099);

	private final int year;

	private ENaturalMaxYear(final int year) {
		this.year = year;
	}

	public int getYear() {
		return year;
	}

	/**
	 * @param year a year such as 2699
	 * @return the constant that stands for the year
	 * @throws IllegalArgumentException when no constant stands for it
	 */
	public static ENaturalMaxYear fromYear(final int year) {
		// Looks for an exact year: 2099 gives MAXYEAR_2099 and 2699 gives DEFAULT, while any other
		// year, such as 2100, throws, with no fallback as in ENaturalDateFormat.
		for (ENaturalMaxYear maxYear : values()) {
			if (maxYear.year == year) {
				return maxYear;
			}
		}
		throw new IllegalArgumentException("No MAXYEAR value " + year); //$NON-NLS-1$
	}
}
