/*
 * MapServer passes it to its wizards, but MapServer itself calls only register and
 * isPermanentConnection.
 */
package com.zallador.naturalone.natural.common.server.external;

public interface IMapHandlerContext
{
    public String getHelpId();

    public String getCaption();

    public String getTitle();

    public String getDescription();

    public boolean isPermanentConnection();

    /**
     * In MapServer the answer replaces the connect result, and a thrown ConnectionException is
     * handled like a failed connect.
     */
    public boolean register(INaturalServer naturalServer)
                                                         throws ConnectionException;

    public String generateEnvironment(String baseEnvironmentName);

    public boolean hasDuplicateEnvironment(String environmentName);

}
