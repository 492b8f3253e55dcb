/*
 * Lists the system variables the parser knows, each with its lower-case name, a FmtLen of format,
 * length and fractional digits, and a modifiable flag. A static map built once from all constants
 * resolves a name to its constant. A caller looks a name up with getESystemVariable, then reads
 * getFmtLen for the typing and isModifiable for whether assigning it is allowed.
 */
package com.zallador.naturalone.natural.parser.rules.base.internal;

import com.zallador.naturalone.natural.parser.external.EFormat;

import java.util.HashMap;
import java.util.Map;

/**
 * System variables with their format and length, and whether a program may assign them.
 */
public enum ESystemVariable {
	APPLIC_ID("*applic-id", EFormat.ALPHA, 8, 0, false), //$NON-NLS-1$
	COUNTER("*counter", EFormat.PACKED, 10, 0, false), //$NON-NLS-1$
	CURSOR("*cursor", EFormat.NUMERIC, 6, 0, false), //$NON-NLS-1$
	CURS_COL("*curs-col", EFormat.PACKED, 3, 0, true), //$NON-NLS-1$
	CURS_LINE("*curs-line", EFormat.PACKED, 3, 0, true), //$NON-NLS-1$
	DAT4E("*dat4e", EFormat.ALPHA, 10, 0, false), //$NON-NLS-1$
	DAT4I("*dat4i", EFormat.ALPHA, 10, 0, false), //$NON-NLS-1$
	DAT4U("*dat4u", EFormat.ALPHA, 10, 0, false), //$NON-NLS-1$
	DATE("*date", EFormat.ALPHA, 8, 0, false), //$NON-NLS-1$
	DATI("*dati", EFormat.ALPHA, 8, 0, false), //$NON-NLS-1$
	DATN("*datn", EFormat.NUMERIC, 8, 0, false), //$NON-NLS-1$
	DATU("*datu", EFormat.ALPHA, 8, 0, false), //$NON-NLS-1$
	DATX("*datx", EFormat.DATE, 4, 0, false), //$NON-NLS-1$
	DEVICE("*device", EFormat.ALPHA, 8, 0, false), //$NON-NLS-1$
	ERROR_LINE("*error-line", EFormat.NUMERIC, 4, 0, false), //$NON-NLS-1$
	ERROR_NR("*error-nr", EFormat.NUMERIC, 7, 0, true), //$NON-NLS-1$
	ERROR_TA("*error-ta", EFormat.ALPHA, 8, 0, true), //$NON-NLS-1$
	INIT_USER("*init-user", EFormat.ALPHA, 8, 0, false), //$NON-NLS-1$
	LANGUAGE("*language", EFormat.INTEGER, 1, 0, true), //$NON-NLS-1$
	LIBRARY_ID("*library-id", EFormat.ALPHA, 8, 0, false), //$NON-NLS-1$
	LINE_COUNT("*line-count", EFormat.PACKED, 5, 0, false), //$NON-NLS-1$
	LINESIZE("*linesize", EFormat.NUMERIC, 7, 0, false), //$NON-NLS-1$
	PAGE_NUMBER("*page-number", EFormat.PACKED, 5, 0, true), //$NON-NLS-1$
	PAGESIZE("*pagesize", EFormat.NUMERIC, 7, 0, false), //$NON-NLS-1$
	PF_KEY("*pf-key", EFormat.ALPHA, 4, 0, false), //$NON-NLS-1$
	PROGRAM("*program", EFormat.ALPHA, 8, 0, false), //$NON-NLS-1$
	TIMD("*timd", EFormat.NUMERIC, 7, 0, false), //$NON-NLS-1$
	TIME("*time", EFormat.ALPHA, 10, 0, false), //$NON-NLS-1$
	TIMN("*timn", EFormat.NUMERIC, 7, 0, false), //$NON-NLS-1$
	TIMX("*timx", EFormat.TIME, 7, 0, false), //$NON-NLS-1$
	USER("*user", EFormat.ALPHA, 8, 0, false); //$NON-NLS-1$

	/** Format, length and digits after the decimal character of a value. */
	public static final class FmtLen {

		/**
		 * Immutable: all fields are final and set once in the constructor; every constant of this
		 * enum passes zero for frac.
		 */
		private final EFormat format;
		private final long length;
		private final int frac;

		public FmtLen(final EFormat format, final long length, final int frac) {
			this.format = format;
			this.length = length;
			this.frac = frac;
		}

		public EFormat getFormat() {
			return format;
		}

		public long getLength() {
			return length;
		}

		public int getFrac() {
			return frac;
		}
	}

	/**
	 * Keyed by the exact name string with its asterisk, such as "*user"; filled in the static
	 * block below.
	 */
	private static final Map<String, ESystemVariable> BY_NAME = new HashMap<String, ESystemVariable>();

	static {
		// Enum constants are built before this static block runs, so values() is complete here;
		// the names are unique, so no entry overwrites another.
		for (ESystemVariable variable : values()) {
			BY_NAME.put(variable.name, variable);
		}
	}

	private final String name;
	private final FmtLen fmtLen;
	private final boolean modifiable;

	private ESystemVariable(final String name, final EFormat format, final long length, final int frac,
			final boolean modifiable) {
		this.name = name;
		// Each constant gets its own FmtLen, created once and returned by getFmtLen to all
		// callers.
		this.fmtLen = new FmtLen(format, length, frac);
		this.modifiable = modifiable;
	}

	/**
	 * @param name the lower case name with its asterisk, such as "*datx"
	 * @return the system variable, or null
	 */
	public static ESystemVariable getESystemVariable(final String name) {
		// The lookup is case-sensitive, so "*USER" or a name without the asterisk returns null;
		// callers must pass the lower-case form.
		return BY_NAME.get(name);
	}

	public String getName() {
		return name;
	}

	public FmtLen getFmtLen() {
		return fmtLen;
	}

	/** @return whether a program may assign the variable */
	public boolean isModifiable() {
		// Only CURS_COL, CURS_LINE, ERROR_NR, ERROR_TA, LANGUAGE and PAGE_NUMBER are declared
		// true.
		return modifiable;
	}
}
