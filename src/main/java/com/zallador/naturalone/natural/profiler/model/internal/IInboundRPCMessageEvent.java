package com.zallador.naturalone.natural.profiler.model.internal;

/**
 * Interface for inbound RPC message event.
 */
public interface IInboundRPCMessageEvent extends IRPCMessageEvent {
}
