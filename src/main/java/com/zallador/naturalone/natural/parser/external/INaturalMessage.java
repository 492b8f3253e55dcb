/*
 * Declares what a parser message exposes: a short and a long text plus the offset, length and line
 * of its source range.
 */
package com.zallador.naturalone.natural.parser.external;

/**
 * A message of the parser about a range of the source.
 */
public interface INaturalMessage {

	String getShortText();

	String getLongText();

	/** @return the offset of the range the message is about */
	int getOffset();

	int getLength();

	/** @return the 0-based line of the range */
	int getLine();
}
