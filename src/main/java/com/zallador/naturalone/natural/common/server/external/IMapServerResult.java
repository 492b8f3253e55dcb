/*
 * Carries the server, outcome and message that MapServer.map produces.
 */
package com.zallador.naturalone.natural.common.server.external;

public interface IMapServerResult
{

    public INaturalServer getNaturalServer();

    public EConnectionResult getResult();

    public String getResulText();

}
