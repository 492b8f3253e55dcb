/*
 * Asks a Natural server for its system file settings through utility call 9 and keeps the parsed
 * values for later reads. getSystemFiles must run first. It fills the utility buffer with a fixed
 * request, calls the utility, and on success cuts a 148-character slice of the reply into database
 * IDs, file numbers, passwords, cipher codes, VSAM names and two existence flags. Until a call
 * succeeds, the int getters return 0 and the string getters return null. After one success the
 * values stay until a later success overwrites them.
 */
package com.zallador.naturalone.natural.common.server;

import com.zallador.naturalone.natural.paltransactions.internal.UtilityProtocol;

/**
 * Utility class "NATR0002" - provides values for the System Files in UtilityBuffer.
 * 
 */
public class Natr0002
{
    /**
     * Set only after a successful utility call and never cleared, so a later failing call leaves
     * the earlier values readable.
     */
    private boolean getSystemFilesExecuted = false;

    /**
     * debugLevel is copied from the UtilityProtocol on each getSystemFiles call and also controls
     * convertToInt's error output, while errorNr keeps the last call's result.
     */
    private int debugLevel, errorNr = 0;
    private int fddmdbid, fddmfnr, fnatdbid, fuserdbid, fsecdbid, fdicdbid;
    private int fnatfnr, fuserfnr, fsecfnr, fdicfnr;
    private String fnatpsw, fuserpsw, fsecpsw, fdicpsw;
    private String fnatcip, fusercip, fseccip, fdiccip;
    private String fnatvsm, fuservsm, fsecvsm, fdicvsm;
    private String fdicExists, fsecExists;

    private String thisClass = "Natr0002: ";

    /**
     * Transmits utility 9 to variable UtilityBuffer and then separates the content with <br>
     * a substring in the String with the definitions.
     * 
     * @param upi Instance of UtilityProtocol.
     * @return errorNr
     */
    public int getSystemFiles(UtilityProtocol upi)
    {
        // A level above 9000 traces entry and exit, and any level above 0 prints errors.
        this.debugLevel = upi.getDebugLevel();
        if (debugLevel > 9000)
            System.out.println(thisClass + "Start of getSystemFiles");

        upi.initandfillUtilityBuffer("00SF         0000   YY");
        short utilityId = 9;

        errorNr = upi.utilityCall(utilityId);

        // On error the code is returned unchanged and no field is touched.
        if (errorNr != 0)
        {
            if (debugLevel > 0)
                System.out.println(thisClass + "Error " + errorNr + " from Utility Call.");
            return errorNr;
        }

        getSystemFilesExecuted = true;
        // Characters 20 to 167 of the reply are the 148 characters that separateData expects. A
        // reply shorter than 168 characters makes substring throw StringIndexOutOfBoundsException
        // to the caller.
        String result = upi.getUtilityBufferStr().substring(20, 168);
        separateData(result, upi.printResultsIsSet());

        if (debugLevel > 9000)
            System.out.println(thisClass + "End of getSystemFiles");
        return 0;
    }

    /**
     * Returns whether FDIC exists.
     * 
     * @return fdicExists
     */
    public boolean fdicExists()
    {
        // Valid only after getSystemFiles has succeeded, because before that the field is null and
        // equals throws. Only an exact uppercase Y counts as true.
        if (fdicExists.equals("Y"))
            return true;
        else
            return false;
    }

    /**
     * Returns whether FSEC exists.
     * 
     * @return fsecExists
     */
    public boolean fsecExists()
    {
        // Same rule as fdicExists: it needs a prior successful call, and only Y yields true.
        if (fsecExists.equals("Y"))
            return true;
        else
            return false;
    }

    public int getFnatDbid()
    {
        if (getSystemFilesExecuted)
            return fnatdbid;
        return 0;
    }

    public int getFnatFnr()
    {
        if (getSystemFilesExecuted)
        return fnatfnr;
    return 0;
    }

    /**
     * The string getters have no executed check and return null before the first successful call.
     */
    public String getFnatPassword()
    {
        return fnatpsw;
    }

    public String getFnatCipher()
    {
        return fnatcip;
    }

    public String getFnatVsamName()
    {
        return fnatvsm;
    }

    public int getFuserDbid()
    {
        if (getSystemFilesExecuted)
            return fuserdbid;
        return 0;
    }

    public int getFuserFnr()
    {
        if (getSystemFilesExecuted)
        return fuserfnr;
    return 0;
    }

    public String getFuserPassword()
    {
        return fuserpsw;
    }

    public String getFuserCipher()
    {
        return fusercip;
    }

    public String getFuserVsamName()
    {
        return fuservsm;
    }

    public int getFdicDbid()
    {
        if (getSystemFilesExecuted)
            return fdicdbid;
        return 0;
    }

    public int getFdicFnr()
    {
        if (getSystemFilesExecuted)
            return fdicfnr;
        return 0;
    }

    public String getFdicPassword()
    {
        return fdicpsw;
    }

    public String getFdicCipher()
    {
        return fdiccip;
    }

    public String getFdicVsamName()
    {
        return fdicvsm;
    }

    public int getFsecDbid()
    {
        if (getSystemFilesExecuted)
            return fsecdbid;
        return 0;
    }

    public int getFsecFnr()
    {
        if (getSystemFilesExecuted)
            return fsecfnr;
        return 0;
    }

    public String getFsecPassword()
    {
        return fsecpsw;
    }

    public String getFsecCipher()
    {
        return fseccip;
    }

    public String getFsecVsamName()
    {
        return fsecvsm;
    }

    public int getFddmDbid()
    {
        if (getSystemFilesExecuted)
            return fddmdbid;
        return 0;
    }

    public int getFddmFnr()
    {
        if (getSystemFilesExecuted)
            return fddmfnr;
        return 0;
    }

    /**
     * Separates the utility information from UB into the separate variables.
     * 
     * @param pStr String containing the information from the Natural server.
     * @param printResult Determines whether results should be printed in Console.
     */
    private void separateData(String pStr, boolean printResult)
    {
        // The slice holds four blocks of 34 characters in the order FNAT, FUSER, FSEC, FDIC. Each
        // block is a 5-character DBID, a 5-character file number, and three 8-character fields for
        // password, cipher and VSAM name. 4 x 34 = 136, FDDM's DBID and number then reach 146, and
        // the two flags fill positions 146 and 147.
        this.fnatdbid = convertToInt(pStr.substring(0, 5));
        this.fnatfnr = convertToInt(pStr.substring(5, 10));
        // String fields are stored as cut, including any padding blanks.
        this.fnatpsw = pStr.substring(10, 18);
        this.fnatcip = pStr.substring(18, 26);
        this.fnatvsm = pStr.substring(26, 34);
        this.fuserdbid = convertToInt(pStr.substring(34, 39));
        this.fuserfnr = convertToInt(pStr.substring(39, 44));
        this.fuserpsw = pStr.substring(44, 52);
        this.fusercip = pStr.substring(52, 60);
        this.fuservsm = pStr.substring(60, 68);
        this.fsecdbid = convertToInt(pStr.substring(68, 73));
        this.fsecfnr = convertToInt(pStr.substring(73, 78));
        this.fsecpsw = pStr.substring(78, 86);
        this.fseccip = pStr.substring(86, 94);
        this.fsecvsm = pStr.substring(94, 102);
        this.fdicdbid = convertToInt(pStr.substring(102, 107));
        this.fdicfnr = convertToInt(pStr.substring(107, 112));
        this.fdicpsw = pStr.substring(112, 120);
        this.fdiccip = pStr.substring(120, 128);
        this.fdicvsm = pStr.substring(128, 136);
        this.fddmdbid = convertToInt(pStr.substring(136, 141));
        this.fddmfnr = convertToInt(pStr.substring(141, 146));
        this.fdicExists = pStr.substring(146, 147);
        this.fsecExists = pStr.substring(147, 148);

        // Only DBIDs, file numbers and flags are printed; passwords, ciphers and VSAM names are
        // not.
        if (printResult)
        {
            System.out.println("FNAT  DBID:  " + fnatdbid + " FNR: " + fnatfnr);
            System.out.println("FUSER DBID:  " + fuserdbid + " FNR: " + fuserfnr);
            System.out.println("FSEC  DBID:  " + fsecdbid + " FNR: " + fsecfnr);
            System.out.println("FDIC  DBID:  " + fdicdbid + " FNR: " + fdicfnr);
            System.out.println("FDIC exists: " + fdicExists);
            System.out.println("FSEC exists: " + fsecExists);
        }
    }

    /**
     * Converts the parameter string using Integer.parseInt().
     * 
     * @param dStr A string to be converted to an int.
     * @return Integer from parameter.
     */
    private int convertToInt(String dStr)
    {
        // Trims before parsing, so a field such as "   42" gives 42. A field of blanks or
        // non-numeric text raises NumberFormatException, which is caught and yields 0, the same as
        // a real zero.
        int value = 0;
        try
        {
            value = Integer.parseInt(dStr.trim());
        }
        catch (NumberFormatException e)
        {
            if (debugLevel > 0)
                System.out.println("NumberFormatException:" + e);
            value = 0;
        }
        return value;
    }
}
