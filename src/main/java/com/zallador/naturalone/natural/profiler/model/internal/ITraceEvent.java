package com.zallador.naturalone.natural.profiler.model.internal;

/**
 * The <code>ITraceEvent</code> interface manages the information of a recorded
 * TraceEvent.
 * 
 */
public interface ITraceEvent extends IDataCollectingEvent {

	/** Attribute name for Event attribute Ordinal */
	public static final String PROP_ORDINAL = "ORDINAL"; //$NON-NLS-1$
	/** Attribute name for Event attribute UserID */
	public static final String PROP_USER_ID = "USER_ID"; //$NON-NLS-1$
	/** Attribute name for Event attribute GroupID */
	public static final String PROP_GROUP_ID = "GROUP_ID"; //$NON-NLS-1$
	/** Attribute name for Event attribute ProgramLevel */
	public static final String PROP_PROGRAM_LEVEL = "PROGRAM_LEVEL"; //$NON-NLS-1$

	/**
	 * Clones this ITraceEvent.
	 * 
	 * @see java.lang.Object#clone()
	 * 
	 * @return the cloned ITraceEvent
	 */
	Object clone();

	/**
	 * Stored under PROP_ORDINAL. The setter returns this event so calls can be chained.
	 */
	public int getOrdinal();

	public ITraceEvent setOrdinal(int ordinal);

	/**
	 * User and group IDs are stored under PROP_USER_ID and PROP_GROUP_ID.
	 */
	public ITraceEvent setUserID(String userID);

	public String getUserID();

	public ITraceEvent setGroupID(String groupID);

	public String getGroupID();

	/**
	 * Stored under PROP_PROGRAM_LEVEL as an int.
	 */
	public ITraceEvent setProgramLevel(int programLevel);

	public int getProgramLevel();
}
