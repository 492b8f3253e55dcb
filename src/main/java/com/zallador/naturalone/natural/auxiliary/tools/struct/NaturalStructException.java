/*
 * Carries the message of a structuring error, naming the statement and its one-based line, out of
 * doStruct to the caller.
 */
package com.zallador.naturalone.natural.auxiliary.tools.struct;

/**
 * Thrown when a source cannot be structured, for example when a block is closed by the wrong
 * statement or left open.
 */
public class NaturalStructException extends Exception {

	private static final long serialVersionUID = 1L;

	public NaturalStructException(final String message) {
		super(message);
	}
}
