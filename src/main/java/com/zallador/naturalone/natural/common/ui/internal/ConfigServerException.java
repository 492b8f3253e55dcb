package com.zallador.naturalone.natural.common.ui.internal;

/**
 * This class represents an NaturalOne Server Configuration error.
 * The simple message is used for display on the GUI,
 * The detailed message gives more details for error analyze.
 * <p>
 */
public class ConfigServerException extends Exception {

	/** 
	 * Serial version UID
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Starts as an empty string, so the first two constructors never produce a null detailed
	 * message. The third constructor stores whatever it is given, which may be null.
	 */
	private String detailedMsg = "";
	
	/**
	 * Constructor with default generic message.
	 */
	public ConfigServerException() {
		super("A NaturalOne Server Configuration error occurred.");
	}

	/**
	 * Constructor with simple message.
	 * 
	 * @param msg	Simple message
	 */
	public ConfigServerException(String msg) {
		super(msg);
	}

	/**
	 * Constructor with simple and detailed message.
	 * 
	 * @param msg			Simple message
	 * @param detailedMsg	Detailed message
	 */
	public ConfigServerException(String msg, String detailedMsg) {
		super(msg);
		this.detailedMsg = detailedMsg;
	}

	
	/**
	 * Get the detailed message.
	 * 
	 * @return Detailed message
	 */
	public String getDetailedMessage() {
		return detailedMsg;
	}
	
}
