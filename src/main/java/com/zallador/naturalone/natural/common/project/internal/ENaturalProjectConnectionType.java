/*
 * Enumerates the kinds of server a Natural project can connect to. Each constant pairs a
 * server-type string with the parser mode used for it. A lookup by that string maps back to a
 * constant and falls back to _UNKNOWN.
 */
package com.zallador.naturalone.natural.common.project.internal;

import com.zallador.naturalone.natural.auxiliary.parser.external.EParserMode;

public enum ENaturalProjectConnectionType
{
    _UNKNOWN, MAINFRAME("Mainframe", EParserMode.MAINFRAME_MODE), 
    UNIX("Unix", EParserMode.OPENSYSTEMS_MODE), 
    WINDOWS("Windows", EParserMode.OPENSYSTEMS_MODE), 
    VMS("VMS", EParserMode.OPENSYSTEMS_MODE), _MAX;
    /**
     * _UNKNOWN and _MAX use the no-argument constructor, so they keep these defaults: "<unknown>"
     * and the error-tolerant parser mode.
     */
    private String serverType = "<unknown>";
    private EParserMode parserMode = EParserMode.ERROR_TOLERANT_MODE;

    private ENaturalProjectConnectionType()
    {
    }

    private ENaturalProjectConnectionType(final String serverType, final EParserMode parserMode)
    {
        this.serverType = serverType;
        this.parserMode = parserMode;
    }

    public static ENaturalProjectConnectionType[] getConnectionTypes()
    {
        return values();
    }

    public String getServerType()
    {
        return this.serverType;
    }

    public EParserMode getParserMode()
    {
        return this.parserMode;
    }
    
    /**
     * The match uses equals, so it is case-sensitive, and a null argument matches nothing and
     * yields _UNKNOWN. Passing "<unknown>" returns _UNKNOWN, because _UNKNOWN is the first
     * constant that carries that string.
     */
    public static ENaturalProjectConnectionType getConnectionTypeByServerType(String serverType){
        for(int i=0; i<getConnectionTypes().length;i++)
            if(getConnectionTypes()[i].getServerType().equals(serverType))
                return getConnectionTypes()[i];
        return _UNKNOWN;
    }
}
