/*
 * Builds a NaturalParser with default properties, no listeners and optimization ON, and returns it
 * through its internal interface.
 */
package com.zallador.naturalone.natural.parser.internal;

/**
 * Creates Natural parsers.
 */
public final class NaturalParserInternalFactory {

	private NaturalParserInternalFactory() {
	}

	/** @return a new parser with the default settings */
	public static INaturalParserInternal create() {
		return new NaturalParser();
	}
}
