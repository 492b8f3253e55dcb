/*
 * Checked exception for a failed connect, sign-in or disconnect; the cause carries the library
 * error.
 */
package com.zallador.natural.devenv.services.attach;

/**
 * The debug attach mechanism could not be set up or stopped.
 */
public class DebugAttachException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message the error text
	 * @param cause the cause, may be null
	 */
	public DebugAttachException(String message, Throwable cause) {
		super(message, cause);
	}
}
