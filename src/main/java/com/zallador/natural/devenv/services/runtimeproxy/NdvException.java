/*
 * A checked exception with a message, an optional cause, and an int kind that is set after
 * construction rather than by the constructors.
 */
package com.zallador.natural.devenv.services.runtimeproxy;

/**
 * An error of the runtime proxy; the kind tells the client how to report it.
 */
public class NdvException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Reads as 0 for any exception that was never given a kind.
	 */
	private int exceptionKind;

	/**
	 * @param message the error text
	 */
	public NdvException(String message) {
		super(message);
	}

	/**
	 * @param message the error text
	 * @param cause the cause, may be null
	 */
	public NdvException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * @return the kind of the error
	 */
	public int getExceptionKind() {
		return exceptionKind;
	}

	/**
	 * @param exceptionKind the kind of the error
	 */
	public void setExceptionKind(int exceptionKind) {
		this.exceptionKind = exceptionKind;
	}
}
