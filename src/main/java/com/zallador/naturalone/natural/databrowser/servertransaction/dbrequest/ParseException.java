/*
 * Checked exception that carries only a message string and stores no cause.
 */
package com.zallador.naturalone.natural.databrowser.servertransaction.dbrequest;

public class ParseException extends Exception
{
	private static final long serialVersionUID = -4370953460365426631L;

	public ParseException(final String message) {
		super(message);
	}
}
