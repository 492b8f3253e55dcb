package com.zallador.naturalone.natural.profiler.properties;

import com.zallador.naturalone.natural.profiler.model.internal.IInboundRPCMessageEvent;

/**
 * Event property source for inbound RPC message events.
 */
public class InboundRPCMessageEventPropertySource<E extends IInboundRPCMessageEvent> extends RPCMessageEventPropertySource<E> {

    /**
     * Creates an inbound RPC message event property source adapter for the given model object in non-verbose mode.
     * 
     * @param element
     *        inbound RPC message event
     */
    public InboundRPCMessageEventPropertySource(E element) {
        // This class is concrete and adds no properties of its own. All descriptors and values
        // come from RPCMessageEventPropertySource.
        super(element);
    }

    /**
     * Creates an inbound RPC message event property source adapter for the given model object.
     * 
     * @param element
     *        inbound RPC message event
     * @param verbose
     *        whether verbose mode is active
     */
    public InboundRPCMessageEventPropertySource(E element, boolean verbose) {
        super(element, verbose);
    }
}
