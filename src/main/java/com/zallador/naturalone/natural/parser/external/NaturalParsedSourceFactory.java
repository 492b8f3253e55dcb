/*
 * Static entry point that creates a new internal parser on every call and parses the given source,
 * passing null for the parser's three remaining arguments.
 */
package com.zallador.naturalone.natural.parser.external;

import com.zallador.naturalone.natural.parser.internal.INaturalParserInternal;
import com.zallador.naturalone.natural.parser.internal.NaturalParserInternalFactory;

/**
 * Parses sources with the default parser settings.
 */
public final class NaturalParsedSourceFactory {

	/**
	 * Private so the class serves only through its static method and is never instantiated.
	 */
	private NaturalParsedSourceFactory() {
	}

	/**
	 * @param source a Natural source in structured mode
	 * @return its parsed source
	 */
	public static INaturalParsedSource parseSource(final String source) {
		final INaturalParserInternal naturalParser = NaturalParserInternalFactory.create();
		return naturalParser.parseSource(source, null, null, null);
	}
}
