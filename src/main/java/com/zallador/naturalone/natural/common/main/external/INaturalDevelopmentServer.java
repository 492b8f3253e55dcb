package com.zallador.naturalone.natural.common.main.external;

/**
 * Methods for working with the Natural Development Server.
 */
public interface INaturalDevelopmentServer
{
    /**
     * Returns the host name of the Natural Development Server
     * 
     * @return the host name
     */
    String getHostName();

    /**
     * Returns the port number of the Natural Development Server
     * 
     * @return the port number
     */
    int getPortNumber();
}
