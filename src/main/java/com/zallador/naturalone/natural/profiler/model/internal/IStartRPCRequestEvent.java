package com.zallador.naturalone.natural.profiler.model.internal;

/**
 * The <code>IStartRPCRequestEvent</code> interface manages the information 
 * of a recorded StartRPCRequestEvent.
 * 
 */
public interface IStartRPCRequestEvent extends IRPCRequestEvent {

	/** Attribute name for Event attribute SubprogramName */
	public static final String PROP_SUBPROGRAM_NAME = "SUBPROGRAM_NAME"; //$NON-NLS-1$
	/** Attribute name for Event attribute RequestETID */
	public static final String PROP_REQUEST_ETID = "REQUEST_ETID"; //$NON-NLS-1$
	/** Attribute name for Event attribute ConversationStatus */
	public static final String PROP_CONVERSATION_STATUS = "CONVERSATION_STATUS"; //$NON-NLS-1$
	/** Attribute name for Event attribute LogonPerformed */
	public static final String PROP_LOGON_PERFORMED = "LOGON_PERFORMED"; //$NON-NLS-1$
	/** Attribute name for Event attribute ImpersonationPerformed */
	public static final String PROP_IMPERSONATION_PERFORMED = "IMPERSONATION_PERFORMED"; //$NON-NLS-1$
	
	/**
	 * @param subprogramName the subprogramName to set
	 * @return the added IStartRPCRequestEvent (provided for fluent api)
	 */
	IStartRPCRequestEvent setSubprogramName(String subprogramName);
	
	/**
	 * @return the subprogramName
	 */
	String getSubprogramName();
	
	/**
	 * @param requestETID the requestETID to set
	 * @return the added IStartRPCRequestEvent (provided for fluent api)
	 */
	IStartRPCRequestEvent setRequestETID(String requestETID);
	
	/**
	 * @return the requestETID
	 */
	String getRequestETID();
	
	/**
	 * @param conversationStatus the conversationStatus to set
	 * @return the added IStartRPCRequestEvent (provided for fluent api)
	 */
	IStartRPCRequestEvent setConversationStatus(EConversationStatus conversationStatus);
	
	/**
	 * @return the conversationStatus
	 */
	EConversationStatus getConversationStatus();
	
	/**
	 * @param logonPerformed the logonPerformed to set
	 * @return the added IStartRPCRequestEvent (provided for fluent api)
	 */
	IStartRPCRequestEvent setLogonPerformed(boolean logonPerformed);
	
	/**
	 * @return the logonPerformed
	 */
	boolean isLogonPerformed();
	
	/**
	 * @param impersonationPerformed the impersonationPerformed to set
	 * @return the added IStartRPCRequestEvent (provided for fluent api)
	 */
	IStartRPCRequestEvent setImpersonationPerformed(boolean impersonationPerformed);
	
	/**
	 * @return the impersonationPerformed
	 */
	boolean isImpersonationPerformed();
}
