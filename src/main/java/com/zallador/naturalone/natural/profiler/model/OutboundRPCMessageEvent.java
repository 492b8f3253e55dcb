package com.zallador.naturalone.natural.profiler.model;

import com.zallador.naturalone.natural.profiler.model.internal.EEventType;
import com.zallador.naturalone.natural.profiler.model.internal.IOutboundRPCMessageEvent;
import com.zallador.naturalone.natural.profiler.model.serialization.ExternalName;

/**
 * Represents an outbound RPC message event within the profiler model ("outboundrpcmessage" element).
 * 
 */
@ExternalName(name = "outboundrpcmessage")
public class OutboundRPCMessageEvent extends RPCMessageEvent implements IOutboundRPCMessageEvent {

	/**
	 * A constant that identifies the serializable status of this class and its subclasses.
	 */
	private static final long serialVersionUID = 1L;

	/** The name of the node in which the CALLNAT server program called by this RPC request is running. */
	@ExternalName(name = "servernode")
	private String serverNode = "";

	/** The name of the server library (either STEPLIB, or the locally cataloged library). */
	@ExternalName(name = "servername")
	private String serverName = "";

	/**
	 * The default constructor sets explicitly the outbound rpc type.
	 */
	public OutboundRPCMessageEvent() {
		setType(EEventType.OUTBOUND_RPC_MESSAGE);
	}

	/**
	 * {@inheritDoc}
	 */
	public IOutboundRPCMessageEvent setServerNode(String serverNode) {
		String oldServerNode = this.serverNode;
		// A null argument throws NullPointerException before anything is stored. Listeners are
		// told only when the content differs.
		if (!serverNode.equals(oldServerNode)) {
			this.serverNode = serverNode;
			firePropertyChange("SERVER_NODE", oldServerNode, serverNode);
		}
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getServerNode() {
		return serverNode;
	}

	/**
	 * {@inheritDoc}
	 */
	public IOutboundRPCMessageEvent setServerName(String serverName) {
		String oldServerName = this.serverName;
		// Same rule as the server node: null is rejected by the equals call, and a change is
		// reported only when the content differs.
		if (!serverName.equals(oldServerName)) {
			this.serverName = serverName;
			firePropertyChange("SERVER_NAME", oldServerName, serverName);
		}
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getServerName() {
		return serverName;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// An exact class match means an outbound message never equals an inbound one, even with
		// identical inherited fields.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		if (!super.equals(obj)) {
			return false;
		}

		OutboundRPCMessageEvent other = (OutboundRPCMessageEvent) obj;
		// Server name and node take part in equality on top of the inherited fields. Both start
		// empty and the setters cannot store null, so these equals calls have non-null receivers.
		if (!this.getServerName().equals(other.getServerName())) {
			return false;
		}
		if (!this.getServerNode().equals(other.getServerNode())) {
			return false;
		}
		return true;
	}

}
