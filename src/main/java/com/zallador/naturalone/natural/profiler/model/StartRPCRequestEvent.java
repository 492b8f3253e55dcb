/*
 * A trace event for the start of an RPC request. Beyond the inherited RPC environment, it records
 * the subprogram name, the request ETID, the conversation status, and whether a logon and an
 * impersonation were performed. The constructor fixes the type to START_RPC_REQUEST. Every setter
 * compares against the stored value, fires a property change only on a real change and returns
 * this so settings can be chained. equals adds these five fields to RPCRequestEvent.equals.
 */
package com.zallador.naturalone.natural.profiler.model;

import com.zallador.naturalone.natural.profiler.model.internal.EConversationStatus;
import com.zallador.naturalone.natural.profiler.model.internal.EEventType;
import com.zallador.naturalone.natural.profiler.model.internal.IStartRPCRequestEvent;
import com.zallador.naturalone.natural.profiler.model.serialization.ExternalName;

/**
 * Represents the start of an RPC request within the profiler model.
 */
@ExternalName(name = "startrpcrequest")
public class StartRPCRequestEvent extends RPCRequestEvent implements IStartRPCRequestEvent {

	/**
	 * A constant that identifies the serializable status of this class and its subclasses.
	 */
	private static final long serialVersionUID = 1L;

	/** The name of the requested subprogram. */
	@ExternalName(name = "subprogramname")
	private String subprogramName = "";
	/** The ETID of the request. */
	@ExternalName(name = "requestetid")
	private String requestETID = "";
	/** The status of the conversation. */
	@ExternalName(name = "conversationstatus")
	private EConversationStatus conversationStatus = EConversationStatus.UNKNOWN;
	/** Whether a logon was performed. */
	@ExternalName(name = "logonperformed")
	private boolean logonPerformed;
	/** Whether an impersonation was performed. */
	@ExternalName(name = "impersonationperformed")
	private boolean impersonationPerformed;

	/**
	 * The default constructor sets explicitly the start rpc request type.
	 */
	public StartRPCRequestEvent() {
		// The type is set at construction; the RPC environment still starts at UNKNOWN until
		// setRPCEnvironment is called.
		setType(EEventType.START_RPC_REQUEST);
	}

	/**
	 * {@inheritDoc}
	 */
	public IStartRPCRequestEvent setSubprogramName(String subprogramName) {
		String oldSubprogramName = this.subprogramName;
		// equals runs on the argument, so a null subprogram name throws NullPointerException and
		// the field keeps its non-null value.
		if (!subprogramName.equals(oldSubprogramName)) {
			this.subprogramName = subprogramName;
			firePropertyChange(PROP_SUBPROGRAM_NAME, oldSubprogramName, subprogramName);
		}
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getSubprogramName() {
		return subprogramName;
	}

	/**
	 * {@inheritDoc}
	 */
	public IStartRPCRequestEvent setRequestETID(String requestETID) {
		String oldRequestETID = this.requestETID;
		// The same rule applies to the ETID: null is rejected by the exception rather than stored.
		if (!requestETID.equals(oldRequestETID)) {
			this.requestETID = requestETID;
			firePropertyChange(PROP_REQUEST_ETID, oldRequestETID, requestETID);
		}
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getRequestETID() {
		return requestETID;
	}

	/**
	 * {@inheritDoc}
	 */
	public IStartRPCRequestEvent setConversationStatus(EConversationStatus conversationStatus) {
		EConversationStatus oldConversationStatus = this.conversationStatus;
		// Enum constants are compared by identity. Setting the status already held, UNKNOWN on a
		// new instance for example, fires no change.
		if (conversationStatus != oldConversationStatus) {
			this.conversationStatus = conversationStatus;
			firePropertyChange(PROP_CONVERSATION_STATUS, oldConversationStatus, conversationStatus);
		}
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	public EConversationStatus getConversationStatus() {
		return conversationStatus;
	}

	/**
	 * {@inheritDoc}
	 */
	public IStartRPCRequestEvent setLogonPerformed(boolean logonPerformed) {
		boolean oldLogonPerformed = this.logonPerformed;
		// Both flags start as false. Setting false on a fresh event fires nothing; setting true
		// fires one change from false to true.
		if (logonPerformed != oldLogonPerformed) {
			this.logonPerformed = logonPerformed;
			firePropertyChange(PROP_LOGON_PERFORMED, oldLogonPerformed, logonPerformed);
		}
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isLogonPerformed() {
		return logonPerformed;
	}

	/**
	 * {@inheritDoc}
	 */
	public IStartRPCRequestEvent setImpersonationPerformed(boolean impersonationPerformed) {
		boolean oldImpersonationPerformed = this.impersonationPerformed;
		// The impersonation flag uses the same compare-then-fire pattern as the logon flag.
		if (impersonationPerformed != oldImpersonationPerformed) {
			this.impersonationPerformed = impersonationPerformed;
			firePropertyChange(PROP_IMPERSONATION_PERFORMED, oldImpersonationPerformed, impersonationPerformed);
		}
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isImpersonationPerformed() {
		return impersonationPerformed;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// The exact-class check keeps this event unequal to other RPCRequestEvent subclasses.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		// RPCRequestEvent.equals covers the environment and the trace data; only this class's
		// fields follow.
		if (!super.equals(obj)) {
			return false;
		}

		StartRPCRequestEvent other = (StartRPCRequestEvent) obj;
		// The string getters never return null, because the setters reject it and the defaults are
		// empty strings, so calling equals here cannot throw.
		if (!this.getSubprogramName().equals(other.getSubprogramName())) {
			return false;
		}
		if (!this.getRequestETID().equals(other.getRequestETID())) {
			return false;
		}
		if (this.getConversationStatus() != other.getConversationStatus()) {
			return false;
		}
		// The booleans and the enum are compared with !=, which is exact for primitives and enum
		// constants.
		if (this.isLogonPerformed() != other.isLogonPerformed()) {
			return false;
		}
		if (this.isImpersonationPerformed() != other.isImpersonationPerformed()) {
			return false;
		}
		return true;
	}

}
