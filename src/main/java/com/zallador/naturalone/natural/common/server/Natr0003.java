package com.zallador.naturalone.natural.common.server;

import com.zallador.naturalone.natural.paltransactions.internal.UtilityProtocol;

/**
 * Utility class "NATR0003" - provides values for System Variables in the UtilityBuffer.
 * 
 * A Natural server contains many System Variables that provide different information <br>
 * on the Natural Server.
 * 
 */
public class Natr0003
{
    /**
     * Holds the result of the most recent getSysvar call only.
     */
    private int errorNr = 0;

    private String thisClass = "Natr0003: ";

    /**
     * Retrieves value of requested System Variable from the Natural server.
     * 
     * @param pSysvar Name of System Variable.
     * @param upi Instance of UtilityProtocol.
     * @return value of System Variable.
     */
    public String getSysvar(String pSysvar, UtilityProtocol upi)
    {
        int debugLevel = upi.getDebugLevel();

        if (debugLevel > 9000)
            System.out.println(thisClass + "Start of getSysvar: " + pSysvar);

        // The variable name follows a fixed 20-character header.
        upi.initandfillUtilityBuffer("00SV         0000   " + pSysvar);
        short utilityId = 13;

        errorNr = upi.utilityCall(utilityId);

        if (errorNr != 0)
        {
            if (debugLevel > 0)
                System.out.println(thisClass + "Error " + errorNr + " from Utility Call.");
            // An error is returned as text in place of a value, so callers must check getErrorNr()
            // to tell the two apart.
            return "Error " + String.valueOf(errorNr) + " from server call";
        }

        // The value occupies the 253 characters from position 52 and is trimmed. A shorter buffer
        // throws StringIndexOutOfBoundsException.
        String result = upi.getUtilityBufferStr().substring(52, 305).trim();

        if (debugLevel > 9000)
            System.out.println(thisClass + "End of getSysvar, value: " + result);
        return result;
    }

    public int getErrorNr()
    {
        return errorNr;
    }

}
