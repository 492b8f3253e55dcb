package com.zallador.naturalone.natural.common.main.internal;

/**
 * Implements an exception class for the Natural Runtime. 
 */
public class NaturalRuntimeException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Kinds and error numbers are separate code ranges. The same integer means different things in
	 * each, e.g. 2 is KIND_ERROR and ERROR_RUNTIMEFAILEDTOSTART.
	 */
	public static final int KIND_NOERROR = 0;
	public static final int KIND_WARNING = 1;
	public static final int KIND_ERROR   = 2;
	
	public static final int ERROR_NOTUNUSEDPORTFOUND      = 1;
	public static final int ERROR_RUNTIMEFAILEDTOSTART    = 2;
	public static final int ERROR_SERVERFAILEDTOSTOP      = 3;
	
	private int errorKind;
	private int errorNumber;
	private String errorText;
	
	/**
	 * Constructor. 
	 */
	public NaturalRuntimeException(int errorKind, int errorNumber, String errorText) {
		// No message is passed to Exception, so getMessage returns null. The text is available
		// only from getErrorText.
		this.errorKind = errorKind;
		this.errorNumber = errorNumber;
		this.errorText = errorText;
	}
	
	/**
	 * Returns the error kind.
	 * 
	 * @return KIND_NOERROR, KIND_WARNING, KIND_ERROR.
	 */
	public int getErrorKind() {
		return errorKind;
	}
	
	/**
	 * Returns the error number.
	 * 
	 * @return ERROR_*.
	 */
	public int getErrorNumber() {
		return errorNumber;
	}
	
	/**
	 * Returns an English error text. 
	 * 
	 * @return The error text.
	 */
	public String getErrorText() {
		return errorText;
	}
}
