/*
 * Supplies Natural objects to a builder. It first looks in a map of downloaded objects kept in the
 * builder's private data, and otherwise reads the object through a project connection, sometimes
 * saving its source to a file. Each instance records the keys it has linked (downloadOK) and the
 * names whose download failed. A use-count map, also stored per builder, decides when a downloaded
 * object leaves the map and its source is cleared. Calls run between start and stop: stop ends
 * suspend mode, notifies dependency listeners and may disconnect, while reset and clear unlink
 * everything. A properties change for the builder's project clears the failure record, and a
 * change event for this builder unlinks all downloads.
 */
package com.zallador.naturalone.natural.common.builder.internal;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.NaturalStringHelper;
import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.builder.external.NaturalBuilderStatics;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection;
import com.zallador.naturalone.natural.common.project.external.NaturalProjectEnvironmentProperties;
import com.zallador.naturalone.natural.common.project.internal.INaturalProjectEnvironmentPropertiesChangedListener;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;

/**
 * The constructor registers each instance with both global listener lists, and only reset removes
 * those registrations.
 */
public class NaturalBuilderObjectProviderX extends NaturalBuilderObjectProvider implements INaturalBuilderObjectProviderX,
   INaturalProjectEnvironmentPropertiesChangedListener, INaturalBuilderListener
{
   /**
    * Created on the first call of getDefaultPreferenceProvider and then used by every instance
    * that has no provider of its own.
    */
   private static INaturalBuilderPreferenceProvider      defaultPreferenceProvider = null;

   /**
    * Object given at construction; setNaturalObject takes its download link and resetNaturalObject
    * releases it.
    */
   private INaturalObject              naturalObject           = null;
   /**
    * Set either by the overload that takes a connection, which clears it again in finally, or from
    * the project connection on first use.
    */
   private INaturalProjectConnection   connection              = null;
   /**
    * Once true after a confirmed failure with a disconnected connection, every later lookup skips
    * the connection; nothing in this class sets it back to false.
    */
   private boolean                     connectionFailed        = false;
   /**
    * Used as a set of "name:typechar" keys whose download failed; such names are no longer
    * requested from the server until listen(INaturalProject) clears the map.
    */
   private LinkedHashMap<String,String> downloadFailed          = null;
   /**
    * Used as a set of "name:longName:typechar" keys for objects this instance linked in the
    * builder's map; each key stands for at most one use count taken by this instance.
    */
   private LinkedHashMap<String,String> downloadOK              = null;
   /**
    * Set when an object was linked without being saved; stop then notifies dependency listeners
    * once and clears it.
    */
   private boolean                     updateDependencies      = false;
   /**
    * Set when an object was saved to a file in this start/stop cycle; start clears it, and leaving
    * suspend mode rebuilds only while it is true.
    */
   private boolean                     isDownloaded            = false;
   /**
    * Mirrors the suspend mode last set on the builder, so setSuspendMode skips calls that would
    * not change it.
    */
   private boolean                     suspendModeOn           = false;
   
   /**
    * Per-instance override; when null, getPreferenceProvider falls back to the default provider.
    */
   private INaturalBuilderPreferenceProvider     preferenceProvider        = null;
   
   
   /**
    * Set only by a subclass start(boolean); when true, objects may still be saved to files in
    * temporary projects.
    */
   protected boolean isDebugging = false;

   
   /*-------------------------------------
    * Constructor
    *-------------------------------------*/
   
   public NaturalBuilderObjectProviderX(INaturalObject naturalObject)
   {
      // Delegates first, so the listeners are registered before the object is linked.
      this(naturalObject.getNaturalLibrary());      
      setNaturalObject(naturalObject);
   }   
   
   public NaturalBuilderObjectProviderX(INaturalLibrary naturalLibrary)
   {
      super(naturalLibrary);
      // Both registrations are undone only in reset.
      NaturalProjectEnvironmentProperties.addPropertiesChangedListener(this);
      NaturalBuilder.addGlobalChangeListener(this);
   }

   
   
   /*-------------------------------------
    * Private
    *-------------------------------------*/
   
   @Override
   protected void finalize() throws Throwable
   {
      // reset releases the links and listener registrations; super.finalize runs even if reset
      // throws.
      try
      {
         reset();
      }
      finally
      {
         super.finalize();
      }
   }
   
   private INaturalProjectConnection getConnection()
   {
      return connection;
   }
   
   private void setConnection(INaturalProjectConnection connection)
   {
      this.connection = connection;
   }
   
   /**
    * Links the object for this instance if it is already in the builder's map, using its long name
    * when its type has one; this needs a builder, otherwise only the reference is stored.
    */
   private void setNaturalObject(INaturalObject naturalObject)
   {
      // check if object already downloaded
      this.naturalObject = naturalObject;
      if(naturalObject == null)
      {
         return;
      }
      
      if(getNaturalBuilder() == null)
      {
         return;
      }
      
      ENaturalObjectType type = naturalObject.getType();
      String name = naturalObject.getName();
      if(type.hasLongName() && ((INaturalSource)naturalObject).getLongName() != null)
      {
         name = ((INaturalSource)naturalObject).getLongName();  
      }  
      // Passing the object's own library limits the lookup to that library; the result is ignored
      // because only the link and use count matter here.
      getDownloaded(name, type, naturalObject.getNaturalLibrary());
   }   

   /**
    * Releases the link taken in setNaturalObject; an absent long name becomes "" to match the key
    * form used when linking.
    */
   private void resetNaturalObject()
   {
      if(naturalObject == null)
      {
         return;
      }

      removeDownloaded(naturalObject.getName(), 
            naturalObject.getType().hasLongName() && ((INaturalSource)naturalObject).getLongName() != null ? ((INaturalSource)naturalObject).getLongName() : "", 
                  naturalObject.getType());   
      naturalObject = null;
   }
   
   private LinkedHashMap<String,String> getDownloadFailed()
   {
      if(downloadFailed == null)
      {
         downloadFailed = new LinkedHashMap<String,String>();         
      }
      return downloadFailed;
   }
   
   /**
    * The key uses the name as given, not upper-cased, so differently cased requests are recorded
    * separately.
    */
   private boolean downloadFailed(String name, ENaturalObjectType type)
   {
      if(getDownloadFailed().get(name+":"+type.getChar()) != null)
      {
         return true;
      }
      return false;
   }
   
   private void addDownloadFailed(String name, ENaturalObjectType type)
   {
      // Already recorded keys are left as they are.
      if(downloadFailed(name, type))
      {
         return;
      }
      
      String path = name+":"+type.getChar();      
      getDownloadFailed().put(path, path);
   }

   private LinkedHashMap<String,String> getDownloadOK()
   {
      if(downloadOK == null)
      {
         downloadOK = new LinkedHashMap<String,String>();         
      }
      return downloadOK;
   }
   
   /**
    * An object without a long name is keyed with "" in its place, e.g. name "ABC" gives "ABC::"
    * followed by the type character.
    */
   private boolean downloadOK(String name, String longName, ENaturalObjectType type)
   {
      if(getDownloadOK().get(name+":"+longName+":"+type.getChar()) != null)
      {
         return true;
      }
      return false;
   }
   
   private void addDownloadOK(String name, String longName, ENaturalObjectType type)
   {
      if(downloadOK(name, longName, type))
      {
         return;
      }
      
      String path = name+":"+longName+":"+type.getChar();      
      getDownloadOK().put(path, path);
   }

   /**
    * Returns whether the key was present, so removeDownloaded skips objects this instance never
    * linked.
    */
   private boolean removeDownloadOK(String name, String longName, ENaturalObjectType type)
   {
      return (getDownloadOK().remove(name+":"+longName+":"+type.getChar()) != null);      
   }

   /**
    * Map kept in the builder's private data under DOWNLOADEDMAP_OBJECTS and created on first use,
    * so every provider on the same builder sees the same entries keyed by object path; null
    * without a builder.
    */
   private HashMap<String, INaturalObject> getDownloadedMap()
   {
      INaturalBuilder builder = getNaturalBuilder();
      if(builder == null)
      {
         return null;
      }
      
      HashMap<String, INaturalObject> hashMap = (HashMap<String, INaturalObject>) builder.getPrivateData().get(DOWNLOADEDMAP_OBJECTS);
      if(hashMap == null)
      {
         hashMap = new HashMap<String, INaturalObject>();
         builder.getPrivateData().add(DOWNLOADEDMAP_OBJECTS, hashMap);
      }      
      return hashMap;
   }

   /**
    * Counts are kept in the builder's private data the same way; unlike getDownloadedMap this
    * assumes a builder exists.
    */
   private LinkedHashMap<String, Integer> getUseCountMap()
   {
      LinkedHashMap<String, Integer> hashMap = (LinkedHashMap<String, Integer>) getNaturalBuilder().getPrivateData().get(DOWNLOADEDMAP_USECOUNT);
      if(hashMap == null)
      {
         hashMap = new LinkedHashMap<String, Integer>();
         getNaturalBuilder().getPrivateData().add(DOWNLOADEDMAP_USECOUNT, hashMap);
      }      
      return hashMap;
   }

   /**
    * A missing entry starts at 0, so decrementing an unknown path stores and returns -1; e.g.
    * count 2 decremented stores and returns 1.
    */
   private int modifyUseCount(String path, boolean increment)
   {
      Integer intCount = getUseCountMap().get(path);
      if(intCount == null)
      {
         intCount = 0;
      }
      getUseCountMap().put(path, increment ? ++intCount : --intCount);
      return intCount;
   }

   private void incrementUseCount(String path)
   {
      modifyUseCount(path, true);
   }

   private void decrementUseCount(String path)
   {
      // The entry is dropped once the count reaches zero.
      int count = modifyUseCount(path, false);
      if(count == 0)
      {
         getUseCountMap().remove(path);
      }
   }

   /**
    * Paths with no entry count as 0.
    */
   private int getUseCount(String path)
   {
      Integer intCount = getUseCountMap().get(path);
      if(intCount == null)
      {
         return 0;
      }
      return intCount.intValue();
   }

   
   /**
    * With a null library, walks the project's library search order for this provider's library;
    * otherwise looks only in the given library. The first hit wins. A hit takes a use count only
    * the first time this instance links its key, so repeated lookups by one instance count once.
    */
   private INaturalObject getDownloaded(String name, ENaturalObjectType type, INaturalLibrary inNaturalLibrary)
   {
      INaturalObject returnNaturalObject = null;

      INaturalLibrary[] projectLibrarySearchOrderArray = null;
      if(inNaturalLibrary == null)
      {
         projectLibrarySearchOrderArray = getNaturalLibrary().getNaturalProject().getEnvironmentProperties().getLibrarySearchOrder(getNaturalLibrary(), true);
      }
      else
      {
         projectLibrarySearchOrderArray = new INaturalLibrary[] { inNaturalLibrary };
      }
      
      INaturalBuilder piBuilder;
      INaturalObject tempNaturalObject = null;
      HashMap<String, INaturalObject> piSearchHashMap;
      for(INaturalLibrary currentNaturalLibrary : projectLibrarySearchOrderArray)
      {
         piBuilder = getNaturalBuilder();
         piSearchHashMap = getDownloadedMap();
         if(piBuilder != null && piSearchHashMap != null)
         {
            // Lookup is done on the upper-cased name.
            tempNaturalObject = getDownloaded(piBuilder, piSearchHashMap, currentNaturalLibrary, name.toUpperCase(), type);
         }
         if(tempNaturalObject != null)
         {
            break;
         }
      }
      returnNaturalObject = tempNaturalObject;

      if(returnNaturalObject == null)
      {
         return returnNaturalObject;
      }

      // increment use count and link to object
      if(!downloadOK(returnNaturalObject.getName(), 
            returnNaturalObject.getType().hasLongName() && ((INaturalSource)returnNaturalObject).getLongName() != null ? ((INaturalSource)returnNaturalObject).getLongName() : "", 
                  type))
      {
         addDownloadOK(returnNaturalObject.getName(), 
               returnNaturalObject.getType().hasLongName() && ((INaturalSource)returnNaturalObject).getLongName() != null ? ((INaturalSource)returnNaturalObject).getLongName() : "", 
                     type);
         // The use count is keyed by the manager's object path, not by the downloadOK key.
         incrementUseCount(getNaturalBuilder().getNaturalBuilderManager().getObjectPath(returnNaturalObject));
      }
      return returnNaturalObject;
   }

   /**
    * Publishes the object in the builder's map under its object path, replacing any entry at that
    * path, and takes one use count.
    */
   private void addDownloaded(INaturalObject inNaturalObject)
   {
      INaturalBuilder builder = getNaturalBuilder();
      if(builder == null)
      {
         return;
      }
      
      String path = builder.getNaturalBuilderManager().getObjectPath(inNaturalObject);
      HashMap<String, INaturalObject> hashMap = getDownloadedMap();
      if(hashMap != null)
      {
         hashMap.put(path, inNaturalObject);
         incrementUseCount(path);
      }
   }

   /**
    * Works only when this instance holds the key, which is removed even if no object is then
    * found. Returns true only when an object was found and released.
    */
   private boolean removeDownloaded(String name, String longName, ENaturalObjectType type)
   {
      if(!removeDownloadOK(name, longName, type))
      {
         return false;
      }

      INaturalObject currentNaturalObject = null;
      INaturalBuilder builder = getNaturalBuilder();
      HashMap<String, INaturalObject> hashMap = getDownloadedMap();
      if(builder != null && hashMap != null)
      {
         // Own library first, then the search order, as the object may have been linked from there.
         INaturalLibrary[] searchOrderArray = getNaturalLibrary().getNaturalProject().getEnvironmentProperties().getLibrarySearchOrder(getNaturalLibrary(), true);
         // Index -1 selects this provider's own library before the search order, and the loop
         // stops at the first match.
         for(int i = -1; i < searchOrderArray.length && currentNaturalObject == null; i++)
         {
            INaturalLibrary currentNaturalLibrary = i < 0 ? getNaturalLibrary() : searchOrderArray[i];
            // Long-name types and ANYSOURCE are searched by long name first, then by the
            // upper-cased name.
            if(type.hasLongName() || type == ENaturalObjectType.ANYSOURCE)
            {
               currentNaturalObject = ((NaturalBuilder)builder).findNaturalObjectByLongName(hashMap, currentNaturalLibrary, longName, type);
            }
            if(currentNaturalObject == null)
            {
               currentNaturalObject = ((NaturalBuilder)builder).findNaturalObjectByName(hashMap, currentNaturalLibrary, name.toUpperCase(), type);
            }
         }
      }
      if(currentNaturalObject == null)
      {
         return false;
      }
      removeDownloaded(currentNaturalObject);
      return true;
   }

   /**
    * Releases one use count; once no count remains, removes the map entry and, for sources, clears
    * the source.
    */
   private void removeDownloaded(INaturalObject inNaturalObject)
   {
      INaturalBuilder builder = getNaturalBuilder();
      if(builder == null)
      {
         return;
      }
      
      String path = builder.getNaturalBuilderManager().getObjectPath(inNaturalObject);
      decrementUseCount(path);
      if(getUseCount(path) <= 0)
      {
         HashMap<String, INaturalObject> hashMap = getDownloadedMap();
         if(hashMap != null)
         {
            hashMap.remove(path);
         }
         // Objects that are not sources are only dropped from the map.
         if(inNaturalObject == null || !(inNaturalObject instanceof INaturalSource))
         {
            return;
         }
         ((INaturalSource) inNaturalObject).setSource(null);
      }
   }


   /**
    * Releases every key this instance holds, then notifies dependency listeners if anything left
    * the map.
    */
   private void removeAllDownloaded()
   {
      // remove all downloaded ok entries
      if(getDownloadOK().size() == 0)
      {
         return;
      }

      String[] splitArray;
      boolean builderResetInitiated = false; 
      // Iterates over a copy because removeDownloaded removes keys from downloadOK during the
      // loop.
      for(String path : getDownloadOK().keySet().toArray(new String[0]))
      {
         splitArray = NaturalStringHelper.xsplit(path, ":");
         // Keys that do not split into exactly three parts are skipped and stay in downloadOK.
         if(splitArray.length != 3)
         {
            continue;
         }
         if(removeDownloaded(splitArray[0], splitArray[1], ENaturalObjectType.getTypeByTypeChar(splitArray[2])))
         {
            // use only if removed from downloadedObjects
            builderResetInitiated = true;
         }
      }

      // Listeners are notified once under initial-build status, and the finally block restores the
      // status even if a listener throws.
      if(builderResetInitiated)
      {
         try
         {
            // use special initial build status
            ((NaturalBuilder)getNaturalBuilder()).setInitialBuild();
            // call dependency listeners
            getNaturalBuilder().callDependenciesFinishedListeners(getNaturalBuilder());
         }
         finally
         {
            ((NaturalBuilder)getNaturalBuilder()).resetInitialBuild();
         }
      }

   }

   /**
    * Resolved lazily, so a provider set later through setPreferenceProvider replaces the default.
    */
   private INaturalBuilderPreferenceProvider getPreferenceProvider()
   {
      if(this.preferenceProvider == null)
      {
         this.preferenceProvider = getDefaultPreferenceProvider();
      }
      return this.preferenceProvider;
   }

   /**
    * Does nothing without a builder or when the mode would not change. Leaving suspend mode after
    * a save in this cycle starts an incremental build of the builder's project unless
    * auto-building is on; a CoreException from the build is ignored.
    */
   private void setSuspendMode(boolean flag)
   {
      if(getNaturalBuilder() == null)
      {
         return;
      }

      // Equivalent to flag == suspendModeOn.
      if(flag == true && suspendModeOn == true || flag == false &&  suspendModeOn == false)
      {
         return;
      }
      
      // set
      getNaturalBuilder().setSuspendMode(flag);
      suspendModeOn = flag;

      // trigger rebuild
      if(flag == false && isDownloaded == true && !NaturalBuilderStatics.isAutoBuilding())
      {
         try
         {
            ((NaturalBuilder)getNaturalBuilder()).getProject().build(IncrementalProjectBuilder.INCREMENTAL_BUILD, null);
         }
         catch(CoreException ex)
         {
         }
      }      
   }


   
   
   
   /*-------------------------------------
    * Public
    *-------------------------------------*/
   public static String DOWNLOADEDMAP_OBJECTS  = "NaturalBuilderObjectProvider.Objects";
   /**
    * Private-data key for the per-builder use-count map; the object map uses
    * DOWNLOADEDMAP_OBJECTS.
    */
   public static String DOWNLOADEDMAP_USECOUNT = "NaturalBuilderObjectProvider.UseCount";
   
   /**
    * Upper-cases the name and tries a long-name lookup for long-name types and ANYSOURCE. If that
    * misses, the name must pass NaturalObject.checkName for the project before a lookup by name;
    * otherwise the result is null.
    */
   public static INaturalObject getDownloaded(INaturalBuilder naturalBuilder, HashMap<String, INaturalObject> table, INaturalLibrary naturalLibrary, String name, ENaturalObjectType type)
   {
      String lname = name.toUpperCase();
      INaturalObject naturalObject = null;
      if (type.hasLongName() || type == ENaturalObjectType.ANYSOURCE)
         naturalObject = ((NaturalBuilder) naturalBuilder).findNaturalObjectByLongName(table, naturalLibrary, lname, type);
      if(naturalObject == null && !NaturalObject.checkName(naturalLibrary.getNaturalProject(), lname, type))
         return null;
      if (naturalObject == null)
         naturalObject = ((NaturalBuilder) naturalBuilder).findNaturalObjectByName(table, naturalLibrary, lname, type);
      return naturalObject;
   }

   /**
    * Each getter reads the current NaturalBuilder static setting when called, so changed settings
    * take effect without replacing the provider.
    */
   public static INaturalBuilderPreferenceProvider getDefaultPreferenceProvider()
   {
      if(defaultPreferenceProvider == null)
      {
         defaultPreferenceProvider = new INaturalBuilderPreferenceProvider() 
               {

                  @Override
                  public boolean getReadRequestedObjectsFromServer()
                  {
                     return NaturalBuilder.getReadRequestedObjectsFromServer();
                  }

                  @Override
                  public boolean getIgnoreRequestedObjects()
                  {
                     return NaturalBuilder.getIgnoreRequestedObjects();
                  }

                  @Override
                  public boolean getDownloadRequestedObjectsFromServer()
                  {
                     return NaturalBuilder.getDownloadRequestedObjectsFromServer();
                  }
                  
               };
      }
      return defaultPreferenceProvider;
   }


   
   /*-------------------------------------
    * Interface
    *-------------------------------------*/
   
   @Override
   public INaturalObject getNaturalObject(INaturalProjectConnection inConnection, String name, ENaturalObjectType type)
   {
      // A supplied connection replaces the current one, and the old one is disconnected if
      // connected. With null, the current connection is kept. The connection is cleared in finally
      // in both cases, so the next plain call fetches one from the project.
      if(inConnection != null)
      {
         if(getConnection() != null && getConnection().isConnected())
         {
            getConnection().disconnect();
         }
         setConnection(inConnection);
      }
      try
      {
         return getNaturalObject(name, type);
      }
      finally
      {
         setConnection(null);
      }
   }
   
   /**
    * Tries the builder's map, then reads the object, and then saves it to a file, links it in the
    * builder's map, or records a failure. Returns null without a builder.
    */
   @Override
   public INaturalObject getNaturalObject(String name, ENaturalObjectType type)
   {
      // return if builder not exists
      if(getNaturalBuilder() == null)
      {
         return null;
      }
      
      // handle preferences
      boolean useConnection = !getPreferenceProvider().getIgnoreRequestedObjects();
      if(connectionFailed)
      {
         useConnection = false;
      }
      if(downloadFailed(name, type))
      {
         useConnection = false;
      }

      INaturalObject tempNaturalObject = null;
      
      if(useConnection)
      {
         // check downloaded before:
         tempNaturalObject = getDownloaded(name, type, null); 
         // Returned early only when reading from the server is preferred; otherwise the object is
         // read again below, and the link and count from this lookup remain.
         if(tempNaturalObject != null && getPreferenceProvider().getReadRequestedObjectsFromServer())
         {
            return tempNaturalObject;
         }
         
         if(getConnection() == null)
         {
            // The project connection stays set until stop or the next call that passes a
            // connection.
            setConnection(getNaturalLibrary().getNaturalProject().getConnection());
         }
      }

      // read existing object ...
      tempNaturalObject = super.getNaturalObject(useConnection ? getConnection() : null, name, type);
      
      // Covers both a failed read and an object that is not a source.
      if(tempNaturalObject == null || !(tempNaturalObject instanceof INaturalSource))
      {
         // nothing read OR not existing / (no source) ...
         if(!useConnection)
         {
            // object only - failure means nothing done
            return null;
         }

         // decide on download to file
         if(downloadConfirmed())
         {
            // A failure is recorded only when downloadConfirmed() agrees. The name is then
            // blocked, and a connection that is not connected also sets connectionFailed for all
            // later calls.
            if(!getConnection().isConnected())
            {
               connectionFailed = true;
            }
            addDownloadFailed(name, type);
         }
         return null;
      }

      // object exist - decide if temp file will be downloaded
      if(!useConnection)
      {
         // Without a connection, the read object is returned without being linked in the builder's
         // map.
         return tempNaturalObject;
      }
      
      // An object that already has an existing file is returned as is.
      if(tempNaturalObject.getFile() != null && tempNaturalObject.getFile().exists())
      {
         return tempNaturalObject;
      }

      // no file / no existing object
      try
      {
         // Saves only if all of these hold: the download preference is on, the project is not
         // temporary or debugging is on, the library passes systemFileIsAllowedForObject, the
         // connection allows download for the library and type, and the object has no PAL object,
         // is not a linked DDM, or the available-DDMs preference is set.
         if(getPreferenceProvider().getDownloadRequestedObjectsFromServer()
               && 
                  (
                     !getNaturalLibrary().getNaturalProject().isTemporary() 
                     || 
                        (getNaturalLibrary().getNaturalProject().isTemporary() && isDebugging)
                  )
               && systemFileIsAllowedForObject(tempNaturalObject.getNaturalLibrary())
               && getConnection().isDownloadAllowed(tempNaturalObject.getNaturalLibrary(), type)
               && (
                     ((NaturalObject)tempNaturalObject).getPalObject() == null
                     || !((NaturalObject)tempNaturalObject).getPalObject().isLinkedDdm()
                     || NaturalPreferenceContext.getPreferenceStore().getBoolean("ndv.server.display.available.ddms")
                  )
            )
         {
            // Suspend mode stays on until stop ends it, which can trigger the rebuild; saved
            // objects are not put in the builder's map.
            setSuspendMode(true);
            
            getNaturalBuilder().setBuildDependencies();
            tempNaturalObject.save();
            isDownloaded = true;
            return tempNaturalObject;
         }
      }
      catch (Exception exception)
      {
      }
      // not saved
      if(downloadOK(tempNaturalObject.getName(), 
            tempNaturalObject.getType().hasLongName() && ((INaturalSource)tempNaturalObject).getLongName() != null ? ((INaturalSource)tempNaturalObject).getLongName() : "", 
                  type))
      {
         // already linked: replace the shared copy without taking a second use count
         getDownloadedMap().put(getNaturalBuilder().getNaturalBuilderManager().getObjectPath(tempNaturalObject), tempNaturalObject);
      }
      else
      {
         // The first link of this key takes a use count through addDownloaded.
         addDownloaded(tempNaturalObject);
      }
      addDownloadOK(tempNaturalObject.getName(), 
            tempNaturalObject.getType().hasLongName() && ((INaturalSource)tempNaturalObject).getLongName() != null ? ((INaturalSource)tempNaturalObject).getLongName() : "", 
                  type); 
      // stop notifies dependency listeners because a linked object was added.
      updateDependencies = true;
      return tempNaturalObject;
   }

   
   /**
    * Active libraries are allowed. An inactive system file is allowed only with a security server
    * and when the connection accepts the library; any exception from that check counts as not
    * allowed.
    */
   private boolean systemFileIsAllowedForObject(INaturalLibrary tempObjectLibrary)
   {
      if(!tempObjectLibrary.isInactiveSystemFile())
       {
          return true;
       }
       
       if(getNaturalBuilder().getNaturalProject().getConnectionProperties().isSecurityServer())
       {
          try
          {
             return getConnection().isValidProjectLibrary(tempObjectLibrary);
          }
          catch(Exception exception)
          {
          }
       }
       return false;
   }

   /**
    * Stops without disconnecting, releases all links and unregisters the listeners. If clear
    * already released the constructor object's key, resetNaturalObject only drops the reference.
    */
   @Override
   public void reset()
   {
      stop(false);
      clear();

      NaturalProjectEnvironmentProperties.removePropertiesChangedListener(this);
      NaturalBuilder.removeGlobalChangeListener(this);

      resetNaturalObject();
   }

   @Override
   public void clear()
   {
      removeAllDownloaded();
   }

   /**
    * isDownloaded is cleared after the parent start, so a save in this cycle alone can trigger the
    * rebuild at stop.
    */
   @Override
   public void start()
   {
      super.start();
      isDownloaded = false;
   }
   
   @Override
   public void stop()
   {
      this.stop(true);
   }
   
   /**
    * Ending suspend mode comes first so any rebuild can run; then listeners are notified if
    * objects were linked. The connection is disconnected only when asked, and the field stays set
    * afterwards.
    */
   private void stop(boolean doDisconnect)
   {
      super.stop();
      
      setSuspendMode(false);
      
      if(updateDependencies)
      {
         try
         {
            // use special initial build status
            ((NaturalBuilder)getNaturalBuilder()).setInitialBuild();
            // call dependency listeners
            getNaturalBuilder().callDependenciesFinishedListeners(getNaturalBuilder());
         }
         finally
         {
            ((NaturalBuilder)getNaturalBuilder()).resetInitialBuild();
            updateDependencies = false;
         }
      }

      if(getConnection() == null)
      {
         return;
      }

      if(getConnection().isConnected() && doDisconnect)
      {
         getConnection().disconnect();
         return;
      }
   }

   /**
    * Property changes for another project are ignored. For this builder's project, failed names
    * are forgotten so they are requested again, but connectionFailed is kept.
    */
   @Override
   public void listen(INaturalProject naturalProject)
   {
      // clear downloadFailed
      if(getNaturalBuilder() == null || !naturalProject.equals(getNaturalBuilder().getNaturalProject()))
      {
         // downloadFailed is builder local
         return;
      }
      getDownloadFailed().clear();
   }

   /**
    * Only a change event for this provider's own builder releases its links.
    */
   @Override
   public void listen(INaturalBuilder naturalBuilder)
   {
      // removeAllDownloaded
      if(getNaturalBuilder() == null ||  !naturalBuilder.equals(getNaturalBuilder()))
      {
         return;
      }
      removeAllDownloaded();
   }

   /**
    * Passing null restores the default provider on the next use.
    */
   @Override
   public void setPreferenceProvider(INaturalBuilderPreferenceProvider preferenceProvider)
   {
      this.preferenceProvider = preferenceProvider;
   }

}
