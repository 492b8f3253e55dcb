/*
 * Checked exception thrown when activating, mapping or unmapping an environment fails, optionally
 * wrapping the underlying cause.
 */
package com.zallador.naturalone.natural.ide.permanentconnection.external;

public class ActiveEnvironmenException extends Exception
{
	private static final long	serialVersionUID	= 1L;

	public ActiveEnvironmenException(String message, Throwable e)
	{
		super(message, e);
	}

	public ActiveEnvironmenException(String message)
	{
		super(message, null);
	}
}
