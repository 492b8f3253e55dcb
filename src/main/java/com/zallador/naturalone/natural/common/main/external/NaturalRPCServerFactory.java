package com.zallador.naturalone.natural.common.main.external;

import com.zallador.naturalone.natural.common.main.internal.NaturalRPCServer;

/**
 * Class to get the default INaturalRPCServer
 */
public final class NaturalRPCServerFactory
{
    /**
     * The constructor is private and the class is final, so callers must use getInstance.
     */
    private NaturalRPCServerFactory()
    {
        // No public constructor for this factory
    }
    /**
     * @return the default INaturalRPCServer
     */
    public static INaturalRPCServer getInstance()
    {
        // This returns the internal NaturalRPCServer typed only as INaturalRPCServer.
        return NaturalRPCServer.get();
    }
}
