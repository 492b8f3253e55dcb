/*
 * Carries an error number and a kind alongside the short text. The short text is also handed to
 * Exception as the message, with a null cause.
 */
package com.zallador.naturalone.natural.common.library.external;

/**
 * Exception that is sent by Natural libraries to signal error conditions. It carries a numeric
 * error code and a kind alongside the message, as NaturalProjectException does.
 */
public class NaturalLibraryException extends Exception
	{
	static final long serialVersionUID = -1234567890L;

	private final int errorNumber;
	private final int errorKind;
	private final String shortText;

	public NaturalLibraryException(int number, int kind, String shortText)
		{
		// An explicit null cause counts as set, so a later initCause call on this exception throws
		// IllegalStateException.
		super(shortText, null);
		this.errorNumber = number;
		this.errorKind = kind;
		this.shortText = shortText;
		}

	/**
	 *  Gets the ErrorNumber
	 */
	public final int getErrorNumber()
		{
		return this.errorNumber;
		}

	/**
	 * Returns the kind given at construction; the class itself defines no fixed set of values.
	 */
	public final int getErrorKind()
		{
		return this.errorKind;
		}

	/**
	 * Gets the short text, the same as the inherited message
	 */
	public final String getShortText()
		{
		return this.shortText;
		}
	}
