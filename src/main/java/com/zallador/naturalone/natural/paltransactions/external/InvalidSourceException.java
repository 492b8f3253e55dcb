/*
 * An unchecked exception, so it can reach a caller through methods that declare no checked
 * exceptions for source decoding.
 */
package com.zallador.naturalone.natural.paltransactions.external;

/**
 * A source that could not be turned into text (its code page is not supported or its bytes are not valid).
 */
public class InvalidSourceException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Keeps the underlying failure as its cause, so the original decoding error stays visible in
	 * the stack trace.
	 */
	public InvalidSourceException(String message, Throwable cause) {
		super(message, cause);
	}
}
