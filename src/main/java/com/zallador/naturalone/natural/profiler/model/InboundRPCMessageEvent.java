package com.zallador.naturalone.natural.profiler.model;

import com.zallador.naturalone.natural.profiler.model.internal.EEventType;
import com.zallador.naturalone.natural.profiler.model.internal.IInboundRPCMessageEvent;
import com.zallador.naturalone.natural.profiler.model.serialization.ExternalName;

/**
 * Represents an inbound RPC message event within the profiler model.
 * 
 */
@ExternalName(name = "inboundrpcmessage")
public class InboundRPCMessageEvent extends RPCMessageEvent implements IInboundRPCMessageEvent {

	/**
	 * A constant that identifies the serializable status of this class and its subclasses.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The default constructor sets explicitly the inbound rpc type.
	 */
	public InboundRPCMessageEvent() {
		// Runs before any listener can be registered, so this type change notifies nobody. The
		// type then selects the slot in the model's per-type event lists.
		setType(EEventType.INBOUND_RPC_MESSAGE);
	}

}
