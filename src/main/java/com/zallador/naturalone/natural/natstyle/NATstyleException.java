package com.zallador.naturalone.natural.natstyle;

/**
 * NATstyleException is an exception used by NATstyle objects.
 */

public class NATstyleException extends Exception {

	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = -1234567890L;
	
	/** ErrorNumber: no error, success */
	public static final int NOERROR = 0;
	/** ErrorNumber: parameter not found */
	public static final int PARAMETER_NOT_FOUND = 1;
	/** ErrorNumber: parameter could not be converted */
	public static final int PARAMETER_CONVERSION = 2;
	/** ErrorNumber: parameter list empty */
	public static final int PARAMETER_LIST_EMPTY = 3;

	private String shortText;
	private int errorNumber;
	private Exception originalException;


	/**
	 * Constructs the message out of the original exception information.
	 * 
	 * @param original			Java Exception
	 * @param number			error number
	 */
	public NATstyleException(Exception original, int number) {
		// The original is kept in its own field; getCause() stays null because the constructor
		// passes a null cause.
		this(number);
		originalException = original;
	}


	/**
	 * Constructs the message out of the given information.
	 * 
	 * @param number			error number
	 */
	public NATstyleException(int number) {
		// The message stays empty and the text goes to shortText; NOERROR, PARAMETER_LIST_EMPTY
		// and unknown numbers get "(none)".
		super("", null);
		errorNumber = number;
		switch (number) {
			case PARAMETER_NOT_FOUND:
				setShortText("Parameter not found."); 			break;
			case PARAMETER_CONVERSION:
				setShortText("Parameter conversion failed."); 	break;
			default:
				setShortText("(none)");	break;
		}//endswitch
	}


	/**
	 * Constructs the exception message out if the given information.
	 * 
	 * @param number		error number
	 * @param kind			error kind (NOT USED)
	 * @param aShortText	short text describing the error	
	 */
	public NATstyleException(int number, int kind, String aShortText) {
		// The number is not checked against the constants, kind is ignored, and aShortText serves
		// as both message and short text.
		super(aShortText, null);
		this.errorNumber = number;
		this.shortText = aShortText;
	}
	

	/**
	 * @return The short text.
	 */
	public final String getShortText() {
		return shortText;
	}

	/**
	 * @return The error number.
	 */
	public final int getErrorNumber() {
		return errorNumber;
	}
	

	/**
	 * Sets the short text.
	 * @param aShortText - the short text describing the error
	 */
	public final void setShortText(String aShortText){
		shortText = aShortText;
	}

	/**
	 * @return The original Java exception (if available) otherwise <b>null</b>.
	 */
	public Exception getOriginalException() {
		return originalException;
	}
}
