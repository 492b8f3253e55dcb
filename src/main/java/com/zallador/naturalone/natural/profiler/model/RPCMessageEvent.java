/*
 * Holds the data shared by inbound and outbound RPC messages: transport protocol, RPC function,
 * client user ID type, message length, return code, external conversation ID and client user ID.
 * Each property has a getter and a chaining setter. A setter notifies property-change listeners
 * only when the stored value actually changes. The enum fields start at UNKNOWN, the strings start
 * empty and the length starts at 0. equals builds on RPCRequestEvent.equals and then compares
 * these seven fields.
 */
package com.zallador.naturalone.natural.profiler.model;

import com.zallador.naturalone.natural.profiler.model.internal.EClientUserIDType;
import com.zallador.naturalone.natural.profiler.model.internal.ERPCFunction;
import com.zallador.naturalone.natural.profiler.model.internal.ETransportProtocol;
import com.zallador.naturalone.natural.profiler.model.internal.IRPCMessageEvent;
import com.zallador.naturalone.natural.profiler.model.serialization.ExternalName;

/**
 * Abstract class to represent an RPC message event (inbound or outbound).
 */
@ExternalName(name = "rpcmessage")
public abstract class RPCMessageEvent extends RPCRequestEvent implements IRPCMessageEvent {

	/**
	 * A constant that identifies the serializable status of this class and its subclasses.
	 */
	private static final long serialVersionUID = 1L;

	/** The transport protocol of the message. */
	@ExternalName(name = "transportprotocol")
	private ETransportProtocol transportProtocol = ETransportProtocol.UNKNOWN;
	/** The RPC function of the message. */
	@ExternalName(name = "rpcfunction")
	private ERPCFunction rpcFunction = ERPCFunction.UNKNOWN;
	/** The type of the client user ID. */
	@ExternalName(name = "clientuseridtype")
	private EClientUserIDType clientUserIDType = EClientUserIDType.UNKNOWN;
	/** The length of the message. */
	@ExternalName(name = "messagelength")
	private int messageLength;
	/** The return code of the message. */
	@ExternalName(name = "returncode")
	private String returnCode = "";
	/** The external ID of the conversation. */
	@ExternalName(name = "externalconversationid")
	private String externalConversationID = "";
	/** The ID of the client user. */
	@ExternalName(name = "clientuserid")
	private String clientUserID = "";

	/**
	 * {@inheritDoc}
	 */
	public IRPCMessageEvent setTransportProtocol(ETransportProtocol transportProtocol) {
		// Every setter in this class keeps the old value, stores the new one and fires a property
		// change only when the two differ, then returns this so calls can be chained. For example,
		// setting the same protocol twice fires just one event.
		ETransportProtocol oldTransportProtocol = this.transportProtocol;
		// Enum constants are singletons, so != on identity is enough to detect a change.
		if (transportProtocol != oldTransportProtocol) {
			this.transportProtocol = transportProtocol;
			firePropertyChange(PROP_TRANSPORT_PROTOCOL, oldTransportProtocol, transportProtocol);
		}
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	public ETransportProtocol getTransportProtocol() {
		return transportProtocol;
	}

	/**
	 * {@inheritDoc}
	 */
	public IRPCMessageEvent setRpcFunction(ERPCFunction rpcFunction) {
		ERPCFunction oldRpcFunction = this.rpcFunction;
		if (rpcFunction != oldRpcFunction) {
			this.rpcFunction = rpcFunction;
			firePropertyChange(PROP_RPC_FUNCTION, oldRpcFunction, rpcFunction);
		}
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	public ERPCFunction getRpcFunction() {
		return rpcFunction;
	}

	/**
	 * {@inheritDoc}
	 */
	public IRPCMessageEvent setClientUserIDType(EClientUserIDType clientUserIDType) {
		EClientUserIDType oldClientUserIDType = this.clientUserIDType;
		if (clientUserIDType != oldClientUserIDType) {
			this.clientUserIDType = clientUserIDType;
			firePropertyChange(PROP_CLIENT_USER_ID_TYPE, oldClientUserIDType, clientUserIDType);
		}
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	public EClientUserIDType getClientUserIDType() {
		return clientUserIDType;
	}

	/**
	 * {@inheritDoc}
	 */
	public IRPCMessageEvent setMessageLength(int messageLength) {
		// Listeners get both the old and the new length. Setting 0 on a fresh instance fires
		// nothing, because 0 is already the stored value.
		int oldMessageLength = this.messageLength;
		if (messageLength != oldMessageLength) {
			this.messageLength = messageLength;
			firePropertyChange(PROP_MESSAGE_LENGTH, oldMessageLength, messageLength);
		}
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	public int getMessageLength() {
		return messageLength;
	}

	/**
	 * {@inheritDoc}
	 */
	public IRPCMessageEvent setReturnCode(String returnCode) {
		String oldReturnCode = this.returnCode;
		// equals is called on the argument, so a null return code throws NullPointerException
		// before the field changes. This setter therefore never stores null, and equals below
		// depends on that.
		if (!returnCode.equals(oldReturnCode)) {
			this.returnCode = returnCode;
			firePropertyChange(PROP_RETURN_CODE, oldReturnCode, returnCode);
		}
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getReturnCode() {
		return returnCode;
	}

	/**
	 * {@inheritDoc}
	 */
	public IRPCMessageEvent setExternalConversationID(String externalConversationID) {
		String oldExternalConversationID = this.externalConversationID;
		// The same null rule applies here: a null argument throws instead of being stored.
		if (!externalConversationID.equals(oldExternalConversationID)) {
			this.externalConversationID = externalConversationID;
			firePropertyChange(PROP_EXTERNAL_CONVERSATION_ID, oldExternalConversationID, externalConversationID);
		}
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getExternalConversationID() {
		return externalConversationID;
	}

	/**
	 * {@inheritDoc}
	 */
	public IRPCMessageEvent setClientUserID(String clientUserID) {
		String oldClientUserID = this.clientUserID;
		// As with the other string setters, the client user ID can only be replaced by a non-null
		// string.
		if (!clientUserID.equals(oldClientUserID)) {
			this.clientUserID = clientUserID;
			firePropertyChange(PROP_CLIENT_USER_ID, oldClientUserID, clientUserID);
		}
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getClientUserID() {
		return clientUserID;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// The exact runtime class must match. Two different concrete message subclasses are
		// therefore never equal, even when all their fields agree.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		// The superclass compares the RPC environment and the inherited trace data first. The
		// checks below only add this class's fields.
		if (!super.equals(obj)) {
			return false;
		}

		RPCMessageEvent other = (RPCMessageEvent) obj;
		// The enum fields are compared by identity, and the int length with !=.
		if (this.getTransportProtocol() != other.getTransportProtocol()) {
			return false;
		}
		if (this.getRpcFunction() != other.getRpcFunction()) {
			return false;
		}
		if (this.getClientUserIDType() != other.getClientUserIDType()) {
			return false;
		}
		if (this.getMessageLength() != other.getMessageLength()) {
			return false;
		}
		// The string fields start as empty strings and the setters reject null, so calling equals
		// on the getter results cannot throw.
		if (!this.getReturnCode().equals(other.getReturnCode())) {
			return false;
		}
		if (!this.getExternalConversationID().equals(other.getExternalConversationID())) {
			return false;
		}
		if (!this.getClientUserID().equals(other.getClientUserID())) {
			return false;
		}
		return true;
	}

}
