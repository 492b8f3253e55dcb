/*
 * Keeps the per-project state of the Natural incremental builder. It maps workspace files to
 * Natural objects, maps lookup keys of the form library|name|type character to the same objects,
 * and queues objects for processing, removal and dependency resolution. Resource deltas enter
 * through handleFile, which routes each file to newFile/addFile/updateFile or to removeFile. Those
 * methods keep both maps and the queues in step, raise duplicate markers and set a dirty flag that
 * decides whether save writes the cache file. Name lookups walk a library search order, trying
 * alternate names, fallback types and referenced projects. Sub-managers are created lazily and are
 * copied from another manager, or reset together in cleanUp.
 */
package com.zallador.naturalone.natural.common.builder.internal;

import com.zallador.naturalone.natural.auxiliary.languages.internal.ENaturalLanguage;
import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.NaturalPluginTrace;
import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.builder.NaturalBuilderDependenciesVisitor;
import com.zallador.naturalone.natural.common.builder.NaturalBuilderRemoveVisitor;
import com.zallador.naturalone.natural.common.builder.NaturalBuilderUnknownCalleesManager;
import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.main.NaturalCommonPluginImpl;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.marker.internal.NaturalMarkerSupport;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectTypes;
import com.zallador.naturalone.natural.common.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.internal.ENaturalProjectConnectionType;
import com.zallador.naturalone.natural.common.security.internal.AdabasPasswordStorage;
import com.zallador.naturalone.natural.paltransactions.external.PalCompileResultException;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Each instance is bound to the builder and project given to its constructor. Most methods catch
 * and log exceptions instead of throwing, so one failing object does not abort the build. addFile
 * and updateFile are the exception: they rethrow NaturalObjectException and
 * NaturalLibraryException to the caller.
 */
public class NaturalBuilderManager
{
	private final static String TRACE_ENTER = "Enter NaturalBuilderManager::"; //$NON-NLS-1$
	private final static String TRACE_LEAVE = "Leave NaturalBuilderManager::"; //$NON-NLS-1$

	/**
	 * Keyed by workspace file, with one object per file. A later add or update for the same file
	 * overwrites the entry. getCount, iterateObjects and full dependency passes all read this
	 * map's values.
	 */
	private HashMap<IFile, INaturalObject> naturalObjectByFile = new HashMap<IFile, INaturalObject>();
	/**
	 * Keyed by getObjectPath, e.g. 'LIB|NAME|c'. addLongName can enter an object a second time
	 * under a long-name key ending in '~', so one object may appear under two keys. When two
	 * objects produce the same short key, addFile lets the first keep it for as long as that
	 * object's file still exists.
	 */
	private HashMap<String, INaturalObject> naturalObjectByPath = new HashMap<String, INaturalObject>();

	/**
	 * The linked maps below serve as ordered sets: key and value are the same object, and
	 * iteration follows insertion order. newFile and removeFile never leave an object in both this
	 * queue and the removal queue. newFile drops the object from removal, and removeFile skips any
	 * object still queued here.
	 */
	private final LinkedHashMap<INaturalObject, INaturalObject> naturalObjectsToProcess = new LinkedHashMap<INaturalObject, INaturalObject>();
	private final LinkedHashMap<INaturalObject, INaturalObject> naturalObjectsToRemove = new LinkedHashMap<INaturalObject, INaturalObject>();
	/**
	 * This set and the catalog-failure set below are only reachable through their public getters.
	 * Nothing in this class fills or reads them.
	 */
	private final LinkedHashMap<INaturalObject, INaturalObject> naturalObjectsUploadFailed = new LinkedHashMap<INaturalObject, INaturalObject>();
	private final LinkedHashMap<INaturalObject, INaturalObject> naturalObjectsCatalogFailed = new LinkedHashMap<INaturalObject, INaturalObject>();
	/**
	 * Exposed only through getNaturalObjectsWithRemovedMarkers. This class never reads or writes
	 * it.
	 */
	private final LinkedHashMap<INaturalObject, INaturalObject> naturalObjectsWithRemovedMarkers = new LinkedHashMap<INaturalObject, INaturalObject>();
	/**
	 * Work set for one dependency pass. iterateObjectsToResolveDependencies fills it and clears it
	 * in its finally block. handleDepenciesForUnknownNaturalObjects may also add entries to the
	 * set of another project's manager.
	 */
	private final LinkedHashMap<INaturalObject, INaturalObject> naturalObjectsToResolveDependencies = new LinkedHashMap<INaturalObject, INaturalObject>();

	/**
	 * Created on the first getResourceDeltaCache call and set back to null by
	 * clearResourceDeltaCache. As a result, both null and empty mean that no deltas are cached.
	 */
	private LinkedHashMap<IResourceDelta, IResourceDelta> resourceDeltaCache = null;

	private NaturalBuilder naturalBuilder = null;
	private INaturalProject naturalProject = null;

	/**
	 * Each sub-manager below stays null until its getter first runs. The reset methods test these
	 * fields directly, so a reset never creates a manager that was not already in use.
	 */
	private NaturalBuilderUploadManager uploadManager = null;
	private NaturalBuilderCatalogManager catalogManager = null;
	private NaturalBuilderScratchManager scratchManager = null;
	private NaturalBuilderProcessedFilesManager processedFilesManager = null;
	private NaturalBuilderPrivateModeManager privateModeManager = null;
	private NaturalBuilderManagerHandleCacheFile cacheFile = null;
	private NaturalBuilderObjectDuplicates duplicates = null;
	private NaturalBuilderHistoryLog historyLog = null;
	private NaturalBuilderUnknownCalleesManager unknownCalleesManager = null;
	private NaturalBuilderParseSyntaxManager parseSyntaxManager = null;

	final private IProgressMonitor monitor = null;

	/**
	 * When true, a dependency pass covers every file-mapped object instead of only the process
	 * queue. It starts true, so the first pass after construction is a full one.
	 */
	private boolean rebuildFullDependencies = true;
	/**
	 * Set by every add, update or removal scheduling, and by any outside call to setDirty. It is
	 * cleared only after a successful load or save, and save writes the cache file only while it
	 * is set.
	 */
	private boolean dirty = false;

	/**
	 * Appended to a long name inside a path key, as in 'LIB|CALC-TAX~|c'. This keeps long-name
	 * keys apart from short-name keys for the same object.
	 */
	public final static char LONGNAMEINDICATOR = '~';
	public final static String FLAGSEPARATOR = "\t"; //$NON-NLS-1$
	public final static char PARTSEPARATOR = '#';
	/**
	 * Separates the library, the name and the type character in every key of naturalObjectByPath.
	 * The lookup methods below build their keys with it directly.
	 */
	public final static String VALUESEPARATOR = "|"; //$NON-NLS-1$

	/**
	 * Puts the error number, zero-padded to four digits, in front of the message. For example, 12
	 * and 'message' give 'NAT0012 message'.
	 */
	public static final String ERROR_MARKERFORMAT = "NAT%04d %s"; //$NON-NLS-1$

	/**
	 * Resets the cache handler and drops the reference. The next getCacheFile call therefore
	 * builds a fresh handler bound to this manager.
	 */
	private void clearCacheFile()
	{
		if (cacheFile != null)
		{
			cacheFile.reset();
			cacheFile = null;
		}
	}

	private void resetDirty()
	{
		dirty = false;
	}

	private boolean isDirty()
	{
		return dirty;
	}

	private void resetPrivateLibraries()
	{
		// TODO Stub method
	}

	/**
	 * Takes over the state of another manager. Sub-manager contents move through each
	 * sub-manager's own copy method, and the process and removal queues are merged in with putAll.
	 * The two lookup maps are replaced by shallow clones. After this, both managers hold the same
	 * object instances, so a change to an object through one manager is visible through the other.
	 */
	void copy(NaturalBuilderManager naturalBuilderManager)
	{
		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write("com.zallador.naturalone.natural.common", TRACE_ENTER + "copy"); //$NON-NLS-1$
		}

		copyProcessFileManager(naturalBuilderManager);
		copyUploadManager(naturalBuilderManager);
		copyCatalogManager(naturalBuilderManager);
		copyScratchManager(naturalBuilderManager);
		copyUnknownCalleesManager(naturalBuilderManager);
		copyParseSyntaxManager(naturalBuilderManager);
		copyObjectsToProcess(naturalBuilderManager);
		copyObjectsToRemove(naturalBuilderManager);
		copyNaturalObjectByFile(naturalBuilderManager);
		copyNaturalObjectByPath(naturalBuilderManager);
		copyPrivateModeManager(naturalBuilderManager);

		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write("com.zallador.naturalone.natural.common", TRACE_LEAVE + "copy"); //$NON-NLS-1$
		}
	}

	@SuppressWarnings("unchecked")
	private void copyNaturalObjectByFile(NaturalBuilderManager naturalBuilderManager)
	{
		// HashMap.clone copies only the table, not the objects in it. Later puts and removes on
		// either map stay separate, but the mapped objects are shared.
		naturalObjectByFile = (HashMap<IFile, INaturalObject>) naturalBuilderManager.getNaturalObjectByFile().clone();
	}

	@SuppressWarnings("unchecked")
	private void copyNaturalObjectByPath(NaturalBuilderManager naturalBuilderManager)
	{
		naturalObjectByPath = (HashMap<String, INaturalObject>) naturalBuilderManager.getNaturalObjectByPath()
				.clone();
	}

	/**
	 * These getters hand out the live maps, not copies. Callers that add or remove entries change
	 * this manager's state directly.
	 */
	LinkedHashMap<INaturalObject, INaturalObject> getNaturalObjectsToRemove()
	{
		return naturalObjectsToRemove;
	}

	LinkedHashMap<INaturalObject, INaturalObject> getNaturalObjectsToProcess()
	{
		return naturalObjectsToProcess;
	}

	HashMap<IFile, INaturalObject> getNaturalObjectByFile()
	{
		return naturalObjectByFile;
	}

	HashMap<String, INaturalObject> getNaturalObjectByPath()
	{
		return naturalObjectByPath;
	}

	public
			LinkedHashMap<INaturalObject, INaturalObject> getNaturalObjectsWithRemovedMarkers()
	{
		return naturalObjectsWithRemovedMarkers;
	}

	public LinkedHashMap<INaturalObject, INaturalObject> getNaturalObjectsToResolveDependencies()
	{
		return naturalObjectsToResolveDependencies;
	}

	/**
	 * Restores the builder state from the cache file through the cache handler and reports the
	 * result on the console. It returns true only when the handler loads successfully. On failure,
	 * each object the handler could not read is listed with its type, library and name.
	 */
	boolean load(IProgressMonitor inMonitor)
	{
		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					TRACE_ENTER + "load"); //$NON-NLS-1$
		}

		// With no cache file there is nothing to restore. False is returned before any console
		// output is written.
		if (!getCacheFile().cacheFileExists()) { return false; }

		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					String.format("Restoring builder settings from cache")); //$NON-NLS-1$
		}

		getNaturalBuilder().getConsole().showDataTime();
		getNaturalBuilder().getConsole().messageOut(NaturalBuilderMessages.NaturalBuilder_RestoreBuilderSettings);

		boolean success = false;
		// Any exception thrown by the handler is dropped, and success stays false. The failure
		// branch below then prints the handler's list of failed objects.
		try
		{
			success = getCacheFile().load(inMonitor);
		}
		catch (Exception e)
		{
		}

		if (success)
		{
			// The state in memory now matches the cache file, so the next save has nothing to
			// write until something sets the dirty flag again.
			resetDirty();
			getNaturalBuilder().getConsole().infoOut(NaturalBuilderMessages.NaturalBuilder_done);
			getNaturalBuilder().getConsole().newLine();
		}
		else
		{
			getNaturalBuilder().getConsole().errorOut(NaturalBuilderMessages.NaturalBuilder_failed);
			getNaturalBuilder().getConsole().newLine();
			for (INaturalObject naturalObject: getCacheFile().getFailedNaturalObjects())
			{
				getNaturalBuilder()
						.getConsole()
						.errorOutLn(
								String.format(
										NaturalBuilderMessages.NaturalBuilder_Formatter_typ_lib_sep_obj_FailedToLoad,
										naturalObject.getType().getDesc(), naturalObject.getNaturalLibrary().getName(),
										"/", naturalObject.getName())); //$NON-NLS-1$
			}
		}

		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					String.format(
							TRACE_LEAVE + "load (%s)", Boolean.valueOf(success)) ); //$NON-NLS-1$
		}

		return success;
	}

	/**
	 * Writes the cache file only when the state changed since the last load or save. Console
	 * output is written only when consoleOut is set. On failure, every object the handler could
	 * not write is listed.
	 */
	boolean save(boolean consoleOut)
	{
		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					TRACE_ENTER + "save"); //$NON-NLS-1$
		}

		if (consoleOut)
		{
			getNaturalBuilder().getConsole().showDataTime();
			getNaturalBuilder().getConsole().messageOut(NaturalBuilderMessages.NaturalBuilder_StoreBuilderSettings);
		}

		// Starts as true, so an unchanged manager reports success and resets the dirty flag
		// without touching the file.
		boolean success = true;
		try
		{
			if (isDirty())
			{
				success = getCacheFile().save();
			}
		}
		catch (Exception e)
		{
		}

		if (success)
		{
			resetDirty();
			if (consoleOut)
			{
				getNaturalBuilder().getConsole().infoOut(NaturalBuilderMessages.NaturalBuilder_done);
				getNaturalBuilder().getConsole().newLine();
			}
		}
		else
		{
			if (consoleOut)
			{
				getNaturalBuilder().getConsole().errorOut(NaturalBuilderMessages.NaturalBuilder_failed);
				getNaturalBuilder().getConsole().newLine();

				for (INaturalObject naturalObject: getCacheFile().getFailedNaturalObjects())
				{
					getNaturalBuilder()
							.getConsole()
							.errorOutLn(
									String.format(
											NaturalBuilderMessages.NaturalBuilder_Formatter_typ_lib_sep_obj_FailedToSave,
											naturalObject.getType().getDesc(), naturalObject.getNaturalLibrary()
													.getName(), "/", naturalObject.getName())); //$NON-NLS-1$
				}
			}
		}

		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					String.format(
							TRACE_LEAVE + "save (%b)", Boolean.valueOf(success)) ); //$NON-NLS-1$
		}

		return success;
	}

	int getNumberOfCachedFiles()
	{
		return getCacheFile().getNumberOfCachedFiles();
	}

	/**
	 * Registers a created or changed file. An unknown file goes through addFile and a known one
	 * through updateFile. If updateFile throws, the file is handled as removed instead. A null
	 * from either path means no object could be built, and nothing is queued. Otherwise the object
	 * joins the process queue and leaves the removal queue. A file removed and then changed again
	 * in one batch is therefore processed rather than removed.
	 */
	INaturalObject newFile(IResourceDelta delta, IFile file)
	{
		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					String.format(
							TRACE_ENTER
								+ "newFile %s", file.getName()) ); //$NON-NLS-1$
		}

		INaturalObject naturalObject;

		if ( (naturalObject = getNaturalObject(file)) == null)
		{
			try
			{
				naturalObject = addFile(delta, file);
				if (naturalObject == null) { return null; }
			}
			catch (Exception e)
			{
				// The failure is only traced. The caller receives null and the file is left out of
				// the maps and queues.
				NaturalPluginTrace.write(
						"com.zallador.naturalone.natural.common",
						String.format("File %s ignored(NOT added)!", file.getName())); //$NON-NLS-1$
				return null;
			}
		}
		else // check if we need to handle a different file for the natural
		// object
		{
			try
			{
				naturalObject = updateFile(naturalObject, file);
				if (naturalObject == null) { return null; }
			}
			catch (Exception e)
			{
				// The changed file no longer yields a valid object, so it is treated like a
				// deletion. Whatever removeFile returns is passed straight back, without being
				// queued for processing.
				return removeFile(delta, file);
			}
		}

		if (getNaturalObjectsToProcess().get(naturalObject) == null)
		{
			getNaturalObjectsToProcess().put(naturalObject, naturalObject);
		}
		if (getNaturalObjectsToRemove().get(naturalObject) != null)
		{
			getNaturalObjectsToRemove().remove(naturalObject);
		}

		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					TRACE_LEAVE + "newFile"); //$NON-NLS-1$
		}

		return naturalObject;
	}

	/**
	 * Schedules the object of a deleted file for removal and returns it. The lookup maps are left
	 * alone here; remove does that work later. An object already in the process queue is returned
	 * without scheduling anything. A file that was never registered yields null.
	 */
	private INaturalObject removeFile(IResourceDelta delta, IFile file)
	{
		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					String.format(
							TRACE_ENTER +
								"removeFile %s", file.getName()) ); //$NON-NLS-1$
		}

		INaturalObject naturalObject = getNaturalObject(file);
		if (naturalObject != null)
		{
			if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL2)
			{
				NaturalPluginTrace.write(
						"com.zallador.naturalone.natural.common",
						String.format(
								"NaturalBuilderManager naturalObject = %s", naturalObject) ); //$NON-NLS-1$
			}

			if (getNaturalObjectsToProcess().get(naturalObject) != null) { return naturalObject; }

			getNaturalBuilder().getConsole().showDataTime();
			getNaturalBuilder()
					.getConsole()
					.messageOut(
							String.format(
									NaturalBuilderMessages.NaturalBuilderManager_Formatter_Removing_typ_lib_sep_obj,
									file.getFullPath().toString(), naturalObject.getType().getDesc(),
									naturalObject.getNaturalLibrary().getName(), "/", //$NON-NLS-1$
									naturalObject.getType() == ENaturalObjectType.RESOURCE ? naturalObject
											.getFileName() : naturalObject.getName()));
			try
			{
				// The object's clashes may disappear with it. Duplicate-object and duplicate-name
				// markers are removed so that objects which were duplicates of it can become
				// unique again.
				getNaturalObjectsToRemove().put(naturalObject, naturalObject);

				// check duplicate objects if they become unique objects.
				getDuplicates().removeDuplicateObjectMarkers(naturalObject);

				// check duplicate objects if they become unique objects.
				getDuplicates().removeDuplicateNameMarkers(naturalObject);

				setDirty();

				getNaturalBuilder().getConsole().infoOut(NaturalBuilderMessages.NaturalBuilder_done);
				getNaturalBuilder().getConsole().newLine();
			}
			catch (Exception e)
			{
				getNaturalBuilder().getConsole().errorOut(NaturalBuilderMessages.NaturalBuilder_failed);
				getNaturalBuilder().getConsole().newLine();
				getNaturalBuilder()
						.getConsole()
						.errorOutLn(
								String.format(NaturalBuilderMessages.NaturalBuilder_Formatter_error, e.getMessage()));
			}
		}

		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					TRACE_LEAVE + "removeFile"); //$NON-NLS-1$
		}

		return naturalObject;
	}

	/**
	 * Builds a new object for an unregistered file, reports it on the console and registers it.
	 * Stale duplicate markers on the file are cleared first. handleDuplicates then marks clashes
	 * with known objects before the maps change. NaturalObjectException and
	 * NaturalLibraryException reach the caller, also when NaturalObject.create throws before the
	 * try. Any other error is printed on the console and null is returned.
	 */
	INaturalObject addFile(IResourceDelta delta, IFile file) throws NaturalObjectException, NaturalLibraryException
	{
		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					String.format(
							TRACE_ENTER
								+ "addFile %s", file.getName()) ); //$NON-NLS-1$
		}

		getDuplicates().resetDuplicateMarkers(file);

		INaturalObject naturalObject = NaturalObject.create(file);

		getNaturalBuilder().getConsole().showDataTime();
		getNaturalBuilder()
				.getConsole()
				.messageOut(
						String.format(
								NaturalBuilderMessages.NaturalBuilderManager_Formatter_Adding_typ_lib_sep_obj,
								file.getFullPath().toString(), naturalObject.getType().getDesc(),
								naturalObject.getNaturalLibrary().getName(), "/", //$NON-NLS-1$
								naturalObject.getType() == ENaturalObjectType.RESOURCE ? naturalObject.getFileName()
										: naturalObject.getName()));

		try
		{
			// Create possible duplicate markers!
			getDuplicates().handleDuplicates(naturalObject);

			// Marked dirty before the maps change. The next save therefore writes the cache even
			// if adding fails partway.
			setDirty();

			// Add file
			naturalObject = addFile(file, naturalObject);

			getNaturalBuilder().getConsole().infoOut(NaturalBuilderMessages.NaturalBuilder_done);
			getNaturalBuilder().getConsole().newLine();

			if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
			{
				NaturalPluginTrace.write(
						"com.zallador.naturalone.natural.common",
						String.format(
								TRACE_LEAVE
									+ "addFile %s", naturalObject.getName()) ); //$NON-NLS-1$
			}

			return naturalObject;

		}
		catch (Exception e)
		{
			getNaturalBuilder().getConsole().errorOut(NaturalBuilderMessages.NaturalBuilder_failed);
			getNaturalBuilder().getConsole().newLine();

			if (e instanceof NaturalObjectException)
			{
				throw (NaturalObjectException) e;
			}
			else if (e instanceof NaturalLibraryException)
			{
				throw (NaturalLibraryException) e;
			}
			else
			{
				getNaturalBuilder().getConsole().errorOutLn(
						String.format(NaturalBuilderMessages.NaturalBuilder_Formatter_error, e.getMessage()));

				if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
				{
					NaturalPluginTrace.write(
							"com.zallador.naturalone.natural.common",
							String.format(
									TRACE_LEAVE
										+ "addFile %s", file.getName()) ); //$NON-NLS-1$
				}
			}
		}

		return null;
	}

	/**
	 * Links a builder object to the object and enters it in both lookup maps. The path entry uses
	 * the short name. An entry held by another object is replaced only when that object's file no
	 * longer exists, so the first of two duplicates keeps the key. The added flag set at the end
	 * is what later makes iterateObjectsToResolveDependencies look for callers that were waiting
	 * for this object.
	 */
	INaturalObject addFile(IFile file, INaturalObject naturalObject) throws NaturalObjectException
	{
		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					String.format(
							TRACE_ENTER +
								"addFile %s %s", file, naturalObject) ); //$NON-NLS-1$
		}

		// create NaturalBuilderObject
		NaturalBuilderObject.createBuilderObject(naturalObject);

		// put naturalObject into file to natural object mapping
		getNaturalObjectByFile().put(file, naturalObject);

		// put naturalObject into path to natural object mapping
		String objectPath = getObjectPath(naturalObject, true);
		INaturalObject storedNaturalObject = getNaturalObjectByPath().get(objectPath);
		// Example: the stored object's file was deleted but not yet removed here. The key then
		// passes to the new object rather than staying with the stale one.
		if ( (storedNaturalObject == null) || (!storedNaturalObject.getFile().exists()))
		{
			getNaturalObjectByPath().put(objectPath, naturalObject);
		}

		NaturalBuilderObject naturalBuilderObject = NaturalBuilderObject.getBuilderObject(naturalObject);
		if (naturalBuilderObject != null)
		{
			naturalBuilderObject.setObjectAdded(true);
		}

		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					TRACE_LEAVE + "addFile"); //$NON-NLS-1$
		}

		return naturalObject;
	}

	/**
	 * Handles a change to a registered file. The processed-files manager is told about the old
	 * object first, so its processed state is preserved. If a fresh object has the same short-name
	 * path and the same file, the old instance is kept and only the dirty flag is set. Otherwise
	 * the old object goes through the remove visitor, its duplicate error markers are cleared, and
	 * the new object is checked for duplicates and added.
	 */
	INaturalObject updateFile(INaturalObject oldNaturalObject, IFile file) throws NaturalObjectException,
			NaturalLibraryException
	{
		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					String.format(
							TRACE_ENTER
								+ "updateFile %s", file.getName()) ); //$NON-NLS-1$
		}

		getNaturalBuilder().getConsole().showDataTime();
		getNaturalBuilder()
				.getConsole()
				.messageOut(
						String.format(
								NaturalBuilderMessages.NaturalBuilderManager_Formatter_Modifying_typ_lib_sep_obj,
								file.getFullPath().toString(), oldNaturalObject.getType().getDesc(),
								oldNaturalObject.getNaturalLibrary().getName(), "/", //$NON-NLS-1$
								oldNaturalObject.getType() == ENaturalObjectType.RESOURCE ? oldNaturalObject
										.getFileName() : oldNaturalObject.getName()));

		try
		{
			// preserve state of processed object
			getProcessedFilesManager().listen(oldNaturalObject);

			INaturalObject newNaturalObject = NaturalObject.create(file);

			// Any difference in library, short name, type character or file path leads to the
			// replacement branch below. Only an identical key and file keep the old instance.
			if ( (getObjectPath(oldNaturalObject, true).equals(getObjectPath(newNaturalObject, true)))
					&& (oldNaturalObject.getFile().toString().equals(newNaturalObject.getFile().toString())))
			{
				setDirty();

				getNaturalBuilder().getConsole().infoOut(NaturalBuilderMessages.NaturalBuilder_done);
				getNaturalBuilder().getConsole().newLine();

				if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
				{
					NaturalPluginTrace.write(
							"com.zallador.naturalone.natural.common",
							String.format(
									TRACE_LEAVE
										+ "updateFile %s", oldNaturalObject.getName()) ); //$NON-NLS-1$
				}

				return oldNaturalObject;
			}

			// Force the removal because the object has changed!
			NaturalBuilderRemoveVisitor visitor = new NaturalBuilderRemoveVisitor(getNaturalBuilder(), false);
			visitor.visit(oldNaturalObject);

			// Clear old error markers!
			getDuplicates().removeDuplicateErrorMarkers(oldNaturalObject);

			// check duplicate
			getDuplicates().handleDuplicates(newNaturalObject);

			// addFile overwrites the file-map entry of the old object, because both objects share
			// the same file key.
			addFile(file, newNaturalObject);

			getNaturalBuilder().getConsole().infoOut(NaturalBuilderMessages.NaturalBuilder_done);
			getNaturalBuilder().getConsole().newLine();

			if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
			{
				NaturalPluginTrace.write(
						"com.zallador.naturalone.natural.common",
						String.format(
								TRACE_LEAVE
									+ "updateFile %s", newNaturalObject.getName()) ); //$NON-NLS-1$
			}

			return newNaturalObject;

		}
		catch (Exception e)
		{
			getNaturalBuilder().getConsole().errorOut(NaturalBuilderMessages.NaturalBuilder_failed);
			getNaturalBuilder().getConsole().newLine();

			if (e instanceof NaturalObjectException)
			{
				throw (NaturalObjectException) e;
			}
			else if (e instanceof NaturalLibraryException)
			{
				throw (NaturalLibraryException) e;
			}
			else
			{
				getNaturalBuilder().getConsole().errorOutLn(
						String.format(NaturalBuilderMessages.NaturalBuilder_Formatter_error, e.getMessage()));

				if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
				{
					NaturalPluginTrace.write(
							"com.zallador.naturalone.natural.common",
							TRACE_LEAVE + "updateFile"); //$NON-NLS-1$
				}
			}
		}

		return null;
	}

	int getNumberOfObjectsToProcess()
	{
		return getNaturalObjectsToProcess().size();
	}

	/**
	 * Forwards to the upload, catalog, scratch and private-mode managers, creating any that does
	 * not exist yet. removePreservedModificationStates below calls the matching method on the same
	 * four managers.
	 */
	void preserveModificationStates()
	{
		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					TRACE_ENTER + "preserveModificationStates"); //$NON-NLS-1$
		}

		// forward to NaturalBuilderUploadManager
		getUploadManager().preserveStates();

		// forward to NaturalBuilderCatalogManager
		getCatalogManager().preserveStates();

		// forward to NaturalBuilderScratchManager
		getScratchManager().preserveStates();

		getPrivateModeManager().preserveStates();

		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					TRACE_LEAVE + "preserveModificationStates"); //$NON-NLS-1$
		}
	}

	void removePreservedModificationStates()
	{
		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					TRACE_ENTER + "removePreservedModificationStates"); //$NON-NLS-1$
		}

		// forward to NaturalBuilderUploadManager
		getUploadManager().removePreservedStates();

		// forward to NaturalBuilderCatalogManager
		getCatalogManager().removePreservedStates();

		// forward to NaturalBuilderScratchManager
		getScratchManager().removePreservedStates();

		getPrivateModeManager().removePreservedStates();

		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					TRACE_LEAVE + "removePreservedModificationStates"); //$NON-NLS-1$
		}
	}

	/**
	 * Returns the object registered for the file, or null when there is none. A null file raises
	 * an exception inside the try, which is logged, and null is returned instead of the exception
	 * propagating.
	 */
	INaturalObject getNaturalObject(IFile file)
	{
		try
		{
			if (file == null) { throw new java.lang.NullPointerException(
					NaturalBuilderMessages.NaturalBuilderManager_SpecifiedFileMustNotBeNull); }

			return getNaturalObjectByFile().get(file);
		}
		catch (Exception e)
		{
			NaturalLog.logError(e);
		}
		return null;
	}

	/**
	 * Lists the names under which an object may be stored. For a type that uses the language code,
	 * every '&' in the name is replaced by a language code. Any other name gives just the name
	 * itself, in a one-element array.
	 */
	private String[] getPossibleObjectNames(String objectName, ENaturalObjectType type)
	{
		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					String.format(
							TRACE_ENTER
								+ "getPossibleObjectNames %s %s", objectName, type) ); //$NON-NLS-1$
		}

		// Example: 'MSG&' with project language code p and preference default d yields 'MSG&',
		// then 'MSGp', then 'MSGd'. The 'MSGd' entry appears only when the two languages differ.
		// The order matters because findNaturalObject tries the names in this order.
		if (type.usesULang() && objectName.contains("&")) //$NON-NLS-1$
		{
			List<String> possibleObjectName = new ArrayList<String>();
			possibleObjectName.add(objectName);
			ENaturalLanguage ULang = getNaturalProject().getProperties().getGeneralProperties().getUlang();
			char replacementChar = ("&").charAt(0); //$NON-NLS-1$
			possibleObjectName.add(objectName.replace(replacementChar, ULang.getCode()));
			// The default language comes from the preference key 'parser.settings.ulang'. The key
			// is read once for the replacement and again for the comparison.
			ENaturalLanguage defaultLanguage = ENaturalLanguage.findLanguage(NaturalPreferenceContext.getPreferenceStore()
					.getInt("parser.settings.ulang")); //$NON-NLS-1$
			if (ULang != ENaturalLanguage.findLanguage(NaturalPreferenceContext.getPreferenceStore().getInt(
					"parser.settings.ulang"))) //$NON-NLS-1$
			{
				possibleObjectName.add(objectName.replace(replacementChar, defaultLanguage.getCode()));
			}
			if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
			{
				String[] objnames = possibleObjectName
						.toArray( new String[possibleObjectName.size()]);
				NaturalPluginTrace.write(
						"com.zallador.naturalone.natural.common",
						String.format(
								"possibleObjectNames: %s", objnames[0])); //$NON-NLS-1$
				NaturalPluginTrace.write(
						"com.zallador.naturalone.natural.common",
						TRACE_LEAVE + "getPossibleObjectNames"); //$NON-NLS-1$
			}
			return possibleObjectName.toArray( new String[possibleObjectName.size()]);
		}

		return new String[] { objectName };
	}

	/**
	 * Searches this project's path table, with alternate names, fallback types and referenced
	 * projects, as the overload below describes.
	 */
	INaturalObject findNaturalObject(INaturalLibrary naturalLibrary, String objectName, ENaturalObjectType type)
	{
		return findNaturalObject(getNaturalObjectByPath(), naturalLibrary, objectName, type);
	}

	/**
	 * Returns the first match over the candidate names from getPossibleObjectNames, or null. For
	 * each name, the given table is searched in the library order derived from naturalLibrary.
	 * When the table is this manager's own path table, open referenced projects are searched too.
	 * A miss can then be retried with a fallback type before the next candidate name is tried.
	 */
	INaturalObject findNaturalObject(HashMap<String, INaturalObject> table, INaturalLibrary naturalLibrary,
			String objectName, ENaturalObjectType type)
	{
		INaturalObject naturalObjectCallee = null;

		// When the MFCOMPATLDAPDA_UNDO system property is set, an LDA lookup no longer includes
		// PDAs in the same pass. The LDA case of the switch below then retries once with type PDA
		// instead.
		boolean isUndoMfCompatibility = (System.getProperty("MFCOMPATLDAPDA_UNDO") != null);

		for ( String currentObjectName: getPossibleObjectNames(objectName, type))
		{
			boolean retry = true;
			ENaturalObjectType lookupType = type;
			do
			{
				INaturalLibrary[] librarySearchOrder = naturalProject.getEnvironmentProperties().getLibrarySearchOrder(
						naturalLibrary, true);

				naturalObjectCallee = naturalBuilder.getNaturalBuilderManager().getNaturalObject(table,
						librarySearchOrder, currentObjectName, lookupType);

				// A hit in this table in any library of the order ends the whole lookup.
				// Referenced projects are not consulted in that case.
				if (naturalObjectCallee != null) { return naturalObjectCallee; }

				// The test compares references, so only this manager's own path table qualifies,
				// not a table a caller passes in. Only open referenced projects that have a
				// builder take part.
				if (table == getNaturalObjectByPath())
				{
					try
					{
						IProject[] projects = naturalBuilder.getProject().getReferencedProjects();
						for ( IProject project: projects)
						{
							if (project.isOpen())
							{
								INaturalBuilder currentNaturalBuilder = NaturalBuilder.getNaturalBuilder(project);
								if (currentNaturalBuilder != null)
								{
									INaturalObject naturalObjectCalleeProspect = null;
									naturalObjectCalleeProspect = currentNaturalBuilder.getNaturalBuilderManager()
											.getNaturalObject(
													currentNaturalBuilder.getNaturalBuilderManager()
															.getNaturalObjectByPath(), librarySearchOrder,
													currentObjectName, lookupType);
									if (naturalObjectCalleeProspect != null)
									{
										// Among hits from several projects, the one whose library
										// comes earlier in the search order wins. When both hits
										// are in libraries of the same name, the later project's
										// hit replaces the earlier one.
										if (naturalObjectCallee == null)
										{
											naturalObjectCallee = naturalObjectCalleeProspect;
										}
										else
										{
											if (checkSteplib1BeforeSteplib2(naturalObjectCalleeProspect
													.getNaturalLibrary(), naturalObjectCallee.getNaturalLibrary(),
													librarySearchOrder))
											{
												naturalObjectCallee = naturalObjectCalleeProspect;
											}
										}
									}
								}
							}
						}
						if (naturalObjectCallee != null) { return naturalObjectCallee; }
					}
					catch (Exception e)
					{
						NaturalLog.logError(e);
					}
				}

				// Fallback types: HELPROUTINE retries as MAP, and LDA retries as PDA only under
				// the property above. Every other type, including MAP and PDA, stops after one
				// pass. Example: HELPROUTINE 'H1' that is not found is tried as MAP 'H1', and then
				// the next candidate name follows.
				switch (lookupType)
				{
				case LDA:
					if (isUndoMfCompatibility)
					{
						lookupType = ENaturalObjectType.PDA;
					}
					else
						retry = false;
					break;
				case HELPROUTINE:
					lookupType = ENaturalObjectType.MAP;
					break;
				default:
					retry = false;
				}
			}
			while (retry);
		}

		return null;
	}

	/**
	 * Returns true when steplib1's name appears in the order no later than steplib2's. It returns
	 * false when steplib2 comes first or neither name occurs. Only library names are compared, not
	 * instances.
	 */
	private boolean checkSteplib1BeforeSteplib2(INaturalLibrary steplib1, INaturalLibrary steplib2,
			INaturalLibrary[] librarySearchOrder)
	{
		for ( INaturalLibrary library: librarySearchOrder)
		{
			if (library.getName().equals(steplib1.getName()))
				return true;
			if (library.getName().equals(steplib2.getName()))
				return false;
		}
		return false;
	}

	/**
	 * Tries every library in order and, within each library, every type in the type list,
	 * returning the first hit. A match in an earlier library therefore beats one of the exact type
	 * in a later library. Example: with order [A, B] and type LDA without the property, the order
	 * is A as LDA, A as PDA, B as LDA, B as PDA. A null name is logged and gives null.
	 */
	INaturalObject getNaturalObject(HashMap<String, INaturalObject> table, INaturalLibrary[] librarySearchOrder,
			String objectName, ENaturalObjectType type)
	{
		boolean isUndoMfCompatibility = (System.getProperty("MFCOMPATLDAPDA_UNDO") != null);

		try
		{
			INaturalObject naturalObject = null;
			ENaturalObjectType[] types = null;

			if (objectName == null) { throw new java.lang.NullPointerException(
					NaturalBuilderMessages.NaturalBuilderManager_SpecifiedNameMustNotBeNull); }

			if (type == ENaturalObjectType.ANYSOURCE)
			{
				types = ENaturalObjectType.getSrcTypes();
			}
			else if ( (!isUndoMfCompatibility) && (type == ENaturalObjectType.LDA))
			{
				types = new ENaturalObjectType[2];
				types[0] = type;
				types[1] = ENaturalObjectType.PDA;
			}
			else
			{
				types = new ENaturalObjectType[1];
				types[0] = type;
			}

			for ( INaturalLibrary naturalLibrary: librarySearchOrder)
			{
				for ( ENaturalObjectType currentType: types)
				{

					// Keys are built as getObjectPath does for short names. Long-name keys, which
					// carry '~', are never matched here.
					naturalObject = table.get(naturalLibrary.getName() + VALUESEPARATOR + objectName + VALUESEPARATOR
							+ currentType.getChar());
					if (naturalObject != null) { return naturalObject; }
				}
			}
		}
		catch (Exception e)
		{
			NaturalLog.logError(e);
		}

		return null;
	}

	IProgressMonitor getMonitor()
	{
		return monitor;
	}

	/**
	 * Creates the cache on first use. Callers always receive a non-null map that they may fill.
	 */
	LinkedHashMap<IResourceDelta, IResourceDelta> getResourceDeltaCache()
	{
		if (resourceDeltaCache == null)
		{
			resourceDeltaCache = new LinkedHashMap<IResourceDelta, IResourceDelta>();
		}
		return resourceDeltaCache;
	}

	/**
	 * Does nothing when no cache exists. Otherwise it empties the cache and forgets it, so
	 * hasCachedResourceDeltas reports false afterwards.
	 */
	void clearResourceDeltaCache()
	{
		if (resourceDeltaCache == null) { return; }

		resourceDeltaCache.clear();
		resourceDeltaCache = null;
	}

	boolean hasCachedResourceDeltas()
	{
		if (resourceDeltaCache == null) { return false; }
		if (resourceDeltaCache.size() == 0) { return false; }
		return true;
	}

	void setRebuildFullDependencies(boolean rebuildFullDependencies)
	{
		this.rebuildFullDependencies = rebuildFullDependencies;
	}

	boolean isRebuildFullDependencies()
	{
		return rebuildFullDependencies;
	}

	/**
	 * Turns a server result into a problem marker on the object's file. Unknown objects and
	 * objects without an existing file get no marker. A compile error reported for a copycode is
	 * redirected to the copycode's own file when that copycode is known. Library errors are
	 * logged. Marker errors are logged only when the file still exists, so a file deleted in the
	 * meantime is skipped silently.
	 */
	public static void getMarkerFromPalException(INaturalObject inNaturalObject,
			PalResultException palException, String markerId)
	{
		INaturalObject naturalObject = inNaturalObject;

		if (naturalObject.isUnknown()) { return; }

		INaturalBuilder naturalBuilder = NaturalBuilder.getNaturalBuilder(naturalObject.getNaturalProject());

		IFile file = naturalObject.getFile();

		try
		{
			if ( (file == null) || !file.exists())
			{
				return;
			}

			if (palException instanceof PalCompileResultException)
			{
				PalCompileResultException compileException = (PalCompileResultException) palException;

				int lineIncrement = 1;
				// The copycode is looked up through the object's own builder, in the library named
				// by the exception. Without a builder, or without a match, the marker stays on the
				// compiled object's file.
				if ( (NaturalObjectTypes.getTypeByPalType(compileException.getType())) == ENaturalObjectType.COPYCODE && (naturalBuilder != null))
				{
					INaturalLibrary naturalLibrary = NaturalLibrary.create(naturalObject.getNaturalProject(),
							compileException.getLibrary());
					INaturalObject copycode = naturalBuilder.getNaturalBuilderManager().getNaturalObject(
							naturalLibrary, compileException.getObject(), ENaturalObjectType.COPYCODE);

					if (copycode != null)
					{
						naturalObject = copycode;
						file = naturalObject.getFile();

						if (file == null) { return; }
						// The copycode's numbering step replaces the default of 1 that the row
						// division below uses.
						lineIncrement = ( (INaturalSource) naturalObject).getHeaderData().getLineIncrement();

						// preserve state of processed object
						naturalBuilder.getNaturalBuilderManager().getProcessedFilesManager().listen(naturalObject);
					}
				}

				// For mainframe connections, every compile result becomes an error, even when the
				// exception is flagged as a warning.
				boolean warning = naturalObject.getNaturalProject().getConnectionProperties()
						.getConnectionType() == ENaturalProjectConnectionType.MAINFRAME ? false
						: compileException.isWarning();

				IMarker marker = file.createMarker(markerId);
				marker.setAttribute(IMarker.SEVERITY, (warning ? IMarker.SEVERITY_WARNING
						: IMarker.SEVERITY_ERROR));
				marker.setAttribute(IMarker.MESSAGE,
						NaturalMarkerSupport.getErrorMessageFromPalException(compileException));

				int row = compileException.getRow() / lineIncrement;

				if (row > 0)
				{
					// rows behind the header start line are shifted by the header's line count
					if ( (naturalObject instanceof INaturalSource)
							&& (row > ( (INaturalSource) naturalObject).getHeaderData().getStartLine()))
					{
						row += ( (INaturalSource) naturalObject).getHeaderData().getNumberOfLines();
					}

					marker.setAttribute(IMarker.LINE_NUMBER, row);
				}
				else
				{
					marker.setAttribute(IMarker.LOCATION, " "); //$NON-NLS-1$
				}
			}
			else
			{
				// Non-compile results always use this fixed marker type. The markerId argument is
				// not applied, and no line number is set.
				IMarker marker = file.createMarker("com.zallador.naturalone.natural.ide.naturalBuilder.servermarker"); //$NON-NLS-1$
				marker.setAttribute(IMarker.SEVERITY,
						(palException.isWarning() ? IMarker.SEVERITY_WARNING : IMarker.SEVERITY_ERROR));
				marker.setAttribute(IMarker.MESSAGE, NaturalMarkerSupport.getErrorMessageFromPalException(palException));
				marker.setAttribute(IMarker.LOCATION, " "); //$NON-NLS-1$
			}

		}
		catch (NaturalLibraryException e)
		{
			NaturalLog.logError(e);
		}
		catch (CoreException e)
		{
			if ( !file.exists())
			{
				return;
			}

			NaturalLog.logError(e);
		}
	}

	/**
	 * Binds the manager to its builder and project. Only the processed-files manager is created
	 * here. Every other sub-manager, and the cache handler, waits for its getter.
	 */
	public NaturalBuilderManager(NaturalBuilder naturalBuilder, INaturalProject naturalProject)
	{
		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					String.format(TRACE_ENTER
									+ "NaturalBuilderManager %s", naturalProject) ); //$NON-NLS-1$
		}

		this.naturalBuilder = naturalBuilder;
		this.naturalProject = naturalProject;

		getProcessedFilesManager();

		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					TRACE_LEAVE + "NaturalBuilderManager"); //$NON-NLS-1$
		}
	}

	/**
	 * Drops the builder reference when the manager is collected.
	 */
	@Override
	protected void finalize() throws Throwable
	{
		/*
		 * Only here for garbage collector.
		 */
		naturalBuilder = null;
	}

	public NaturalBuilder getNaturalBuilder()
	{
		return naturalBuilder;
	}

	/**
	 * A change marked here makes the next save write the cache file, even if this manager changed
	 * nothing itself.
	 */
	public void setDirty()
	{
		dirty = true;
	}

	public INaturalProject getNaturalProject()
	{
		return naturalProject;
	}

	/**
	 * The cache handler receives this manager, so it reads and restores state through this
	 * instance.
	 */
	public NaturalBuilderManagerHandleCacheFile getCacheFile()
	{
		if (cacheFile == null)
		{
			cacheFile = new NaturalBuilderManagerHandleCacheFile(this);
		}
		return cacheFile;
	}

	public NaturalBuilderUploadManager getUploadManager()
	{
		if (uploadManager == null)
		{
			uploadManager = new NaturalBuilderUploadManager(getNaturalBuilder());
		}
		return uploadManager;
	}

	public NaturalBuilderCatalogManager getCatalogManager()
	{
		if (catalogManager == null)
		{
			catalogManager = new NaturalBuilderCatalogManager(getNaturalBuilder());
		}
		return catalogManager;
	}

	public NaturalBuilderScratchManager getScratchManager()
	{
		if (scratchManager == null)
		{
			scratchManager = new NaturalBuilderScratchManager(getNaturalBuilder());
		}
		return scratchManager;
	}

	public NaturalBuilderPrivateModeManager getPrivateModeManager()
	{
		if (privateModeManager == null)
		{
			privateModeManager = new NaturalBuilderPrivateModeManager(getNaturalBuilder());
		}
		return privateModeManager;
	}

	/**
	 * The duplicates helper works on this manager, whose maps it needs in order to detect clashes
	 * between objects.
	 */
	public NaturalBuilderObjectDuplicates getDuplicates()
	{
		if (duplicates == null)
		{
			duplicates = new NaturalBuilderObjectDuplicates(this);
		}
		return duplicates;
	}

	public NaturalBuilderProcessedFilesManager getProcessedFilesManager()
	{
		if (processedFilesManager == null)
		{
			processedFilesManager = new NaturalBuilderProcessedFilesManager(this);
		}
		return processedFilesManager;
	}

	public NaturalBuilderHistoryLog getHistoryLog()
	{
		if (historyLog == null)
		{
			historyLog = new NaturalBuilderHistoryLog(this);
		}

		return historyLog;
	}

	public NaturalBuilderUnknownCalleesManager getUnknownCalleesManager()
	{
		if (unknownCalleesManager == null)
		{
			unknownCalleesManager = new NaturalBuilderUnknownCalleesManager();
		}
		return unknownCalleesManager;
	}

	public NaturalBuilderParseSyntaxManager getParseSyntaxManager()
	{
		if (parseSyntaxManager == null)
		{
			parseSyntaxManager = new NaturalBuilderParseSyntaxManager(getNaturalBuilder());
		}
		return parseSyntaxManager;
	}

	/**
	 * Searches this project's path table in the order derived from the given library. Unlike
	 * findNaturalObject, it tries no alternate names, no fallback types and no referenced
	 * projects.
	 */
	public INaturalObject getNaturalObject(INaturalLibrary currentNaturalLibrary, String objectName,
			ENaturalObjectType type)
	{
		return getNaturalObject(naturalProject.getEnvironmentProperties().getLibrarySearchOrder(
				currentNaturalLibrary, true), objectName, type);
	}

	public INaturalObject getNaturalObject(INaturalLibrary[] librarySearchOrder, String objectName,
			ENaturalObjectType type)
	{
		return getNaturalObject(getNaturalObjectByPath(), librarySearchOrder, objectName, type);
	}

	/**
	 * Entry point for one changed file of a resource delta. A REMOVED delta goes to removeFile.
	 * Every other kind, and a null delta, goes to newFile. IllegalArgumentException is swallowed
	 * and other exceptions are logged, so one bad file does not stop the build. The progress
	 * monitor advances once per call on every path, including early returns.
	 */
	public INaturalObject handleFile(IResourceDelta delta, IFile file)
	{
		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					String.format(
							TRACE_ENTER
								+ "handleFile %s", file.getName()) ); //$NON-NLS-1$
		}

		try
		{
			if (file == null) { throw new NullPointerException(
					NaturalBuilderMessages.NaturalBuilderManager_SpecifiedFileMustNotBeNull); }

			// The flags must equal ENCODING exactly. A delta that combines an encoding change with
			// other changes is still handled.
			if ( (delta != null) && (delta.getFlags() == IResourceDelta.ENCODING)) { return null; }

			INaturalObject naturalObject = null;
			if ( (delta != null) && (delta.getKind() == IResourceDelta.REMOVED))
			{
				naturalObject = removeFile(delta, file);
			}
			else
			{
				naturalObject = newFile(delta, file);
			}

			return naturalObject;

		} // catches that prevents builder from aborting
		catch (java.lang.IllegalArgumentException e)
		{
			// do nothing!!!!
		}
		catch (Exception e)
		{
			NaturalLog.logError(e);
		}
		finally
		{
			// Make sure we call worked on the progress monitor each time
			getNaturalBuilder().getProgress().worked();
		}

		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					TRACE_LEAVE + "handleFile"); //$NON-NLS-1$
		}

		return null;
	}

	/**
	 * Removes an object from the builder. That covers each sub-manager that tracks it, its caller
	 * and callee links, both lookup maps, the password store and its long-name key. Finally its
	 * builder object is unlinked. A null object, or one without a builder object, raises
	 * IllegalArgumentException, which is caught and logged like every other error here. A failure
	 * stops the remaining steps.
	 */
	public void remove(INaturalObject naturalObject)
	{
		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					String.format(
							TRACE_ENTER +
								"remove %s", naturalObject) ); //$NON-NLS-1$
		}

		try
		{
			if (naturalObject == null) { throw new IllegalArgumentException(
					NaturalBuilderMessages.NaturalBuilderManager_INaturalObjectNotFound); }

			NaturalBuilderObject naturalBuilderObject = NaturalBuilderObject.getBuilderObject(naturalObject);

			if (naturalBuilderObject == null) { throw new IllegalArgumentException(
					NaturalBuilderMessages.NaturalBuilderManager_NaturalBuilderObjectNotFound); }

			getUploadManager().remove(naturalObject);

			getCatalogManager().remove(naturalObject);

			getParseSyntaxManager().remove(naturalObject);
			
			getUnknownCalleesManager().remove(naturalObject);
			
			getPrivateModeManager().remove(naturalObject);

			// drop the dependency data of the object
			naturalBuilderObject.removeCallees();
			naturalBuilderObject.removeCallers();
			naturalBuilderObject.removeSavedCallers();
			naturalBuilderObject.setStowRequired(false);

			// remove file to natural object mapping if natural object found
			if (getNaturalObjectByFile().get(naturalObject.getFile()) == naturalObject
					&& getNaturalObjectByFile().remove(naturalObject.getFile()) == null) { throw new Exception(); }

			// remove returns the stored natural object which
			// should be the same as being passed in.
			// if not, this is a fatal error
			if (getNaturalObjectByPath().get(getObjectPath(naturalObject, true)) == naturalObject
					&& getNaturalObjectByPath().remove(getObjectPath(naturalObject, true)) == null) { throw new Exception(); }

			AdabasPasswordStorage.removePassword(naturalObject);
			
			// take care about long name
			if (naturalObject instanceof INaturalSource)
			{
				if (( (INaturalSource) naturalObject).hasLongName())
				{
					removeLongName(naturalObject, getObjectPath(naturalObject, false));
					getDuplicates().removeDuplicateLongNameMarkers(naturalObject);
				}
			}

			NaturalBuilderObject.unlinkBuilderObject(naturalObject);
		}
		catch (Exception e)
		{
			NaturalLog.logError(e);
		}

		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					TRACE_LEAVE + "remove"); //$NON-NLS-1$
		}
	}

	/**
	 * Enters an extra lookup key for the object's long name. A non-empty key must contain '~|',
	 * while an empty key skips that test. An existing entry is never overwritten, so false means a
	 * wrong key or a key already taken. Example: 'LIB|CALC-TAX~|c' is accepted and 'LIB|CALCTAX|c'
	 * is rejected.
	 */
	public boolean addLongName(INaturalObject naturalObject, String objectPath)
	{
		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					String.format(
							TRACE_ENTER
								+ "addLongName %s %s", naturalObject, objectPath) ); //$NON-NLS-1$
		}

		if ( (objectPath.length() > 0) && ( !objectPath.contains(LONGNAMEINDICATOR + VALUESEPARATOR))) { return false; }

		INaturalObject storedNaturalObject = getNaturalObjectByPath().get(objectPath);
		if (storedNaturalObject != null) { return false; }

		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					TRACE_LEAVE + "addLongName"); //$NON-NLS-1$
		}

		// The key was just checked to be absent, so put returns null and the result is true.
		return (getNaturalObjectByPath().put(objectPath, naturalObject) == null);
	}

	/**
	 * Removes a long-name key only when it maps to this exact instance. A key taken by another
	 * object in the meantime is left alone, and false is returned. It applies the same key test as
	 * addLongName.
	 */
	public boolean removeLongName(INaturalObject naturalObject, String objectPath)
	{
		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					String.format(
							TRACE_ENTER
								+ "removeLongName %s %s", naturalObject, objectPath) ); //$NON-NLS-1$
		}

		if ( (objectPath.length() > 0) && ( !objectPath.contains(LONGNAMEINDICATOR + VALUESEPARATOR))) { return false; }

		INaturalObject storedNaturalObject = getNaturalObjectByPath().get(objectPath);
		if (storedNaturalObject == null) { return false; }

		if (naturalObject != storedNaturalObject) { return false; } // wrong
																	// naturalObject
																	// or
																	// relinked

		getNaturalObjectByPath().remove(objectPath);

		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					TRACE_LEAVE + "removeLongName"); //$NON-NLS-1$
		}

		return true;
	}

	/**
	 * Plain lookup by a full path key. The key must already contain the long-name indicator to
	 * reach a long-name entry.
	 */
	public INaturalObject getNaturalObjectWithLongName(String objectPath)
	{
		return getNaturalObjectByPath().get(objectPath);
	}

	/**
	 * Returns the manager to an empty state. removeReferences reads the path map, so it has to run
	 * before the maps are cleared. Each sub-manager that exists is reset, the queues and both maps
	 * are emptied, and the cache handler, delta cache and history log are dropped. An exception
	 * stops the remaining steps and is only logged.
	 */
	public void cleanUp()
	{
		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					TRACE_ENTER + "cleanUp"); //$NON-NLS-1$
		}

		try
		{
			// References are rewritten only when the builder has an internal project. Otherwise
			// the links are dropped together with the maps.
			if (getNaturalBuilder().getInternalProject() != null)
			{
				removeReferences();
			}

			resetUploadManager();
			resetCatalogManager();
			resetScratchManager();
			resetUnknownCalleesManager();
			resetParseSyntaxManager();
			removeAllFromObjectsToProcess();
			removeAllFromObjectsToRemove();
			getNaturalObjectByFile().clear();
			getNaturalObjectByPath().clear();
			resetPrivateModeManager();
			resetPrivateLibraries();
			clearCacheFile();
			clearResourceDeltaCache();
			resetProcessedFilesManager();

			if (historyLog != null)
			{
				historyLog.cleanUp();
				historyLog = null;
			}
		}
		catch (Exception e)
		{
			NaturalLog.logError(e);
		}

		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					TRACE_LEAVE + "cleanup"); //$NON-NLS-1$
		}
	}

	/**
	 * Cuts every object of this project out of the dependency graph while leaving the other side a
	 * placeholder. Each caller loses the link on both sides and gets an unknown object with the
	 * same name and type. The placeholder is created in the caller's own project, and the caller
	 * is registered with that project's unknown-callees manager. Callees are handled the same way
	 * from this side, except callees that are already unknown.
	 */
	private void removeReferences()
	{
		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					TRACE_ENTER + "removeReferences"); //$NON-NLS-1$
		}

		// replace references to known callers and callees by unknown objects
		for ( INaturalObject naturalObject: getNaturalObjectByPath().values())
		{
			NaturalBuilderObject naturalBuilderObject = null;

			try
			{
				naturalBuilderObject = NaturalBuilderObject.getBuilderObject(naturalObject);
			}
			catch (NaturalObjectException e)
			{
				continue;
			}

			if (naturalBuilderObject == null) { continue; }

			for ( INaturalObject naturalObjectCaller: naturalBuilderObject.getCallers())
			{
				naturalBuilderObject.removeCaller(naturalObjectCaller);

				NaturalBuilderObject naturalBuilderObjectCaller = null;
				try
				{
					naturalBuilderObjectCaller = NaturalBuilderObject.getBuilderObject(naturalObjectCaller);
					naturalBuilderObjectCaller.removeCallee(naturalObject);

					INaturalBuilder naturalBuilderCaller = NaturalBuilder.getNaturalBuilder(naturalObjectCaller
							.getNaturalProject().getProject());

					try
					{
						// Resource names keep their case, and every other name is upper-cased for
						// the placeholder.
						INaturalObject naturalObjectCallee = NaturalObject.create(naturalBuilderCaller
								.getNaturalBuilderManager().getNaturalProject(),
								naturalObject.getType().isResType() ? naturalObject.getName() : naturalObject
										.getName().toUpperCase(), naturalObject.getType());
						NaturalBuilderObject.createBuilderObject(naturalObjectCallee);
						naturalBuilderObjectCaller.addCallee(naturalObjectCallee);
						naturalBuilderCaller.getNaturalBuilderManager().getUnknownCalleesManager()
								.add(naturalObjectCaller);
					}
					catch (NaturalLibraryException e)
					{
					}
				}
				catch (NaturalObjectException e)
				{
				}
			}

			for ( INaturalObject naturalObjectCallee: naturalBuilderObject.getCallees())
			{
				if (naturalObjectCallee.isUnknown())
					continue;

				naturalBuilderObject.removeCallee(naturalObjectCallee);

				NaturalBuilderObject naturalBuilderObjectCallee = null;
				try
				{
					naturalBuilderObjectCallee = NaturalBuilderObject.getBuilderObject(naturalObjectCallee);
					naturalBuilderObjectCallee.removeCaller(naturalObject);
					try
					{
						// The placeholder is created in this project, and this object is itself
						// registered as waiting for the callee.
						naturalObjectCallee = NaturalObject.create(getNaturalBuilder().getNaturalBuilderManager()
								.getNaturalProject(),
								naturalObjectCallee.getType().isResType() ? naturalObjectCallee.getName()
										: naturalObjectCallee.getName().toUpperCase(),
								naturalObjectCallee.getType());
						NaturalBuilderObject.createBuilderObject(naturalObjectCallee);
						naturalBuilderObject.addCallee(naturalObjectCallee);
						getNaturalBuilder().getNaturalBuilderManager().getUnknownCalleesManager().add(naturalObject);
					}
					catch (NaturalLibraryException e)
					{
					}
				}
				catch (NaturalObjectException e)
				{
				}
			}
		}

		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					TRACE_LEAVE + "removeReferences"); //$NON-NLS-1$
		}
	}

	/**
	 * Counts file-mapped objects. Long-name keys do not inflate this count the way they can
	 * inflate the size of the path map.
	 */
	public int getCount()
	{
		try
		{
			return getNaturalObjectByFile().size();
		}
		catch (Exception e)
		{
			NaturalLog.logError(e);
		}
		return 0;
	}

	public void copyProcessFileManager(NaturalBuilderManager naturalBuilderManager)
	{
		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					TRACE_ENTER + "copyProcessFileManager"); //$NON-NLS-1$
		}

		// Delegates to the processed-files manager's own copy, creating this manager's instance
		// first if needed.
		getProcessedFilesManager().copy(naturalBuilderManager.getProcessedFilesManager());

		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					TRACE_LEAVE + "copyProcessFileManager"); //$NON-NLS-1$
		}
	}

	/**
	 * Resets the processed-files manager only if it exists. The instance is kept, unlike the cache
	 * handler, which clearCacheFile drops.
	 */
	public void resetProcessedFilesManager()
	{
		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					TRACE_ENTER + "resetProcessedFilesManager"); //$NON-NLS-1$
		}

		if (processedFilesManager != null)
		{
			processedFilesManager.reset();
		}

		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					TRACE_LEAVE + "resetProcessedFilesManager"); //$NON-NLS-1$
		}
	}

	public void copyUploadManager(NaturalBuilderManager naturalBuilderManager)
	{
		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					TRACE_ENTER + "copyUploadManager"); //$NON-NLS-1$
		}

		// The upload manager is created here if needed, and then takes over the other manager's
		// content through its own copy.
		getUploadManager().copy(naturalBuilderManager.getUploadManager());

		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					TRACE_LEAVE + "copyUploadManager"); //$NON-NLS-1$
		}
	}

	public void resetUploadManager()
	{
		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					TRACE_ENTER + "resetUploadManager"); //$NON-NLS-1$
		}

		// Resets the upload manager only when it exists. The reset methods below follow the same
		// pattern for their managers.
		if (uploadManager != null)
		{
			uploadManager.reset();
		}

		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					TRACE_LEAVE + "resetUploadManager"); //$NON-NLS-1$
		}
	}

	public void copyCatalogManager(NaturalBuilderManager naturalBuilderManager)
	{
		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					TRACE_ENTER + "copyCatalogManager"); //$NON-NLS-1$
		}

		// The catalog manager is created here if needed, and then takes over the other manager's
		// content through its own copy.
		getCatalogManager().copy(naturalBuilderManager.getCatalogManager());

		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					TRACE_LEAVE + "copyCatalogManager"); //$NON-NLS-1$
		}
	}

	public void resetCatalogManager()
	{
		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					TRACE_ENTER + "resetCatalogManager"); //$NON-NLS-1$
		}

		if (catalogManager != null)
		{
			catalogManager.reset();
		}

		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					TRACE_LEAVE + "resetCatalogManager"); //$NON-NLS-1$
		}
	}

	public void copyScratchManager(NaturalBuilderManager naturalBuilderManager)
	{
		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					TRACE_ENTER + "copyScratchManager"); //$NON-NLS-1$
		}

		// The scratch manager is created here if needed, and then takes over the other manager's
		// content through its own copy.
		getScratchManager().copy(naturalBuilderManager.getScratchManager());

		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					TRACE_LEAVE + "copyScratchManager"); //$NON-NLS-1$
		}
	}

	public void resetScratchManager()
	{
		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					TRACE_ENTER + "resetScratchManager"); //$NON-NLS-1$
		}

		if (scratchManager != null)
		{
			scratchManager.reset();
		}

		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					TRACE_LEAVE + "resetScratchManager"); //$NON-NLS-1$
		}
	}

	public void copyPrivateModeManager(NaturalBuilderManager naturalBuilderManager)
	{
		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					TRACE_ENTER + "copyPrivateModeManager"); //$NON-NLS-1$
		}

		// The private-mode manager is created here if needed, and then takes over the other
		// manager's content through its own copy.
		getPrivateModeManager().copy(naturalBuilderManager.getPrivateModeManager());

		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					TRACE_LEAVE + "copyPrivateModeManager"); //$NON-NLS-1$
		}
	}

	public void resetPrivateModeManager()
	{
		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					TRACE_ENTER + "resetPrivateModeManager"); //$NON-NLS-1$
		}

		if (privateModeManager != null)
		{
			privateModeManager.reset();
		}

		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					TRACE_LEAVE + "resetPrivateModeManager"); //$NON-NLS-1$
		}
	}

	public void copyObjectsToRemove(NaturalBuilderManager naturalBuilderManager)
	{
		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					TRACE_ENTER + "copyObjectsToRemove"); //$NON-NLS-1$
		}

		// Merges rather than replaces. Entries already present stay in their position, and new
		// ones are appended in the other queue's order.
		getNaturalObjectsToRemove().putAll(naturalBuilderManager.getNaturalObjectsToRemove());

		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					TRACE_LEAVE + "copyObjectsToRemove"); //$NON-NLS-1$
		}
	}

	public void removeFromObjectsToRemove(INaturalObject naturalObject)
	{
		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					TRACE_ENTER + "removeFromObjectsToRemove"); //$NON-NLS-1$
		}

		try
		{
			// Removing an object that is not queued has no effect. Any error is logged.
			getNaturalObjectsToRemove().remove(naturalObject);
		}
		catch (Exception e)
		{
			NaturalLog.logError(e);
		}

		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					TRACE_LEAVE + "removeFromObjectsToRemove"); //$NON-NLS-1$
		}
	}

	public void removeAllFromObjectsToRemove()
	{
		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					TRACE_ENTER + "removeAllFromObjectsToRemove"); //$NON-NLS-1$
		}

		try
		{
			getNaturalObjectsToRemove().clear();
		}
		catch (Exception e)
		{
			NaturalLog.logError(e);
		}

		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					TRACE_LEAVE + "removeAllFromObjectsToRemove"); //$NON-NLS-1$
		}
	}

	public void copyObjectsToProcess(NaturalBuilderManager naturalBuilderManager)
	{
		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					TRACE_ENTER + "copyObjectsToProcess"); //$NON-NLS-1$
		}

		// Merges the other manager's process queue into this one. Objects already queued keep
		// their position.
		getNaturalObjectsToProcess().putAll(naturalBuilderManager.getNaturalObjectsToProcess());

		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					TRACE_LEAVE + "copyObjectsToProcess"); //$NON-NLS-1$
		}
	}

	public void removeFromObjectsToProcess(INaturalObject naturalObject)
	{
		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					TRACE_ENTER + "removeFromObjectsToProcess"); //$NON-NLS-1$
		}

		try
		{
			// Removing an object that is not queued has no effect. Any error is logged.
			getNaturalObjectsToProcess().remove(naturalObject);
		}
		catch (Exception e)
		{
			NaturalLog.logError(e);
		}

		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					TRACE_LEAVE + "removeFromObjectsToProcess"); //$NON-NLS-1$
		}
	}

	public void removeAllFromObjectsToProcess()
	{
		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					TRACE_ENTER + "removeAllFromObjectsToProcess"); //$NON-NLS-1$
		}

		try
		{
			getNaturalObjectsToProcess().clear();
		}
		catch (Exception e)
		{
			NaturalLog.logError(e);
		}

		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					TRACE_LEAVE + "removeAllFromObjectsToProcess"); //$NON-NLS-1$
		}
	}

	public void copyUnknownCalleesManager(NaturalBuilderManager naturalBuilderManager)
	{
		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					TRACE_ENTER + "copyUnknownCalleesManager"); //$NON-NLS-1$
		}

		// The unknown-callees manager is created here if needed, and then takes over the other
		// manager's content through its own copy.
		getUnknownCalleesManager().copy(naturalBuilderManager.getUnknownCalleesManager());

		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					TRACE_LEAVE + "copyUnknownCalleesManager"); //$NON-NLS-1$
		}
	}

	public void resetUnknownCalleesManager()
	{
		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					TRACE_ENTER + "resetUnknownCalleesManager"); //$NON-NLS-1$
		}

		if (unknownCalleesManager != null)
		{
			unknownCalleesManager.reset();
		}

		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					TRACE_LEAVE + "resetUnknownCalleesManager"); //$NON-NLS-1$
		}
	}

	public void copyParseSyntaxManager(NaturalBuilderManager naturalBuilderManager)
	{
		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					TRACE_ENTER + "copyParseSyntaxManager"); //$NON-NLS-1$
		}

		// The parse-syntax manager is created here if needed, and then takes over the other
		// manager's content through its own copy.
		getParseSyntaxManager().copy(naturalBuilderManager.getParseSyntaxManager());

		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					TRACE_LEAVE + "copyParseSyntaxManager"); //$NON-NLS-1$
		}
	}

	public void resetParseSyntaxManager()
	{
		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					TRACE_ENTER + "resetParseSyntaxManager"); //$NON-NLS-1$
		}

		if (parseSyntaxManager != null)
		{
			parseSyntaxManager.reset();
		}

		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					TRACE_LEAVE + "resetParseSyntaxManager"); //$NON-NLS-1$
		}
	}

	/**
	 * Long-name form: an object that has a long name gets its long-name key here.
	 */
	public String getObjectPath(INaturalObject naturalObject)
	{
		return getObjectPath(naturalObject, false);
	}

	/**
	 * Builds the lookup key 'library|name|typeChar'. Resources use their file name. With
	 * useShortName false, or an empty short name, a source object whose type supports long names
	 * uses 'longName~' when it has a long name. Example: short name CALCTAX, long name CALC-TAX,
	 * library LIB and type character c give 'LIB|CALCTAX|c' for the short form and
	 * 'LIB|CALC-TAX~|c' for the long form.
	 */
	public String getObjectPath(INaturalObject naturalObject, boolean useShortName)
	{
		String name = naturalObject.getName();

		if (naturalObject.getType() == ENaturalObjectType.RESOURCE)
		{
			name = naturalObject.getFileName();
		}
		else
			if ( ( !useShortName || name.length() == 0) && naturalObject instanceof INaturalSource
					&& naturalObject.getType().hasLongName()
					&& ( (INaturalSource) naturalObject).getLongName() != null)
		{
			name = ( (INaturalSource) naturalObject).getLongName() + LONGNAMEINDICATOR;
		}

		// Check the file extension
		String extensionChar = naturalObject.getType().getChar();
		// A subroutine stored with a file extension takes its type character from that extension.
		// Its key then carries the type the extension names, not the subroutine character.
		if (naturalObject.getType() == ENaturalObjectType.SUBROUTINE)
		{
			String fileExt = naturalObject.getFileExtensionFromFileName();
			// Subproc but uses file extension (short src format)
			if (!fileExt.isEmpty())
			{
				ENaturalObjectType type = ENaturalObjectType.getTypeByFileExtension(fileExt);
				extensionChar = type.getChar();
			}
		}

		return naturalObject.getNaturalLibrary().getName() + VALUESEPARATOR + name + VALUESEPARATOR + extensionChar;
	}

	/**
	 * Runs one dependency pass with a new dependencies visitor and reports it on the console. The
	 * message names the project when the pass runs on behalf of a referencing project. The method
	 * returns false only when the visitor stops the pass. An exception is printed on the console,
	 * and the method still returns true.
	 */
	public boolean rebuildObjectDependencies(boolean referencingProject, boolean showAllInlineSubroutines)
	{
		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					TRACE_ENTER + "rebuildObjectDependencies"); //$NON-NLS-1$
		}

		getNaturalBuilder().getConsole().showDataTime();
		if (referencingProject)
		{
			getNaturalBuilder()
					.getConsole()
					.messageOut(
							String.format(
									NaturalBuilderMessages.NaturalBuilder_Formatter_ResolvingObjectDependenciesOfProject_proj,
									getNaturalProject().getName()));
		}
		else
		{
			getNaturalBuilder().getConsole().messageOut(NaturalBuilderMessages.NaturalBuilder_ResolvingObjectDependencies);
		}
		try
		{
			boolean result = iterateObjectsToResolveDependencies(new NaturalBuilderDependenciesVisitor());
			if ( !result)
			{
				getNaturalBuilder().getConsole().errorOut(NaturalBuilderMessages.NaturalBuilder_failed);
				getNaturalBuilder().getConsole().newLine();
				return false;
			}
			getNaturalBuilder().getConsole().infoOut(NaturalBuilderMessages.NaturalBuilder_done);
			getNaturalBuilder().getConsole().newLine();
		}
		catch (Exception e)
		{
			getNaturalBuilder().getConsole().errorOut(NaturalBuilderMessages.NaturalBuilder_failed);
			getNaturalBuilder().getConsole().newLine();
			getNaturalBuilder().getConsole().errorOutLn(
					String.format(NaturalBuilderMessages.NaturalBuilder_Formatter_error, e.getMessage()));
		}

		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					TRACE_LEAVE + "rebuildObjectDependencies"); //$NON-NLS-1$
		}
		return true;
	}

	public int getNumberToProcess()
	{
		return getNaturalObjectsToProcess().size();
	}

	public int getNumberToRemove()
	{
		return getNaturalObjectsToRemove().size();
	}

	public int getNumberToScratch()
	{
		return getScratchManager().getNumberOfObjects();
	}

	public int getNumberToUpload()
	{
		return getUploadManager().getNumberOfObjects();
	}

	public int getNumberToCatalog()
	{
		return getCatalogManager().getNumberOfObjects();
	}

	public LinkedHashMap<INaturalObject, INaturalObject> getNaturalObjectsUploadFailed()
	{
		return naturalObjectsUploadFailed;
	}

	public LinkedHashMap<INaturalObject, INaturalObject> getNaturalObjectsCatalogFailed()
	{
		return naturalObjectsCatalogFailed;
	}

	/**
	 * Looks up the long-name key 'library|longName~|typeChar'. A null library, a null or empty
	 * name, or a type without long names gives null without any lookup.
	 */
	public INaturalObject getNaturalObjectByLongName(INaturalLibrary naturalLibrary, String longName,
			ENaturalObjectType type)
	{
		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					TRACE_ENTER + "getNaturalObjectByLongName"); //$NON-NLS-1$
		}

		if (naturalLibrary == null) { return null; }

		if ( (longName == null) || (longName.length() == 0)) { return null; }

		if ( (type == null) || !type.hasLongName()) { return null; }

		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					TRACE_LEAVE + "getNaturalObjectByLongName"); //$NON-NLS-1$
		}

		return getNaturalObjectByPath().get(
				naturalLibrary.getName() + VALUESEPARATOR + longName + LONGNAMEINDICATOR + VALUESEPARATOR
						+ type.getChar());
	}

	/**
	 * Finds an object by short name. ANY tries all types and ANYSOURCE tries all source types, in
	 * the order the enum helpers return them, and the first hit wins. Any other type needs an
	 * exact key. Null or empty arguments give null.
	 */
	public INaturalObject getNaturalObjectByName(INaturalLibrary naturalLibrary, String name, ENaturalObjectType type)
	{
		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					TRACE_ENTER + "getNaturalObjectByName"); //$NON-NLS-1$
		}

		if (naturalLibrary == null) { return null; }

		if ( (name == null) || (name.length() == 0)) { return null; }

		if (type == null) { return null; }

		if ( (type == ENaturalObjectType.ANY) || (type == ENaturalObjectType.ANYSOURCE))
		{
			ENaturalObjectType[] types = type == ENaturalObjectType.ANY ? ENaturalObjectType
					.getTypes() : ENaturalObjectType.getSrcTypes();

			for ( ENaturalObjectType curType: types)
			{
				INaturalObject naturalObject = getNaturalObjectByPath().get(
						naturalLibrary.getName() + VALUESEPARATOR + name + VALUESEPARATOR + curType.getChar());

				if (naturalObject != null) { return naturalObject; }
			}

			return null;
		}

		return getNaturalObjectByPath().get(
				naturalLibrary.getName() + VALUESEPARATOR + name + VALUESEPARATOR + type.getChar());
	}

	/**
	 * Visits the removal queue in insertion order over a snapshot array, so the visitor may change
	 * the queue without disturbing the loop. The library name checked is the private name in
	 * private mode and the regular name otherwise. With skipWhenLibEmpty set, an object with an
	 * empty library name is not visited. A visitor returning false stops the loop with false.
	 * Exceptions are logged and the method returns true.
	 */
	public boolean iterateObjectsToRemove(INaturalBuilderVisitor visitor, boolean skipWhenLibEmpty)
	{
		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					TRACE_ENTER + "iterateObjectsToRemove"); //$NON-NLS-1$
		}

		try
		{
			for ( INaturalObject naturalObject: getNaturalObjectsToRemove()
					.keySet().toArray( new INaturalObject[0]))
			{
				String library = null;
				if (naturalObject.getNaturalLibrary().isPrivateMode())
				{
					library = naturalObject.getNaturalLibrary().getPrivateName();
				}
				else
				{
					library = naturalObject.getNaturalLibrary().getName();
				}
				boolean isEmpty = library.isEmpty();

				if ( !isEmpty || !skipWhenLibEmpty)
				{
					if ( !visitor.visit(naturalObject)) { return false; }
				}
			}
		}
		catch (Exception e)
		{
			NaturalLog.logError(e);
		}

		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					TRACE_LEAVE + "iterateObjectsToRemove"); //$NON-NLS-1$
		}

		return true;
	}

	/**
	 * Visits the process queue over a snapshot in insertion order. A visitor returning false stops
	 * with false. Exceptions are logged and the method returns true.
	 */
	public boolean iterateObjectsToProcess(INaturalBuilderVisitor visitor)
	{
		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					TRACE_ENTER + "iterateObjectsToProcess"); //$NON-NLS-1$
		}

		try
		{
			for ( INaturalObject naturalObject: getNaturalObjectsToProcess()
					.keySet().toArray( new INaturalObject[0]))
			{
				if ( !visitor.visit(naturalObject)) { return false; }
			}
		}
		catch (Exception e)
		{
			NaturalLog.logError(e);
		}

		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					TRACE_LEAVE + "iterateObjectsToProcess"); //$NON-NLS-1$
		}

		return true;
	}

	/**
	 * Works in three phases. First it fills the resolve set: from all file-mapped objects for a
	 * full rebuild, otherwise from the process queue, skipping objects without a builder object.
	 * Newly added objects also pull in callers that were waiting for them as unknown callees.
	 * Next, the visitor runs over every queued object. Finally, missing inline subroutines are
	 * handled for objects that reference subroutines.
	 */
	public boolean iterateObjectsToResolveDependencies(INaturalBuilderVisitor visitor)
	{
		try
		{
			if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
			{
				NaturalPluginTrace.write(
						"com.zallador.naturalone.natural.common",
						TRACE_ENTER + "iterateObjectsToResolveDependencies"); //$NON-NLS-1$
			}

			for ( INaturalObject naturalObject: (isRebuildFullDependencies() ? getNaturalObjectByFile()
					.values()
					: getNaturalObjectsToProcess().keySet()).toArray( new INaturalObject[0]))
			{
				if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
				{
					NaturalPluginTrace.write(
							"com.zallador.naturalone.natural.common",
							String.format(
									"process naturalObject %s", naturalObject.getName()) ); //$NON-NLS-1$
				}

				NaturalBuilderObject naturalBuilderObject = NaturalBuilderObject.getBuilderObject(naturalObject);
				if (naturalBuilderObject != null)
				{
					getNaturalObjectsToResolveDependencies().put(naturalObject, naturalObject);
					if (naturalBuilderObject.hasObjectBeenAdded())
					{
						handleDepenciesForUnknownNaturalObjects(naturalObject);
					}
				}
			}

			// The snapshot is taken after the first phase, so callers pulled in by
			// handleDepenciesForUnknownNaturalObjects are visited as well.
			INaturalObject[] objectsToResolve = getNaturalObjectsToResolveDependencies().keySet().toArray(
					new INaturalObject[0]);

			for ( INaturalObject naturalObject: objectsToResolve)
			{
				if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
				{
					NaturalPluginTrace.write(
							"com.zallador.naturalone.natural.common",
							String.format(
									"resolve naturalObject %s", naturalObject.getName()) ); //$NON-NLS-1$
				}

				if ( !visitor.visit(naturalObject)) { return false; }
			}

			for ( INaturalObject naturalObject: objectsToResolve)
			{
				NaturalBuilderObject naturalBuilderObject = NaturalBuilderObject.getBuilderObject(naturalObject);
				if (naturalBuilderObject != null && naturalBuilderObject.hasReferencedSubroutines())
				{
					NaturalBuilderInlineSubroutines.getInstance().handleMissingSubroutines(naturalBuilderObject, true);
				}
			}
		}
		catch (Exception e)
		{
			NaturalLog.logError(e);
		}
		finally
		{
			// Cleared on every exit, including an early false from the visitor or an exception. A
			// pass never carries entries into the next one.
			getNaturalObjectsToResolveDependencies().clear();
			if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
			{
				NaturalPluginTrace.write(
						"com.zallador.naturalone.natural.common",
						TRACE_LEAVE + "iterateObjectsToResolveDependencies"); //$NON-NLS-1$
			}
		}
		return true;
	}

	/**
	 * Queues every object that recorded this one as an unknown callee for dependency resolution.
	 * Callers in this project go into this manager's resolve set. Callers in referencing projects
	 * go into the resolve set of their own manager, where only that manager's
	 * iterateObjectsToResolveDependencies reads them.
	 */
	public void handleDepenciesForUnknownNaturalObjects(INaturalObject naturalObject)
	{
		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					String.format(
							TRACE_ENTER
								+ "handleDepenciesForUnknownNaturalObjects for %s ", naturalObject.getName()) ); //$NON-NLS-1$
		}

		for ( INaturalObject naturalObjectCaller: getUnknownCalleesManager().findNaturalObjectsForCallee(naturalObject))
		{
			getNaturalObjectsToResolveDependencies().put(naturalObjectCaller, naturalObjectCaller);
		}

		for ( IProject referencingProject: getNaturalProject().getProject().getReferencingProjects())
		{
			INaturalBuilder referencingNaturalBuilder = NaturalBuilder.getNaturalBuilder(referencingProject);
			if (referencingNaturalBuilder != null)
			{
				NaturalBuilderManager referencingNaturalBuilderManager = referencingNaturalBuilder
						.getNaturalBuilderManager();
				for ( INaturalObject naturalObjectCaller: referencingNaturalBuilderManager.getUnknownCalleesManager()
						.findNaturalObjectsForCallee(naturalObject))
				{
					referencingNaturalBuilderManager.getNaturalObjectsToResolveDependencies().put(naturalObjectCaller,
							naturalObjectCaller);
				}
			}
		}

		if (NaturalCommonPluginImpl.DEBUG_BUILDER_LEVEL1)
		{
			NaturalPluginTrace.write(
					"com.zallador.naturalone.natural.common",
					String.format(
							TRACE_LEAVE + " %s ", naturalObject.getName()) ); //$NON-NLS-1$
		}
	}

	/**
	 * Unsorted visit of all file-mapped objects.
	 */
	public boolean iterateObjects(INaturalBuilderVisitor visitor)
	{
		return iterateObjects(visitor, false);
	}

	/**
	 * Visits every file-mapped object. Unsorted, it follows HashMap order, which is unspecified.
	 * Sorted, it copies the values into a list and sorts that list by their natural ordering,
	 * leaving the map untouched. A visitor returning false stops early with false. Exceptions are
	 * logged and give true.
	 */
	public boolean iterateObjects(INaturalBuilderVisitor visitor, boolean sorted)
	{
		try
		{
			Collection<INaturalObject> c = getNaturalObjectByFile().values();
			Iterator<INaturalObject> i = c.iterator();

			if (sorted)
			{
				List<INaturalObject> naturalObjects = Arrays.asList(getNaturalObjectByFile().values().toArray(new INaturalObject[0]));
				Collections.sort(naturalObjects);
				i = naturalObjects.iterator();
			}

			while (i.hasNext())
			{
				if ( !visitor.visit(i.next())) { return false; }
			}
		}
		catch (Exception e)
		{
			NaturalLog.logError(e);
		}

		return true;
	}
}
