package com.zallador.naturalone.natural.common.project.external;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.object.external.INaturalErrorMessage;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.server.external.ConnectionException;
import com.zallador.naturalone.natural.common.server.external.EConnect;
import com.zallador.naturalone.natural.common.server.external.INaturalServer;
import com.zallador.naturalone.natural.common.server.external.IObjectHeader;
import com.zallador.naturalone.natural.pal.external.IPalTypeCmdGuard;
import com.zallador.naturalone.natural.pal.external.IPalTypeLibId;
import com.zallador.naturalone.natural.pal.external.IPalTypeObject;
import com.zallador.naturalone.natural.paltransactions.external.EStepLibFormat;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;
import com.zallador.naturalone.natural.paltransactions.internal.PalTimeStamp;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

/**
 * This class interface represents the Natural connection of a project.
 * <P>
 * <strong>This class is not thread safe and will deadlock when running numerous
 * connections to one server!</strong>
 */
public interface INaturalProjectConnection extends INaturalServer
{

    /**
     * max length for a prefix
     */
    public static final int MAX_PREFIX_LEN = 6;

    /**
     * error format
     */
    public static final String ERROR_FORMAT = "NAT%04d %s";

    /**
     * getNaturalProject
     * 
     * @return the natural project
     */
    public INaturalProject getNaturalProject();

    /**
     * Map this connection - this has not been actively used for a long time
     * 
     * @return <code>true</code> if successful
     * @deprecated
     */
    @Deprecated
    public boolean map();

    /**
     * connect to all servers associated with project.
     * 
     * @throws ConnectionException
     *             if there is no PAL connection available
     * @return <code>true</code> if successful
     */
    public boolean connect() throws ConnectionException;

    /**
     * Connect to all servers associated with project
     * 
     * @param useTimeStamp
     *            ... not used
     * @return <code>true</code> if successful
     * @throws ConnectionException
     *             if there is no PAL connection available
     */
    public boolean connect(boolean useTimeStamp) throws ConnectionException;
    
    /**
     * Flags that define do we connect with post success steps (P), 
     * no tool bar messages (M) and/or time stamp check (T) (default is PMT)
     * 
     * @param connectDirectives
     *            ENatCon = P, M or T
     * @return <code>true</code> if successful
     * @throws ConnectionException
     *             if there is no PAL connection available
     */
    public boolean connect(Set<EConnect> connectDirectives) throws ConnectionException;
    /**
     * Flags that define do we connect with post success steps (P),
     * no tool bar messages (M) and/or time stamp check (T) (default is PMT)
     *
     * @param connectDirectives - ENatCon = P, M or T
     * @param misc - additional connection settings
     * @return <code>true</code> if successful
     * @throws ConnectionException if there is no PAL connection available
      */
    public boolean connect(Set<EConnect> connectDirectives, Map<String, String> misc)
            throws ConnectionException;

    /**
     * Disconnect from all servers associated with project.
     */
    public void disconnect();
    
    /**
     * Is the project connection active?
     * 
     *  @return <code>true</code> if connected
     */
    public boolean isConnected();

    /**
     * Retrieve an indication whether the associated project is in private mode
     * or not. This mode is relevant when the true mode is not possible to be
     * determined - such as when the associated project has no private libraries
     * mapped and downloads are proceeding. In general, use is [strongly]
     * discouraged.
     * 
     * @deprecated REVISIT!!
     * @return True if the associated project is in private mode.
     */
    @Deprecated
    public boolean isPrivateMode();

    /**
     * Ignore the time stamp violation. TS violations are reported in the
     * Messages View.
     */
    public void ignoreTimeStamp(boolean doIgnore);

    /**
     * Returns the time stamp kept from the last server operation, which the time stamp checks
     * (checkTimeStamp, ignoreTimeStamp) work against. The type is the internal PalTimeStamp class.
     * As the interface comment says this connection is not thread safe, read it on the thread that
     * ran the operation it belongs to.
     */
    public PalTimeStamp getLastTimeStamp();
    
    /**
     * Refresh the library search order setting for the resources of the given
     * library.
     * 
     * @param library
     *            the library for which the library search order should refresh
     * @throws NaturalProjectException
     * @throws PalResultException
     * @throws IOException
     */
    public void setLibrarySearchOrder(INaturalLibrary library) throws NaturalProjectException,
            PalResultException, IOException;

    /**
     * Return the library search order for all resource members that are part of
     * the given library.
     * 
     * @param library
     *            library for which all members should have the same library
     *            search order
     * @return the library search order setting, null when the library is null
     */
    public IPalTypeLibId[] getLibrarySearchOrder(INaturalLibrary library);

    /**
     * Return the library search order for all resource members that are part of
     * the given library.
     * 
     * @param library
     *            library for which all members should have the same library
     *            search order
     * @param direct
     *            <code>true</code> to set it directly (also when same)
     *            <code>false</code> to set it only when not same
     * @return the library search order setting, null when the library is null
     */
    public IPalTypeLibId[] getLibrarySearchOrder(INaturalLibrary library, boolean direct);

    /**
     * Return the library search order for all resource members that are part of
     * the given library.
     * 
     * @param library
     *            library for which all members should have the same library
     *            search order
     * @param direct
     *            <code>true</code> to set it directly (also when same) and
     *            keeping right margin position <code>false</code> to set it only
     *            when not same
     * @param withSystem
     *            <code>true</code> to set it with SYSTEM <code>false</code> to
     *            set it without SYSTEM
     * @return the library search order setting, null when the library is null
     */
    public IPalTypeLibId[] getLibrarySearchOrder(INaturalLibrary library, boolean direct,
            boolean withSystem);

    /**
     * Return the library search order for all resource members that are part of
     * the given library.
     * 
     * @param library
     *            library for which all members should have the same library
     *            search order
     * @param direct
     *            <code>true</code> to set it directly (also when same) and
     *            keeping right margin position <code>false</code> to set it only
     *            when not same
     * @return the library search order setting, null when the library is null
     */
    public EStepLibFormat getLibrarySearchOrderFormat(INaturalLibrary library, boolean direct);

    /**
     * Return the library search order for all resource members that are part of
     * the given library.
     * 
     * @param library
     *            library for which all members should have the same library
     *            search order
     * @param direct
     *            <code>true</code> to set it directly (also when same) and
     *            keeping right margin position <code>false</code> to set it only
     *            when not same
     * @param addProjectName
     *            <code>true</code> to add the project name
     * @return the library search order setting as one string, null when the
     *         library is null
     */
    public String getLibrarySearchOrderString(INaturalLibrary library, boolean direct,
            boolean addProjectName);

    /**
     * Return the library search order for all resource members that are part of
     * the given library.
     * 
     * @param library
     *            library for which all members should have the same library
     *            search order
     * @param recursive
     *            <code>true</code> to set it directly (also when same)
     *            <code>false</code> to set it only when not same
     * @param withDefault
     *            <code>true</code> to set it with (*)
     * @param withSystem
     *            <code>true</code> to set it with SYSTEM <code>false</code> to
     *            set it without SYSTEM
     * @return the library search order setting as one string, null when the
     *         library is null
     */
    public String getLibrarySearchOrderString(INaturalLibrary library, boolean recursive,
            boolean withDefault, boolean withSystem);

    /**
     * Whether the given library is "empty" or not.
     * 
     * @return <code>true</code> if the given library is "empty";
     *         <code>false</code> otherwise.
     * @throws NaturalProjectException
     *             if there is no connection
     * @throws IOException
     * @throws PalResultException
     */
    public boolean isLibraryEmpty(INaturalLibrary library) throws NaturalProjectException,
            IOException, PalResultException;

    /**
     * Delete this library from the mainframe despite the fact what type of
     * library it is.
     * 
     * @throws NaturalProjectException
     *             if there is no connection
     * @throws IOException
     * @throws PalResultException
     */
    public void deleteLibrary(INaturalLibrary library) throws NaturalProjectException, IOException,
            PalResultException;

    /**
     * Rename this library based on the new name
     * 
     * @param library
     * @param newName
     * @throws NaturalProjectException
     * @throws PalResultException
     * @throws IOException
     */
    public void renameLibrary(INaturalLibrary library, String newName)
            throws NaturalProjectException, PalResultException, IOException;

    /**
     * Connect to the library
     * 
     * @param library
     * @throws NaturalProjectException
     * @throws IOException
     * @throws PalResultException
     */
    public void logon(INaturalLibrary library) throws NaturalProjectException, IOException,
            PalResultException;

    /**
     * Get Security profile of library and source object type
     * 
     * @param library
     * @return
     * @throws NaturalProjectException
     * @throws IOException
     * @throws PalResultException
     */
    public IPalTypeCmdGuard getCommandGuardInfo(INaturalLibrary library, ENaturalObjectType type)
            throws NaturalProjectException, IOException, PalResultException;

    /**
     * Create a new Natural private library
     * 
     * @param library
     * @param cpString
     * @param shared
     * @throws NaturalProjectException
     * @throws IOException
     * @throws PalResultException
     * @return a many-line string indicating creation status
     */
    public String createPrivateLibrary(INaturalLibrary library, String cpString, boolean shared)
            throws NaturalProjectException, IOException, PalResultException;

    /**
     * Delete the private libraries of this connection
     * 
     * @throws NaturalProjectException
     * @throws NaturalLibraryException
     * @throws ConnectionException
     * @throws IOException
     * @throws PalResultException
     */
    public void deletePrivateLibraries() throws NaturalProjectException, NaturalLibraryException,
            ConnectionException, IOException, PalResultException;

    /**
     * Delete this private library based on library data
     * 
     * @param library
     * @throws NaturalProjectException
     * @throws NaturalLibraryException
     * @throws IOException
     * @throws PalResultException
     */
    void deletePrivateLibrary(INaturalLibrary library) throws NaturalProjectException,
            NaturalLibraryException, IOException, PalResultException;

    /**
     * Delete and create newly the private libraries of this connection
     * 
     * @throws NaturalProjectException
     * @throws ConnectionException
     * @throws IOException
     * @throws PalResultException
     */
    public void resetPrivateLibraries() throws NaturalProjectException, ConnectionException,
            IOException, PalResultException;

    /**
     * Delete and create newly the indicated private library
     * 
     * @param library
     * @throws NaturalProjectException
     * @throws IOException
     * @throws PalResultException
     */
    public void resetPrivateLibrary(INaturalLibrary library) throws NaturalProjectException,
            IOException, PalResultException;

    /**
     * Check if the source / DDM delete will succeed
     * 
     * @param iobject
     * @return
     * @throws IOException
     * @throws PalResultException
     * @throws NaturalProjectException
     */
    public IPalTypeObject exists(INaturalObject iobject) throws IOException, PalResultException,
            NaturalProjectException;

    /**
     * Find a source or a DDM using the WFIRST function or create a sparse new
     * one
     * 
     * @param nLibrary
     * @param name
     * @return
     * @throws NaturalProjectException
     * @throws IOException
     * @throws PalResultException
     */
    public INaturalObject findNaturalObject(INaturalLibrary nLibrary, String name, ENaturalObjectType type,
            boolean createDummy) throws NaturalProjectException, IOException, PalResultException;

    /**
     * Find a source or a DDM using a partial catalog name and create a sparse
     * new one
     * 
     * @param nLibrary
     * @param name
     * @throws NaturalProjectException
     * @return
     */
    public INaturalObject findNaturalObjectByName(INaturalLibrary nLibrary, String name, ENaturalObjectType type,
            boolean createDummy) throws NaturalProjectException;

    /**
     * Find a source or a DDM using a partial catalog long variant and create a
     * sparse new one This function does NOT take into account DDM member-ID /
     * and or long member-ID.
     * 
     * @param nLibrary
     * @param name
     * @throws NaturalProjectException
     * @throws IOException
     * @throws PalResultException
     * @return
     */
    public INaturalObject findNaturalObjectByLongName(INaturalLibrary nLibrary, String name,
            ENaturalObjectType type, boolean createDummy) throws NaturalProjectException,
            IOException, PalResultException;

    /**
     * Get the names of all libraries that are on the backend
     * 
     * @param showPrivateLibraryNames
     *            true if private library names should be shown too
     * @return a sequential string array with the library names
     * @throws NaturalProjectException
     * @throws IOException
     * @throws PalResultException
     */
    public INaturalLibrary[] getNaturalLibraries(boolean showPrivateLibraryNames)
            throws NaturalProjectException, IOException, PalResultException;

    /**
     * Get the names of all libraries that are on the backend with a given
     * prefix (library*)
     * 
     * @param showPrivateLibraryNames
     *            true if private library names should be shown too
     * @param libraryPrefix
     * @return a sequential string array with the library names
     * @throws NaturalProjectException
     * @throws IOException
     * @throws PalResultException
     */
    public INaturalLibrary[] getNaturalLibraries(boolean showPrivateLibraryNames,
            String libraryPrefix) throws NaturalProjectException, IOException, PalResultException;

    /**
     * get all sources that are considered a DDM in this library
     * 
     * @return a sequential array of all sources that have a DDM type
     * @throws NaturalProjectException
     * @throws IOException
     * @throws PalResultException
     */
    public INaturalSource[] getDDMs() throws NaturalProjectException, IOException,
            PalResultException;

    /**
     * get all sources that are considered a DDM in this library
     * 
     * @param nLibrary
     *            the library object
     * @return a sequential array of all sources that have a DDM type
     * @throws NaturalProjectException
     * @throws IOException
     * @throws PalResultException
     */
    public INaturalSource[] getDDMs(INaturalLibrary nLibrary) throws NaturalProjectException,
            IOException, PalResultException;

    /**
     * Lock a source
     * 
     * @param object
     * @return
     * @throws NaturalProjectException
     */
    public boolean lock(INaturalObject object) throws NaturalProjectException;

    /**
     * Unlock the source
     * 
     * @param object
     * @return
     * @throws NaturalProjectException
     */
    public boolean unlock(INaturalObject object) throws NaturalProjectException;

    /**
     * Check if a source or a DDM is locked due to catalog operation
     * 
     * @param object
     * @return
     * @throws NaturalProjectException
     */
    public boolean isLocked(INaturalObject object) throws NaturalProjectException;

    /**
     * Check if an error message is to be interpreted as "a source is locked">
     * 
     * @param message
     * @return
     */
    public boolean isLocked(INaturalErrorMessage message) throws NaturalProjectException;

    /**
     * Download source or DDM from the Natural mainframe and does not replace
     * the NULs
     * 
     * @param isDownloadSourceHeader
     *            <code>true</code> if source or DDM header (including macro
     *            directives) should be downloaded <code>false</code> if source
     *            or DDM header should not be downloaded
     * @param iobject
     * @return
     * @throws NaturalProjectException
     * @throws IOException
     * @throws PalResultException
     */
    public String[] download(INaturalObject iobject, boolean isDownloadSourceHeader)
            throws NaturalProjectException, IOException, PalResultException;

    /**
     * downloads the contents of a source or a ddm but does not split the lines
     * and return it as a very long string.
     * 
     * @param object
     * @return
     * @throws NaturalProjectException
     * @throws IOException
     * @throws PalResultException
     */
    public byte[] downloadContents(INaturalObject object) throws NaturalProjectException,
            IOException, PalResultException;

    /**
     * upload the given lines of the object
     * 
     * @param object
     * @param lines
     *            the lines to upload
     * @return
     * @throws NaturalProjectException
     * @throws IOException
     * @throws PalResultException
     */
    public boolean upload(INaturalObject object, String[] lines) throws NaturalProjectException,
            IOException, PalResultException;

    /**
     * update the given object in the project
     * 
     * @param object
     * @return
     * @throws NaturalProjectException
     * @throws IOException
     * @throws PalResultException
     */
    public boolean upload(INaturalObject object, byte[] contents) throws NaturalProjectException,
            IOException, PalResultException;

    /**
     * perform a cat on the given natural object
     * 
     * @param source
     * @return
     * @throws NaturalProjectException
     * @throws IOException
     * @throws PalResultException
     */
    public boolean catalog(INaturalSource source) throws NaturalProjectException, IOException,
            PalResultException;

    /**
     * perform a cat on the given natural object with the given contents
     * 
     * @param object
     * @return
     * @throws NaturalProjectException
     * @throws IOException
     * @throws PalResultException
     */
    public boolean catalog(INaturalSource object, String[] contents) throws NaturalProjectException,
            IOException, PalResultException;

    /**
     * perform a stow on the given natural object
     * 
     * @param source
     * @return
     * @throws NaturalProjectException
     * @throws IOException
     * @throws PalResultException
     */
    public boolean stow(INaturalSource source) throws NaturalProjectException, IOException,
            PalResultException;

    /**
     * perform a stow on the given natural object with the given contents
     * 
     * @param object
     * @return
     * @throws NaturalProjectException
     * @throws IOException
     * @throws PalResultException
     */
    public boolean stow(INaturalSource object, String[] contents) throws NaturalProjectException,
            IOException, PalResultException;

    /**
     * perform a check on the given natural object
     * 
     * @param source
     * @param contents
     * @return
     * @throws NaturalProjectException
     * @throws IOException
     * @throws PalResultException
     */
    public boolean check(INaturalSource source, String[] contents) throws NaturalProjectException,
            IOException, PalResultException;

    /**
     * perform a scratch on the given natural object
     * 
     * @param object
     * @return
     * @throws NaturalProjectException
     * @throws IOException
     * @throws PalResultException
     */
    public boolean scratch(INaturalObject object) throws NaturalProjectException, IOException,
            PalResultException;

    /**
     * perform a purge on the given natural object
     * 
     * @param object
     * @return
     * @throws NaturalProjectException
     * @throws IOException
     * @throws PalResultException
     */
    public boolean purge(INaturalObject object) throws NaturalProjectException, IOException,
            PalResultException;

    /**
     * perform a UNCAT on the given natural object
     * 
     * @param object
     * @return
     * @throws NaturalProjectException
     * @throws IOException
     * @throws PalResultException
     */
    public boolean uncat(INaturalObject object) throws NaturalProjectException, IOException,
            PalResultException;

    /**
     * Time stamp check to prevent catalog from replacing unsaved source or DDM
     * header
     * 
     * @param object
     * @param fileSystemContent
     *            is ignored, the connection object can autonomously download the
     *            server object
     * @return
     * @throws NaturalProjectException
     * @throws NaturalObjectException
     * @throws IOException
     * @throws PalResultException
     */
    public boolean checkTimeStamp(INaturalObject object, String[] fileSystemContent)
            throws NaturalProjectException, NaturalObjectException, IOException,
            PalResultException;

    /**
     * Time stamp check to prevent catalog from replacing unsaved source or DDM
     * header The given contents must match the server timestamp in order that
     * the check will be passed.
     * 
     * @param object
     * @param fileSystemContent
     *            is ignored, the connection object can autonomously download
     *            the server object
     * @return
     * @throws NaturalProjectException
     * @throws NaturalObjectException
     * @throws IOException
     * @throws PalResultException
     */
    public boolean checkTimeStamp(INaturalObject object, byte[] fileSystemContent)
            throws NaturalProjectException, NaturalObjectException, IOException,
            PalResultException;

    /**
     * Download the server header of the given object
     * 
     */
    public IObjectHeader downloadObjectServerHeader(INaturalObject object)
            throws NaturalProjectException;

    /**
     * Is the security profile installed?
     * 
     */
    public boolean isSecurityInstalled();

    /**
     * Read Security for the given library
     * 
     * @param library
     * @param objectType
     *            of the object that is to be CHECK
     * @return
     * @throws NaturalProjectException
     * @throws IOException
     * @throws PalResultException
     */
    public boolean isReadAllowed(INaturalLibrary library, ENaturalObjectType objectType)
            throws NaturalProjectException, IOException, PalResultException;

    /**
     * security for save
     * 
     * @param library
     * @param objectType
     *            of the object that is to be SAVE
     * @return
     * @throws IOException
     * @throws PalResultException
     * @throws NaturalProjectException
     * @see CommandGuardArea
     */
    public boolean isSaveAllowed(INaturalLibrary library, ENaturalObjectType objectType)
            throws NaturalProjectException, IOException, PalResultException;

    /**
     * security for download
     * 
     * @param library
     * @param objectType
     *            of the object that is to be DOWNLOAD
     * @return
     * @throws IOException
     * @throws PalResultException
     * @throws NaturalProjectException
     * @see CommandGuardArea
     */
    public boolean isDownloadAllowed(INaturalLibrary library, ENaturalObjectType objectType)
            throws NaturalProjectException, IOException, PalResultException;

    /**
     * security for PCHECK
     * 
     * @param library
     * @param objectType
     *            of the object that is to be CHECK
     * @return
     * @throws IOException
     * @throws PalResultException
     * @throws NaturalProjectException
     * @see CommandGuardArea
     */
    public boolean isCheckAllowed(INaturalLibrary library, ENaturalObjectType objectType)
            throws NaturalProjectException, IOException, PalResultException;

    /**
     * Security for catalog
     * 
     * @param library
     * @param objectType
     *            of the object that is to be CHECK
     * @return
     * @throws IOException
     * @throws PalResultException
     * @throws NaturalProjectException
     * @see CommandGuardArea
     */
    public boolean isCatalogAllowed(INaturalLibrary library, ENaturalObjectType objectType)
            throws NaturalProjectException, IOException, PalResultException;

    /**
     * security for STOW
     * 
     * @param library
     * @param objectType
     *            of the object that is to be CHECK
     * @return
     * @throws IOException
     * @throws PalResultException
     * @throws NaturalProjectException
     * @see CommandGuardArea
     */
    public boolean isStowAllowed(INaturalLibrary library, ENaturalObjectType objectType)
            throws NaturalProjectException, IOException, PalResultException;

    /**
     * security for SCRATCH
     * 
     * @param library
     * @param objectType
     *            of the object that is to be CHECK
     * @return
     * @throws IOException
     * @throws PalResultException
     * @throws NaturalProjectException
     * @see CommandGuardArea
     */
    public boolean isDeleteAllowed(INaturalLibrary library, ENaturalObjectType objectType)
            throws NaturalProjectException, IOException, PalResultException;

    /**
     * is private mode mandatory
     * 
     * @param nLibrary
     * @return
     * @throws NaturalProjectException
     * @throws IOException
     * @throws PalResultException
     */
    public boolean isNSCPrivateModeMandatory(INaturalLibrary nLibrary)
            throws NaturalProjectException, IOException, PalResultException;

    /**
     * is shared mode mandatory
     * 
     * @param nLibrary
     * @return
     * @throws NaturalProjectException
     * @throws IOException
     * @throws PalResultException
     */
    public boolean isNSCSharedModeMandatory(INaturalLibrary nLibrary)
            throws NaturalProjectException, IOException, PalResultException;

    /**
     * get private library naming prefix
     * 
     * @param nLibrary
     * @return
     * @throws NaturalProjectException
     * @throws IOException
     * @throws PalResultException
     */
    public String getNSCPrivateNamPrefix(INaturalLibrary nLibrary) throws NaturalProjectException,
            IOException, PalResultException;

    /**
     * Retrieve the STEPLIBs of the given library from the mainframe
     * 
     * @param nLibrary
     * @throws NaturalProjectException
     * @throws IOException
     * @throws PalResultException
     * @return true if successful
     */
    public boolean updateNaturalLibraryStepLibs(INaturalLibrary nLibrary)
            throws NaturalProjectException, IOException, PalResultException;

    /**
     * Check if this private object is the same as the shared object
     * 
     * @param privateObject
     * @return
     * @throws NaturalLibraryException
     * @throws NaturalProjectException
     * @throws IOException
     * @throws PalResultException
     */
    public boolean privateMemberEqualsSharedMember(INaturalObject privateObject)
            throws NaturalLibraryException, NaturalProjectException, IOException, PalResultException;

    /**
     * ceate a member in LSO for side file system source upload
     * 
     * @param filename
     * @throws IOException
     * @throws PalResultException
     * @return true if successful
     */
    public boolean createLSOMember(String filename) throws IOException, PalResultException;

    /**
     * Is not always valid (for private libraries the member contains sub folders are
     * considered not to be present in the library)
     * 
     * @param library
     * @return
     */
    public boolean isValidProjectLibrary(INaturalLibrary library) throws IOException,
            PalResultException;

}
