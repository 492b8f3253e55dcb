package com.zallador.naturalone.natural.common.main.external;

/**
 * Methods for working with the Natural RPC server.
 */
public interface INaturalRPCServer
{
    /**
     * Returns the name of the Natural RPC server
     * 
     * @return the name
     */
    String getServerName();
}
