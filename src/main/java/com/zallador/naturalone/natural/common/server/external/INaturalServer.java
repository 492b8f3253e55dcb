package com.zallador.naturalone.natural.common.server.external;

import com.zallador.naturalone.natural.common.interfaces.external.INdvObject;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.pal.external.IPalTypeObject;
import com.zallador.naturalone.natural.pal.external.IPalTypeSystemFile;
import com.zallador.naturalone.natural.pal.external.PalDate;
import com.zallador.naturalone.natural.paltransactions.external.ILastMsg;
import com.zallador.naturalone.natural.paltransactions.external.ILastMsgCallBack;
import com.zallador.naturalone.natural.paltransactions.external.IPalProperties;
import com.zallador.naturalone.natural.paltransactions.external.IPalTransactions;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

/**
 * Server connection built on IPalTransactions. MapServer creates instances through
 * NaturalServerFactory and opens them with one of the connect overloads.
 */
public interface INaturalServer extends IPalTransactions
{
    /** Product code for Predict */
    public static final String PRODUCT_PREDICT = "PRD"; //$NON-NLS-1$

    /**
     * Returns whether the connection succeeded. With THROW_ERROR_EXCEPTION or
     * THROW_WARNING_EXCEPTION in mode, errors or warnings arrive as ConnectionException instead of
     * a dialog.
     */
    public boolean connect(Set<EConnect> mode);

    /**
     * The counter outlives a single call, so a caller retrying a logon can pass the same instance
     * each time, as MapServer does.
     */
    public boolean connect(Set<EConnect> mode,
                           ILogonCounter logonCounter);

    public boolean connect(Set<EConnect> mode,
                           Map<String, String> properties);

    /**
     * Deletes a public library.
     * 
     * @param systemFile System file object for the Natural system file where to delete the library
     * @param lib Name of the library to delete
     * @throws PalResultException Natural RPC PAL call. In case of any error return codes from the server occur
     * @throws IOException Communication error or access rights missing
     */
    public void deleteLibrary(IPalTypeSystemFile systemFile,
                              String lib)
            throws PalResultException,
            IOException;

    /**
     * Deletes a private library.
     * 
     * @param systemFile System file object for the Natural system file where to delete the library
     * @param lib Name of the library to delete
     * @param owner The owner of the library to delete
     * @throws PalResultException Natural RPC PAL call. In case of any error return codes from the server occur
     * @throws IOException Communication error or access rights missing
     */
    public void deletePrivateLibrary(IPalTypeSystemFile systemFile,
                                     String lib,
                                     String owner)
            throws PalResultException,
            IOException;

    /**
     * Closes the connection to the Natural Server instance
     */
    @Override
    public void close()
              throws IOException,
              PalResultException;

    public IAiv[] getAivs(String accName);

    public IPalTypeObject[] getLibraryObjects(IPalTypeSystemFile systemFile,
                                              String library,
                                              String filter)
            throws PalResultException,
            IOException;

    public INaturalServerInitData getNaturalServerInitData();

    public INdvConnection getNdvConnection();

    public IPalTypeSystemFile getPalTypeSystemFile(String serverName,
                                                   int fnr,
                                                   int dbid,
                                                   boolean forceGroup)
            throws IOException,
            PalResultException;

    public PalDate getPaldate();

    /**
     * productCode is a product code such as PRODUCT_PREDICT.
     */
    public String getProductVersion(String productCode);

    public ISysProd getSysProd();

    public ISysProf getSysProf();

    public ISysFile getSysFile();

    /**
     * The returned IListDir is filled only once its readLISTDIRData is called.
     */
    public IListDir getListDir(INdvObject object);

    /**
     * 
     * @return An object of type {@link ILastMsg} containing information on the last processed Natural-Error.
     *         <BR>
     *         All values which can be accessed by {@link #getLastMsg(ILastMsgCallBack)} must be determined within a callBack method
     *         provided as an anonymous implementation of {@link ILastMsgCallBack}.
     *         In this method the returned {@link ILastMsg} object must be evaluated according to the requested values
     *         specified with {@link ILastMsgCallBack}.
     *         <BR>
     *         The returned {@link ILastMsg} must not be saved for later evaluation.
     */
    @Override
    public ILastMsg getLastMsg(ILastMsgCallBack callback);

    public boolean isMainframeServer();

    /**
     * Takes a database id, so the answer can differ from isMainframeServer for the same server.
     */
    public boolean isMainframeDdm(int dbid);

    public void renameLibrary(IPalTypeSystemFile systemFile,
                              String oldName,
                              String newName)
            throws PalResultException,
            IOException;

    public void setPalProperties(IPalProperties palProperties);

    /**
     * Returns only the header fields, such as date, size and user, for one object, without its
     * content.
     */
    public IObjectHeader downloadObjectServerHeader(IPalTypeSystemFile systemFile,
                                                    String libName,
                                                    String name,
                                                    int fnr,
                                                    int dbid)
            throws IOException,
            PalResultException;

    public boolean supportsTimeStampCheck();

    public IPalTransactions getPalTransactions();

    /**
     * Checks a single library in the given system file, identified by fnr and dbid.
     */
    public boolean isPrivateModeMandatory(String library,
                                          int fnr,
                                          int dbid)
            throws IOException,
            PalResultException;

    public IPalTypeSystemFile getSystemFile(int fnr)
            throws IOException,
            PalResultException;

    /**
     * This flag is set through setMFNavigationAvailable rather than read from the server by this
     * getter.
     */
    public boolean isMFNavigationAvailable();

    public void setMFNavigationAvailable(boolean available);

    public void setArabicShapingContext();

    public void logonSecurity(INaturalLibrary library)
            throws IOException,
            PalResultException;
    
    public IPalTypeSystemFile[] getProjectSystemFiles() throws IOException, PalResultException;
    
}
