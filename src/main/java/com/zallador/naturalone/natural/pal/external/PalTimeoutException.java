/*
 * Unchecked, so it needs no throws clause and can leave methods that declare only IOException and
 * PalResultException; the cause keeps the underlying error.
 */
package com.zallador.naturalone.natural.pal.external;

/**
 * The server did not answer within the time the user allowed, and the user chose to stop waiting.
 */
public class PalTimeoutException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public PalTimeoutException(String message, Throwable cause) {
		super(message, cause);
	}
}
