package com.zallador.naturalone.natural.profiler.model.internal;

/**
 * The <code>ISessionTerminationEvent</code> interface manages the information
 * of a recorded SessionTerminationEvent.
 * 
 */
public interface ISessionTerminationEvent extends ISessionEvent {

	/** Attribute name for Event attribute TerminationReturnCode */
	public static final String PROP_TERMINATION_RETURN_CODE = "TERMINATION_RETURN_CODE"; //$NON-NLS-1$

	/** Attribute name for Event attribute MessageID */
	public static final String PROP_MESSAGE_ID = "MESSAGE_ID"; //$NON-NLS-1$

	/** Attribute name for Event attribute BackEndProgram */
	public static final String PROP_BACK_END_PROGRAM = "BACK_END_PROGRAM"; //$NON-NLS-1$

	/**
	 * @param returnCode
	 *            the returnCode to set
	 * @return the added ISessionTerminationEvent (provided for fluent api)
	 */
	ISessionTerminationEvent setTerminationReturnCode(int returnCode);

	/**
	 * @return the returnCode
	 */
	int getTerminationReturnCode();

	/**
	 * @param messageID
	 *            the messageID to set
	 * @return the added ISessionTerminationEvent (provided for fluent api)
	 */
	ISessionTerminationEvent setMessageID(String messageID);

	/**
	 * @return the messageID
	 */
	String getMessageID();

	/**
	 * @param backEndProgram
	 *            the backEndProgram to set
	 * @return the added ISessionTerminationEvent (provided for fluent api)
	 */
	ISessionTerminationEvent setBackEndProgram(String backEndProgram);

	/**
	 * @return the backEndProgram
	 */
	String getBackEndProgram();
}
