package com.zallador.naturalone.natural.common.server.internal;

import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.server.GetServerInfo;
import com.zallador.naturalone.natural.common.server.Natr0002;
import com.zallador.naturalone.natural.common.server.Natr0003;
import com.zallador.naturalone.natural.common.server.ProcessUtilityTrace;
import com.zallador.naturalone.natural.common.server.external.ConnectionException;
import com.zallador.naturalone.natural.common.server.external.EConnect;
import com.zallador.naturalone.natural.common.server.external.INaturalServer;
import com.zallador.naturalone.natural.common.server.external.INdvConnection;
import com.zallador.naturalone.natural.common.server.external.Natr0007;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;
import com.zallador.naturalone.natural.paltransactions.internal.UtilityProtocol;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;

public class Unlock implements IUnlock {

    /**
     * The seven lists are parallel: index i in each holds one field of the same locked object, so
     * they must always have the same length.
     */
    private ArrayList<String> objName    = new ArrayList<String>();
    private ArrayList<String> objUser    = new ArrayList<String>();
    private ArrayList<String> objDate    = new ArrayList<String>();
    private ArrayList<String> objType    = new ArrayList<String>();
    private ArrayList<String> objLibrary = new ArrayList<String>();
    private ArrayList<String> objDBID    = new ArrayList<String>();
    private ArrayList<String> objFNR     = new ArrayList<String>();
    private String            machineClass;
    private String            currentUser;
    private String            sLockParm;
    private String            thisClass               = "Unlock: ";
    private int               debugLevel              = 0;
    private boolean           readUnlockDataExecuted;
    private boolean           useForcedCheck          = false;
    private boolean           fdicExists              = true;
    private boolean           connectionEstablished   = false;
    private UtilityProtocol   upi;
    private INaturalServer    naturalServer;

/*
 * Constructor reads also files like FDIC and other data which are required by
 * the application which works with this UnlockNatObject.
 */

    public Unlock(INaturalServer naturalServer, int pdebugLevel) {
        this.naturalServer = naturalServer;
        this.debugLevel = pdebugLevel;
        upi = new UtilityProtocol(naturalServer);
        // The constructor connects, reads the values needed later through inits, and closes the
        // connection only if it opened it.
        connectToServer();
        inits();
        closeServer();
    }

    public Unlock(INaturalServer naturalServer) {
        this.naturalServer = naturalServer;
        debugLevel = 0;
        upi = new UtilityProtocol(naturalServer);
        connectToServer();
        inits();
        closeServer();
    }

/*
 * Reads all locked objects matching the given parameters from a Natural server.
 * If errors occur on server then error-info is available with getNatError and
 * getNatShortErrorText.
 * Returns 0 on success, 10001 if no connection could be established, otherwise
 * the return code of the utility call.
 */

    @Override
    public int readUnlockData(String pName, String pType, String pLib, String pUser, String pDate,
                              String pDBID, String pFNR, String pPassword, String pCipher) {

        String cmpalutl_data = "";
        String workData;
        short utilID;
        int returncode;
        boolean ready;
        String action;
        String lDate;

        // Lists and flag are reset first, so a failed call leaves no entries from an earlier read
        // and makes getNumberLockedObjects return -1.
        clearArrayLists();
        readUnlockDataExecuted = false;

        if (debugLevel > 9000) {
            System.out.println(thisClass + "Start of readUnlockData");
            System.out.println(thisClass + "Name: " + pName + " Lib: " + pLib + " Type: " + pType + " DBID: " + pDBID
                    + " FNR: " + pFNR + " User: " + pUser + " Date: " + pDate + " PSW: ***");
        }
        /* check lDate format "YYYY-MM-DD hh:mm:ss.t" and "YYYY-MM-DD hh:mm:ss" */

        if (pDate.length() >= 19 && pDate.substring(4, 5).equals("-")) {
            lDate = pDate.substring(0, 4); // year
            lDate = lDate + pDate.substring(5, 7);
            lDate = lDate + pDate.substring(8, 10);
            lDate = lDate + pDate.substring(11, 13);
            lDate = lDate + pDate.substring(14, 16);
            lDate = lDate + pDate.substring(17, 19);
            // Only an input of exactly 21 chars keeps its tenth; any other length gets "0".
            if (pDate.length() == 21 && pDate.substring(19, 20).equals(".")) {
                lDate = lDate + pDate.substring(20, 21);
            } else {
                lDate = lDate + "0";
            }
        } else {
            // assume the date is given is right format
            lDate = pDate;
        }
        returncode = 0;
        if (connectToServer() == false) {
            return 10001;
        }
        action = "S";
        workData = "";
        ready = false;
        utilID = 12;

        // A reply page holds at most 50 entries. The first request sends action "S" with the
        // search fields. While a page comes back full, "C" requests carrying the continuation data
        // of the previous reply fetch the next page. Paging ends on an empty slot, a reply status
        // other than "0000", or a failed utility call.
        do {
            upi.initUtilityBuffer();
            // machineClass is set in inits; only "MAINFRAME" uses the "03"/"GX" header.
            if (!machineClass.equals("MAINFRAME")) {
                upi.fillUtilityBufferHeader("02", "GN", "", "0");
            } else {
                upi.fillUtilityBufferHeader("03", "GX", "", "0");
            }
            cmpalutl_data = "";
            if (action.equals("S")) {
                action = "C";
                if (useForcedCheck) {
                    cmpalutl_data = addWithBlanks(cmpalutl_data, "S01312", 6, 15);
                } else {
                    cmpalutl_data = addWithBlanks(cmpalutl_data, "S00000", 6, 15);
                }
                // Each field starts where the previous padding ended: the name at offset 15, pUser
                // at 1671, lDate at 2071, and so on up to a total length of 4000.
                cmpalutl_data = addWithBlanks(cmpalutl_data, "N00000" + pName, 39, 1671);
                cmpalutl_data = addWithBlanks(cmpalutl_data, pUser, 8, 2071);
                cmpalutl_data = addWithBlanks(cmpalutl_data, lDate, 15, 2821);
                cmpalutl_data = addWithBlanks(cmpalutl_data, pType, 1, 2871);
                cmpalutl_data = addWithBlanks(cmpalutl_data, pLib, 8, 3271);
                cmpalutl_data = addWithLeading0(cmpalutl_data, pDBID, 5, 3521);
                cmpalutl_data = addWithLeading0(cmpalutl_data, pFNR, 5, 3771);
                cmpalutl_data = addWithBlanks(cmpalutl_data, "", 32, 3803); // filler
                cmpalutl_data = addWithBlanks(cmpalutl_data, pPassword, 8, 3811);
                cmpalutl_data = addWithBlanks(cmpalutl_data, pCipher, 8, 4000);
            } else {
                cmpalutl_data = addWithBlanks(cmpalutl_data, "C00000" + workData, 15, 15);
            }
            upi.fillUtilityBufferData(cmpalutl_data);
            returncode = upi.utilityCall(utilID);
            if (returncode == 0) {
                cmpalutl_data = upi.getUtilityBufferStr();
                // Taken from every successful reply, and sent back after "C00000" in the next
                // request.
                workData = cmpalutl_data.substring(26, 35);
                if (cmpalutl_data.substring(13, 17).equals("0000")) {
                    int i;
                    for (i = 0; i < 50; i++) {
                        // Each reply field is a column of 50 fixed slots, and entry i is read at
                        // index i of every column. For example, entry 2 has its name at 41 + 2*33
                        // = 107 and its user at 1691 + 2*8 = 1707.
                        int bi = 41 + i * 33; // begin i5 (41-73, 74-106...)
                        if (cmpalutl_data.substring(bi, bi + 1).equals(" ")) {
                            // A blank first name char marks the end of the list; i = 99 leaves the
                            // for loop and ready ends paging.
                            i = 99;
                            ready = true;
                        } else {
                            objName.add(cmpalutl_data.substring(bi, bi + 33).trim());
                            bi = 1691 + i * 8; // begin i6 (1691-1698, 1699-1706..)
                            objUser.add(cmpalutl_data.substring(bi, bi + 8).trim());
                            bi = 2091 + i * 15; // begin i7 (2091-2105, 2106-2120...)
                            objDate.add(cmpalutl_data.substring(bi, bi + 15));
                            bi = 2841 + i; // begin i5 (2841, 2842, 2843...)
                            objType.add(cmpalutl_data.substring(bi, bi + 1));
                            bi = 2891 + i * 8; // begin i5 (2891-2898, 2899-2906..)
                            objLibrary.add(cmpalutl_data.substring(bi, bi + 8).trim());
                            bi = 3291 + i * 5; // begin i5 (3291-3295, 3296.....)
                            objDBID.add(removeL0(cmpalutl_data.substring(bi, bi + 5)));
                            bi = 3541 + i * 5; // begin i5 (3541-3545, 3546.....)
                            objFNR.add(removeL0(cmpalutl_data.substring(bi, bi + 5)));
                        }
                    }
                } else {
                    if (debugLevel > 0) {
                        System.out.println("Error from Server TP, RC " + cmpalutl_data.substring(13, 17) + "; Msg1: "
                                + cmpalutl_data.substring(32, 285));
                    }
                    returncode = convertToInt(cmpalutl_data.substring(13, 17));
                    upi.setNatError(returncode);
                    upi.setNatShortErrorText(cmpalutl_data.substring(32, 285).trim());
                    errorLog(cmpalutl_data.substring(32, 285).trim());
                    ready = true;
                }
            } else {
                if (debugLevel > 0) {
                    System.out.println("Error " + returncode + " from Utility Call.");
                }
                errorLog(upi.getnatShortErrorText().trim());
                ready = true;
            }
        } while (ready == false);
        if (returncode == 0) {
            readUnlockDataExecuted = true;
        }
        closeServer();
        // Entries are sorted by name, then library, before callers index them through
        // getLockedObject.
        sortUnlockData();
        if (debugLevel > 9000) {
            System.out.println(thisClass + "End of readUnlockData, number locked: " + objName.size() + "RC = " + returncode);
        }
        return returncode;
    }

/*
 * Returns the number of locked objects read by readUnlockData.
 * Returns -1 if the program has not executed a method "readUnlockData"
 * succesfully before.
 */

    @Override
    public int getNumberLockedObjects() {
        // -1 tells "no successful read" apart from a read that found 0 locked objects.
        if (readUnlockDataExecuted == false) {
            return -1;
        }
        return objName.size();
    }

/*
 * Returns the locked object which is specified by parameter pObjIndex
 * The lockobject is returned in the string array lockedObj
 * The information returned is:
 * string 0 object name
 * 1 object library
 * 2 object user
 * 3 object DBID
 * 4 object FNR
 * 5 object type
 * 6 object lock time
 *
 * If the index is too high the strings are null.
 * If the program has not executed a method readUnlockData successfully before
 * an array of null strings is returned.
 */

    @Override
    public String[] getLockedObject(int pObjIndex) {

        String[] lockedObj = new String[7];

        if (readUnlockDataExecuted == true) {
            // pObjIndex must be 0 or more. An index at or past the count leaves all seven strings
            // null.
            if (pObjIndex < objName.size()) {
                lockedObj[0] = objName.get(pObjIndex).trim();
                lockedObj[1] = objLibrary.get(pObjIndex).trim();
                lockedObj[2] = objUser.get(pObjIndex).trim();
                lockedObj[3] = objDBID.get(pObjIndex);
                lockedObj[4] = objFNR.get(pObjIndex);
                lockedObj[5] = objType.get(pObjIndex);
                lockedObj[6] = objDate.get(pObjIndex);
                // Stored dates are 15 chars, "YYYYMMDDhhmmsst". This turns them into "YYYY-MM-DD
                // hh:mm:ss" and drops the tenth; shorter values are returned unchanged.
                if (lockedObj[6].length() >= 14) {
                    lockedObj[6] = lockedObj[6].substring(0, 4) + "-" + lockedObj[6].substring(4, 6) + "-"
                            + lockedObj[6].substring(6, 8) + " " + lockedObj[6].substring(8, 10) + ":"
                            + lockedObj[6].substring(10, 12) + ":" + lockedObj[6].substring(12, 14);
                }
            }
        }
        return lockedObj;
    }

/*
 * Checks if the given object is locked on the Natural server.
 *
 * If detection failed, the method returns
 * "Error <returncode> from call readUnlockData in Unlock.java".
 *
 * If no errors occur then the method returns are:
 * Natural object is not locked, or more than one object matches "N"
 * Natural object is locked by an other user "O"
 * Natural object is locked by the same user "Y"
 */

    @Override
    public String checkIfObjectIsLocked(String pName, String pType, String pLib, String pUser, String pDate,
            String pDBID, String pFNR, String pPassword, String pCipher) {

        String returnValue;
        int returncode;

        if (debugLevel > 9000) {
            System.out.println(thisClass + "Start of checkIfObjectIsLocked");
        }
        // The forced-check header "S01312" is sent only while this flag is set. It is reset right
        // after the call, so plain readUnlockData calls send "S00000".
        useForcedCheck = true;
        returncode = readUnlockData(pName, pType, pLib, pUser, pDate, pDBID, pFNR, pPassword, pCipher);
        useForcedCheck = false;
        if (returncode == 0) {
            if (getNumberLockedObjects() == 1) {
                if (debugLevel > 9000) {
                    System.out.println(thisClass + "Lock user " + objUser.get(0).trim() + " current user " + currentUser);
                }
                // The trimmed lock owner is compared case-sensitively with the user id read in
                // inits.
                if (currentUser.equals(objUser.get(0).trim())) {
                    returnValue = "Y"; // locked by same user
                } else {
                    returnValue = "O"; // other userid locked it
                }
            } else {
                returnValue = "N"; // N if 0 or more than 1 hits
            }
        } else {
            returnValue = "Error " + String.valueOf(returncode) + " from call readUnlockData in Unlock.java";
        }
        if (debugLevel > 9000) {
            System.out.println(thisClass + "End of checkIfObjectIsLocked, return value " + returnValue);
        }
        return returnValue;
    }

/*
 * Return the SLOCK value of a Natural Server. SLOCK is a Natural profileparm.
 * If error occurs then the return value is "" and errorsituation can be known
 * with methods getNatError and getNatShortErrorText.
 */

    @Override
    public String getSlockParm() {
        if (debugLevel > 9000) {
            System.out.println(thisClass + "Start of getSlockParm(returns value of SLOCK)");
        }
        // An empty sLockParm means not read yet. A read value is cached for the life of this
        // object. A failure returns "" and leaves the field empty, so the next call asks the
        // server again.
        if (sLockParm.equals("")) {
            if (!machineClass.equals("MAINFRAME")) {
                sLockParm = "SPOD"; // not a mainframe: SPOD is assumed
                return sLockParm;
            }
            short utilID = 99;
            // The buffer is prepared before connecting. A failed connect returns "", with error
            // 10001 set by connectToServer.
            upi.initandfillUtilityBuffer("TPUGETPM");
            upi.fillUtilityBufferData("SLOCK");
            if (connectToServer() == false) {
                return "";
            }
            int returncode = upi.utilityCall(utilID);
            closeServer();
            if (returncode == 0) {
                String cmpalutl_data = upi.getUtilityBufferStr();
                // Reply id "XE" marks an error reply. Its code at offsets 20-23 and its text at
                // 32-284 become the values of getNatError and getNatShortErrorText.
                if (cmpalutl_data.substring(2, 4).equals("XE")) {
                    if (debugLevel > 0) {
                        System.out.println("ID=XE, data: " + cmpalutl_data);
                    }
                    upi.setNatError(convertToInt(cmpalutl_data.substring(20, 24).trim()));
                    upi.setNatShortErrorText(cmpalutl_data.substring(32, 285).trim());
                    return "";
                }
                // The value starts at offset 20 and ends at the next blank; without a blank, the
                // rest of the buffer is taken.
                int ind = cmpalutl_data.substring(20).indexOf(" "); /* look for a blank; starting at pos 20 */
                if (ind > 0) {
                    sLockParm = cmpalutl_data.substring(20, ind + 20);
                } else {
                    sLockParm = cmpalutl_data.substring(20);
                }
            } else {
                if (debugLevel > 0) {
                    System.out.println("Error " + returncode + " from Utility Call.");
                }
                errorLog(upi.getnatShortErrorText().trim());
                return "";
            }
        }
        if (debugLevel > 9000) {
            System.out.println(thisClass + "End of getSlockParm, SLOCK=" + sLockParm);
        }
        return sLockParm;
    }

/*
 * Checks whether the unlock functionality is supported on the server.
 * Returns:
 * the return code from the server,
 * -972 if the functionality is not supported,
 * or the error of a failed connect.
 */

    @Override
    public int getUnlockNSC() {

        short utilID = 12;
        int returncode;

        if (debugLevel > 9000) {
            System.out.println(thisClass + "Start of getUnlockNSC");
        }
        upi.initUtilityBuffer();
        upi.fillUtilityBufferHeader("02", "CS", "", "0");
        upi.fillUtilityBufferData("G");
        if (connectToServer()) {
            returncode = upi.utilityCall(utilID);
            if (connectionEstablished) {
                closeServer();
            }
            if (returncode == 0) {
                String cmpalutl_data = upi.getUtilityBufferStr();
                // The server status is a 5-char field at offsets 21-25; text that is not a number
                // converts to 0.
                returncode = convertToInt(cmpalutl_data.substring(21, 26));
                // Status 3 is mapped to -972 and also stored as the error, so getNatError reports
                // it too.
                if (returncode == 3) { // functionality not supported
                    returncode = -972;
                    upi.setNatError(returncode);
                    upi.setNatShortErrorText(cmpalutl_data.substring(26, 279).trim());
                    if (debugLevel > 9000) {
                        System.out.println("Check NSC: " + returncode + " " + cmpalutl_data.substring(26, 279).trim());
                    }
                }
            }
        } else {
            returncode = getNatError();
        }
        if (debugLevel > 9000) {
            System.out.println(thisClass + "End of getUnlockNSC, RC = " + returncode);
        }
        return returncode;
    }

/*
 * Unlock the object which is a Natural object on a Natural Server.
 * Returns the return code from the server; if the connect failed, the
 * error value is available in natError and is returned.
 */

    @Override
    public int unlockNatObj(String pName, String pType, String pLib, String pDBID, String pFNR) {

        short utilID = 12;
        int returncode;
        String cmpalutl_data = "";

        if (debugLevel > 9000) {
            System.out.println(thisClass + "Start of unlockNatObj Name: " + pName + " Lib: " + pLib + " Type: " + pType
                    + " DBID: " + pDBID + " FNR: " + pFNR);
        }
        upi.initUtilityBuffer();
        upi.fillUtilityBufferHeader("02", "UD", "", "0");

        // This request has no separate header field. The name starts at offset 0, type at 1656,
        // library at 1706, DBID at 2106 and FNR at 2356, and the buffer is padded to 4000.
        cmpalutl_data = addWithBlanks(cmpalutl_data, "G00000" + pName, 39, 1656);
        cmpalutl_data = addWithBlanks(cmpalutl_data, pType, 1, 1706);
        cmpalutl_data = addWithBlanks(cmpalutl_data, pLib, 8, 2106);
        cmpalutl_data = addWithLeading0(cmpalutl_data, pDBID, 5, 2356);
        cmpalutl_data = addWithLeading0(cmpalutl_data, pFNR, 5, 4000);

        upi.fillUtilityBufferData(cmpalutl_data);

        if (connectToServer()) {
            returncode = upi.utilityCall(utilID);
            closeServer();
            if (returncode == 0) {
                cmpalutl_data = upi.getUtilityBufferStr();
                // After a successful call the result is the server status at offsets 21-25, not
                // the utility return code.
                returncode = convertToInt(cmpalutl_data.substring(21, 26));
            }
        } else {
            // After a failed connect this is 10001, set by connectToServer.
            returncode = getNatError();
        }
        if (debugLevel > 9000) {
            System.out.println(thisClass + "End of unlockNatObj, RC = " + returncode);
        }
        return returncode;
    }

    @Override
    public boolean fdicExistsOnServer() {
        return fdicExists;
    }

    @Override
    public String getMachineClass() {
        return machineClass;
    }

/*
 * Get a product version from the Natural server.
 * Returns for example "4.2.1.0"; "Error during connect" if no connection.
 */

    @Override
    public String getProductVersion(String pProduct) {
        Natr0007 natr0007;

        if (connectToServer() == false) {
            // This text is returned in place of a version, so a failed connect can only be told by
            // comparing with it.
            return "Error during connect";
        }
        natr0007 = new Natr0007();
        String productVersion = natr0007.getSingleProductVersion(pProduct, upi);
        closeServer();
        return productVersion;
    }

    @Override
    public int getNatError() {
        return upi.getnatError();
    }

    @Override
    public String getNatShortErrorText() {
        return upi.getnatShortErrorText();
    }

    private boolean connectToServer() {
        // connectionEstablished records whether this object opened the connection. An already open
        // connection is reused and is not closed by closeServer.
        connectionEstablished = false;
        if (!naturalServer.isConnected()) {
            try {
                naturalServer.connect(EnumSet.of(EConnect.THROW_ERROR_EXCEPTION));
                connectionEstablished = true;
            } catch (ConnectionException e) {
                upi.setNatShortErrorText(e.getMessage());
                // 10001 is also what readUnlockData returns when the connect fails.
                upi.setNatError(10001);
                if (debugLevel > 0) {
                    System.out.println(thisClass + "ConnectionException:" + e);
                }
                errorLog(e.getMessage().trim());
                return false;
            }
        }
        return true;
    }

    private void closeServer() {
        if (connectionEstablished) {
            try {
                naturalServer.close();
            } catch (PalResultException e) {
                NaturalLog.logError(e);
            } catch (IOException e) {
                NaturalLog.logError(e);
            }
            // Reset even when close throws, so a later closeServer does not close again; close
            // errors are only logged.
            connectionEstablished = false;
        }
    }

/*
 * Sorts the locked objects by object name (bubble sort) and objects with
 * the same object name by library.
 */

    private void sortUnlockData() {
        // Bubble sort over seven parallel lists. Each swap moves all seven at the same index, so
        // an entry's fields stay together. The order is that of String.compareTo, which is
        // case-sensitive.
        String[] tmpStr = new String[7];
        int si1, si2, i1, i2;
        int maxIndexArray;
        int upperIndex; // upper boundary of the unsorted portion of the array
        int libIndex;

        maxIndexArray = objName.size();
        /*
         * sort first for the objectnames
         */
        for (upperIndex = maxIndexArray - 1; upperIndex >= 0; upperIndex--) {
            for (si1 = 0; si1 < upperIndex; si1++) {
                si2 = si1 + 1;
                if (objName.get(si1).compareTo(objName.get(si2)) > 0) {
                    tmpStr[0] = objName.get(si1);
                    tmpStr[1] = objUser.get(si1);
                    tmpStr[2] = objDate.get(si1);
                    tmpStr[3] = objType.get(si1);
                    tmpStr[4] = objLibrary.get(si1);
                    tmpStr[5] = objDBID.get(si1);
                    tmpStr[6] = objFNR.get(si1);
                    objName.set(si1, objName.get(si2));
                    objUser.set(si1, objUser.get(si2));
                    objDate.set(si1, objDate.get(si2));
                    objType.set(si1, objType.get(si2));
                    objLibrary.set(si1, objLibrary.get(si2));
                    objDBID.set(si1, objDBID.get(si2));
                    objFNR.set(si1, objFNR.get(si2));
                    objName.set(si2, tmpStr[0]);
                    objUser.set(si2, tmpStr[1]);
                    objDate.set(si2, tmpStr[2]);
                    objType.set(si2, tmpStr[3]);
                    objLibrary.set(si2, tmpStr[4]);
                    objDBID.set(si2, tmpStr[5]);
                    objFNR.set(si2, tmpStr[6]);
                }
            }
        }
        /*
         * sort for those objects with the same object names
         */
        for (i1 = 0; i1 < maxIndexArray - 1; i1++) {
            // For a run of equal names, libIndex becomes the last index of the run, and only that
            // run is sorted by library.
            i2 = i1 + 1;
            if (objName.get(i1).equals(objName.get(i2))) {
                // If the run reaches the end of the lists, no differing name is found and libIndex
                // stays the last index.
                libIndex = maxIndexArray - 1;
                for (; i2 < maxIndexArray; i2++) {
                    if (objName.get(i1).equals(objName.get(i2)) == false) {
                        libIndex = i2 - 1;
                        break;
                    }
                }
                for (upperIndex = libIndex - 1; upperIndex >= i1; upperIndex--) {
                    for (si1 = i1; si1 <= upperIndex; si1++) {
                        si2 = si1 + 1;
                        if (objLibrary.get(si1).compareTo(objLibrary.get(si2)) > 0) {
                            tmpStr[0] = objName.get(si1);
                            tmpStr[1] = objUser.get(si1);
                            tmpStr[2] = objDate.get(si1);
                            tmpStr[3] = objType.get(si1);
                            tmpStr[4] = objLibrary.get(si1);
                            tmpStr[5] = objDBID.get(si1);
                            tmpStr[6] = objFNR.get(si1);
                            objName.set(si1, objName.get(si2));
                            objUser.set(si1, objUser.get(si2));
                            objDate.set(si1, objDate.get(si2));
                            objType.set(si1, objType.get(si2));
                            objLibrary.set(si1, objLibrary.get(si2));
                            objDBID.set(si1, objDBID.get(si2));
                            objFNR.set(si1, objFNR.get(si2));
                            objName.set(si2, tmpStr[0]);
                            objUser.set(si2, tmpStr[1]);
                            objDate.set(si2, tmpStr[2]);
                            objType.set(si2, tmpStr[3]);
                            objLibrary.set(si2, tmpStr[4]);
                            objDBID.set(si2, tmpStr[5]);
                            objFNR.set(si2, tmpStr[6]);
                        }
                    }
                }
            }
        }
    }

/*
 * Defensive Conversion of String to Int
 */

    private int convertToInt(String dStr) {
        int value;

        try {
            // Any text that is not an integer, including an empty field, gives 0, the same as a
            // field holding 0.
            value = Integer.parseInt(dStr.trim());
        } catch (NumberFormatException e) {
            if (debugLevel > 0) {
                System.out.println("NumberFormatException:" + e);
            }
            value = 0;
        }
        return value;
    }

/*
 * This method adds to dStr the string data with a maximal length of dataLen
 * If len is greater than datalen the last letters up to len are filled with
 * blanks.
 */

    private String addWithBlanks(String dStr, String data, int dataLen, int len) {
        // len is an absolute end offset in the whole buffer, not a field width: data is cut to
        // dataLen chars and the buffer is then padded with blanks up to len. For example, "S00000"
        // with dataLen 6 and len 15 on an empty buffer gives 6 chars plus 9 blanks, so the next
        // field starts at offset 15. A buffer already len chars or longer gets no padding and is
        // never shortened.
        String tempStr = dStr;
        if (data.length() > dataLen) {
            tempStr += data.substring(0, dataLen);
        } else {
            tempStr += data;
        }
        while (tempStr.length() < len) {
            tempStr += " ";
        }
        return tempStr;
    }

/*
 * Adds to dStr the string data with length dataLen in leading 0s.
 */

    private String addWithLeading0(String dStr, String data, int dataLen, int len) {
        // Pads on the left to dataLen, so "12" with dataLen 5 becomes "00012". A longer value is
        // not padded, and addWithBlanks cuts it to its first dataLen chars.
        String tempData = data;
        if (tempData.length() < dataLen) {
            while (tempData.length() < dataLen) {
                tempData = "0" + tempData;
            }
        }
        return addWithBlanks(dStr, tempData, dataLen, len);
    }

/*
 * Removes leading 0s.
 * If the string contains non digit then no evaluation is done; 0 is returned
 */

    private String removeL0(String dStr) {
        // "00012" gives "12" and "00000" gives "0", since at least one char is kept. Any non-digit
        // makes the result "0". A field of only blanks trims to "" and is returned as "".
        String tempStr = dStr.trim();

        for (int i = 0; i < tempStr.length(); i++) {
            if (!Character.isDigit(tempStr.charAt(i))) {
                return "0";
            }
        }
        while (tempStr.length() > 1 && tempStr.substring(0, 1).equals("0")) {
            tempStr = tempStr.substring(1, tempStr.length());
        }
        return tempStr;
    }

/*
 * Read data from the Natural server which are always necessary for the
 * Unlock rpc.
 */

    private void inits() {
        Natr0002 natr0002;
        Natr0003 natr0003;
        // Starts empty so getSlockParm reads SLOCK on its first use.
        sLockParm = "";
        readUnlockDataExecuted = false;
        clearArrayLists();
        INdvConnection ndvConnection = naturalServer.getNdvConnection();
        if (!ndvConnection.getUtilityTraceUser().equals("")) {
            ProcessUtilityTrace processUtilityTrace = new ProcessUtilityTrace();
            processUtilityTrace.checkAndSetTraceValue(ndvConnection.getUtilityTraceUser(), naturalServer);
        }
        natr0002 = new Natr0002();
        // fdicExists keeps its default true when the system files cannot be read.
        if (natr0002.getSystemFiles(upi) == 0) {
            fdicExists = natr0002.fdicExists();
        }
        natr0003 = new Natr0003();
        // The machine class selects the request header in readUnlockData and decides whether
        // getSlockParm asks the server at all.
        machineClass = natr0003.getSysvar("*MACHINE-CLASS", upi).trim();
        currentUser = ndvConnection.getUid();
    }

/*
 * Clears all the arraylists declared in this class.
 */

    private void clearArrayLists() {
        // All seven are cleared together to keep the lists the same length.
        objName.clear();
        objType.clear();
        objLibrary.clear();
        objDBID.clear();
        objFNR.clear();
        objUser.clear();
        objDate.clear();
    }

    private void errorLog(String errorText) {

        GetServerInfo getServerInfo = new GetServerInfo();
        // The exception is created only to record the caller's stack trace in the log; it is never
        // thrown.
        Exception e = new Exception();
        String st1 = getServerInfo.readData(naturalServer);
        NaturalLog.logError(errorText + " (" + st1 + ")", e);

    }

}
