package com.zallador.naturalone.natural.common.main.external;

import com.zallador.naturalone.natural.common.main.internal.NaturalDevelopmentServer;

/**
 * Class to get the default INaturalDevelopmentServer
 */
public final class NaturalDevelopmentServerFactory
{
    /**
     * The constructor is private and the class is final, so getInstance is the only way to obtain
     * a server.
     */
    private NaturalDevelopmentServerFactory()
    {
        // No public constructor for this factory
    }
    /**
     * Get default INaturalDevelopmentServer
     *
     * @return default INaturalDevelopmentServer
     */
    public static INaturalDevelopmentServer getInstance()
    {
        // This exposes the internal NaturalDevelopmentServer only through the
        // INaturalDevelopmentServer interface.
        return NaturalDevelopmentServer.get();
    }
}
