/*
 * An immutable holder for the server's logon message, set once in the constructor.
 */
package com.zallador.naturalone.natural.paltransactions.external;

/**
 * What the server says on a connect beyond success: its logon message.
 */
public class More {

	private final String message;

	public More(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
