package com.zallador.naturalone.natural.profiler.model.internal;

/**
 * Interface for RPC request event.
 */
public interface IRPCRequestEvent extends ITraceEvent {
    /**
     * Property key for RPC environment.
     */
    public static final String PROP_RPC_ENVIRONMENT = "RPC_ENVIRONMENT";

    /**
     * Sets RPC environment.
     * @param RPC environment
     * @return this
     */
    public IRPCRequestEvent setRPCEnvironment(ERPCEnvironment rpcEnvironment);

    /**
     * @return RPC environment
     */
    public ERPCEnvironment getRPCEnvironment();
}
