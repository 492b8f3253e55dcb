/*
 * Unchecked, so callers need not declare it; it carries a message and the underlying cause.
 */
package com.zallador.naturalone.natural.pal;

/**
 * A character of a source that the code page of the object cannot hold.
 */
public class PalUnmappableCodePointException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public PalUnmappableCodePointException(String message, Throwable cause) {
		super(message, cause);
	}
}
