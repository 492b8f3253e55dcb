package com.zallador.naturalone.natural.profiler.model.internal;

/**
 * The <code>IUserDefinedEvent</code> interface manages the information of a
 * recorded UserDefinedEvent.
 * 
 */
public interface IUserDefinedEvent extends ITraceEvent {

	/** Attribute name for Event attribute UserData */
	public static final String PROP_USER_DATA = "USER_DATA"; //$NON-NLS-1$
	/** Attribute name for Event attribute Subtype */
	public static final String PROP_SUBTYPE = "SUBTYPE"; //$NON-NLS-1$

	/**
	 * The subtype is a single char stored under PROP_SUBTYPE. The setter returns this event for
	 * chaining.
	 */
	public IUserDefinedEvent setSubtype(char subtype);

	public char getSubtype();

	public IUserDefinedEvent setUserData(String userData);

	public String getUserData();

}
