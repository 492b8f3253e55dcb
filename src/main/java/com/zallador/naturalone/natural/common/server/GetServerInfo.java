package com.zallador.naturalone.natural.common.server;

import com.zallador.naturalone.natural.paltransactions.external.IPalTransactions;
import com.zallador.naturalone.natural.paltransactions.internal.UtilityProtocol;

public class GetServerInfo
{
    /**
     * Result of the last utilityCall in readData; 0 means success, any other value is returned as
     * an error text.
     */
    private int errorNr = 0;
    private int debugLevel = 0;
    // 0: no debug messages // greater than 0: error messages // greater than 9000: trace messages
    private String thisClass = "GetServerInfo: ";

    private UtilityProtocol upi;

    /**
     * Constructor with debug level
     * 
     * @param pdebugLevel debug level
     */
    public GetServerInfo(int pdebugLevel)
    {
        debugLevel = pdebugLevel;
    }

    public GetServerInfo()
    {
        debugLevel = 0;
    }

    /**
     * Retrieve the Natural version and server system information
     * 
     * @param palin
     *            PalTransactions implementation
     * @return String with server info, or an error message
     */
    public String readData(IPalTransactions palin)
    {
        short UtilId = 99; // Utility ID for system info  

        // If a higher debugLevel is requested here than the one in UtilityProtocol,
        // this higher level is also set in UtilityProtocol
        upi = new UtilityProtocol(palin);
        // This only ever raises the protocol's debug level, never lowers it, so a protocol that is
        // already more verbose stays that way.
        if (upi.getDebugLevel() < debugLevel)
        {
            upi.setDebugLevel(debugLevel);
        }

        if (debugLevel > 9000)
        {
            System.out.println(thisClass + "Start of ReadData");
        }

        // Request header of utility 99; the first 875 characters of the reply are evaluated
        upi.initandfillUtilityBuffer("TPUSRINF00TL         0000   ");

        // Call Utility Server with specified ID        
        errorNr = upi.utilityCall(UtilId);
        if (errorNr != 0)
        {
            if (debugLevel > 0)
            {
                System.out.println(thisClass + "Error " + errorNr + " from Utility Call.");
            }
            return "Error: " + String.valueOf(errorNr) + " from Utility Call.";
        }

        // Limit the reply to 875 characters
        String SystemInfoData = upi.getUtilityBufferStr().substring(0, 875);
        // All offsets below index into the 875-character slice, so the reply buffer must hold at
        // least 875 characters or substring throws StringIndexOutOfBoundsException.
        if (SystemInfoData.substring(2, 4).equals("XE"))
        { // XE marks an error reply
            // The error text at 32..284 is also stored on the protocol, so it is kept there as
            // well as in the returned string.
            upi.setNatShortErrorText(SystemInfoData.substring(32, 285).trim());
            if (debugLevel > 0)
            {
                System.out.println(thisClass + "Error XE " + SystemInfoData.substring(20, 20 + 265).trim()
                    + " from Utility Call.");
            }
            return "Error: "
                + SystemInfoData.substring(32, 285)
                    .trim();
        }
        if (debugLevel > 0)
        {
            System.out.println(thisClass + "Returned " + SystemInfoData.substring(28));
        }
        // Drop the 28-character header; every offset from here on is relative to it, e.g. 190 here
        // is 218 in the raw reply.
        SystemInfoData = SystemInfoData.substring(28);
        if (SystemInfoData.substring(0, 7).equals("Error: "))
        {        // Error from Utility
            SystemInfoData = "Error from GetServerInfo.readData: " + SystemInfoData.substring(7);
        }
        else
        { // No error from Utility, analyze/extract the NDV info
            String ErrMsg = "";
            // Seven zeros at 190..196 mean the last command had no error; the error number is the
            // last four characters of that field (193..196).
            if (!SystemInfoData.substring(190, 197).equals("0000000"))
            {// Real error from last command
                ErrMsg = "Error " + SystemInfoData.substring(193, 197).trim() + " line "
                    + SystemInfoData.substring(197, 201).trim() + " in " + SystemInfoData.substring(201, 209).trim()
                    + " type " + SystemInfoData.substring(209, 210).trim() + " level "
                    + SystemInfoData.substring(221, 225).trim() + " library "
                    + SystemInfoData.substring(225, 233).trim() + "; ";
            }
            // The TECH part is always appended, after any error part, which ends with "; ".
            ErrMsg = ErrMsg + "TECH: library " + SystemInfoData.substring(26, 34).trim() + " Vers/SM: "
                + SystemInfoData.substring(34, 44).trim() + " NSC " + SystemInfoData.substring(52, 55).trim()
                + " OP-Sys " + SystemInfoData.substring(55, 87).trim() + " Code-Page "
                + SystemInfoData.substring(506, 570).trim() + " Last-Cmd "
                + SystemInfoData.substring(158, 190).trim();
            SystemInfoData = ErrMsg;
        }
        // Every failure path returns text beginning with "Error", so callers can tell failures
        // from server info by that prefix.
        return SystemInfoData;
    }
}
