package com.zallador.naturalone.natural.common.builder.internal;

import com.zallador.naturalone.natural.common.object.external.INaturalObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Base class for the cache file formats. Subclasses supply load and save, and this class keeps the
 * list of objects that failed.
 */
public abstract class NaturalBuilderManagerCacheFile
{
	protected static String VERSION_COUNT_SEPARATOR = "/";
	private NaturalBuilderManager naturalBuilderManager = null;
    private List<INaturalObject> failedNaturalObjects = null;
    
    private void setNaturalBuilderManager(NaturalBuilderManager naturalBuilderManager)
    {
        this.naturalBuilderManager = naturalBuilderManager;
    }
    
    protected NaturalBuilderManager getNaturalBuilderManager()
    {
        return this.naturalBuilderManager;
    }
    
    /**
     * Only the manager reference is dropped; the failed object list is kept.
     */
    void reset()
    {
        setNaturalBuilderManager(null);
    }
    
    /**
     * Loads the list of all Natural objects and related data from the
     * cache file.
     * 
     * @param monitor progress monitor
     * @return true - data loaded successfully, otherwise false.
     */
    abstract boolean load(IProgressMonitor monitor, File cacheFile);
    
    /**
     * Saves the data of the list of all Natural objects from cache 
     * to the cache file. 
     * 
     * @return true - data saved successfully, otherwise false.
     */
    abstract boolean save(File cacheFile);
    
    /**
     * The list is created lazily, so reading it never returns null.
     */
    private List<INaturalObject> getFailedNaturalObjectsList()
    {
        if (failedNaturalObjects == null)
        {
            failedNaturalObjects = new ArrayList<INaturalObject>();
        }
        return failedNaturalObjects;
    }
    
    void resetFailedNaturalObjectList()
    {
        if (failedNaturalObjects == null)
        {
            return;
        }
        // The list is cleared before it is dropped, so a caller still holding it also sees it
        // empty.
        failedNaturalObjects.clear();
        failedNaturalObjects = null;
    }

    void setFailedNaturalObject(INaturalObject naturalObject)
    {
        // Null is ignored, but duplicates are added again.
        if (naturalObject == null)
        {
            return;
        }
        getFailedNaturalObjectsList().add(naturalObject);
    }
    
    public NaturalBuilderManagerCacheFile(NaturalBuilderManager naturalBuilderManager)
    {
        setNaturalBuilderManager(naturalBuilderManager);
    }
    
    public INaturalObject[] getFailedNaturalObjects()
    {
        // Returns a new array each time, and an empty array when nothing failed.
        return getFailedNaturalObjectsList().toArray(new INaturalObject[0]);
    }
}
