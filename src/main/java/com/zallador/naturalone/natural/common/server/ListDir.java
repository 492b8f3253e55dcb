package com.zallador.naturalone.natural.common.server;

import com.zallador.naturalone.natural.common.interfaces.external.INdvObject;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.server.external.IListDir;
import com.zallador.naturalone.natural.pal.external.IPalTypeObject;
import com.zallador.naturalone.natural.pal.external.IPalTypeSystemFile;
import com.zallador.naturalone.natural.pal.external.ObjectType;
import com.zallador.naturalone.natural.paltransactions.external.IPalTransactions;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;
import com.zallador.naturalone.natural.paltransactions.internal.UtilityProtocol;

import java.io.IOException;

/**
 * 
 * Implementation of a service class providing information about repository or system files objects of the ListDir buffer.
 *
 */
public class ListDir implements IListDir
{
    /**
     * Utility ID passed to utilityCall when the request is sent through the utility buffer.
     */
    private final static short LISTDIR_UTILITY_ID = 32;
    /**
     * Two-character version written at positions 21-22 of every request.
     */
    private final static String PROTOCOL_VERSION  = "01";
    /**
     * Compared exactly, case-sensitive, with the trimmed *MACHINE-CLASS value; any other value, or
     * null, counts as open systems.
     */
    private final static String MASCHINE_CLASS_MF = "MAINFRAME";
    
    private int               debugLevel    = 0;
    private String            machineClass;
    private String            thisClass     = "ListDir: ";
    private UtilityProtocol   protocol;
    /**
     * -1 until the first read; afterwards it holds the code of the last step, so after a PAL
     * fallback it is the PAL result, not the utility code.
     */
    private int               returnCode    = -1;

    /**
     * True only after properties were stored from a PAL object; every read resets it.
     */
    private boolean           palProperties = false;
    /**
     * Created lazily by getListDirValuesInt and kept across reads, so the MF/OS choice made at
     * creation stays even if a later read reports another machine class.
     */
    private ListDirValues     listDirValues;

    /**
     * Constructor
     */
    public ListDir()
    {
        this(0);
    }

    /**
     * Constructor with debug level gives additional info
     * 
     * @param pdebugLevel debug level
     */
    public ListDir(int pdebugLevel)
    {
        debugLevel = pdebugLevel;
    }

    /* ************** Common functions *************** */

    public int readLISTDIRData(IPalTransactions palin, INdvObject object)
    {
        // Reset first so a PAL result from an earlier call does not carry over into this one.
        palProperties = false;

        // A new protocol for each call; getNatError and getNatShortErrorText read from it, so they
        // need readLISTDIRData to have run first or protocol is still null.
        protocol = new UtilityProtocol(palin);
        protocol.setDebugLevel(debugLevel);

        if (debugLevel > 9000)
        {
            System.out.println(thisClass + "Start of readLISTDIRData");
        }
        // Get machineClass
        Natr0003 natr0003 = new Natr0003();
        // The machine class must be known before getListDirValuesInt first runs, because it
        // decides between the MF and OS values classes.
        machineClass = natr0003.getSysvar("*MACHINE-CLASS", protocol).trim();
        // A nonzero code here skips the utility-buffer path below, since that path runs only when
        // returnCode is 0.
        returnCode = natr0003.getErrorNr();

        // Only with a trace level above 9000 does this failure end the method; otherwise the code
        // carries on and the PAL branch below still runs for those two types.
        if (returnCode != 0)
        {
            if (debugLevel > 9000)
            {
                System.out.println(thisClass + "Unable to determine maschine class, RC = " + returnCode);
                return returnCode;
            }
        }
        // These two types are always read through PAL and never through the utility buffer.
        if ((object.getType() == 8)
                || (object.getType() == 32768))
        {
            // PAL
            returnCode = readDataFromPal(palin, object);
        }
        else
        {
            // LISTDIR
            if (returnCode == 0)
            {
                // - first access utility buffer, when unsuccessful the PAL is used
                returnCode = readDataFromUtilityBuffer(object);
                // Any nonzero code, including -1 from a failed store, falls back to PAL, whose
                // code then replaces the utility code.
                if (returnCode != 0)
                {
                    // - if fails the PAL is used
                    returnCode = readDataFromPal(palin, object);
                }
            }
        }

        if (debugLevel > 9000)
        {
            System.out.println(String.format("%s - %s - %s/%s: returnCode = %d - initialized = %s - method = %s", //$NON-NLS-1$
                    isMainframe() ? "MF" : "OS", //$NON-NLS-1$ //$NON-NLS-2$
                    ObjectType.getInstanceIdName().get(object.getType()), object.getLibrary(), object.getObjectName(),
                    returnCode, isInitialized(), isPALProperties() ? "PAL" : "Utility Buffer")); //$NON-NLS-1$ //$NON-NLS-2$
            System.out.println(thisClass + "End of readLISTDIRData, RC = " + returnCode);
        }
        return returnCode;
    }

    /**
     * Gets the machine class property value.
     * @return value of machine class
     */
    public String getMachineClass()
    {
        return machineClass;
    }

    /**
     * Verifies whether the current environment is mainframe or not.
     * @return <code>true</code>, if the current environment is mainframe, otherwise <code>false</code>
     */
    public boolean isMainframe()
    {
        // The constant is on the left, so a null machine class before the first read just gives
        // false.
        return MASCHINE_CLASS_MF.equals(getMachineClass());
    }

    /**
     * Gets the debug level.
     * @return debug level property
     */
    public int getDebugLevel()
    {
        return debugLevel;
    }

    /**
     * Gets the last Natural error number.
     * @return last Natural error number
     */
    public int getNatError()
    {
        return protocol.getnatError();
    }

    /**
     * Gets the last Natural short error text. 
     * @return last Natural short error text
     */
    public String getNatShortErrorText()
    {
        return protocol.getnatShortErrorText();
    }

    /**
     * Gets the return code from the utility buffer.
     * @return value of return code
     */
    public int getReturnCode()
    {
        return returnCode;
    }

    /**
     * Verifies whether the properties of the object were read from PAL functions or not.
     * @return <code>true</code>, if the properties were read from PAL, otherwise <code>false</code>
     */
    public boolean isPALProperties()
    {
        return palProperties;
    }

    /**
     * Gets a specialized <code>ListDirValues</code> instance based on the current environment.
     * @return <code>ListDirValuesOS</code> for OpenSystems and <code>ListDirValuesMF</code> for Mainframe 
     */
    public ListDirValues getListDirValues()
    {
        return listDirValues;
    }

    public ListDirValuesMF getListDirValuesMF()
    {
        // Returns the MF values only while they are not yet initialized; it gives null for OS
        // values, before creation, or once initialized.
        return ((listDirValues != null) && (listDirValues instanceof ListDirValuesMF)
                            && (!((ListDirValuesMF) listDirValues).isInitialized()))
                                                                                    ? (ListDirValuesMF) listDirValues
                                                                                    : null;
    }

    public ListDirValuesOS getListDirValuesOS()
    {
        // Same rule as getListDirValuesMF, for the OS values.
        return ((listDirValues != null) && (listDirValues instanceof ListDirValuesOS)
                            && (!((ListDirValuesOS) listDirValues).isInitialized()))
                                                                                    ? (ListDirValuesOS) listDirValues
                                                                                    : null;
    }

    /**
     * Verifies whether the object properties were initialized or not.
     * @return <code>true</code>, if the properties were read from PAL or from the utility buffer, and have available values, otherwise <code>false</code>
     */
    public boolean isInitialized()
    {
        ListDirValues object = getListDirValues();
        // False before any read or accessor has created the values object.
        return object != null ? object.isInitialized() : false;
    }

    /**
     * Verifies whether the values were obtained from PAL objects or not.
     * @return <code>true</code>, if the values were stored from PAL objects, otherwise <code>false</code>
     */
    public boolean valuesFromPAL()
    {
        // Accessors go through getListDirValuesInt, so calling one before a read creates the
        // values object, as OS unless the machine class is already MAINFRAME.
        return getListDirValuesInt().isFromPAL();
    }

    /**
     * Gets the Date and Time of the last modification in the acceptance phase of the object
     * @return value of the accDateTime field
     */
    public String getAccDateTime()
    {
        return getListDirValuesInt().accDateTime;
    }

    /**
     * Gets the full name of the source object: type as number.
     * @return type of the source object.
     */
    public String getSrcObjType()
    {
        return getListDirValuesInt().getSrcObjType();
    }

    /**
     * Gets the full name of the source object: type as word.
     * @return type name of source object
     */
    public String getSrcObjTypeName()
    {
        return getListDirValuesInt().getSrcObjTypeName();
    }

    /**
     * Gets the name of the source object
     * @return source object's name.
     */
    public String getSrcObjName()
    {
        return getListDirValuesInt().getSrcObjName();
    }

    /**
     * Gets the name of the system file where the source object is located
     * @return system file name
     */
    public String getSrcLibrary()
    {
        return getListDirValuesInt().getSrcLibrary();
    }

    /**
     * Gets the Date and Time of the last modification of the source object.
     * @return value of the srcObjDateTime field
     */
    public String getSrcDateTime()
    {
        return getListDirValuesInt().getSrcDateTime();
    }

    /**
     * Gets the source object's user name.
     * @return user name
     */
    public String getSrcUser()
    {
        return getListDirValuesInt().getSrcUser();
    }

    /**
     * Gets the program execution mode of the source object.
     * @return program execution mode
     */
    public String getSrcProgMode()
    {
        return getListDirValuesInt().getSrcProgMode();
    }

    /**
     * Gets the name of the transaction processing system (like CICS, IDMS,...).
     * @return the name of the transaction processing system
     */
    public String getSrcTPSystem()
    {
        return getListDirValuesInt().getSrcTPSystem();
    }

    /**
     * Gets the ID of the terminal at which the source was copied in.
     * @return the ID of the terminal
     */
    public String getSrcTerminalID()
    {
        return getListDirValuesInt().getSrcTerminalID();
    }

    /**
     * Gets the operating system on which the source object was copied in.
     * @return the operating system on which the source object was copied in
     */
    public String getSrcOPSystem()
    {
        return getListDirValuesInt().getSrcOPSystem();
    }

    /**
     * Gets the name of the transaction application (like BATCH, TSO, ...).
     * @return name of the transaction application
     */
    public String getSrcTAName()
    {
        return getListDirValuesInt().getSrcTAName();
    }

    /**
     * Gets the version of the application layout with which the source object was copied in.
     * @return version of the application layout
     */
    public int getSrcAPPLVersion()
    {
        return getListDirValuesInt().getSrcAPPLVersion();
    }

    /**
     * Gets the version of the control information structure with which the source object was copied in. 
     * @return version of the control information structure
     */
    public int getSrcCNTLVersion()
    {
        return getListDirValuesInt().getSrcCNTLVersion();
    }

    /**
     * Gets the Natural version number 
     * @return Natural version number
     */
    public String getSrcNATVersion()
    {
        return getListDirValuesInt().getSrcNATVersion();
    }

    /**
     * Gets the code page of the source object
     * @return code page of the source object
     */
    public String getSrcCodepage()
    {
        return getListDirValuesInt().getSrcCodepage();
    }

    /**
     * Gets the size in Kbytes of the object
     * @return size of the object in KB
     */
    public int getSrcSize()
    {
        return getListDirValuesInt().getSrcSize();
    }

    /**
     * Gets the type of the object
     * @return type of the object
     */
    public String getCatObjType()
    {
        return getListDirValuesInt().getCatObjType();
    }

    /**
     * Gets the full type of the object
     * @return full type of the object
     */
    public String getCatObjTypeName()
    {
        return getListDirValuesInt().getCatObjTypeName();
    }

    /**
     * Gets the original name of the object (for console commands)
     * @return the original name of the object
     */
    public String getCatObjName()
    {
        return getListDirValuesInt().getCatObjName();
    }

    /**
     * Gets the name of the system file where the object is cataloged
     * @return the name of the system file
     */
    public String getCatLibrary()
    {
        return getListDirValuesInt().getCatLibrary();
    }

    /**
     * Gets the ID of  the database where the object is cataloged
     * @return ID of the database
     */
    public int getCatLibraryDBID()
    {
        return getListDirValuesInt().getCatLibraryDBID();
    }

    /**
     * Gets the file number of the system file where the object is cataloged
     * @return the file number of the system file
     */
    public int getCatLibraryFNR()
    {
        return getListDirValuesInt().getCatLibraryFNR();
    }

    /**
     * Gets the Date and Time when the object was cataloged 
     * @return Date and Time when the object was cataloged
     */
    public String getCatDateTime()
    {
        return getListDirValuesInt().getCatDateTime();
    }

    /**
     * Gets the Date and Time extracted from the object
     * @return Date and Time extracted from the object
     */
    public String getCatTimestamp()
    {
        return getListDirValuesInt().getCatTimestampDateTime();
    }

    /**
     * Gets the user ID of the user who cataloged the object
     * @return the user ID of the user
     */
    public String getCatUser()
    {
        return getListDirValuesInt().getCatUser();
    }

    /**
     * Gets the program execution mode of the cataloged object.
     * @return program execution mode
     */
    public String getCatProgMode()
    {
        return getListDirValuesInt().getCatProgMode();
    }

    /**
     * Gets the name of the transaction processing system (like CICS, IDMS, ...).
     * @return the name of the transaction processing system
     */
    public String getCatTPSystem()
    {
        return getListDirValuesInt().getCatTPSystem();
    }

    /**
     * Gets the ID of the terminal at which the CATALOG command was issued
     * @return the ID of the terminal
     */
    public String getCatTerminalID()
    {
        return getListDirValuesInt().getCatTerminalID();
    }

    /**
     * Gets the operating system on which the object was cataloged
     * @return the operating system ID
     */
    public String getCatOPSystem()
    {
        return getListDirValuesInt().getCatOPSystem();
    }

    /**
     * Gets the version of the operating system on which the object was cataloged
     * @return the version of the operating system
     */
    public String getCatOPSysVers()
    {
        return getListDirValuesInt().getCatOPSysVers();
    }

    /**
     * Gets the Natural version with which the object was cataloged
     * @return the Natural version
     */
    public String getCatNATVersion()
    {
        return getListDirValuesInt().getCatNATVersion();
    }

    /**
     * Gets the name of the transaction application (like BATCH, TSO , ...).
     * @return the name of the transaction application
     */
    public String getCatTAName()
    {
        return getListDirValuesInt().getCatTAName();
    }

    /**
     * Gets the version of the application layout with which the object was cataloged
     * @return the version of the application layout
     */
    public int getCatApplVersion()
    {
        return getListDirValuesInt().getCatAPPLVersion();
    }

    /**
     * Gets the version of the control information structure with which the object was cataloged
     * @return the version of the control information structure
     */
    public int getCatCntlVersion()
    {
        return getListDirValuesInt().getCatCNTLVersion();
    }

    /**
     * Gets the code page of the cataloged object.
     * @return the code page of the cataloged object.
     */
    public String getCatCodepage()
    {
        return getListDirValuesInt().getCatCodepage();
    }

    /**
     * Gets the buffer pool size required when generating the cataloged object
     * @return the buffer pool size
     */
    public int getCatBPSize()
    {
        return getListDirValuesInt().getCatBPSize();
    }

    /**
     * Gets the endian mode of the system on which the object was cataloged
     * @return the endian mode
     */
    public String getCatEndianMode()
    {
        return getListDirValuesInt().getCatEndianMode();
    }

    /**
     * Gets the name of the associated GDA
     * @return the name of the associated GDA
     */
    public String getCatGDAName()
    {
        return getListDirValuesInt().getCatGDAName();
    }

    /**
     * Gets the cataloged GDA size in bytes
     * @return the GDA size
     */
    public int getCatGDASize()
    {
        return getListDirValuesInt().getCatGDASize();
    }

    /**
     * Gets information whether the associated GDA has been cataloged.
     * @return the cataloged indicator of the associated GDA
     */
    public String getCatGDACataloged()
    {
        return getListDirValuesInt().getCatGDACataloged();
    }

    /**
     * Gets the timestamp in the catalog entry for the associated GDA
     * @return the timestamp in the catalog entry for the associated GDA
     */
    public String getCatGDATimestampGDA()
    {
        return getListDirValuesInt().getCatGDATimestampGDA();
    }

    /**
     * Gets the timestamp in the object for the associated GDA
     * @return the timestamp in the object for the associated GDA
     */
    public String getCatGDATimestampInObj()
    {
        return getListDirValuesInt().getCatGDATimestampInObj();
    }

    /**
     * Gets the number of external subroutines CALLed in the cataloged object
     * @return the number of external subroutines CALLed in the cataloged object
     */
    public int getCatNumExtSubr()
    {
        return getListDirValuesInt().getCatNumberExtSubr();
    }

    /**
     * Gets the size of NOC file in Kbytes
     * @return the size of NOC file
     */
    public int getCatNOCsize()
    {
        return getListDirValuesInt().getCatNOCSize();
    }

    /**
     * Gets the size of DAT file in Kbytes
     * @return the size of DAT file
     */
    public int getCatDATsize()
    {
        return getListDirValuesInt().getCatDATSize();
    }

    /**
     * Gets the archival level of cataloged object
     * @return the archival level of cataloged object
     */
    public int getCatArchLevel()
    {
        return getListDirValuesInt().getCatArchLevel();
    }

    /**
     * Gets the compiler option NOC of the object 
     * (should be 'ON' or 'OFF')
     * @return the compiler option NOC of the object 
     */
    public String getCatOptNOCString()
    {
        return getListDirValuesInt().getCatOptNOCString();
    }

    /**
     * Gets the compiler option PGMNOC of the object 
     * (should be 'ON' or 'OFF')
     * @return the compiler option PGMNOC of the object 
     */
    public String getCatOptPgmNOCString()
    {
        return getListDirValuesInt().getCatOptPgmNOCString();
    }

    /**
     * Gets the compiler option COMPINIT of the object 
     * (should be 'ON' or 'OFF')
     * @return the compiler option COMPINIT of the object 
     */
    public String getCatOptCompInit()
    {
        return getListDirValuesInt().getCatOptCompInit();
    }

    /**
     * Gets the compiler option COMPFINAL of the object 
     * (should be 'ON' or 'OFF')
     * @return the compiler option COMPFINAL of the object 
     */
    public String getCatOptCompFinal()
    {
        return getListDirValuesInt().getCatOptCompFinal();
    }

    /**
     * Gets the compiler option COMPCHANGED of the object 
     * (should be 'ON' or 'OFF')
     * @return the compiler option COMPCHANGED of the object 
     */
    public String getCatOptCompChanged()
    {
        return getListDirValuesInt().getCatOptCompChanged();
    }

    /**
     * Gets the long name for the object
     * @return the long name for the function
     */
    public String getContainedLongName()
    {
        return getListDirValuesInt().getCatContainedLongName();
    }

    /**
     * Gets the long names for each external subroutine
     * @return the long names for each external subroutine
     */
    public String[] getExtSubroutines()
    {
        return getListDirValuesInt().getCatExtSubroutines();
    }

    /**
     * Gets the names of external subroutines CALLed in the cataloged object
     * @return the names of external subroutines CALLed in the cataloged object
     */
    public String[] getExtSubNames()
    {
        return getListDirValuesInt().getCatExtSubNames();
    }

    /**
     * Lazy creation; once created, the instance is never replaced in this class.
     */
    private ListDirValues getListDirValuesInt()
    {
        if (listDirValues == null)
        {
            if (isMainframe())
            {
                listDirValues = new ListDirValuesMF(debugLevel);
            }
            else
            {
                listDirValues = new ListDirValuesOS(debugLevel);
            }
        }

        return listDirValues;
    }
    
    // LISTDIR

    /**
     * Reads required data from server
     *
     * @return Integer return code, 0=OK
     */
    private int readDataFromUtilityBuffer(INdvObject object)
    {
        // Request layout: a 2-character machine tag, then fixed fields. That gives 22 characters
        // for ordinary objects and 38 for type 65536, where the object name moves to 31-38. %-8s
        // pads but does not truncate, so names and libraries must be at most 8 characters or later
        // fields shift.
        if (debugLevel > 9000)
        {
            System.out.println(thisClass + "Start of readData (returns  data list of the INdvObject from the server)");
        }

        // Build UtilityBuffer
        StringBuffer utilityBuffer = new StringBuffer();

        // Build UtilityBuffer for the corresponding Utility call

        if (object.getType() == 65536)
        {
            // FILE
            utilityBuffer.append(isMainframe() ? "MF" : "OS"); //$NON-NLS-1$ //$NON-NLS-2$
            // filler [3-10]
            utilityBuffer.append(String.format("%-8s", ""));   //$NON-NLS-1$ //$NON-NLS-2$
            // nameSystemFile [11-18]
            utilityBuffer.append(String.format("%-8s", object.getLibrary())); //$NON-NLS-1$            
            // fileNumber [19-20]
            utilityBuffer.append(String.format("%-2s", "")); //$NON-NLS-1$ //$NON-NLS-2$
            // version [21-22]
            utilityBuffer.append(PROTOCOL_VERSION);            
            // alias [23-30]
            utilityBuffer.append(String.format("%-8s", ""));  //$NON-NLS-1$ //$NON-NLS-2$
            // object name [31-38]
            utilityBuffer.append(String.format("%-8s", object.getObjectName())); //$NON-NLS-1$
        }
        else
        {
            // LIBRARY || LANGUAGE || NON_LANGUAGE
            utilityBuffer.append(isMainframe() ? "MF" : "OS"); //$NON-NLS-1$ //$NON-NLS-2$
            // objectName [3-10]
            utilityBuffer.append(String.format("%-8s", object.getObjectName())); //$NON-NLS-1$
            // nameSystemFile [11-18]
            utilityBuffer.append(String.format("%-8s", object.getLibrary())); //$NON-NLS-1$            
            // fileNumber [19-20]
            utilityBuffer.append(String.format("%-2s", "")); //$NON-NLS-1$ //$NON-NLS-2$
            // version [21-22]
            utilityBuffer.append(PROTOCOL_VERSION);                    
        }

        // Initialize Utility Buffer
        protocol.initandfillUtilityBuffer(utilityBuffer.toString());

        // Call Utility Server with specified ID
        returnCode = protocol.utilityCall(LISTDIR_UTILITY_ID);
        // A failed call is returned unchanged; readLISTDIRData then falls back to PAL.
        if (returnCode != 0)
        {
            if (debugLevel > 0)
            {
                System.out.println("Error " + returnCode + " from Utility Call.");
            }
            return returnCode;
        }

        String utilityBufferValuesOutput = protocol.getUtilityBufferStr();
        // The server-side code is parsed by the MF or OS values class, so its position depends on
        // the machine class chosen at creation.
        returnCode = getReturnCodeFromUtilityBuffer(utilityBufferValuesOutput);
        if (returnCode != 0)
        {
            if (debugLevel > 0)
            {
                System.out.println("Error " + returnCode + " in Utility Buffer.");
            }
            return returnCode;
        }
        // Successful - get values from UtilityBuffer
        if (!storeValuesFromUtilityBuffer(protocol.getUtilityBufferStr()))
        {
            if (debugLevel > 0)
            {
                System.out.println("Failed to store properties from Utility Buffer.");
            }
            // -1 signals that storing failed, not a server code; the caller falls back to PAL as
            // for any nonzero code.
            return -1;
        }
        // Cleared only after the store succeeded, so the flag matches where the stored values came
        // from.
        palProperties = false;
        return 0;
    }

    private int getReturnCodeFromUtilityBuffer(String utilityBufferValuesOutput)
    {
        return getListDirValuesInt().getReturnCodeFromUtilityBuffer(utilityBufferValuesOutput);
    }

    private boolean storeValuesFromUtilityBuffer(String utilityBufferValuesOutput)
    {
        return getListDirValuesInt().storeValuesFromUtilityBuffer(utilityBufferValuesOutput);
    }
    
    // PAL
    private int readDataFromPal(IPalTransactions palin, INdvObject object)
    {

        String resultObjectCodePage = null;
        IPalTypeObject[] results = null;

        IPalTypeSystemFile systemFile = object.getSystemFile();
        try
        {
            if (object.getType() == 65536)
            {
                results = palin.getObjectsFirst(systemFile, object.getLibrary(), object.getObjectName(),
                    16, object.getType());
            }
            else if (object.getType() == 32768)
            {
                results = palin.getObjectsFirst(systemFile, object.getLibrary(), object.getObjectName(),
                    0, object.getType());

                // One retry with the file-name form of the object name; if that is also empty, the
                // method returns -1 below.
                if ((results == null || results.length == 0))
                {
                    // Retry with the object name converted to a file name
                    results = palin.getObjectsFirst(systemFile, object.getLibrary(),
                        ObjectType.langToFileName(object.getObjectName(), true),
                        0, object.getType());
                }
            }
            else
            {            
                // For type 8 on a system file of kind 6, log on to the library first
                if (object.getType() == 8)
                {
                    // An empty library or SYSTEM skips the logon; getLibrary must not be null
                    // here.
                    if ((systemFile.getKind() == 6)
                                        && ((!object.getLibrary().equals("")) && (!object.getLibrary().equals(
                                            "SYSTEM"))))
                    {
                        palin.logon(object.getLibrary());
                    }
                }
                results = palin.getObjectsFirst(systemFile, object.getLibrary(), object.getObjectName(),
                    3, object.getType());

                if (results != null && results.length != 0)
                {
                    resultObjectCodePage = results[0].getCodePage();
                }
            }
            // Ends the retrieval begun by getObjectsFirst; only the first batch is ever used.
            palin.terminateRetrieval();
        }
        catch (IOException e)
        {
            // Exceptions are logged, not rethrown: results keeps what it held, so an exception in
            // the first call leads to -1, while one from terminateRetrieval after a match still
            // stores it.
            NaturalLog.logError(e);
        }
        catch (PalResultException e)
        {
            NaturalLog.logError(e);
        }
        

        // No match, or an exception before any result, is reported as -1.
        if ((results == null) || (results.length == 0))
        {
            return -1;
        }

        // Successful - Get values from PAL
        if (!storeValuesFromPalObject(object, results[0]))
        {
            if (debugLevel > 0)
            {
                System.out.println("Failed to store properties from PAL.");
            }
            return -1;
        }
        // Set only after the store succeeded; a failed store leaves the earlier false in place.
        palProperties = true;
        return 0;
    }

    /**
     * Only the first PAL result is passed on; further matches are ignored.
     */
    private boolean storeValuesFromPalObject(INdvObject nvdObj, IPalTypeObject secondResult)
    {
        return getListDirValuesInt().storeValuesFromPalObject(nvdObj, secondResult);
    }    
}
