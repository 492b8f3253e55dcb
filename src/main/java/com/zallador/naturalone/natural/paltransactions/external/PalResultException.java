/*
 * Carries the server's error number, error kind and short text, where an error kind of WARNING
 * marks a warning rather than a failure.
 */
package com.zallador.naturalone.natural.paltransactions.external;

/**
 * A request that the server answered with an error: its Natural error number, kind and text.
 */
public class PalResultException extends Exception {

	private static final long serialVersionUID = 1L;

	/** Error kind of a warning: the request was carried out. */
	public static final int WARNING = 1;

	private final int errorNumber;
	private final int errorKind;
	private final String shortText;

	public PalResultException(int errorNumber, int errorKind, String shortText) {
		// The message passed to Exception is the raw text, so getMessage returns null when no text
		// was given, while getShortText does not.
		super(shortText);
		this.errorNumber = errorNumber;
		this.errorKind = errorKind;
		// A null text is stored as an empty string, so callers of getShortText never need a null
		// check.
		this.shortText = shortText == null ? "" : shortText; //$NON-NLS-1$
	}

	public int getErrorNumber() {
		return errorNumber;
	}

	public int getErrorKind() {
		return errorKind;
	}

	public String getShortText() {
		return shortText;
	}

	/**
	 * Only an error kind equal to WARNING, that is 1, counts. Every other kind is treated as an
	 * error.
	 */
	public boolean isWarning() {
		return errorKind == WARNING;
	}
}
