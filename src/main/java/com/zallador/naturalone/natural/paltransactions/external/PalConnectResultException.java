/*
 * Extends the server error with a reason bit set that tells why a connect or logon failed.
 */
package com.zallador.naturalone.natural.paltransactions.external;

/**
 * A connect or logon that the server refused, and why.
 */
public class PalConnectResultException extends PalResultException {

	private static final long serialVersionUID = 1L;

	/** Reason: the password is wrong. */
	public static final int PASSWORD_INVALID = 1;
	/** Reason: the password has expired and must be changed. */
	public static final int CHANGE_PASSWORD = 2;
	/** Reason: the secure socket could not be authenticated. */
	public static final int SS_AUTHENTICATION = 4;

	/**
	 * A bit set, so several reasons can hold at once. For example, a reason of 3 makes
	 * isPasswordInvalid and isChangePassword true and isSSAuthenticationError false.
	 */
	private final int reason;

	/**
	 * This constructor takes shortText before errorKind, unlike its parent, and swaps them back
	 * when it calls super.
	 */
	public PalConnectResultException(int errorNumber, String shortText, int errorKind, int reason) {
		super(errorNumber, errorKind, shortText);
		this.reason = reason;
	}

	/**
	 * Each check masks one bit, so it holds whenever that bit is set, regardless of the other
	 * bits.
	 */
	public boolean isPasswordInvalid() {
		return (reason & PASSWORD_INVALID) != 0;
	}

	public boolean isChangePassword() {
		return (reason & CHANGE_PASSWORD) != 0;
	}

	public boolean isSSAuthenticationError() {
		return (reason & SS_AUTHENTICATION) != 0;
	}
}
