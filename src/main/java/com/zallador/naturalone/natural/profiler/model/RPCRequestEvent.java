/*
 * The base of all RPC request events. It adds one property, the RPC environment, which starts at
 * UNKNOWN and has a chaining setter that notifies listeners only on change. Its equals first
 * delegates to TraceEvent.equals and then compares the environment.
 */
package com.zallador.naturalone.natural.profiler.model;

import com.zallador.naturalone.natural.profiler.model.internal.ERPCEnvironment;
import com.zallador.naturalone.natural.profiler.model.internal.IRPCRequestEvent;
import com.zallador.naturalone.natural.profiler.model.serialization.ExternalName;

/**
 * Abstract class to represent an RPC request event within the profiler model.
 */
@ExternalName(name = "rpcrequest")
public abstract class RPCRequestEvent extends TraceEvent implements IRPCRequestEvent {

	/**
	 * A constant that identifies the serializable status of this class and its subclasses.
	 */
	private static final long serialVersionUID = 1L;

	/** The environment (client or server) of the request. */
	@ExternalName(name = "rpcenvironment")
	private ERPCEnvironment rpcEnvironment = ERPCEnvironment.UNKNOWN;

	/**
	 * {@inheritDoc}
	 */
	public IRPCRequestEvent setRPCEnvironment(ERPCEnvironment rpcEnvironment) {
		// The old value is kept so listeners receive both sides of the change. Passing the current
		// value returns without firing anything.
		ERPCEnvironment oldRpcEnvironment = this.rpcEnvironment;
		if (rpcEnvironment != oldRpcEnvironment) {
			this.rpcEnvironment = rpcEnvironment;
			firePropertyChange(PROP_RPC_ENVIRONMENT, oldRpcEnvironment, rpcEnvironment);
		}
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	public ERPCEnvironment getRPCEnvironment() {
		return rpcEnvironment;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// The exact-class check makes instances of different request subclasses unequal, even with
		// identical fields.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		if (!super.equals(obj)) {
			return false;
		}

		RPCRequestEvent other = (RPCRequestEvent) obj;
		// Enum identity comparison; a null set through the setter compares equal only to another
		// null.
		if (this.getRPCEnvironment() != other.getRPCEnvironment()) {
			return false;
		}
		return true;
	}

}
