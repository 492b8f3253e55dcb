/*
 * Finds, version-checks and hands off the reading and writing of a per-project builder cache,
 * stored as builder.dat in the workspace metadata. getCacheFile(boolean) resolves the path and
 * memoizes it, and it tries the old plugin ID directory only for reads. isVersion reads the file's
 * header string and caches its version part. getCacheFileLoader turns a 1.1.3 header into a
 * NaturalBuilderManagerCacheFile113, which load, save and getFailedNaturalObjects call to do the
 * real work. Failures come back as false, -1 or an empty array rather than as exceptions.
 */
package com.zallador.naturalone.natural.common.builder.internal;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.NaturalPluginTrace;
import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.NaturalStringHelper;
import com.zallador.naturalone.natural.common.main.NaturalCommonPluginImpl;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;

/**
 * This class encapsulates the Builder cacheFile handling
 * 
 */
@SuppressWarnings("deprecation")
public class NaturalBuilderManagerHandleCacheFile
{
    /**
     * Added after the file path of the instance location and followed by the project name, so each
     * project's cache sits in its own metadata folder.
     */
    private static final String DATA_PATH = ".metadata/.plugins/org.eclipse.core.resources/.projects/"; //$NON-NLS-1$
    private static final String BUILDER_FILE = "builder.dat"; //$NON-NLS-1$
    /**
     * Second directory name, tried only by getCacheFile(true) when no cache exists under the
     * current plugin ID.
     */
    private static String oldPluginID = "com.zallador.naturalone.natural.ide"; //$NON-NLS-1$

    private NaturalBuilderManager naturalBuilderManager = null;
    /**
     * Version taken from the cache header. Once it is set, nothing shown clears it.
     */
    private String cacheFileVersion = null;

    /**
     * Memoized result of getCacheFile(boolean). load and save null it so that the path is resolved
     * again.
     */
    private File cacheFile = null;
    /**
     * Loader chosen by getCacheFileLoader and reused by later calls. save replaces it and reset
     * releases it.
     */
    private NaturalBuilderManagerCacheFile cacheFileLoader = null;

    private void setNaturalBuilderManager(NaturalBuilderManager naturalBuilderManager) {
      this.naturalBuilderManager = naturalBuilderManager;
    }
    protected NaturalBuilderManager getNaturalBuilderManager() {
      return this.naturalBuilderManager;
    }

    /**
     * A null file returns true, so callers that pass null get the 1.1.3 loader. Otherwise the
     * first serialized object, a string such as "1.1.3" + separator + "42", is split and part 0 is
     * compared with version. Any read or class error gives false.
     */
    boolean isVersion(File cacheFile, String version) {
      if(cacheFile == null)return true;
      // A version already cached wins over the file argument, so at most one file header is read
      // per instance.
      if (this.cacheFileVersion != null)
      {
        return this.cacheFileVersion.equals(version);
      }
      ObjectInputStream ois = null;
      try
      {
        ois = new ObjectInputStream(new FileInputStream(cacheFile));
        String s = ois.readObject().toString();
        String[] values = NaturalStringHelper.xsplit(s, NaturalBuilderManagerCacheFile.VERSION_COUNT_SEPARATOR);
        // An empty split leaves cacheFileVersion null, so the next call reads the file again.
        if (values.length == 0) return false;
        this.cacheFileVersion = values[0];
        return (this.cacheFileVersion != null && this.cacheFileVersion.equals(version));
      }
      catch (Exception e) {}
      finally
      {
        if (ois != null)
        {
          try
          {
            ois.close();
          }
          catch (IOException e)
          {
            NaturalLog.logError(e);
          }
        }
      }
      return false;
    }

    /**
     * Builds <instance location>/.metadata/.../.projects/<project name>/<pluginID>/builder.dat
     * without checking that it exists. The manager must be set, or the dereference throws.
     */
    protected File getCacheFile(String pluginID)
    {
      if(pluginID == null)return null;
      Location location = Platform.getInstanceLocation();
      String path = location.getURL().getFile() + DATA_PATH + this.getNaturalBuilderManager().getNaturalProject().getProject().getName(); //$NON-NLS-1$
      File cacheFile = new File(path, pluginID);
      if(NaturalCommonPluginImpl.DEBUG_BUILDER_TRACECACHE)
      {
        NaturalPluginTrace.write("com.zallador.naturalone.natural.common", String.format("path of cache file %s", cacheFile.getPath())); //$NON-NLS-1$
      }
      return new File(cacheFile.getPath(), BUILDER_FILE);
    }

    protected File getCacheFile(boolean forRead)
    {
      // With this debug flag every caller sees no cache: load and cacheFileExists return false,
      // getNumberOfCachedFiles returns -1, and save does nothing.
      if(NaturalCommonPluginImpl.DEBUG_BUILDER_NOCACHE)
      {
        NaturalPluginTrace.write("com.zallador.naturalone.natural.common", String.format("!!!suppress cache file handling!!! (getCacheFile always returns null)"));//$NON-NLS-1$ //$NON-NLS-2$
        return null;
      }
      // The memoized path is returned unchecked, even when a write call stored it for a file that
      // does not exist yet.
      if(cacheFile != null)return cacheFile;
      cacheFile = getCacheFile("com.zallador.naturalone.natural.common"); //$NON-NLS-1$
      if(cacheFile == null || !cacheFile.exists())
      {
          // A write keeps the path under the new ID even though the file is missing, so save can
          // create it there.
          if(!forRead) return cacheFile;
          // for reading, fall back to the cache file stored under the old plugin ID
          cacheFile = getCacheFile(getOldPluginID());
          if(cacheFile == null || !cacheFile.exists())
          {
              // Clearing the field makes a later call try both locations again instead of
              // returning a missing file.
              cacheFile = null;
              return null;
          }
      }
      return cacheFile;
    }

    private String getOldPluginID() {
        return oldPluginID; 
    }
    /**
     * Only version "1.1.3", or a null file, yields a loader. Any other version leaves the field
     * null, and callers treat that as failure.
     */
    NaturalBuilderManagerCacheFile getCacheFileLoader(File cacheFile)
    {
      if(this.cacheFileLoader != null)return cacheFileLoader;
      if(isVersion(cacheFile, "1.1.3")) //$NON-NLS-1$
      {
        cacheFileLoader = new NaturalBuilderManagerCacheFile113(getNaturalBuilderManager());
      }
      return cacheFileLoader;
    }

    boolean load(IProgressMonitor monitor)
    {
      cacheFile = null;
      File cacheFile = getCacheFile(true);
      if(cacheFile != null && cacheFile.exists())
      {
        NaturalBuilderManagerCacheFile cacheFileLoader = getCacheFileLoader(cacheFile);
        if(cacheFileLoader == null) return false;
        return cacheFileLoader.load(monitor, cacheFile);
      }
      return false;
    }

    boolean save()
    {
      boolean success = false;
      try
      {
        cacheFile = null;
        // A write resolves only the path under the current plugin ID, so a cache found under the
        // old ID is left as it is.
        File cacheFile = getCacheFile(false);
        if(cacheFile == null) return success;
        if(!cacheFile.exists())
        {
          cacheFile.getParentFile().mkdirs();
            if(NaturalCommonPluginImpl.DEBUG_BUILDER_TRACECACHE)        
            {
              NaturalPluginTrace.write("com.zallador.naturalone.natural.common", String.format("mkdirs done"));//$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        // Dropping the old loader and passing null forces a fresh 1.1.3 loader, so data is saved
        // in that format whatever version was read.
        cacheFileLoader = null; 
        NaturalBuilderManagerCacheFile cacheFileLoader = getCacheFileLoader(null);
        if(cacheFileLoader == null) return success;
        return cacheFileLoader.save(cacheFile);
      }
      catch(Exception ex)
      {
      }
      finally
      {
        // Runs after the loader's save returns or throws. It refers to the field, so the loader is
        // reset but stays cached. Any exception makes save return false.
        if(cacheFileLoader != null)
        {
          cacheFileLoader.reset();
        }
      }
      return success;
    }

    /**
     * Parses the count from the header; for example "1.1.3" + separator + "42" gives 42. Returns
     * -1 when no file exists, when fewer than two parts are present, or when reading or parsing
     * the number fails.
     */
    int getNumberOfCachedFiles()
    {
      ObjectInputStream ois = null;
      try
      {
        File cacheFile = getCacheFile(true);
        if(cacheFile == null || !cacheFile.exists()) return -1;
        ois = new ObjectInputStream(new FileInputStream(cacheFile));
        String s = ois.readObject().toString();
        String[] values = NaturalStringHelper.xsplit(s, NaturalBuilderManagerCacheFile.VERSION_COUNT_SEPARATOR);
        if (values.length < 2) return -1;
          if(NaturalCommonPluginImpl.DEBUG_BUILDER_TRACECACHE)        
          {
            NaturalPluginTrace.write("com.zallador.naturalone.natural.common", String.format("Return the number of files cached in the specified cacheFile"));//$NON-NLS-1$ //$NON-NLS-2$
            NaturalPluginTrace.write("com.zallador.naturalone.natural.common", String.format("%d", Integer.valueOf(values[1])));//$NON-NLS-1$ //$NON-NLS-2$
          }
        return Integer.valueOf(values[1]);
      }
      catch (Exception e) {}
      finally
      {
        if (ois != null)
        {
          try
          {
            ois.close();
          }
          catch (IOException e)
          {
            NaturalLog.logError(e);
          }
        }
      }
      return -1;
    }

  /**
   * Asks the cached loader, or a new 1.1.3 loader, only when a cache file exists. Otherwise it
   * returns an empty array, never null.
   */
  public INaturalObject[] getFailedNaturalObjects()
  {
      File cacheFile = getCacheFile(true);
    if(cacheFile != null && cacheFile.exists())
    {
      NaturalBuilderManagerCacheFile cacheFileLoader = getCacheFileLoader(null);
      if(cacheFileLoader == null) return new INaturalObject[0];
      return cacheFileLoader.getFailedNaturalObjects();
    }
    return new INaturalObject[0];
  }

    /**
     * @return true if the cacheFile from Builder Manager exists
     */
    boolean cacheFileExists()
    {
      File cacheFile = getCacheFile(true);
      if(cacheFile != null && cacheFile.exists())return true;
      return false;
    }

    NaturalBuilderManagerHandleCacheFile(NaturalBuilderManager naturalBuilderManager)
    {
      this.setNaturalBuilderManager(naturalBuilderManager);
    }

    /**
     * Releases the manager and the loader. After this, any path lookup that is not memoized
     * dereferences the null manager.
     */
    public void reset()
    {
      this.setNaturalBuilderManager(null);
      if(this.cacheFileLoader != null)
      {
          this.cacheFileLoader.reset();
          this.cacheFileLoader = null;
      }
    }
}
