/*
 * A checked exception whose error code is boxed so that null can mean the reply had none. The
 * one-argument constructor passes null.
 */
package com.zallador.naturalone.natural.databrowser;

/**
 * Thrown when the server rejects a DDM or a request on its data; carries the Natural error
 * number of the reply when there is one.
 */
public class DDMValidationException extends Exception {

	private static final long serialVersionUID = 1L;

	private final Integer errorCode;

	public DDMValidationException(String message) {
		this(message, null);
	}

	public DDMValidationException(String message, Integer errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	/**
	 * @return the Natural error number, or null when the reply had none.
	 */
	public Integer getErrorCode() {
		return errorCode;
	}
}
