package com.zallador.naturalone.natural.parser.properties.external;

import com.zallador.naturalone.natural.auxiliary.parser.external.INaturalParserIdentifierProperties;
import com.zallador.naturalone.natural.parser.properties.internal.NaturalParserIdentifierProperties;

/**
 * Creates parser identifier properties that hold the default characters.
 */
public final class NaturalParserIdentifierPropertiesFactory {

	private NaturalParserIdentifierPropertiesFactory() {
	}

	/**
	 * @return new identifier properties with the default characters
	 */
	public static INaturalParserIdentifierProperties create() {
		return new NaturalParserIdentifierProperties();
	}
}
