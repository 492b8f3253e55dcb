package com.zallador.naturalone.natural.common.builder.external;

import com.zallador.naturalone.natural.auxiliary.objectparser.internal.NaturalObjectParser;
import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.builder.internal.ENaturalBuilderServerOperationType;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderConnection;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderConsole;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderManager;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderPrivateData;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderProgress;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;

/**
 * The {@link INaturalBuilder} is the base access point for all Builder related processing.
 * The Builder will be instantiated for {@link INaturalProject}s only.
 */
public interface INaturalBuilder
{
    /** Parse marker ID prefix. Every parse problem marker has this as id prefix. */
    static final String PARSEMARKER_ID =
        "com.zallador.naturalone.natural.ide.naturalBuilder.parsemarker"; //$NON-NLS-1$
    
    /** Server marker ID prefix. Every server marker has this as id prefix. */
    static final String SERVERMARKER_ID =
        "com.zallador.naturalone.natural.ide.naturalBuilder.servermarker"; //$NON-NLS-1$

    /** Runtime error marker ID. Every runtime error marker has this as id prefix. */
    static final String RUNTIMEERROR_MARKER_ID = 
        "com.zallador.naturalone.natural.common.execdebug.runtimeerrormarker"; //$NON-NLS-1$
        
    /** Timestamp conflict marker ID prefix. Every conflict marker has this as id prefix. */
    static final String TS_CONFLICT_MARKER_ID =
        "com.zallador.naturalone.natural.ide.naturalBuilder.conflictmarker"; //$NON-NLS-1$
    
    /** Builder marker ID prefix. Every builder marker has this as id prefix. */
    static final String BUILDERMARKER_ID =
        "com.zallador.naturalone.natural.ide.naturalBuilder.buildermarker"; //$NON-NLS-1$
    
    /** Builder marker ID prefix. Every duplicate object marker has this as id prefix. */
    static final String BUILDERMARKER_DUPLICATEOBJECT =
        "com.zallador.naturalone.natural.ide.naturalBuilder.buildermarker.duplicate_object"; //$NON-NLS-1$
    
    /** Builder marker ID prefix. Every duplicate object name marker has this as id prefix. */
    static final String BUILDERMARKER_DUPLICATENAME =
        "com.zallador.naturalone.natural.ide.naturalBuilder.buildermarker.duplicate_name"; //$NON-NLS-1$
    
    /** Builder marker ID prefix. Every duplicate long object name marker has this as id prefix. */
    static final String BUILDERMARKER_DUPLICATELONGNAME =
        "com.zallador.naturalone.natural.ide.naturalBuilder.buildermarker.duplicate_longname"; //$NON-NLS-1$
    
    /** Builder task ID for collecting objects which may be affected by difference analysis */
    static final String BUILDERTASK_COLLECT_AFFECTED_OBJECTS = "CollectAffectedObjects"; //$NON-NLS-1$
    
    /**
     * Returns the {@link INaturalProject}, from which this builder was created.
     */
    INaturalProject getNaturalProject();
    
    /**
     * Sets the {@link NaturalBuilderConsole} for output of the Builder messages.
     *
     * @param console the {@link NaturalBuilderConsole}
     */
    void setConsole(NaturalBuilderConsole console);
    
    /**
     * Returns the {@link NaturalBuilderConsole} for output of the Builder messages.
     */
    NaturalBuilderConsole getConsole();
    
    /**
     * Cleans up this builder.
     * <ul>
     * <li>Removes the caches of information about the Natural objects.
     * <li>Removes problem markers from the resources.
     * </ul>
     *
     * @param reparse Parse all resources after cleanup
     * @param removePrivate Remove private mode objects which are not saved to the Natural source directory
     */
    void cleanUp(boolean reparse, boolean removePrivate);

    /**
     * Saves cached builder data from last session.
     * Saves problem markers from this session.
     */
    void save();

    /**
     * Saves cached builder data from last session.
     * Saves problem markers from this session.
     * @param needsAServerRebuild flag indicating whether a rebuild is needed or not
     */
    void save(boolean needsAServerRebuild);
    
    /**
     * Returns the Builder Manager.
     *
     * @return the Builder Manager for this Natural source
     */
    NaturalBuilderManager getNaturalBuilderManager();
    
    /**
     * Returns the Natural Object Parser.
     *
     * @return the Natural Object Parser for this Natural source
     */
    NaturalObjectParser getNaturalObjectParser();
    
    /**
     * Establishes a connection to the Natural Server.
     *
     * @param interactive Do connection establishment interactively
     * @return Connection successfully established
     */
    boolean connect(boolean interactive);
    
    /**
     * Closes the connection to the Natural Server.
     *
     * @return Connection successfully closed
     */
    boolean disconnect();
    
    /**
     * Returns the connection.
     *
     * @return the connection
     */
    NaturalBuilderConnection getConnection();
    
    /**
     * Returns the progress.
     *
     * @return the progress
     */
    NaturalBuilderProgress getProgress();
    
    /**
     * Sets the "build dependencies" flag.
     */
    void setBuildDependencies();

    /**
     * Clears the "build dependencies" flag if it is set
     */
    void resetBuildDependencies();

    /**
     * Returns whether build dependencies have to be determined
     */
    boolean isBuildDependencies();

    /**
     * Calls listeners which are waiting for a connected dependencies finish event
     * @param builder builder which is passed to listeners
     */
    void callDependenciesFinishedListeners(INaturalBuilder builder);
    
    /**
     * Calls listeners which are waiting for a server operation finish event
     * @param operationType passed type of operation
     */
    void callServerOperationFinishedListeners(ENaturalBuilderServerOperationType operationType);

    /**
     * Calls listeners which are waiting for a builder finish event
     */
    void callBuilderFinishedListeners();

    /**
     * Returns the current builder state value.
     *
     * @return Builder state
     */
    int getBuilderState();
    
    /**
     * Returns whether the Builder is active.
     * Active means that the Natural builder is scheduled.
     *
     * @return Builder is active
     */
    boolean isActive();

    /**
     * Returns whether the Builder is building right now or not.
     *
     * @return Builder is building right now
     */
    boolean isBuilding();

    /**
     * Returns whether the Builder was initialized.
     * Initalized means that the cache data has been successfully loaded.
     *
     * @return Builder was initialized
     */
    public boolean isInitialized();
    
    /**
     * Returns whether this is an initial build
     * @return Initial build
     */
    boolean isInitialBuild();

    /**
     * Returns whether the Builder was cleaned or not.
     *
     * @see #cleanUp(boolean, boolean)
     * @return Builder was cleaned
     */
    boolean isCleaned();

    /**
     * Returns whether the Builder is in <i>suspend</i> mode.
     *
     * @see #setSuspendMode(boolean)
     * @return Builder is suspended
     */
    boolean isSuspendMode();
    
    /**
     * Defines whether the Builder is in <i>suspend</i> mode.
     * In <i>suspend</i> mode no parse and build activities will be
     * performed by the Natural Builder.
     *
     * @param suspendMode Suspend mode
     */
    void setSuspendMode(boolean suspendMode);
    
    /**
     * Defines whether the Builder is scheduled or not.
     *
     * @param scheduled Scheduled status
     */
    void setScheduled(boolean scheduled);
    
    /**
     * Returns whether the Builder is scheduled or not.
     *
     * @return Scheduled state
     */
    boolean isScheduled();
    
    /**
     * Returns whether automatic parsing is configured for the project associated with this Builder.
     *
     * @return Build automatically
     */
    boolean isParseAutomaticallyForProject();
    
    /**
     * Returns whether the parsing will be terminated after the first syntax error of any Natural
     * source this Builder knows.
     *
     * @return Terminate parsing after first syntax error
     */
    boolean isTerminateParseAfterFirstErrorForProject();
    
    /**
     * Returns whether local syntax parsing is enabled for the project associated with this Builder.
     *
     * @return Syntax parsing enabled
     */
    boolean isParseSyntaxEnabledForProject();
    
    /**
     * Returns the caller {@link INaturalObject}s or an empty array.
     *
     * @param naturalObject the callee {@link INaturalObject}
     * @return the caller {@link INaturalObject}s or an empty array
     */
    INaturalObject[] getNaturalObjectCallers(INaturalObject naturalObject);
    
    /**
     * Returns all {@link INaturalObject}s or an empty array, if none are found.
     * Retrieves the {@link INaturalObject}s from the cache.
     *
     * @return all {@link INaturalObject}s or an empty array
     */
    INaturalObject[] getNaturalObjects();
    
    /**
     * Returns a {@link INaturalObject} for the {@link IFile} or null if not found.
     * Retrieves the {@link INaturalObject}s from the cache.
     * Does not search the server, if none is found.
     *
     * @param file the {@link IFile}
     * @return the {@link INaturalObject} or null
     */
    INaturalObject getNaturalObject(IFile file);
    
    /**
     * Returns a {@link INaturalObject} for the {@link INaturalObject} or null if not found.
     * Retrieves the {@link INaturalObject}s from the cache.
     * Does not search the server, if none is found.
     *
     * @param naturalObject the given {@link INaturalObject}
     * @return naturalObject another {@link INaturalObject} or null
     */
    INaturalObject getNaturalObject(INaturalObject naturalObject);
    
    /**
     * Returns a {@link INaturalObject} inside the library {@link INaturalLibrary}
     * by the given type {@link ENaturalObjectType} and the long name or
     * null if not found.
     * Retrieves the {@link INaturalObject}s from the cache.
     * Does not search the server, if none is found.
     *
     * @param library given library
     * @param longName the long name (i.e. EDGROU)
     * @param type the type of the {@link INaturalObject}
     * @return another {@link INaturalObject} or null
     */
    INaturalObject getNaturalObjectByLongName(
        INaturalLibrary library, String longName, ENaturalObjectType type);
    
    /**
     * Returns a {@link INaturalObject} inside the library {@link INaturalLibrary}
     * by the given type {@link ENaturalObjectType} and the name or
     * null if not found.
     * Retrieves the {@link INaturalObject}s from the cache.
     * Does not search the server, if none is found.
     *
     * @param library given library
     * @param name the name (i.e. EEXTREN)
     * @param type the type of the {@link INaturalObject}
     * @return another {@link INaturalObject} or null
     */
    INaturalObject getNaturalObjectByName(
        INaturalLibrary library, String name, ENaturalObjectType type);
    
    /**
     * Returns a {@link INaturalObject} inside the library {@link INaturalLibrary}
     * by the given type {@link ENaturalObjectType} and the long name
     * or null if not found.
     *
     * @param library given library
     * @param id the long name
     * @param type the type of the {@link INaturalObject}
     * @return another {@link INaturalObject} or null
     */
    INaturalObject findNaturalObjectByLongName(
        INaturalLibrary library, String id, ENaturalObjectType type);
    
    /**
     * Returns a {@link INaturalObject} inside the library {@link INaturalLibrary}
     * by the given type {@link ENaturalObjectType} and the name
     * or null if not found.
     *
     * @param library given library
     * @param name the name
     * @param type the type of the {@link INaturalObject}
     * @return another {@link INaturalObject} or null
     */
    INaturalObject findNaturalObjectByName(
        INaturalLibrary library, String name, ENaturalObjectType type);
    
    /**
     * Returns the callee (i.e. not the calling {@link INaturalObject}) {@link INaturalObject}s or
     * an empty array.
     *
     * @param naturalObject the caller {@link INaturalObject}
     * @return the callee {@link INaturalObject}s or an empty array
     */
    INaturalObject[] getNaturalObjectCallees(INaturalObject naturalObject);
    
    /**
     * Returns all source {@link IResource}s which are affected of the last build.
     *
     * @return source {@link IResource}s which are affected
     */
    IResource[] getAffectedResources();

    /**
     * Returns whether given project is affected and needs to be rebuilt because it is based on
     * the given Natural project.
     *
     * @param naturalProject given {@link INaturalProject}
     * @return given {@link INaturalProject} is affected
     */
    boolean isNaturalProjectAffected(INaturalProject naturalProject);

    /**
     * Returns whether given Natural source is affected and needs to be rebuilt or not.
     *
     * @param naturalSource     given {@link INaturalSource}
     * @param serverSourceCode  source code received from server
     *
     * @return given Natural source is affected
     */
    boolean isNaturalSourceAffected(INaturalSource naturalSource, String serverSourceCode);
    
    /**
     * Copies the {@link NaturalBuilderPrivateData} from the given builder to the current builder.
     *
     * @param builder the builder from which the {@link NaturalBuilderPrivateData} are copied
     */
    void copy(INaturalBuilder builder);
    
    /**
     * Informs the Builder about changes inside the {@link INaturalLibrary} with
     * the given {@link IFolder}, so that it gets parsed.
     *
     * @param folder folder of the library to be parsed
     * @param library the library to be parsed
     * @param run run Builder immediately
     */
    void naturalLibraryChanged(IFolder folder, INaturalLibrary library, boolean run);

    /**
     * Returns the private data object.
     * @return private data
     */
	NaturalBuilderPrivateData getPrivateData();

	/**
	 * Returns an inline subroutine.
	 * @param containingObject the containingObject
	 * @param inlSubrName      the name of the inline subroutine
	 * @return an inline subroutine.
	 */
	INaturalSource findInlineSubroutine(INaturalSource containingObject, String inlSubrName);
	
    /**
     * Retrieves the update state of the object from caching info
     * @param object the object
     * @return the update state of the object
     */
    ENaturalBuilderUpdateState getUpdateState(INaturalObject object);
    
    /**
     * Adds a caller object to the list of objects excluded from parsing.
     *
     * @param iNaturalObject the caller object
     */
    void addToParseCallerIgnoreList(INaturalObject iNaturalObject);

    /**
     * Removes a caller object from the list of objects excluded from parsing.
     *
     * @param iNaturalObject the caller object
     */
    void removeFromParseCallerIgnoreList(INaturalObject iNaturalObject);

    /**
     * Returns the String representation for this object
     * @return String representation
     */
    @Override
    String toString();
}
