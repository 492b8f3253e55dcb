package com.zallador.naturalone.natural.parser.internal;

/**
 * A range of a source: offset and length in characters, and its 0-based line.
 */
public interface IPosition {

	int getOffset();

	int getLength();

	int getLine();
}
