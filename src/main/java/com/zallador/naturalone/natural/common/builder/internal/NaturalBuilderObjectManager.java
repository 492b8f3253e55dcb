/*
 * Keeps the Natural objects known to one builder, grouped by library name in insertion-ordered
 * maps, each object mapped to a value that defaults to the object itself. Alongside the objects it
 * keeps use counts per parent container and per library name, plus the set of object files; add
 * and remove update all of these together, then mark the builder manager dirty and notify the
 * registered listeners. Separately, state bit flags are OR-ed into a session property on every
 * object file and can later be cleared or tested per file. Lookups take the library name from each
 * object's library, so an object must report the same library while it is stored.
 */
package com.zallador.naturalone.natural.common.builder.internal;

import com.zallador.naturalone.natural.common.builder.INaturalBuilderManagerChangedListener;
import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.tools.internal.FeedBackCancelException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;

/**
 * Natural builder manager class for managing the natural objects belonging to a <code>IProject</code>.
 *
 */
public class NaturalBuilderObjectManager
{
    /**
     * Session property key on each object file; its value is an Integer holding the OR of the
     * state flags below, or no property when no flag is set.
     */
    protected static final QualifiedName NATURALBUILDEROBJECTMANAGERQUALIFIEDNAME = new QualifiedName(
        "com.zallador.naturalone.natural.ide.naturalBuilder", "ObjectManager");
    //state bit flags, combined in the file's session property
    protected static Integer UPLOAD_STATE               = Integer.valueOf(1 << 0); // 0001
    protected static Integer CATALOG_STATE              = Integer.valueOf(1 << 1); // 0010
    protected static Integer SCRATCH_STATE              = Integer.valueOf(1 << 2); // 0100    
    protected static Integer PRIVATEMODESAVED_STATE     = Integer.valueOf(1 << 4); // 10000
    protected static Integer PRIVATEMODECATALOGED_STATE = Integer.valueOf(1 << 5); // 100000
    protected static Integer PRIVATEMODESTOWED_STATE    = Integer.valueOf(1 << 6); // 1000000
    protected static Integer CONSOLIDATESAVED_STATE     = Integer.valueOf(1 << 8); // 100000000
    protected static Integer CONSOLIDATECATALOGED_STATE = Integer.valueOf(1 << 9); // 1000000000
    protected static Integer CONSOLIDATESTOWED_STATE    = Integer.valueOf(1 << 10); // 10000000000
    /**
     * May be null; setDirty then does nothing, and toString prints it as it is.
     */
    private INaturalBuilder                                            naturalBuilder = null;
    /**
     * Library name to that library's objects and their values; the inner LinkedHashMap keeps add
     * order, but library order follows HashMap and is unspecified.
     */
    private HashMap<String, LinkedHashMap<INaturalObject, Object>>     managerMap     = null;
    /**
     * Container to the number of stored objects whose file lies below it; an entry exists only
     * while that count is at least 1.
     */
    private HashMap<IContainer, Integer>                               containerMap   = null;
    /**
     * Library name to the number of stored objects in that library; like containerMap, an entry is
     * removed when its count reaches zero.
     */
    private HashMap<String, Integer>                                   libraryMap     = null;
    /**
     * Used as a set: each file maps to itself, so isFileStored can test for a non-null value.
     */
    private HashMap<IFile, IFile>                                      fileMap        = null;
    private List<INaturalBuilderManagerChangedListener>                listeners      = null;
    @Override
    protected void finalize() throws Throwable 
    {
        // Only drops the builder reference; no maps or listeners are cleared here.
        naturalBuilder = null;
    }

    protected INaturalBuilder getNaturalBuilder()
    {
        return naturalBuilder;
    }

    /**
     * Walks up from the file's parent, adding each container, and stops after the first IProject,
     * so the workspace root above a project is never counted; a null file gives an empty array.
     */
    private IContainer[] getContainers(IFile file)
    {
        if (file == null)
        {
            return new IContainer[0];
        }
        List<IContainer> containers = new ArrayList<IContainer>();
        IContainer container = file.getParent();
        while (container != null)
        {
            containers.add(container);
            if (container instanceof IProject)
            {
                break;
            }
            container = container.getParent();
        }
        return containers.toArray(new IContainer[0]);
    }

    /**
     * The file is stored once, no matter how many objects refer to it, and removeFile drops it
     * outright.
     */
    protected void addFile(IFile file)
    {
        getFileMap().put(file, file);
    }

    protected void removeFile(IFile file)
    {
        getFileMap().remove(file);
    }

    /**
     * Adds one use to every container above the file, e.g. for /P/a/b/x two such files give b=2,
     * a=2 and P=2; any exception is logged and not passed on.
     */
    protected void addContainers(IFile file)
    {
        try
        {
            for (IContainer container : getContainers(file))
            {
                Integer useCount = getContainerMap().get(container);
                if (useCount == null)
                {
                    useCount = Integer.valueOf(0);
                }
                getContainerMap().put(container, Integer.valueOf(useCount.intValue() + 1));
            }
        }
        catch (Exception e)
        {
            NaturalLog.logError(e);
        }
    }

    /**
     * Reverses addContainers: a count of 1 removes the entry so isContainerUsed turns false, a
     * higher count drops by one, and containers without an entry are skipped.
     */
    protected void removeContainers(IFile file)
    {
        try
        {
            for (IContainer container : getContainers(file))
            {
                Integer useCount = getContainerMap().get(container);
                if (useCount != null)
                {
                    if (useCount.intValue() == 1)
                    {
                        getContainerMap().remove(container);
                    }
                    else
                    {
                        getContainerMap().put(container, Integer.valueOf(useCount.intValue() - 1));
                    }
                }
            }
        }
        catch (Exception e)
        {
            NaturalLog.logError(e);
        }
    }

    /**
     * Counts by library name, so distinct library objects with the same name share one count.
     */
    protected void addLibrary(INaturalLibrary naturalLibrary)
    {
        try
        {
            String libraryName = naturalLibrary.getName();
            Integer useCount = getLibraryMap().get(libraryName);
            if (useCount == null)
            {
                useCount = 0;
            }
            getLibraryMap().put(libraryName, Integer.valueOf(useCount.intValue() + 1));
        }
        catch (Exception e)
        {
            NaturalLog.logError(e);
        }
    }

    /**
     * A name without an entry is ignored; a count of 1 removes the entry instead of storing zero.
     */
    protected void removeLibrary(INaturalLibrary naturalLibrary)
    {
        try
        {
            String libraryName = naturalLibrary.getName();
            Integer useCount = getLibraryMap().get(libraryName);
            if (useCount == null)
            {
                return;
            }
            if (useCount.intValue() == 1)
            {
                getLibraryMap().remove(libraryName);
            }
            else
            {
                getLibraryMap().put(libraryName, Integer.valueOf(useCount.intValue() - 1));
            }
        }
        catch (Exception e)
        {
            NaturalLog.logError(e);
        }
    }

    /**
     * remove sets managerMap back to null once it is empty, so callers must always go through this
     * getter, which recreates it.
     */
    protected HashMap<String, LinkedHashMap<INaturalObject, Object>> getManagerMap()
    {
        if (managerMap == null)
        {
            managerMap = new HashMap<String, LinkedHashMap<INaturalObject, Object>>();
        }
        return managerMap;
    }

    protected HashMap<IContainer, Integer> getContainerMap()
    {
        if (containerMap == null)
        {
            containerMap = new HashMap<IContainer, Integer>();
        }
        return containerMap;
    }

    protected HashMap<String, Integer> getLibraryMap()
    {
        if (libraryMap == null)
        {
            libraryMap = new HashMap<String, Integer>();
        }
        return libraryMap;
    }

    protected HashMap<IFile, IFile> getFileMap()
    {
        if (fileMap == null)
        {
            fileMap = new HashMap<IFile, IFile>();
        }
        return fileMap;
    }

    /**
     * With doCreate false an unknown library gives null; with true an empty map is inserted and
     * stays until remove empties it again.
     */
    protected LinkedHashMap<INaturalObject, Object> getObjectMap(String library, boolean doCreate)
    {
        LinkedHashMap<INaturalObject, Object> objectMap = getManagerMap().get(library);
        if ((objectMap == null) && (doCreate == true))
        {
            objectMap = new LinkedHashMap<INaturalObject, Object>();
            getManagerMap().put(library, objectMap);
        }
        return objectMap;
    }

    /**
     * Returns a copy of the keys, so callers may remove libraries while looping over it.
     */
    protected String[] getLibraries()
    {
        return getManagerMap().keySet().toArray(new String[0]);
    }

    protected List<INaturalBuilderManagerChangedListener> getListeners()
    {
        if (listeners == null)
        {
            listeners = new ArrayList<INaturalBuilderManagerChangedListener>();
        }
        return listeners;
    }

    /**
     * Called with the same argument for both add and remove, in each case after the maps are
     * updated, so a listener can call contains to tell the two apart.
     */
    protected void callListeners(INaturalObject naturalObject)
    {
        for (INaturalBuilderManagerChangedListener listener : getListeners())
        {
            listener.listen(naturalObject);
        }
    }

    /**
     * ORs the flag into every existing file's property, e.g. a stored 5 (0101) with CATALOG_STATE
     * (0010) becomes 7 (0111); files that no longer exist are skipped, and each file's failure is
     * logged so the others still run.
     */
    protected void preserveStates(Integer addState)
    {
        for (IFile file : getFiles())
        {
            if (file.exists() == true)
            {
                try
                {
                    int state = 0;
                    Object object = file.getSessionProperty(NATURALBUILDEROBJECTMANAGERQUALIFIEDNAME);
                    if (object != null)
                    {
                        state = ((Integer) object).intValue();
                    }
                    // OR keeps flags set by earlier calls; setting the same flag twice changes
                    // nothing.
                    state = state | addState.intValue();
                    file.setSessionProperty(NATURALBUILDEROBJECTMANAGERQUALIFIEDNAME, Integer.valueOf(state));
                }
                catch (CoreException e)
                {
                    NaturalLog.logError(e);
                }
            }
        }
    }

    /**
     * Clears the given bits on each existing file, e.g. 7 (0111) without CATALOG_STATE (0010)
     * becomes 5 (0101).
     */
    protected void removePreservedStates(Integer removeState)
    {
        for (IFile file : getFiles())
        {
            if (file.exists() == true)
            {
                try
                {
                    int state = 0;
                    Object object = file.getSessionProperty(NATURALBUILDEROBJECTMANAGERQUALIFIEDNAME);
                    if (object != null)
                    {
                        state = ((Integer) object).intValue();
                    }
                    state = state & ~removeState.intValue();
                    // A result of 0 removes the property entirely instead of storing zero, so
                    // isStatePreserved sees null.
                    file.setSessionProperty(NATURALBUILDEROBJECTMANAGERQUALIFIEDNAME, (state == 0) ? null : Integer.valueOf(state));
                }
                catch (CoreException e)
                {
                    NaturalLog.logError(e);
                }
            }
        }
    }

    /**
     * True when any bit of the given state is set on the file, so a combined mask matches if just
     * one of its flags is present; a null file, a missing property or a CoreException gives false.
     */
    protected boolean isStatePreserved(IFile file, Integer state)
    {
        if (file == null)
        {
            return false;
        }
        try
        {
            Object object = file.getSessionProperty(NATURALBUILDEROBJECTMANAGERQUALIFIEDNAME);
            if (object == null)
            {
                return false;
            }
            return (((Integer) object).intValue() & state.intValue()) != 0;
        }
        catch (CoreException e)
        {
            NaturalLog.logError(e);
        }
        return false;
    }

    /**
     * Forwards to the builder's manager; without a builder the change is not reported anywhere.
     */
    protected void setDirty()
    {
        if (getNaturalBuilder() == null)
        {
            return;
        }
        getNaturalBuilder().getNaturalBuilderManager().setDirty();
    }

    /**
     * Sorts copies of the keys, so the maps are untouched; sorting the objects relies on
     * INaturalObject being Comparable.
     */
    protected void appendManagerMapString(StringBuilder content)
    {
        if ((getManagerMap() == null) || (getManagerMap().isEmpty() == true))
        {
            return;
        }
        content.append("\tmanagerMap\n");
        List<String> libraries = Arrays.asList(getManagerMap().keySet().toArray(new String[0]));
        Collections.sort(libraries);
        for (String library : libraries)
        {
            content.append("\t\tlibrary=" + library + "\n");
            List<INaturalObject> naturalObjects = Arrays.asList(getManagerMap().get(library).keySet().toArray(new INaturalObject[0]));
            Collections.sort(naturalObjects);
            for (INaturalObject naturalObject : naturalObjects)
            {
                content.append("\t\t\t" + naturalObject + "\n");
            }
        }
    }

    /**
     * Initiates a new natural manager.
     * 
     * @param naturalBuilder
     *            the natural builder
     */
    public NaturalBuilderObjectManager(INaturalBuilder naturalBuilder)
    {
        this.naturalBuilder = naturalBuilder;
    }

    /**
     * Adds the given natural object to this manager. Its value is the object itself.
     * 
     * @param naturalObject
     *            the natural object
     */
    public void add(INaturalObject naturalObject)
    {
        // The object serves as its own value, which also makes it non-null, so contains reports
        // it.
        this.add(naturalObject, naturalObject);
    }

    /**
     * Adds the given natural object to this manager. Its value is the {@link Object} value.
     * 
     * @param naturalObject
     *            the natural object
     * @param value
     *            the object value
     */
    public void add(INaturalObject naturalObject, Object value)
    {
        // All failures, including a null object or library, are logged and not thrown, so a caller
        // cannot tell whether the add took place.
        try
        {
            // The library map is created before the duplicate check, so it exists even when the
            // add then returns early.
            LinkedHashMap<INaturalObject, Object> objectsList = getObjectMap(naturalObject.getNaturalLibrary().getName(), true);
            // An object already present with a non-null value is left as it is: no counts change,
            // nothing is marked dirty and no listener runs.
            if ((objectsList != null) && (objectsList.get(naturalObject) != null))
            {
                return;
            }
            objectsList.put(naturalObject, value);
            // Bookkeeping follows the map insert, so a listener called at the end sees the file,
            // containers and library already counted.
            IFile file = naturalObject.getFile();
            addFile(file);
            addContainers(file);
            addLibrary(naturalObject.getNaturalLibrary());
            setDirty();
            callListeners(naturalObject);
        }
        catch (Exception e)
        {
            NaturalLog.logError(e);
        }
    }

    /**
     * Checks whether the given natural object is contained by this manager.
     * 
     * @param naturalObject
     *            the natural object
     * 
     * @return <code>true<code> if the given natural object is contained by this manager,
     * 				otherwise <code>false</code> 
     */
    public boolean contains(INaturalObject naturalObject)
    {
        // Looks up without creating, so asking about an unknown library adds no empty map; an
        // object stored with a null value counts as absent.
        LinkedHashMap<INaturalObject, Object> objectMap = getObjectMap(naturalObject.getNaturalLibrary().getName(), false);
        return (objectMap != null) && (objectMap.get(naturalObject) != null);
    }

    /**
     * Returns the {@link Object} value of the given natural object.
     * 
     * @param naturalObject
     *            the natural object
     * 
     * @return the object value or null if not contained
     */
    public Object getValue(INaturalObject naturalObject)
    {
        // Checking contains first avoids a null map from getObjectMap for an unknown library.
        if (contains(naturalObject) == false)
        {
            return null;
        }
        return getObjectMap(naturalObject.getNaturalLibrary().getName(), false).get(naturalObject);
    }

    /**
     * Sets the {@link Object} value for the the given natural object.
     * 
     * @param naturalObject
     *            the natural object
     * @param value
     *            the {@link Object} value
     */
    public void setValue(INaturalObject naturalObject, Object value)
    {
        // Only replaces the value of an object already present; it does not mark dirty or call
        // listeners.
        if (contains(naturalObject) == false)
        {
            return;
        }
        getObjectMap(naturalObject.getNaturalLibrary().getName(), false).put(naturalObject, value);
    }

    /**
     * Removes the given natural object from this manager.
     * 
     * @param naturalObject
     *            the natural object
     */
    public void remove(INaturalObject naturalObject)
    {
        // Undoes one add; an object that is not present changes nothing and fires nothing, and all
        // exceptions are logged.
        try
        {
            LinkedHashMap<INaturalObject, Object> objectMap = getObjectMap(naturalObject.getNaturalLibrary().getName(), false);
            if (objectMap == null)
            {
                return;
            }
            if (objectMap.remove(naturalObject) == null)
            {
                return;
            }
            // An emptied library is dropped so getLibraries lists only libraries that still hold
            // objects.
            if (objectMap.isEmpty() == true)
            {
                getManagerMap().remove(naturalObject.getNaturalLibrary().getName());
            }
            // After the last library goes, the map is released; getManagerMap creates a fresh one
            // on the next use.
            if (getManagerMap().isEmpty() == true)
            {
                managerMap = null;
            }
            // File, containers and library are released only after the object really left the map,
            // which keeps the counts matched with add.
            IFile file = naturalObject.getFile();
            removeFile(file);
            removeContainers(file);
            removeLibrary(naturalObject.getNaturalLibrary());
            setDirty();
            callListeners(naturalObject);
        }
        catch (Exception e)
        {
            NaturalLog.logError(e);
        }
    }

    /**
     * Removes all objects from this manager.
     */
    public void removeAll()
    {
        // Goes through remove for each object, so counts, dirty marking and listeners all run once
        // per object.
        for (String library : getLibraries())
        {
            LinkedHashMap<INaturalObject, Object> objectMap = getObjectMap(library, false);
            if (objectMap == null)
            {
                continue;
            }
            for (INaturalObject naturalObject : objectMap.keySet().toArray(new INaturalObject[0]))
            {
                remove(naturalObject);
            }
            // Also drops a library whose map was already empty; this works even after remove has
            // set managerMap to null, as the getter recreates it.
            getManagerMap().remove(library);
        }
    }

    /**
     * Copies all Natural objects from the given manager into this manager.
     * @param objectManager the object manager to be copied
     */
    public void copy(NaturalBuilderObjectManager objectManager)
    {
        // Clears this manager first, so the result holds only the other manager's objects.
        removeAll();
        for (String library : objectManager.getLibraries())
        {
            LinkedHashMap<INaturalObject, Object> objectMap = objectManager.getObjectMap(library, false);
            if (objectMap == null)
            {
                continue;
            }
            for (INaturalObject naturalObject : objectMap.keySet().toArray(new INaturalObject[0]))
            {
                // Values are not copied: each object is added with itself as its value, whatever
                // the source held.
                add(naturalObject);
            }
        }
    }

    /**
     * Returns the number of objects managed by this manager.
     * 
     * @return the number of objects
     */
    public int getNumberOfObjects()
    {
        // Every name from getLibraries has a map, so each getObjectMap call here returns non-null.
        int numberOfObjects = 0;
        for (String library : getLibraries())
        {
            numberOfObjects = numberOfObjects + getObjectMap(library, false).size();
        }
        return numberOfObjects;
    }

    /**
     * Returns the natural objects managed by this manager.
     * 
     * @return the natural objects
     */
    public INaturalObject[] getNaturalObjects()
    {
        // Objects come out library by library, in add order within a library.
        List<INaturalObject> naturalObjects = new ArrayList<INaturalObject>();
        for (String library : getLibraries())
        {
            LinkedHashMap<INaturalObject, Object> objectMap = getObjectMap(library, false);
            if (objectMap == null)
            {
                continue;
            }
            for (INaturalObject naturalObject : objectMap.keySet().toArray(new INaturalObject[0]))
            {
                naturalObjects.add(naturalObject);
            }
        }
        return naturalObjects.toArray(new INaturalObject[0]);
    }    

    /**
     * Returns the files of the natural objects managed by this manager.
     * 
     * @return the files of the natural objects
     */
    public IFile[] getFiles()
    {
        // One entry per object, so a file shared by several objects appears more than once, unlike
        // fileMap.
        List<IFile> files = new ArrayList<IFile>();
        for (INaturalObject naturalObject : getNaturalObjects())
        {
            files.add(naturalObject.getFile());
        }
        return files.toArray(new IFile[0]);
    }

    /**
     * Iterates over all natural objects and visits them.
     * 
     * @param visitor
     *            the visitor to be invoked for each visited natural object
     * @return <code>false<code> if the iteration was cancelled by the {@link INaturalBuilderVisitor}, otheriwise <code>true</code>
     */
    public boolean iterateObjects(INaturalBuilderVisitor visitor)
    {
        // Visits objects from a snapshot of each library's keys, so the visitor may add or remove
        // objects without disturbing the loop.
        try
        {
            for (String library : getLibraries())
            {
                LinkedHashMap<INaturalObject, Object> objectMap = getObjectMap(library, false);
                if (objectMap == null)
                {
                    continue;
                }
                for (INaturalObject naturalObject : objectMap.keySet().toArray(new INaturalObject[0]))
                {
                    // A false from the visitor stops at once and is passed back as false.
                    if (visitor.visit(naturalObject) == false)
                    {
                        return false;
                    }
                }
            }
            return true;
        }
        catch (FeedBackCancelException e)
        {
            // A FeedBackCancelException thrown by the visitor ends the walk the same way as
            // returning false.
            return false;
        }
        catch (Exception e)
        {
            // Any other exception is logged and the method falls through to return true.
            NaturalLog.logError(e);
        }
        return true;
    }
    
    /**
     * Adds an object changed listener.
     */
    public void addListener(INaturalBuilderManagerChangedListener listener)
    {
        // A listener already registered is not added again, so it is called once per change.
        if (getListeners().contains(listener) == false)
        {
            getListeners().add(listener);
        }
    }

    /**
     * Removes an object changed  listener.
     */
    public void removeListener(INaturalBuilderManagerChangedListener listener)
    {
        getListeners().remove(listener);
    }
    /**
     * Innercheck whether a container (folder) is still used or not.
     * @param container the folder to be checked
     * @return <code>false<code> if the folder is not used anymore, otherwise <code>true</code>
     */
    public boolean isContainerUsed(IContainer container)
    {
        // True while at least one stored object's file lies below the container, per the counts
        // from addContainers.
        return getContainerMap().containsKey(container); 
    }
    /**
     * Innercheck whether a library is still used or not.
     * @param naturalLibrary the library to be checked
     * @return <code>false<code> if the library is not used anymore, otherwise <code>true</code>
     */
    public boolean isLibraryUsed(INaturalLibrary naturalLibrary)
    {
        // Checked by name only, so any library object with that name gives the same answer.
        return getLibraryMap().get(naturalLibrary.getName()) != null;
    }   
    /**
     * Inner check whether a file is still referenced or not.
     * @param file the file to be checked
     * @return <code>false<code> if the file is not used anymore, otherwise <code>true</code>
     */
    public boolean isFileStored(IFile file)
    {
        // Works because fileMap stores each file as its own value.
        return getFileMap().get(file) != null;
    }   
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        // Builds a listing of objects, library counts, container counts and files, each section
        // sorted and left out when empty.
        StringBuilder content = new StringBuilder(getClass().getSimpleName() + " [naturalBuilder = " + this.naturalBuilder + "]\n");
        this.appendManagerMapString(content);
        if (getLibraryMap() != null && getLibraryMap().isEmpty() == false)
        {
            content.append("\tlibraryMap\n");
            List<String> libraryNames = Arrays.asList(getLibraryMap().keySet().toArray(new String[0]));
            Collections.sort(libraryNames);
            for (String libraryName : libraryNames)
            {
                content.append("\t\tlibrary=" + libraryName + " (" + getLibraryMap().get(libraryName) + ")\n");
            }
        }
        if (getContainerMap() != null && getContainerMap().isEmpty() == false)
        {
            content.append("\tcontainerMap\n");
            List<IContainer> containers = Arrays.asList(getContainerMap().keySet().toArray(new IContainer[0]));
            // Containers are sorted by their toString text because IContainer has no natural
            // order.
            Collections.sort(containers, new Comparator<IContainer>()
            {
                @Override
                public int compare(IContainer container1, IContainer container2)
                {
                    return container1.toString().compareTo(container2.toString());
                }
            });
            for (IContainer container : containers)
            {
                content.append("\t\tcontainer=" + container + " (" + getContainerMap().get(container) + ")\n");
            }
        }
        if (getFileMap() != null && getFileMap().isEmpty() == false)
        {
            content.append("\tfileMap\n");
            List<IFile> files = Arrays.asList(getFileMap().keySet().toArray(new IFile[0]));
            // Same text ordering as for containers, so the listing does not depend on HashMap
            // order.
            Collections.sort(files, new Comparator<IFile>()
            {
                @Override
                public int compare(IFile file1, IFile file2)
                {
                    return file1.toString().compareTo(file2.toString());
                }
            });
            for (IFile file : files)
            {
                content.append("\t\tfile=" + file + "\n");
            }
        }
        return content.toString();
    }
    /**
     * Removes all objects and informations from this manager.
     */
    public void reset()
    {
        // Only removes the objects; listeners and the files' session properties are kept.
        removeAll();
    }
}
