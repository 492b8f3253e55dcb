/*
 * Describes an INdvObject, and INaturalServer.getListDir returns it for that object.
 * readLISTDIRData takes a transaction channel and the object and returns an int. The other methods
 * are getters in two prefixed groups, Src and Cat, plus error details and three value holders. The
 * machine class, debug level and error getters repeat those of ISysFile, ISysProd and ISysProf.
 */
package com.zallador.naturalone.natural.common.server.external;

import com.zallador.naturalone.natural.common.interfaces.external.INdvObject;
import com.zallador.naturalone.natural.common.server.ListDirValues;
import com.zallador.naturalone.natural.common.server.ListDirValuesMF;
import com.zallador.naturalone.natural.common.server.ListDirValuesOS;
import com.zallador.naturalone.natural.paltransactions.external.IPalTransactions;

public interface IListDir
{

    /**
     * Takes the channel as a parameter, so any IPalTransactions can be passed, including an
     * INaturalServer, which extends that interface.
     */
    public int readLISTDIRData(IPalTransactions ndvCom,
                               INdvObject object);

    public String getMachineClass();

    public boolean isMainframe();

    public int getDebugLevel();

    public int getNatError();

    public String getNatShortErrorText();

    public int getReturnCode();

    /**
     * Three holder types are offered side by side, and the interface does not say which one
     * applies to a given object.
     */
    public ListDirValues getListDirValues();

    public ListDirValuesMF getListDirValuesMF();

    public ListDirValuesOS getListDirValuesOS();

    public boolean isInitialized();

    public boolean valuesFromPAL();

    public boolean isPALProperties();

    public String getAccDateTime();

    public String getSrcObjType();

    public String getSrcObjTypeName();

    public String getSrcObjName();

    public String getSrcLibrary();

    public String getSrcDateTime();

    public String getSrcUser();

    public String getSrcProgMode();

    public String getSrcTPSystem();

    public String getSrcTerminalID();

    public String getSrcOPSystem();

    public String getSrcTAName();

    /**
     * Versions and sizes come back as int, while dates, names, modes and code pages come back as
     * strings.
     */
    public int getSrcAPPLVersion();

    public int getSrcCNTLVersion();

    public String getSrcNATVersion();

    public String getSrcCodepage();

    public int getSrcSize();

    public String getCatObjType();

    public String getCatObjTypeName();

    public String getCatObjName();

    public String getCatLibrary();

    /**
     * getCatLibraryDBID and getCatLibraryFNR return int, unlike getCatLibrary, which returns a
     * String.
     */
    public int getCatLibraryDBID();

    public int getCatLibraryFNR();

    public String getCatDateTime();

    public String getCatTimestamp();

    public String getCatUser();

    public String getCatProgMode();

    public String getCatTPSystem();

    public String getCatTerminalID();

    public String getCatOPSystem();

    public String getCatOPSysVers();

    public String getCatTAName();

    public int getCatApplVersion();

    public int getCatCntlVersion();

    public String getCatNATVersion();

    public String getCatCodepage();

    public int getCatBPSize();

    public String getCatEndianMode();

    public String getCatGDAName();

    public int getCatGDASize();

    public String getCatGDACataloged();

    public String getCatGDATimestampGDA();

    public String getCatGDATimestampInObj();

    public int getCatNumExtSubr();

    public int getCatNOCsize();

    public int getCatDATsize();

    public int getCatArchLevel();

    public String getCatOptNOCString();

    public String getCatOptPgmNOCString();

    public String getCatOptCompInit();

    public String getCatOptCompFinal();

    public String getCatOptCompChanged();

    public String getContainedLongName();

    /**
     * Both return String arrays, separate from the int count that getCatNumExtSubr gives.
     */
    public String[] getExtSubroutines();

    public String[] getExtSubNames();

}
