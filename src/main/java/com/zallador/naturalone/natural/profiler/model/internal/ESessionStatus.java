package com.zallador.naturalone.natural.profiler.model.internal;

/**
 * The status of a profiler session. The profiler session is running until the receipt of a
 * {@link ISessionTerminationEvent Session Termination Event}
 * or a non-data event: allocate, clause and header, session-status (S) and
 * delete. <br>
 * If none of the events above are received by the data collector, the profiling
 * session remains "running".
 * 
 * 
 */
public enum ESessionStatus
{

	/**
	 * Represents the status of a session which has been started.
	 */
	STARTED, 
	
	/**
	 * Represents the status of a session which has been terminated
	 * normally.
	 */
	TERMINATED, 
	
	/**
	 * Represents the status of a session which has been canceled.
	 */
	CANCELLED, 
	
	/**
	 * Represents the status of a session which has ended with an error.<br>
	 * This can happen if the {@link ISessionTerminationEvent Session Termination Event} provides
	 * a cancel error code.
	 */
	ERROR

}
