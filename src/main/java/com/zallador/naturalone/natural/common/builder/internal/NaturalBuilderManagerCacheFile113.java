/*
 * Saves and restores a Natural builder's per-object state in a cache file written with Java object
 * serialization. The file holds a header string with the format version and a count, then one
 * string entry per object. save gathers entries for every object in the file map and for scratched
 * objects that have no file, and saveNaturalObject joins each object's path, library, name, flag
 * bits, sizes, long name, inline subroutines and callee and caller paths into one string. load
 * reads entries until end of file and passes each to restoreNaturalObject, which rebuilds the
 * object and its flags but only parks callee and caller paths in two instance maps.
 * handleDependencies uses a static map shared by all instances to hold back buildDependencies
 * until neighbouring projects that were not yet initialized have loaded, and buildDependencies
 * then resolves the parked paths into caller and callee links and clears the maps.
 */
package com.zallador.naturalone.natural.common.builder.internal;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.NaturalPluginTrace;
import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.NaturalStringHelper;
import com.zallador.naturalone.natural.auxiliary.objectparser.internal.NaturalObjectParserResult;
import com.zallador.naturalone.natural.auxiliary.objectparser.internal.NaturalObjectParserResultCallee;
import com.zallador.naturalone.natural.auxiliary.objectparser.internal.NaturalObjectParserResultInlineSubroutine;
import com.zallador.naturalone.natural.auxiliary.objectparser.internal.NaturalObjectParserResultLongName;
import com.zallador.naturalone.natural.auxiliary.objectparser.internal.NaturalObjectParserResultPosition;
import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.library.external.NaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.main.NaturalCommonPluginImpl;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.object.external.NaturalErrorMessage;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.object.external.NaturalResource;
import com.zallador.naturalone.natural.common.object.external.NaturalSource;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.INaturalProjectStructure;
import com.zallador.naturalone.natural.common.project.internal.NaturalProjectStructure;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class NaturalBuilderManagerCacheFile113 extends NaturalBuilderManagerCacheFile112
{
    /**
     * Written at the start of the header string by save; load reads that header but does not
     * compare it here.
     */
    private static final String CACHEFILE_VERSION = "1.1.3";

    /**
     * Shared by all instances: maps a project to the referenced or referencing projects whose
     * builders were not initialized when it loaded, so it waits for them before building
     * dependencies. It is set to null when its last entry is removed and created again by
     * getDependingProjectsOfCurrentProject.
     */
    protected static HashMap<IProject, List<IProject>> dependingProjectsOfCurrentProject = null;
    protected static final String LIBRARIESTABLE_START = "{L}";
    protected static final String LIBRARIESTABLE_END   = "{/L}";
    protected static final String POSITIONSEPARATOR = ".";
    protected static final String CALLEESEPARATOR = ":";
    protected static final String ENTRYEND = "#";

    /**
     * Callee-path field of each restored source object, keyed by that object. restoreNaturalObject
     * fills it and buildDependencies consumes and clears it, because the paths are looked up in
     * maps that are complete only after every entry, and possibly other projects, have loaded.
     */
    protected HashMap<INaturalObject, String> calleeObjectPaths = new HashMap<INaturalObject, String>();

    /**
     * Caller-path field of each restored source object; it has the same life cycle as
     * calleeObjectPaths.
     */
    protected HashMap<INaturalObject, String> callerObjectPaths = new HashMap<INaturalObject, String>();

    /**
     * Creates the shared map on first use, so callers get a map even after handleDependencies has
     * dropped it.
     */
    private static HashMap<IProject, List<IProject>> getDependingProjectsOfCurrentProject() 
    {
        if (dependingProjectsOfCurrentProject == null)
        {
            dependingProjectsOfCurrentProject = new HashMap<IProject, List<IProject>>();
        }
        return dependingProjectsOfCurrentProject;
    }

    /**
     * Parses one entry of the form
     * path=library,name,flags,size,lines[,longname];subroutines;callees;calleePaths;callerPaths;#
     * and rebuilds its object. Any exception, such as a missing field or a non-numeric count,
     * makes it return false, which stops load; the progress step is counted either way.
     */
    protected boolean restoreNaturalObject(INaturalBuilder naturalBuilder, NaturalBuilderManager naturalBuilderManager, INaturalProject naturalProject, NaturalProjectStructure projectStructure, String object)
    {
        INaturalObject naturalObject = null;
        if (NaturalCommonPluginImpl.DEBUG_BUILDER_TRACECACHE)
        {
            NaturalPluginTrace.write("com.zallador.naturalone.natural.common", String.format("start restoring %s", object));
        }
        try
        {
            // properties[0] is the path relative to the project structure and properties[1] is the
            // rest. elements[0] holds the comma-separated basic values, and elements[1], [3] and
            // [4] hold the subroutine, callee-path and caller-path fields; elements[2], the callee
            // names, is not read back.
            String[] properties = NaturalStringHelper.xsplit(object, "=");
            IFile file = projectStructure.makeFile("/" + properties[0]);
            String[] elements = NaturalStringHelper.xsplit(properties[1], ";");
            String[] values = NaturalStringHelper.xsplit(elements[0], ",");
            ENaturalObjectType type = NaturalObject.getTypeFromFile(file);
            String libraryName = values[0];
            String objectName = values[1];
            // An empty name falls back to the file name. Resource types keep it whole; other types
            // drop the extension and its dot, so PGM1.NSP keeps 8 - (3 + 1) = 4 characters, PGM1.
            // A file without an extension keeps its full name.
            if (objectName.length() == 0)
            {
                String name = file.getName();
                if (type.isResType())
                {
                    objectName = name;
                }
                else
                {
                    objectName = NaturalStringHelper.xsubstring(name, 0, name.length() - (file.getFileExtension() == null ? 0 : file.getFileExtension().length() + 1));
                }
            }
            // A flag value of exactly 4 has only bit 2, the scratch bit, set. Such an object is
            // created detached and gets a builder object directly, without addFile or the
            // processed files manager. Every other object is registered with the builder manager
            // against its file.
            int flags = Integer.valueOf(values[2]).intValue();
            if (flags == 4)
            {
                naturalObject = createNaturalObject(naturalProject, libraryName, objectName, type);
                NaturalBuilderObject.createBuilderObject(naturalObject);
            }
            else
            {
                // From here on the object returned by addFile is used; it is bound to its file and
                // marked as processed.
                naturalObject = naturalBuilderManager.addFile(file, createNaturalObject(naturalBuilder.getNaturalProject(), libraryName, objectName, type));
                ((NaturalObject) naturalObject).setFileInternal(file);
                naturalObject.setFileName(file.getName());
                naturalBuilderManager.getProcessedFilesManager().add(file, true);
            }
            // The builder object exists after either branch above, and setFlags needs it to spread
            // the bits over the upload, catalog, scratch, parse-syntax and private-mode managers.
            NaturalBuilderObject naturalBuilderObject = NaturalBuilderObject.getBuilderObject(naturalObject);
            setFlags(naturalObject, flags);
            NaturalObjectParserResult parserResult = naturalBuilderObject.getParserResult();
            // These fields are never empty when written, because getSourceSize and getLineCount
            // replace an empty value with 0.
            parserResult.setSourceSize(Integer.valueOf(values[3]));
            parserResult.setLineCount(Integer.valueOf(values[4]));
            if (naturalObject instanceof INaturalSource)
            {
                if (values.length > 5)
                {
                    String[] longNameValues = NaturalStringHelper.xsplit(values[5], "\\.");
                    if (longNameValues.length == 3)
                    {
                        String name = longNameValues[0];
                        if (name.length() == 0)
                        {
                            name = naturalObject.getName();
                        }
                        ((NaturalSource)naturalObject).setLongNameInternal(name);
                        parserResult.setLongName(new NaturalObjectParserResultLongName(name, Integer.valueOf(longNameValues[1]), Integer.valueOf(longNameValues[2])));
                        // The long name is also registered with the builder manager under the
                        // object's path.
                        naturalBuilderManager.addLongName(naturalObject, naturalBuilder.getNaturalBuilderManager().getObjectPath(naturalObject, false));
                    }
                }
                // Each comma-separated subroutine is name.line.column; an item with a different
                // number of parts is dropped rather than failing the restore.
                if (elements[1].length() > 0)
                {
                    List<NaturalObjectParserResultInlineSubroutine> subroutines = new ArrayList<NaturalObjectParserResultInlineSubroutine>();
                    values = NaturalStringHelper.xsplit(elements[1], ",");
                    for (int index = 0; index < values.length; index++)
                    {
                        String[] subroutineValues = NaturalStringHelper.xsplit(values[index], "\\.");
                        if (subroutineValues.length == 3)
                        {
                            NaturalObjectParserResultPosition position = new NaturalObjectParserResultPosition(Integer.valueOf(subroutineValues[1]), Integer.valueOf(subroutineValues[2]));
                            subroutines.add(new NaturalObjectParserResultInlineSubroutine(subroutineValues[0], position));
                        }
                    }
                    parserResult.setInlineSubroutines(subroutines.toArray(new NaturalObjectParserResultInlineSubroutine[subroutines.size()]));
                }
                // Paths are only stored here. They are resolved in buildDependencies once
                // handleDependencies decides that no neighbouring project is still pending.
                if (elements[3].length() > 0)
                {
                    calleeObjectPaths.put(naturalObject, elements[3]);
                }
                if (elements[4].length() > 0)
                {
                    callerObjectPaths.put(naturalObject, elements[4]);
                }
            }
            
        }
        catch( Exception e )
        {
            // Any parse or lookup failure ends this entry with false, and load then returns false
            // for the whole cache.
            return false;
        }
        finally
        {
            // Counted in finally, so each entry advances progress once whether or not it was
            // restored.
            naturalBuilder.getProgress().worked();
            if (NaturalCommonPluginImpl.DEBUG_BUILDER_TRACECACHE)
            {
                NaturalPluginTrace.write("com.zallador.naturalone.natural.common", String.format("finish restoring %s", object));
            }
        }
        return true;
    }

    /**
     * Coordinates dependency building between this project and the projects that reference it or
     * that it references, through the static waiting map. First it removes this project from its
     * neighbours' waiting lists and runs buildDependencies for any neighbour whose list becomes
     * empty. Then it records the neighbours that are not yet initialized as ones this project must
     * wait for. It returns the result of buildDependencies when nothing has to wait, true when
     * building is deferred, and false on a CoreException.
     */
    @SuppressWarnings("boxing")
    boolean handleDependencies()
    {
        IProject currentProject = getNaturalBuilderManager().getNaturalBuilder().getProject();
        INaturalBuilder naturalBuilder;
        {
            // getReferencingProjects declares no CoreException, unlike getReferencedProjects, so
            // only the loops over referenced projects need a try block.
            for (IProject ireferencingProject : currentProject.getReferencingProjects())
            {
                // A closed or deleted project has no loaded builder state to wait on or release.
                if (!ireferencingProject.exists() || !ireferencingProject.isOpen())
                {
                    continue;
                }
                List<IProject> dependingProjects = getDependingProjectsOfCurrentProject()
                        .get(ireferencingProject);
                // A neighbour whose list held this project was waiting for it. Once that list is
                // empty nothing else blocks the neighbour, so its parked callee and caller paths
                // are resolved now through its cache-file loader.
                if (dependingProjects != null)
                {
                    dependingProjects.remove(currentProject);
                    if (dependingProjects.size() == 0)
                    {
                        getDependingProjectsOfCurrentProject().remove(ireferencingProject);
                        if (getDependingProjectsOfCurrentProject().size() == 0)
                        {
                            // Dropping the emptied map lets getDependingProjectsOfCurrentProject
                            // start a fresh one on the next call.
                            dependingProjectsOfCurrentProject = null;
                        }
                        naturalBuilder = NaturalBuilder.getNaturalBuilder(ireferencingProject);
                        if (naturalBuilder == null)
                        {
                            continue;
                        }
                        else
                        {
                            NaturalBuilderManagerCacheFile cacheFile = naturalBuilder
                                    .getNaturalBuilderManager().getCacheFile().getCacheFileLoader(null);
                            // The neighbour is built only when its loader is this class or a
                            // subclass, which hold parked paths and buildDependencies.
                            if (cacheFile instanceof NaturalBuilderManagerCacheFile113)
                            {
                                ((NaturalBuilderManagerCacheFile113)cacheFile).buildDependencies();
                            }
                        }
                    }
                }
            }
            try
            {
                // The same release step runs for projects this project references, since they may
                // have loaded earlier and be waiting for it.
                for (IProject ireferencedProject : currentProject.getReferencedProjects())
                {
                    if (!ireferencedProject.exists() || !ireferencedProject.isOpen())
                    {
                        continue;
                    }
                    List<IProject> dependingProjects = getDependingProjectsOfCurrentProject()
                            .get(ireferencedProject);
                    if (dependingProjects != null)
                    {
                        dependingProjects.remove(currentProject);
                        if (dependingProjects.size() == 0)
                        {
                            getDependingProjectsOfCurrentProject().remove(ireferencedProject);
                            if (getDependingProjectsOfCurrentProject().size() == 0)
                            {
                                dependingProjectsOfCurrentProject = null;
                            }
                            naturalBuilder = NaturalBuilder.getNaturalBuilder(ireferencedProject);
                            if (naturalBuilder == null)
                            {
                                continue;
                            }
                            else
                            {
                                NaturalBuilderManagerCacheFile cacheFile = naturalBuilder
                                        .getNaturalBuilderManager().getCacheFile().getCacheFileLoader(null);
                                if (cacheFile instanceof NaturalBuilderManagerCacheFile113)
                                {
                                    ((NaturalBuilderManagerCacheFile113)cacheFile).buildDependencies();
                                }
                            }
                        }
                    }
                }
            }
            catch( CoreException e )
            {
                NaturalLog.logError(e);
                return false;
            }

            // Turned to false whenever a neighbour is added to this project's waiting list.
            boolean buildDependenciesNow = true;
            try
            {
                List<IProject> dependingProjects;
                for (IProject ireferencedProject : currentProject.getReferencedProjects())
                {
                    if (!(ireferencedProject.exists() && ireferencedProject.isOpen()))
                    {
                        continue;
                    }
                    // An initialized builder has already gone through its load, so there is
                    // nothing to wait for. A missing builder does not count as initialized, and
                    // this project waits for it.
                    INaturalBuilder builder = NaturalBuilder.getNaturalBuilder(ireferencedProject);
                    if (builder != null && builder.isInitialized())
                    {
                        continue;
                    }
                    dependingProjects = getDependingProjectsOfCurrentProject().get(
                            currentProject);
                    if (dependingProjects == null)
                    {
                        getDependingProjectsOfCurrentProject().put(currentProject,
                                dependingProjects = new ArrayList<IProject>());
                    }
                    if (dependingProjects.contains(ireferencedProject))
                    {
                        continue;
                    }
                    dependingProjects.add(ireferencedProject);
                    buildDependenciesNow = false;
                }
            }
            catch( CoreException e )
            {
                NaturalLog.logError(e);
                return false;
            }
            // Referencing projects that are not yet initialized are waited for in the same way.
            // When they load, their own handleDependencies releases this project in its first two
            // loops.
            for (IProject ireferencingProject : currentProject.getReferencingProjects())
            {
                if (ireferencingProject.exists() && ireferencingProject.isOpen())
                {
                    INaturalBuilder builder = NaturalBuilder.getNaturalBuilder(ireferencingProject);
                    if (builder != null && builder.isInitialized())
                    {
                        continue;
                    }
                    List<IProject> dependingProjects = getDependingProjectsOfCurrentProject().get(
                            currentProject);
                    if (dependingProjects == null)
                    {
                        getDependingProjectsOfCurrentProject().put(currentProject,
                                dependingProjects = new ArrayList<IProject>());
                    }
                    if (!dependingProjects.contains(ireferencingProject))
                    {
                        dependingProjects.add(ireferencingProject);
                        buildDependenciesNow = false;
                    }
                }
            }

            // Otherwise the last neighbour to load calls buildDependencies on this instance, so
            // the paths stay parked in the instance maps until then.
            if (buildDependenciesNow)
            {
                return buildDependencies();
            }
            else
            {
                return true;
            }
        }
    }

    /**
     * Turns the parked paths into links. Each callee path yields an object that gets addCallee on
     * the caller side and addCaller on the callee side, and each caller path does the reverse. The
     * first exception returns false, and the finally block clears both maps in every case, so a
     * second call finds nothing to do. Only a complete run notifies the dependencies-finished
     * listeners.
     */
    boolean buildDependencies()
    {
        if (NaturalCommonPluginImpl.DEBUG_BUILDER_TRACECACHE)
        {
            NaturalPluginTrace.write("com.zallador.naturalone.natural.common", String.format("start buildDependencies"));
        }
        try
        {
            // Loops over a copied key array rather than the live key set; an object without a
            // stored string is skipped.
            for (INaturalObject naturalObject : calleeObjectPaths.keySet().toArray(new INaturalObject[0]))
            {
                String objectPaths = calleeObjectPaths.get(naturalObject);
                if (objectPaths == null)
                {
                    continue;
                }
                if (NaturalCommonPluginImpl.DEBUG_BUILDER_TRACECACHE)
                {
                    NaturalPluginTrace.write("com.zallador.naturalone.natural.common", String.format("calleeObjectPaths %s", objectPaths));
                }
                NaturalBuilderObject naturalBuilderObject = NaturalBuilderObject.getBuilderObject(naturalObject);
                if (NaturalCommonPluginImpl.DEBUG_BUILDER_TRACECACHE)
                {
                    NaturalPluginTrace.write("com.zallador.naturalone.natural.common", String.format("naturalBuilderObject %s", naturalBuilderObject.getNaturalObject().getFileName()));
                }

                // Each callee is longName:project:objectPath as getObjectPathsForCallees writes
                // it. The long name is present only for some known SUBROUTINE callees, and the
                // project only when the callee lives in another project.
                for (String callee : NaturalStringHelper.xsplit(objectPaths, ","))
                {
                    try
                    {
                        String[] calleeValues = NaturalStringHelper.xsplit(callee, ":");
                        INaturalObject naturalObjectCallee;
                        NaturalBuilderObject naturalBuilderObjectCallee;
                        String objectPath = calleeValues[2];
                        // A path that starts with | has an empty library part. The callee is
                        // rebuilt as a new object without a library from the name part, with a
                        // trailing ~ cut off, and the type character, and the caller is marked as
                        // having unknown objects.
                        if (objectPath.startsWith("|"))
                        {
                            String[] values = NaturalStringHelper.xsplit(objectPath, "\\|");
                            naturalObjectCallee = createNaturalObject(naturalObject.getNaturalProject(), null, values[1].endsWith("~") ? NaturalStringHelper.xsubstring(values[1], 0, values[1].length() - 1) : values[1], ENaturalObjectType.getTypeByTypeChar(values[2]));
                            if (naturalObjectCallee == null)
                            {
                                continue;
                            }
                            naturalBuilderObjectCallee = NaturalBuilderObject.createBuilderObject(naturalObjectCallee);
                            if (naturalBuilderObjectCallee == null)
                            {
                                continue;
                            }
                            naturalBuilderObject.setUnknownObjects(true);
                        }
                        else
                        {
                            // Without a long name the path is looked up as it stands, in this
                            // project or, when the middle field names one, in that project's
                            // builder manager.
                            if (calleeValues[0].length() == 0)
                            {
                                naturalObjectCallee = findNaturalObjectByObjectPath(objectPath, calleeValues[1].length() > 0 ? calleeValues[1] : "");
                                if (naturalObjectCallee == null)
                                {
                                    continue;
                                }
                                naturalBuilderObjectCallee = NaturalBuilderObject.getBuilderObject(naturalObjectCallee);
                                if (naturalBuilderObjectCallee == null)
                                {
                                    continue;
                                }
                            }
                            else
                            {
                                // With a long name, the first three path parts locate the object
                                // whose file holds the subroutine. A new SUBROUTINE object is then
                                // made from the library and name parts, given the long name, and
                                // bound to that file.
                                String[] values = NaturalStringHelper.xsplit(objectPath, "\\|");
                                naturalObjectCallee = findNaturalObjectByObjectPath(values[0] + "|" + values[1] + "|" + values[2], calleeValues[1].length() > 0 ? calleeValues[1] : "");
                                if (naturalObjectCallee == null)
                                {
                                    continue;
                                }
                                // A located object without a file cannot host the subroutine, so
                                // this callee is skipped.
                                IFile file = naturalObjectCallee.getFile();
                                if (file == null)
                                {
                                    continue;
                                }
                                naturalObjectCallee = createNaturalObject(naturalObjectCallee.getNaturalProject(), values[0], values[1], ENaturalObjectType.SUBROUTINE);
                                if (naturalObjectCallee == null)
                                {
                                    continue;
                                }
                                String inlineSubroutine = calleeValues[0];
                                ((NaturalSource)naturalObjectCallee).setLongNameInternal(inlineSubroutine);
                                ((NaturalObject)naturalObjectCallee).setFileInternal(file);
                                ((NaturalObject)naturalObjectCallee).setFileName(file.getName());
                                naturalBuilderObjectCallee = NaturalBuilderObject.createBuilderObject(naturalObjectCallee);
                                if (naturalBuilderObjectCallee == null)
                                {
                                    continue;
                                }
                            }
                        }
                        // The link is recorded on both sides so the caller and callee views agree.
                        naturalBuilderObject.addCallee(naturalObjectCallee);
                        naturalBuilderObjectCallee.addCaller(naturalObject);
                    }
                    catch( Exception e )
                    {
                        NaturalLog.logError(e);
                        return false;
                    }
                }
                // The caller goes to the unknown callees manager after its callees are linked, and
                // one progress step is counted for each stored callee string.
                getNaturalBuilderManager().getUnknownCalleesManager().add(naturalObject);
                getNaturalBuilderManager().getNaturalBuilder().getProgress().worked();
            }

            // Caller paths are looked up in this project only, because getObjectPathsForCallers
            // writes only callers from the same project.
            for (INaturalObject naturalObject : callerObjectPaths.keySet().toArray(new INaturalObject[0]))
            {
                try   
                {
                    String objectPaths = callerObjectPaths.get(naturalObject);

                    if (objectPaths == null)
                    {
                        continue;
                    }
                    NaturalBuilderObject naturalBuilderObject = NaturalBuilderObject.getBuilderObject(naturalObject);
                    for (String caller : NaturalStringHelper.xsplit(objectPaths, ","))
                    {
                        INaturalObject naturalObjectCaller = findNaturalObjectByObjectPath(caller, "");
                        NaturalBuilderObject naturalBuilderObjectCaller = NaturalBuilderObject.getBuilderObject(naturalObjectCaller);
                        naturalBuilderObjectCaller.addCallee(naturalObject);
                        naturalBuilderObject.addCaller(naturalObjectCaller);
                    }
                }
                catch( Exception e )
                {
                    NaturalLog.logError(e);
                    return false;
                }
                getNaturalBuilderManager().getNaturalBuilder().getProgress().worked();
            }
        }
        catch( Exception e )
        {
            NaturalLog.logError(e);
            return false;
        }
        finally
        {
            calleeObjectPaths.clear();
            callerObjectPaths.clear();
            if (NaturalCommonPluginImpl.DEBUG_BUILDER_TRACECACHE)
            {
                NaturalPluginTrace.write("com.zallador.naturalone.natural.common", String.format("finish buildDependencies"));
            }
        }
        INaturalBuilder naturalBuilder = getNaturalBuilderManager().getNaturalBuilder();
        naturalBuilder.callDependenciesFinishedListeners(naturalBuilder);
        return true;
    }

    /**
     * Resolves a path through the getNaturalObjectByPath map of this builder manager. When
     * projectName is not empty, it uses the builder manager of the named workspace project
     * instead.
     */
    protected INaturalObject findNaturalObjectByObjectPath(String objectPath, String projectName) 
    {
        NaturalBuilderManager naturalBuilderManager = getNaturalBuilderManager();
        if (projectName.length() != 0)
        {
            naturalBuilderManager = NaturalBuilder.getNaturalBuilder(ResourcesPlugin.getWorkspace().getRoot().getProject(projectName)).getNaturalBuilderManager();
        }
        return  naturalBuilderManager.getNaturalObjectByPath().get(objectPath);
    }

    
    /**
     * A missing or null cache file is not an error: there is nothing to restore, so the method
     * returns true.
     */
    @Override
    boolean load(IProgressMonitor progressMonitor, File cacheFile)
    {
        if (cacheFile == null || !cacheFile.exists())
        {
            return true;
        }
        if (NaturalCommonPluginImpl.DEBUG_BUILDER_TRACECACHE)
        {
            NaturalPluginTrace.write("com.zallador.naturalone.natural.common", String.format("load from cache"));
        }
       
        INaturalBuilder naturalBuilder = getNaturalBuilderManager().getNaturalBuilder();
        INaturalProject naturalProject = naturalBuilder.getNaturalProject();
        NaturalProjectStructure projectStructure = naturalBuilder.getNaturalProject().getProjectStructure();
        NaturalBuilderProgress progress = naturalBuilder.getProgress();
        ObjectInputStream ois = null;
        resetFailedNaturalObjectList();
       
        try
        {
            ois = new ObjectInputStream(new FileInputStream(cacheFile));
            // The header written by save is read and discarded; the entries follow it.
            ois.readObject().toString(); 
            if (NaturalCommonPluginImpl.DEBUG_BUILDER_TRACECACHE)
            {
                NaturalPluginTrace.write("com.zallador.naturalone.natural.common", String.format("open input stream of cache file %s", cacheFile.getAbsolutePath()));
            }
            try 
            {
                // Reads entries until the stream signals end of file with EOFException, the only
                // normal way out of the loop. Cancellation or a failed entry returns false and
                // leaves dependencies unbuilt.
                for (;;)
                {
                    if (progress.checkCancel())
                    {
                        return false;
                    }
                    if (! restoreNaturalObject(naturalBuilder, getNaturalBuilderManager(), naturalProject, projectStructure, ois.readObject().toString()))
                    {
                        return false;
                    }
                }
            }
            catch( EOFException e )
            {
                if (NaturalCommonPluginImpl.DEBUG_BUILDER_TRACECACHE)
                {
                    NaturalPluginTrace.write("com.zallador.naturalone.natural.common", String.format("restoreNaturalObject finished"));
                }
                // Runs only after every entry is restored, so paths resolve against the full set
                // of this project's objects.
                if (!handleDependencies())
                {
                    return false;
                }
            }
            // Reached only when both loading and dependency handling succeeded, whether building
            // ran now or was deferred.
            getNaturalBuilderManager().setRebuildFullDependencies(false);
            naturalBuilder.resetBuildDependencies();
        }
        catch( Exception e )
        {
            NaturalLog.logError(e);
            return false;
        }
        finally
        {
            // The stream is closed on every exit, including cancellation and failures; a close
            // error is only logged.
            if (ois != null)
            {
                try
                {
                    if (NaturalCommonPluginImpl.DEBUG_BUILDER_TRACECACHE)
                    {
                        NaturalPluginTrace.write("com.zallador.naturalone.natural.common", String.format("close file"));
                    }
                    ois.close();
                }
                catch( IOException e )
                {
                    NaturalLog.logError(e);
                }
            }
        }
        return true;
    }
    
    /**
     * Writes the whole cache. It returns false if any entry could not be built or any write
     * failed; when only entry building failed, the entries that were built are still written.
     */
    @Override
    boolean save(File cacheFile)
    {
        NaturalBuilderManager naturalBuilderManager = getNaturalBuilderManager();
        INaturalProjectStructure projectStructure = naturalBuilderManager.getNaturalBuilder().getNaturalProject().getProjectStructure();
        INaturalBuilder naturalBuilder = naturalBuilderManager.getNaturalBuilder();

        ((NaturalBuilder)naturalBuilder).getParseSyntax().stopParseSyntaxJob();
        if (NaturalCommonPluginImpl.DEBUG_BUILDER_TRACECACHE)
        {
            NaturalPluginTrace.write("com.zallador.naturalone.natural.common", String.format("stop parse job done"));
        }
        // The segment count of the library root container is passed to getFilePath for every
        // entry.
        int numRootSegments = projectStructure.getLibraryRootContainer().getFullPath().segmentCount();
        if (NaturalCommonPluginImpl.DEBUG_BUILDER_TRACECACHE)
        {
            NaturalPluginTrace.write("com.zallador.naturalone.natural.common", String.format("number of segments the root container consists of %d", numRootSegments));
        }
        List<StringBuilder> entries;
        boolean success = true;
        ObjectOutputStream oos = null;
        resetFailedNaturalObjectList();
        try 
        {
            // Entries are buffered in memory first because the header, which is written before
            // them, carries their count.
            oos = new ObjectOutputStream(new FileOutputStream(cacheFile));
            entries = new ArrayList<StringBuilder>();
            Collection<INaturalObject> naturalObjects = naturalBuilderManager.getNaturalObjectByFile().values();
            Iterator<INaturalObject> iterator = naturalObjects.iterator();
            
            if (NaturalCommonPluginImpl.DEBUG_BUILDER_TRACECACHE)
            {
                NaturalPluginTrace.write("com.zallador.naturalone.natural.common", String.format("Iterate over the NaturalObjects in the collection"));
            }
            while (iterator.hasNext())
            {
                if(!saveNaturalObject(naturalBuilder, entries, iterator.next(), numRootSegments))
                    success = false;
            }

            if (NaturalCommonPluginImpl.DEBUG_BUILDER_TRACECACHE)
            {
                NaturalPluginTrace.write("com.zallador.naturalone.natural.common", String.format("Iterate over the list of scratched objects"));
            }
            // Scratched objects that are no longer in the file map still get an entry. Their
            // builder flags are reset and only the scratch command is set before they are saved.
            for (INaturalObject naturalObject : naturalBuilderManager.getScratchManager().getNaturalObjects())
            {
                if (!naturalBuilderManager.getNaturalObjectByFile().containsValue(naturalObject))
                {
                    NaturalBuilderObject naturalBuilderObject = NaturalBuilderObject.getBuilderObject(naturalObject);
                    if (naturalBuilderObject == null)
                    {
                        naturalBuilderObject = NaturalBuilderObject.createBuilderObject(naturalObject);
                    }
                    naturalBuilderObject.resetFlags();
                    naturalBuilderObject.setScratchCommand(true);
                    if (!saveNaturalObject(naturalBuilder, entries, naturalObject, numRootSegments))
                    {
                        success = false;
                    }
                }
            }

            if (NaturalCommonPluginImpl.DEBUG_BUILDER_TRACECACHE)
            {
                NaturalPluginTrace.write("com.zallador.naturalone.natural.common", String.format("end of Iterate %s", CACHEFILE_VERSION));
            }
            // The count adds the entries with callee paths and the entries with caller paths to
            // the number of entries. These are the three groups for which loading reports one
            // progress step each.
            oos.writeObject(CACHEFILE_VERSION + VERSION_COUNT_SEPARATOR + (entries.size() + calleesCount + callersCount));
            for (StringBuilder writeEntry : entries.toArray(new StringBuilder[0]))
            {
                oos.writeObject(writeEntry.toString());
            }
            entries.clear();
            oos.flush();

        }
        catch( Exception e )
        {
            NaturalLog.logError(e);
            success = false;
        }
        finally
        {
            if (oos != null)
            {
                try
                {
                    oos.close();
                }
                catch( IOException e )
                {
                    NaturalLog.logError(e);
                }
            }
        }
        return success;

    }

    /**
     * Builds one entry in the field order restoreNaturalObject parses and adds it to entries. An
     * empty file path or any exception skips the object and returns false.
     */
    @SuppressWarnings("boxing")
    private boolean saveNaturalObject(INaturalBuilder naturalBuilder, List<StringBuilder> entries, INaturalObject naturalObject, int numRootSegments)
    {
        try
        {
            NaturalBuilderObject naturalBuilderObject = NaturalBuilderObject.getBuilderObject(naturalObject);
            StringBuilder entry = new StringBuilder();
            entry.append(getFilePath(naturalObject, numRootSegments));
            if (entry.length() == 0)
            {
                return false;
            }
            entry.append("=");
            entry.append(naturalObject.getNaturalLibrary().getName());
            entry.append("," + getObjectName(naturalObject));
            entry.append("," + getFlags(naturalObject));
            entry.append("," + getSourceSize(naturalObject));
            entry.append("," + getLineCount(naturalObject));
            entry.append("," + getLongName(naturalBuilderObject));   
            entry.append(";" + getInlineSubroutines(naturalBuilderObject));   
            entry.append(";" + getCallees(naturalBuilderObject));
            entry.append(";" + getObjectPathsForCallees(naturalBuilderObject));
            entry.append(";" + getObjectPathsForCallers(naturalBuilderObject.getCallers()));
            // The closing # field follows the caller paths, so an entry always ends in a non-empty
            // field even when it has no callers.
            entry.append(";" + NaturalBuilderManagerCacheFile113.ENTRYEND);
            
            entries.add(entry);
            return true;
        }
        catch( Exception e )
        {
            NaturalLog.logError(e);
            return false;
        }
    }
    
    /**
     * Adds to the inherited flag bits: bit 6 (64) for objects in the parse-syntax manager, and for
     * private-mode objects one of bits 16 to 18 for the command state. It also sets at most one of
     * bits 19 to 21 for consolidation, checked in the order SAVED, CATALOGED, otherwise STOWED. A
     * private-mode object in state SAVED and consolidated for SAVED gets 65536 + 524288 = 589824
     * added. setFlags reads the same bits back.
     */
    @Override
    protected int getFlagsInternal(NaturalBuilderObject naturalBuilderObject) 
    {
        int flags = super.getFlagsInternal(naturalBuilderObject);
        flags |= getNaturalBuilderManager().getNaturalBuilder().getParseSyntax().getParseSyntaxManager().contains(naturalBuilderObject.getNaturalObject()) ? 64 : 0;
        
        if (getNaturalBuilderManager().getPrivateModeManager().contains(naturalBuilderObject.getNaturalObject())) 
        {
            ENaturalBuilderPrivateModeCommand state;
            state = getNaturalBuilderManager().getPrivateModeManager().getCommandState(naturalBuilderObject.getNaturalObject());
            switch(state)
            {
            case SAVED:
                flags |= 1 << 16;
                break;
            case CATALOGED: 
                flags |= 1 << 17;
                break;
            case STOWED:
                flags |= 1 << 18;
                break;
            default:
                break;
            }
            if (getNaturalBuilderManager().getPrivateModeManager().isConsolidate(naturalBuilderObject.getNaturalObject()))
            {
                if (getNaturalBuilderManager().getPrivateModeManager().isConsolidate(naturalBuilderObject.getNaturalObject(), ENaturalBuilderPrivateModeCommand.SAVED))
                {
                    flags |= 1 << 19;
                }
                else if (getNaturalBuilderManager().getPrivateModeManager().isConsolidate(naturalBuilderObject.getNaturalObject(), ENaturalBuilderPrivateModeCommand.CATALOGED))
                {
                    flags |= 1 << 20;
                }
                else
                {
                    flags |= 1 << 21;
                }
            }
        }
        return flags;
    }  
    
    /**
     * Applies a stored flag value to the managers and the builder object; bits 0 to 2 add the
     * object to the upload, catalog and scratch managers. An object without a builder object is
     * left untouched.
     */
    protected void setFlags(INaturalObject naturalObject, int flags) 
    {
        NaturalBuilderObject naturalBuilderObject = null;
        try
        {
            naturalBuilderObject = NaturalBuilderObject.getBuilderObject(naturalObject);
        }
        catch( Exception e )
        {
        }
        if (naturalBuilderObject == null)
        {
            return;
        }
        if ((flags & (1 << 0)) != 0)
        {
            getNaturalBuilderManager().getUploadManager().add(naturalObject);
        }
        if ((flags & (1 << 1)) != 0)
        {
            getNaturalBuilderManager().getCatalogManager().add(naturalObject);
        }
        if ((flags & (1 << 2)) != 0)
        {
            getNaturalBuilderManager().getScratchManager().add(naturalObject);
        }
        // Bit 3 is read before bit 4 applies exclusion, so whether stow becomes a command or a
        // requirement depends on the excluded flag the builder object already had.
        if ((flags & (1 << 3)) != 0)
        {
            if (naturalBuilderObject.isExcludedFlag())
            {
                naturalBuilderObject.setStowCommand(true);
            }
            else
            {
                naturalBuilderObject.setStowRequired(true);
            }
        }
        if ((flags & (1 << 6)) != 0)
        {
            getNaturalBuilderManager().getNaturalBuilder().getParseSyntax().getParseSyntaxManager().add(naturalObject);
        }
        // Bit 5 marks the object modified only together with bit 4.
        if ((flags & (1 << 4)) != 0)
        {
            naturalBuilderObject.setExcluded();
            if ((flags & (1 << 5)) != 0)
            {
            	naturalBuilderObject.setModifiedFlag(true);
            }
        }
        // Bits 16 to 21 mirror what getFlagsInternal writes for private mode, and each set bit is
        // applied on its own.
        if ((flags & (1 << 16)) != 0)
        {
            getNaturalBuilderManager().getPrivateModeManager().add(naturalObject, ENaturalBuilderPrivateModeCommand.SAVED);
        }
        if ((flags & (1 << 17)) != 0)
        {
            getNaturalBuilderManager().getPrivateModeManager().add(naturalObject, ENaturalBuilderPrivateModeCommand.CATALOGED);
        }
        if ((flags & (1 << 18)) != 0)
        {
            getNaturalBuilderManager().getPrivateModeManager().add(naturalObject, ENaturalBuilderPrivateModeCommand.STOWED);
        }
        if ((flags & (1 << 19)) != 0)
        {
            getNaturalBuilderManager().getPrivateModeManager().setConsolidate(naturalObject, true, ENaturalBuilderPrivateModeCommand.SAVED);
        }
        if ((flags & (1 << 20)) != 0)
        {
            getNaturalBuilderManager().getPrivateModeManager().setConsolidate(naturalObject, true, ENaturalBuilderPrivateModeCommand.CATALOGED);
        }
        if ((flags & (1 << 21)) != 0)
        {
            getNaturalBuilderManager().getPrivateModeManager().setConsolidate(naturalObject, true, ENaturalBuilderPrivateModeCommand.STOWED);
        }
    }

    /**
     * An empty size becomes 0, so restoreNaturalObject's Integer.valueOf never gets an empty
     * string, which would throw and fail the whole load.
     */
    @Override
    protected String getSourceSize(INaturalObject naturalObject) 
    {
        String sourceSize = super.getSourceSize(naturalObject);
        return sourceSize.length() != 0 ? sourceSize : "0";
    }

    /**
     * The same 0 fallback applies to the line count.
     */
    @Override
    protected String getLineCount(INaturalObject naturalObject) 
    {
        String lineCount = super.getLineCount(naturalObject);
        return lineCount.length() != 0 ? lineCount : "0";
    }

    /**
     * Writes name.line.column, or an empty string when the type has no long name, there is no
     * parser result or the name is null. The name part is left empty when it equals the object
     * name, and restoreNaturalObject fills it back in.
     */
    protected String getLongName(NaturalBuilderObject naturalBuilderObject) 
    {
        if (!naturalBuilderObject.getNaturalObject().getType().hasLongName())
        {
            return "";
        }
        if (naturalBuilderObject.getParserResult() == null)
        {
            return "";
        }
        NaturalObjectParserResultLongName longName = naturalBuilderObject.getParserResult().getLongName();
        if (longName.getName() == null)
        {
            return "";
        }
        StringBuilder entries = new StringBuilder();
        entries.append(longName.getName().equals(naturalBuilderObject.getNaturalObject().getName()) ? "" : longName.getName());
        entries.append("." + longName.getLine() + "." + longName.getColumn());
        return entries.toString();
    }

    /**
     * Joins each inline subroutine as name.line.column with commas, using only its first position
     * or 0.0 when it has none; the trailing comma is cut.
     */
    protected String getInlineSubroutines(NaturalBuilderObject naturalBuilderObject) 
    {
        if (naturalBuilderObject.getParserResult() == null)
        {
            return "";
        }
        NaturalObjectParserResultCallee[] inlineSubroutines = naturalBuilderObject.getParserResult().getInlineSubroutines();
        if (inlineSubroutines.length == 0)
        {
            return "";
        }
        StringBuilder entries = new StringBuilder();
        for (NaturalObjectParserResultCallee inlineSubroutine : inlineSubroutines)
        {
            entries.append(inlineSubroutine.getName() + ".");
            NaturalObjectParserResultPosition[] positions = inlineSubroutine.getPositions();
            if (positions.length == 0)
            {
                entries.append("0.0");
            }
            else
            {
                entries.append(positions[0].getLine() + "." + positions[0].getColumn());
            }
            entries.append(",");
        }
        if (entries.length() > 0)
        {
            entries.setLength(entries.length() - 1);
        }
        return entries.toString();
    }

    /**
     * Joins callees as name:typeChar.0.0 with commas. restoreNaturalObject skips this field and
     * links callees from the path field instead.
     */
    protected String getCallees(NaturalBuilderObject naturalBuilderObject) 
    {
        if (naturalBuilderObject.getParserResult() == null)
        {
            return "";
        }
        INaturalObject[] callees = naturalBuilderObject.getCallees();
        if (callees.length == 0)
        {
            return "";
        }
        StringBuilder entries = new StringBuilder();
        for (INaturalObject callee : callees)
        {
            entries.append(callee.getName() + ":" + callee.getType().getChar() + ".");
            entries.append("0.0");
            entries.append(",");
        }
        if (entries.length() > 0)
        {
            entries.setLength(entries.length() - 1);
        }
        return entries.toString();
    }
  
  private int calleesCount = 0;
  private int callersCount = 0;
  
  /**
   * Builds the callee path field as longName:project:objectPath items, leaving out callees whose
   * path does not split into three parts with non-empty second and third parts. The long name is
   * written only for known SUBROUTINE callees whose file-extension type is not SUBROUTINE, or
   * whose caller is itself a SUBROUTINE. The project is written only when it differs from this
   * one, and buildDependencies then looks the path up in that project.
   */
  protected String getObjectPathsForCallees(NaturalBuilderObject naturalBuilderObject) 
  {
      StringBuilder entries = new StringBuilder();
      INaturalObject[] naturalObjects = naturalBuilderObject.getCallees();
      for (INaturalObject naturalObject : naturalObjects)
      {
          String objectPath = getNaturalBuilderManager().getObjectPath(naturalObject, true);
          String[] values = NaturalStringHelper.xsplit(objectPath, "\\|");
          if (values.length != 3 || values[1].length() == 0 || values[2].length() == 0)
          {
              continue;
          }
          ENaturalObjectType objectType = naturalObject.getType();
          if (!naturalObject.isUnknown() && objectType == ENaturalObjectType.SUBROUTINE)
          {
              String fileExt = naturalObject.getFileExtensionFromFileName();
              ENaturalObjectType fileExtType = ENaturalObjectType.ANY;
              if (!fileExt.isEmpty())
              {
            	fileExtType = ENaturalObjectType.getTypeByFileExtension(fileExt);
              }
              String longNameCallee = ((INaturalSource)naturalObject).getLongName();
              if (objectType != fileExtType)  
              {
                  entries.append(longNameCallee);
              }
              else if(naturalBuilderObject.getNaturalObject().getType() == ENaturalObjectType.SUBROUTINE)
              {
            	  entries.append(longNameCallee);
              }
          }
          entries.append(":");
          String projectName = naturalObject.getNaturalProject().getProject().getName();
          if (!projectName.equals(getNaturalBuilderManager().getNaturalProject().getProject().getName()))
          {
              entries.append(projectName);
          }
          entries.append(":");
          entries.append(objectPath);
          entries.append(",");
      }
      if (entries.length() > 0)
      {
    	  calleesCount++;
      	entries.setLength(entries.length() - 1);
      }
      return entries.toString();
  }

  /**
   * Keeps only callers from this project that have a valid three-part path, joined by commas;
   * buildDependencies looks all of them up in this project.
   */
  protected String getObjectPathsForCallers(INaturalObject[] naturalObjects) 
  {
      StringBuilder entries = new StringBuilder();
      for (INaturalObject naturalObject : naturalObjects)
      {
          String projectName = naturalObject.getNaturalProject().getProject().getName();
          boolean differentProject = !projectName.equals(getNaturalBuilderManager().getNaturalProject().getProject().getName());
          if (!differentProject)
          {
              String objectPath = getNaturalBuilderManager().getObjectPath(naturalObject, false);
              String[] values = NaturalStringHelper.xsplit(objectPath, "\\|");
              if (values.length != 3 || values[1].length() == 0 || values[2].length() == 0)
              {
                  continue;
              }
              entries.append(objectPath);
              entries.append(",");
          }
      }
      if (entries.length() > 0)
      {
    	  callersCount++;
      	entries.setLength(entries.length() - 1);
      }
      return entries.toString();
  }
  
  /**
   * Makes a new object of the given type without registering it. Source types get a NaturalSource,
   * named only if checkName accepts the name, plus a matching long name when the type has one.
   * Error types get a NaturalErrorMessage, and all other types a NaturalResource whose file name
   * carries the name. A null library name leaves the library name as created, and the type is set
   * last.
   */
  protected INaturalObject createNaturalObject(INaturalProject naturalProject, String libraryName, String objectName, ENaturalObjectType type)  throws NaturalLibraryException, NaturalObjectException
  {
    INaturalObject naturalObject = null;

    if (type.isSrcType())
    {
        naturalObject = NaturalSource.create(naturalProject);        
        if (NaturalObject.checkName(naturalProject, objectName, type)) 
        {
          ((NaturalObject)naturalObject).setNameInternal(objectName);
        }
        if (type.hasLongName()) 
        {
          ((NaturalSource)naturalObject).setLongNameInternal(objectName);
        }
    }
    else if (type.isErrType()) 
    {
        naturalObject = NaturalErrorMessage.create(naturalProject);
        ((NaturalObject)naturalObject).setNameInternal(objectName);
    }
    else
    {
        naturalObject = NaturalResource.create(naturalProject);
        ((NaturalResource) naturalObject).setFileName(objectName);
    }
    if (libraryName != null)
    {
        ((NaturalLibrary)naturalObject.getNaturalLibrary()).setNameInternal(libraryName);
    }
    ((NaturalObject)naturalObject).setTypeInternal(type);   
    return naturalObject;
    }
  
  /**
   * Only delegates to the superclass, and traces the creation when cache tracing is on.
   */
  NaturalBuilderManagerCacheFile113(NaturalBuilderManager naturalBuilderManager) 
  {
    super(naturalBuilderManager);
    if (NaturalCommonPluginImpl.DEBUG_BUILDER_TRACECACHE)
    {
        NaturalPluginTrace.write("com.zallador.naturalone.natural.common", String.format("NaturalBuilderManagerCacheFile113"));
    }
  }
}
