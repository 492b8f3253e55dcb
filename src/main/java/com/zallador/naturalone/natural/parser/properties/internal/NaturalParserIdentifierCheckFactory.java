package com.zallador.naturalone.natural.parser.properties.internal;

import com.zallador.naturalone.natural.auxiliary.parser.internal.INaturalParserIdentifierPropertiesInternal;
import com.zallador.naturalone.natural.parser.properties.external.NaturalParserIdentifierPropertiesFactory;

/**
 * Checks names of objects, DDMs, libraries and long names against the identifier characters of a
 * project. Without project properties the default characters apply.
 */
public final class NaturalParserIdentifierCheckFactory {

	/** Longest name of a Natural object or library. */
	private static final int MAX_OBJECT_NAME_LENGTH = 8;
	/** Longest DDM name and long name (functions, classes). */
	private static final int MAX_LONG_NAME_LENGTH = 32;

	private static final NaturalParserIdentifierCheckFactory CHECK = new NaturalParserIdentifierCheckFactory();

	private NaturalParserIdentifierCheckFactory() {
	}

	/**
	 * @return the identifier check
	 */
	public static NaturalParserIdentifierCheckFactory check() {
		return CHECK;
	}

	public boolean objectName(final String name, final INaturalParserIdentifierPropertiesInternal properties) {
		final INaturalParserIdentifierPropertiesInternal p = orDefault(properties);
		return matches(name, MAX_OBJECT_NAME_LENGTH, p.getObjName1stChar(), p.getObjNameChar());
	}

	public boolean ddmName(final String name, final INaturalParserIdentifierPropertiesInternal properties) {
		final INaturalParserIdentifierPropertiesInternal p = orDefault(properties);
		return matches(name, MAX_LONG_NAME_LENGTH, p.getDdmName1stChar(), p.getDdmNameChar());
	}

	public boolean libraryName(final String name, final INaturalParserIdentifierPropertiesInternal properties) {
		final INaturalParserIdentifierPropertiesInternal p = orDefault(properties);
		return matches(name, MAX_OBJECT_NAME_LENGTH, p.getLibName1stChar(), p.getLibNameChar());
	}

	public boolean longName(final String name, final INaturalParserIdentifierPropertiesInternal properties) {
		final INaturalParserIdentifierPropertiesInternal p = orDefault(properties);
		return matches(name, MAX_LONG_NAME_LENGTH, p.getIdentifier1stChar(), p.getIdentifierChar());
	}

	/** A variable may also begin with the non-database field or the global variable character. */
	public boolean variableName(final String name, final INaturalParserIdentifierPropertiesInternal properties) {
		final INaturalParserIdentifierPropertiesInternal p = orDefault(properties);
		return matches(name, MAX_LONG_NAME_LENGTH, p.getIdentifier1stChar() + p.getNonDbFieldChar() + p.getGlobalVarChar(),
				p.getIdentifierChar());
	}

	private static INaturalParserIdentifierPropertiesInternal orDefault(
			final INaturalParserIdentifierPropertiesInternal properties) {
		return properties != null ? properties : NaturalParserIdentifierPropertiesFactory.create();
	}

	/**
	 * A name matches when it is 1 to maxLength characters long, starts with a letter or a character
	 * of firstChars and goes on with letters, digits or characters of nextChars.
	 */
	static boolean matches(final String name, final int maxLength, final String firstChars, final String nextChars) {
		if (name == null || name.isEmpty() || name.length() > maxLength) {
			return false;
		}
		for (int i = 0; i < name.length(); i++) {
			final char c = name.charAt(i);
			final boolean letter = (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
			final boolean ok = i == 0 ? letter || firstChars.indexOf(c) >= 0
					: letter || (c >= '0' && c <= '9') || nextChars.indexOf(c) >= 0;
			if (!ok) {
				return false;
			}
		}
		return true;
	}
}
