package com.zallador.naturalone.natural.common.project.external;

import com.zallador.naturalone.natural.auxiliary.sourceheader.external.INaturalSourceHeaderDefaultsProvider;
import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.ENaturalBuilderServerOperationType;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.natsec.external.INatsecRuntimeProfileLibrary;
import com.zallador.naturalone.natural.common.natsec.external.INatsecRuntimeProfileProject;
import com.zallador.naturalone.natural.common.natsec.internal.NatsecRuntimeProfileLibrary;
import com.zallador.naturalone.natural.common.natsec.internal.NatsecRuntimeProfileProject;
import com.zallador.naturalone.natural.common.project.internal.INaturalProjectEditorProperties;
import com.zallador.naturalone.natural.common.project.internal.NaturalProjectAivFields;
import com.zallador.naturalone.natural.common.project.internal.NaturalProjectConnection;
import com.zallador.naturalone.natural.common.project.internal.NaturalProjectExcludes;
import com.zallador.naturalone.natural.common.project.internal.NaturalProjectProperties;
import com.zallador.naturalone.natural.common.project.internal.NaturalProjectReplacements;
import com.zallador.naturalone.natural.common.project.internal.NaturalProjectStructure;
import com.zallador.naturalone.natural.common.server.external.INaturalServer;
import com.zallador.naturalone.natural.paltransactions.external.IPalSQLIdentification;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.io.IOException;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.QualifiedName;

/**
 * all it can do is hiding access to the real project specific methods ...
 */
public interface INaturalProject
{

    /**
     * NATURAL_NATURE_ID - Natural ID
     */
    public static final String NATURAL_NATURE_ID = "com.zallador.naturalone.natural.ide.naturalNature";

    /**
     * NATURAL_PROJECT_ID - Natural ID
     */
    public static final String NATURAL_PROJECT_ID = "com.zallador.naturalone.natural.common.naturalProject";

    /**
     * NATURAL_PROJECT_FILE - Natural Project File
     */
    public static final String NATURAL_PROJECT_FILE = ".natural";

    /**
     * Name of the deploy settings file kept next to NATURAL_PROJECT_FILE, dot-prefixed in the same
     * way. Because this is a compile-time String constant, callers copy its value when compiled,
     * so changing it only takes effect in classes that are recompiled.
     */
    public static final String DEPLOY_PROJECT_FILE = ".deploy";
    
    /**
     * File name of the deploy descriptor, written with its .xml extension and without the leading
     * dot that DEPLOY_PROJECT_FILE has. Like the other literal constants here, it is copied into
     * callers when they are compiled.
     */
    public static final String DEPLOY_EXECUTABLE_FILE = "deploy.xml";
    
    /**
     * The natural project qualified name
     */
    public static final QualifiedName NATURALPROJECTQUALIFIEDNAME = new QualifiedName(NATURAL_PROJECT_ID, "Project");

    /**
     * The prefix to the temporary eclipse project name;
     */
    static final String TMPPROJECT = "__nattmp";

    /**
     * Returns the workspace project behind this Natural project. Resources are listed through
     * getContainer or getRoot, which may be a root folder inside this project, so do not assume
     * the project itself holds the library folders.
     */
    public IProject getProject();

    /**
     * get the name of the project.
     * 
     * @return the name
     */
    public String getName();

    /**
     * <code>isTemporary</code> indicates whether the project is a
     * <i>temporary</i> one or not.
     * 
     * Temporary projects are not exported to the workspace and have a special
     * name.
     * 
     * @return <code>true</code> for temporary projects
     */
    public boolean isTemporary();

    /**
     * @return true if the user decides (or set this behavior in the preferences) that the time stamps should be checked 
     * implicitly when the natural project is connected. 
     */
    public boolean handleTimeStampCheck();
    
    /**
     * get the virtual container of the project, may be the project itself or
     * the root folder.
     * 
     * @return the container
     */
    public IContainer getContainer();

    /**
     * @return the absolute local path on the filesystem of this project
     */
    public IPath getLocation();
    
    /**
     * get the properties of the project.
     * 
     * @return the properties
     */
    public NaturalProjectProperties getProperties();

    /**
     * Returns the persistent default connection properties of this projects.
     * 
     * @return the persistent default connection properties
     */
    public NaturalProjectProperties getDefaultProperties();

    /**
     * @return the attach properties for this project. never returns null
     */
    public NaturalProjectAttachProperties getAttachProperties();

    /**
     * @return the Connection properties for this project. never returns null
     */
    public NaturalProjectConnectionProperties getConnectionProperties();

    /**
     * @return the Environment properties for this project. never returns null
     */
    public NaturalProjectEnvironmentProperties getEnvironmentProperties();

    /**
     * Parser related settings of this project. Values are read per library through the is/get
     * accessors and stored through the matching set/del...Persistent methods of the returned
     * object.
     */
    public INaturalProjectParserProperties getNaturalParserProperties();

    /**
     * Editor related settings of this project. The return type lives in the internal package even
     * though this interface is in the external one, so callers of this method depend on that
     * internal type.
     */
    public INaturalProjectEditorProperties getNaturalEditorProperties();
    
    /**
     * get the structure of the project.
     * 
     * @return the project structure
     */
    public NaturalProjectStructure getProjectStructure();

    /**
     * get the excludes of the project.
     * 
     * @return the project excludes
     */
    public NaturalProjectExcludes getProjectExcludes();

    /**
     * get the replacements of the project.
     * 
     * @return the project replacements
     */
    public NaturalProjectReplacements getProjectReplacements();

    /**
     * get the natural libraries of the project.
     * 
     * @return the list of libraries
     */
    public INaturalLibrary[] getNaturalLibraries();

    /**
     * Library list meant for use once a download has finished, so it belongs after afterDownload
     * rather than between beforeDownload and afterDownload. It returns the same array type as
     * getNaturalLibraries.
     */
    public INaturalLibrary[] getNaturalLibrariesAfterDownload();
    
    /**
     * Get the natural libraries of the project.
     * @param includePrivate flag that decides if also private libraries should be returned  
     * @return the list of libraries
     */
    public INaturalLibrary[] getNaturalLibraries(boolean includePrivate);
    
    /**
     * Search for a natural library with a given <strong>private</strong> library
     * name in the natural project.
     * 
     * @param name
     *            the private library name with umlauts and unicode characters
     * @return the Natural library found or <code>null</code> for the system
     *         library
     */
    public INaturalLibrary getNaturalLibraryByPrivateName(String name);

    /**
     * Search for a natural library with a given name in the natural project.
     * 
     * @param name
     *            the library name
     * @return the Natural library found or <code>null</code> for the system
     *         library
     */
    public INaturalLibrary getNaturalLibrary(String name);

    
    /**
     * get the natural library of the project called SYSTEM
     * as a NaturalLibraryObject
     * 
     * @return the SYSTEM library
     */
    public INaturalLibrary getSystemLibrary();

    /**
     * get the list of sub folders
     * 
     * @return the list of sub folders
     */
    public IFolder[] getSubFolders();

    /**
     * get the list of sub folders under this container
     * 
     * @param container
     *        the container to be checked
     * @return the list of sub folders
     */
    public IFolder[] getSubFolders(IContainer container);

    /**
     * get the root project container for this project.
     * 
     * This may be either the project folder or a root folder.
     * 
     * @return the root container
     */
    public IContainer getRoot();

    /**
     * check if this project has a root folder.
     * 
     * @return <code>true</code> if this project has a root folder, else
     *         <code>false</code>
     */
    public boolean hasRootFolder();

    /**
     * get the natural project root folder if available.
     * 
     * If this project has no root folder <code>null</code> is returned.
     * 
     * @return the root folder or <code>null</code>
     */
    public IFolder getRootFolder();

    /**
     * check if this project contains at least one library with the private
     * checked-in flag (e.g. STEPLIB=DEV:SRE2233:D:)
     * 
     * @return <code>true</code> if this project has private libraries, else
     *         <code>false</code>
     */
    public boolean hasPrivateLibraries();

    /**
     * check if the given libraries contain at least one library with the
     * private checked-in flag.
     * 
     * @param libraries
     *            the libraries to be checked
     * @return <code>true</code> if this project has private libraries, else
     *         <code>false</code>
     */
    public boolean hasPrivateLibraries(INaturalLibrary[] libraries);

    /**
     * get the project connection
     * 
     * @return the connection
     */
    public NaturalProjectConnection getConnection();

    /**
     * Get project connection
     * 
	 * Get an instance of the NaturalProjectConnection class.
	 * @param palId
	 * 			PAL process used to query the project information (libraries, steplibs)
	 * @return the connection
     */
    public NaturalProjectConnection getConnection(IPalSQLIdentification palId);
    
	/**
	 * The new default steplibs setting for a new library will be saved in the project. 
	 * 
	 * @param steplibs default steplibs setting as a comma and/or blank separated list of object ids
	 * @return This method has no return value. The new default steplibs setting is directly saved in the project file.
	 */
    public void setSteplibsDefault(String steplibs, INaturalLibrary[] libraries);

    /**
     * performs a load on natural object properties
     */
    public void loadNaturalProperties();
    
    /**
     * Builds the project properties from the given server over PAL. IOException signals a
     * connection failure, PalResultException an error reported by the server, and CoreException a
     * failure of the workspace resources. These are the same three failures that
     * readNaturalPropertiesFromServer declares.
     */
    public void createNaturalProjectPropertiesFromPal(INaturalServer server) throws IOException, PalResultException, CoreException;
    /**
     * performs a read on natural properties directly from server. this should
     * be the only place where it occurs.
     * 
     * @param server perform the read from this server. should not be null.
     * @throws CoreException may occure when reading the local write properties
     * @throws PalResultException when reading properties from server failed
     * @throws IOException when connection failed
     */
    public void readNaturalPropertiesFromServer(INaturalServer server) throws IOException, PalResultException, CoreException;

    /**
     * This call can be used to read the library related project properties such
     * as steplib setting from server.
     * 
     * @param nLibrary
     *            the library to read
     * @return the profile
     * @throws CoreException
     *             thrown when persisting the modifications to the project
     *             failed
     * @throws PalResultException
     *             thrown when reading the properties from server failed
     * @throws IOException
     *             thrown when connection fails
     */
    public NatsecRuntimeProfileLibrary readLibraryPropertiesFromServer(INaturalLibrary nLibrary) throws IOException, PalResultException, CoreException;
    

    /**
     * update the library related project properties such
     * as steplib and security profile from server.
     * 
     * @param nLibrary
     *            the library to read
     * @throws CoreException
     *             thrown when persisting the modifications to the project
     *             failed
     * @throws PalResultException
     *             thrown when reading the properties from server failed
     * @throws IOException
     *             thrown when connection fails
     */
    public void updateLibraryPropertiesFromServer(INaturalLibrary nLibrary) throws IOException, PalResultException, CoreException;

    
    /**
     * writes the library properties into the project file
     * 
     * @param _library the library to write
     * @param p the library profile to write
     */
    public void writeLibraryPropertiesToProjectFile(INaturalLibrary _library, NatsecRuntimeProfileLibrary p);
    
    /**
     * performs a write on natural project properties
     */
    public void writeNaturalPropertiesToProjectFile();

    /**
     * Stores a persistent property to the project.
     * 
     * @param key
     *            the property key to store
     * @param value
     *            the property value
     * @exception CoreException
     *                thrown if writing fails
     */
    public void writeSinglePersistentNaturalProperty(QualifiedName key, String value) throws CoreException;
    /**
     * Get a persistent property from the project.
     * 
     * @param key
     *            the property key
     * @return the property value or null if not found, ie. equals to the above
     *         method. will return the <code>default</code> if
     *         <code>value=""</code>
     * @exception CoreException
     *                thrown if reading fails
     */
    public String readSinglePersistentNaturalProperty(QualifiedName key) throws CoreException;
    
    /**
     * The string representation.
     * 
     * @return the name
     */
    public String toString();

    /**
     * Checks if the given id is equals to this one.
     * 
     * @param object
     *            the other project id
     * @return <code>true</code> only when equals to this
     */
    public boolean equals(Object object);

    
   
    /**
     * Returns the source header provider.
     * 
     * @return the source header provider
     */
    public INaturalSourceHeaderDefaultsProvider getSourceHeaderDefaultsProvider();
    
    
    /**
     * Returns the persistent Codepage setting. <br>
     * 
     * @return the codepage setting
     */
    public String getCodepage();

    /**
     * Obtain the stored line increment
     *
     * @return value as integer
     */
    public int getLineIncrement ();

    /**
     * Obtain the stored substitution character
     *
     * @return value as char
     */
    public char getSubstitutionChar ();

    /**
     * Accessor for the aiv fields. Never returns null.
     * 
     * @return the aiv fields
     */
    public NaturalProjectAivFields getProjectAivs();
        
    /**
     * The getter returns the interface type, but the setter on the next line takes the concrete
     * NatsecRuntimeProfileProject. A profile obtained here can only be passed back if it is that
     * class, or if a new instance is built.
     */
    public INatsecRuntimeProfileProject getNatsecRuntimeProfileProject();
    /**
     * Replaces the project-level security runtime profile with the given concrete profile.
     */
    public void setNatsecRuntimeProfileProject(NatsecRuntimeProfileProject profile);
    /**
     * Looks up a library profile by steplib name as a plain String.
     * readLibraryPropertiesFromServer, by contrast, takes an INaturalLibrary and returns the
     * concrete NatsecRuntimeProfileLibrary.
     */
    public INatsecRuntimeProfileLibrary getNatsecRuntimeProfileLibrary(String nSteplibName);
    
    /*
     * fast check if a folder/library is structured. call this only
     * after there is a connection (for example after downloading).
     * the checks are done in memory, so do not load a project just to get
     * this information.
	 * 
	 */
    public boolean isStructured();
    
    /**
     * Hook to call before a download starts. It is paired with afterDownload, so every call here
     * should be followed by afterDownload once the download ends.
     */
    public void beforeDownload();
    
    /**
     * Closing hook for beforeDownload. server is the server the download ran against.
     * saveToFileSystem decides whether the downloaded state is also written to the local file
     * system or kept in memory only.
     */
    public void afterDownload(INaturalServer server, boolean saveToFileSystem);
    
    /**
     * Reloads the AIV fields returned by getProjectAivs after the given builder has run the given
     * server operation type. This keeps the in-memory AIVs in line with what that operation
     * changed on the server.
     */
    public void reloadAivsAfterBuilderOperation(INaturalBuilder builder, ENaturalBuilderServerOperationType serverAction);

    
    /**
     * This method returns the clientID currently being used by the
     * Natural Developer Service. If the Natural developer Service
     * has reported the generated clientID and it is not empty then
     * it takes precedence over the clientID in the Href field (URLAIV)
     * @return the client id
     */
    public String getClientID();

    /**
     * This method returns the reported clientID currently being used by the
     * Natural Developer Service, it returns null if the NDV is not working with 
     * an full client stack
     * @return the generated client id
     */
    public String getGeneratedClientID();
    
    /**
     * Getter that returns true if viewfusion@@ / libraryfuser@@ alias is used for directly
     * donwloading the objects, without iterating the STEPLIB
     * @return the flag
     */
    public boolean isFlagIgnorePreferenceUpdateProjectPropertiesAutomatically();

    /**
     * Setter that sets viewfusion@@ alias to be used directly for directly
     * donwloading the objects, without iterating the STEPLIB
     */
    public void setFlagIgnorePreferenceUpdateProjectPropertiesAutomatically(boolean flag);
    
    /**
     * Returns the library object mapped by the libraryfuser@@ (viewfusion@@) alias.
     * This object does not belong to the project instance.
     */
    public INaturalLibrary retrieveLibraryFuserFromServer(String projectName);
}
