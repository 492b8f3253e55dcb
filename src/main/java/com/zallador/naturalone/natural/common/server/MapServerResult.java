/*
 * Holds the outcome of mapping a Natural server: the server, its connection result and a message
 * text, all fixed at construction and returned as given by the three getters.
 */
package com.zallador.naturalone.natural.common.server;

import com.zallador.naturalone.natural.common.server.external.EConnectionResult;
import com.zallador.naturalone.natural.common.server.external.IMapServerResult;
import com.zallador.naturalone.natural.common.server.external.INaturalServer;

public class MapServerResult implements IMapServerResult
{

    private EConnectionResult result = null;
    private INaturalServer naturalServer = null;
    private String resultText = null;

    /**
     * No argument is checked, so any of the three may be null and is handed back unchanged.
     */
    public MapServerResult(INaturalServer naturalServer, EConnectionResult result, String resultText)
    {
        this.result = result;
        this.naturalServer = naturalServer;
        this.resultText = resultText;
    }

    @Override
    public INaturalServer getNaturalServer()
    {
        return this.naturalServer;
    }

    @Override
    public EConnectionResult getResult()
    {
        return this.result;
    }

    @Override
    public String getResulText()
    {
        return this.resultText;
    }

}
