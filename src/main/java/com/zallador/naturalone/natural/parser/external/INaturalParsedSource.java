package com.zallador.naturalone.natural.parser.external;

import com.zallador.naturalone.natural.parser.api.definedata.external.INaturalDefineDataStatement;

/**
 * The result of parsing a source: its data definitions and messages.
 */
public interface INaturalParsedSource {

	/** @return the DEFINE DATA statement, or null when the source has none */
	INaturalDefineDataStatement getDefineDataStatement();

	/** @return the messages of the parse */
	INaturalMessage[] getNaturalMessages();
}
