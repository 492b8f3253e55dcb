package com.zallador.naturalone.natural.common.builder.internal;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.internal.INaturalProjectBuilderPropertiesChangedListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.QualifiedName;

/**
 * Manager of catalogs. Objects are stored in catalog sequence.
 * @see ENaturalObjectType
 */
public class NaturalBuilderCatalogManager extends NaturalBuilderObjectManager implements INaturalProjectBuilderPropertiesChangedListener {
  /**
   * Maps library name to catalog sequence index to the objects of that type, with each object
   * mapped to itself. The LinkedHashMap keeps insertion order. This is null until the first add
   * and is reset to null when the last object is removed.
   */
  protected HashMap<String,HashMap<Number,LinkedHashMap<INaturalObject,INaturalObject>>> managerMap = null;
  private ENaturalObjectType[] catSequenceOfProject = null;
 
 /**
  * Allocates the manager map when it is needed.
  * @return  manager map.
  */
  private HashMap<String,HashMap<Number,LinkedHashMap<INaturalObject,INaturalObject>>> getCatalogManagerMap() {
    if (managerMap == null)
      managerMap = new HashMap<String,HashMap<Number,LinkedHashMap<INaturalObject,INaturalObject>>>();
    
    return managerMap;
  }

 /**
  * Returns the types map of a specified library.
  * @param library    name of library.
  * @param doCreate   allocate map when not yet there - true; false without allocation.
  * @return           types map with natural object lists for each type.  
  */
  private HashMap<Number,LinkedHashMap<INaturalObject,INaturalObject>> getTypesMap(String library, boolean doCreate) {
    HashMap<Number,LinkedHashMap<INaturalObject,INaturalObject>> typesMap = getCatalogManagerMap().get(library);
 
    if (typesMap == null && doCreate) {
      typesMap = new HashMap<Number,LinkedHashMap<INaturalObject,INaturalObject>>();
      getCatalogManagerMap().put(library, typesMap);
    }
      
    return typesMap;
  }
  
 /**
  * Returns all catalog libaries.
  * @return  string array with names of libraries.
  */
  private String[] getCatalogLibraries() {
    return getCatalogManagerMap().keySet().toArray(new String[0]);
  }

 /**
  * Returns the natural object list of the respective library. 
  * @param naturalObject  natural objects to be added.
  * @return               catalog list.  
  */
  private LinkedHashMap<INaturalObject,INaturalObject> getNaturalObjectList(INaturalObject naturalObject,boolean doCreate) {
    LinkedHashMap<INaturalObject,INaturalObject> objectMap = null;
    int sequence = getCatSequenceFromType(naturalObject.getType());
    
    // A type missing from the project's sequence is not catalogued. add ignores it and contains
    // reports false.
    if (sequence < 0)
      return null;
    
    HashMap<Number,LinkedHashMap<INaturalObject,INaturalObject>> naturalObjectsOfTypesMap = getTypesMap(naturalObject.getNaturalLibrary().getName(),doCreate);
    
    if (naturalObjectsOfTypesMap == null)
    	return null;
    
    // Keys are ints boxed to Integer, and every lookup passes an int. This only matches if keys
    // are never stored as another Number subtype.
    objectMap = naturalObjectsOfTypesMap.get(sequence);
    
    if (objectMap == null && doCreate) {
      objectMap = new LinkedHashMap<INaturalObject,INaturalObject>();
      naturalObjectsOfTypesMap.put(sequence,objectMap);
    }
    
    return objectMap;
  }
   
 /**
  * Returns catalog sequence as defined from the current project.     
  * @return   catalog sequence of natural object types. 
  */
  private ENaturalObjectType[] getCatSequenceOfProject() {
    // The sequence is cached until updateCatalogSequence clears it after a property change.
    if (catSequenceOfProject == null)
      catSequenceOfProject = (getNaturalBuilder().getNaturalProject().getProperties()).getBuilderProperties().getBuildSequenceTypes();  
      
    return catSequenceOfProject;
  }
   
 /**
  * Returns the catalog sequence of a specified type.   
  * @param type  natural object type.
  * @return      catalog sequence number of object type.
  */
  private int getCatSequenceFromType(ENaturalObjectType type) {
    ENaturalObjectType[] catTypes = getCatSequenceOfProject();
    int index = 0;
    
    // The position in the project sequence is the catalog sequence number. For example, in a
    // sequence of three types the second one yields 1.
    for (index = 0; index < catTypes.length; index++)
      if (catTypes[index] == type)
        return index; 
       
    return -1;
  }
 
 /**
  * Search for catalog sequence changes in the project and store the new sequence.
  * A rebuild of the catalog is made if necessary.
  */
  private void updateCatalogSequence() {
    ENaturalObjectType[] currSequence = getCatSequenceOfProject();

    // The old sequence must be read before the cache is cleared. The next getter call then rereads
    // the project properties.
    catSequenceOfProject = null;
    ENaturalObjectType[] newSequence = getCatSequenceOfProject();
    
    if (Arrays.equals(currSequence, newSequence))
      return;
    
    // An empty catalog has nothing to reorder. The new sequence is already cached.
    if (getNumberOfObjects() == 0)
      return;
    
    // Snapshot all objects, then empty the catalog and re-add each one so it is filed under its
    // index in the new sequence. Re-adding goes through add(), which never writes to the build
    // history.
    INaturalObject[] naturalObjects = getNaturalObjects();
    
    // remove() looks up indices with the new sequence. The clears at the end of removeAll still
    // leave the maps empty.
    removeAll();
    
    for (INaturalObject naturalObject : naturalObjects)
      add(naturalObject);
  }
  
 /**
  * Copies objects from one manger into this one.      
  * @param catalogManager  catalog manager.
  */
  public void copy(NaturalBuilderCatalogManager catalogManager) {
    HashMap<Number,LinkedHashMap<INaturalObject,INaturalObject>> typesMap;
    LinkedHashMap<INaturalObject,INaturalObject> naturalObjectList;
    
    for (String library : catalogManager.getCatalogLibraries()) {
      if ((typesMap = catalogManager.getTypesMap(library,false)) == null)
        continue;
      
      // Only indices 0 to getNumberOfCatTypes()-1 are copied. Objects are re-added, so they take
      // this manager's sequence and duplicates are skipped.
      for (int index = 0; index < ENaturalObjectType.getNumberOfCatTypes(); index++)
        if ((naturalObjectList = typesMap.get(index)) != null)
          for (INaturalObject naturalObject : naturalObjectList.keySet().toArray(new INaturalObject[0]))
            add(naturalObject);
    }
  }
  
 /**
  * Appends content of manager map to dump utility string builder.
  * @see StringBuilder
  * @param content   dump utility string builder to be enhanced.
  */
  protected void appendManagerMapString(StringBuilder content) {
    if (managerMap == null || managerMap.isEmpty())
      return;

    content.append("\tmanagerMap\n");

    // Sorting a copy leaves the map's own order untouched.
    List<String> libraries = Arrays.asList(managerMap.keySet().toArray(new String[0]));
    Collections.sort(libraries);
    
    for (String library : libraries) {
      content.append("\t\tlibrary=" + library + "\n");
      HashMap<Number,LinkedHashMap<INaturalObject,INaturalObject>> naturalObjectsInCatalogSequence = managerMap.get(library);
      
      List<Number> numbers = Arrays.asList(naturalObjectsInCatalogSequence.keySet().toArray(new Number[0]));
      
      // Number is not Comparable, so keys are compared by their int value.
      Collections.sort(numbers, new Comparator<Number>() {
        public int compare(Number number1, Number number2) {
          return Integer.valueOf(number1.intValue()).compareTo(Integer.valueOf(number2.intValue())); 
        }
      });
      
      for (Number type : numbers) {
        content.append("\t\t\ttype=" + ENaturalObjectType.getCatTypes()[type.intValue()].getDesc() + "\n");
        
        List<INaturalObject> naturalObjects = Arrays.asList(naturalObjectsInCatalogSequence.get(type).keySet().toArray(new INaturalObject[0]));
        // This relies on INaturalObject being Comparable. The LinkedHashMap insertion order is not
        // changed.
        Collections.sort(naturalObjects);
        
        for (INaturalObject naturalObject : naturalObjects)
          content.append("\t\t\t\t" + naturalObject + "\n");
      }
    }
  }

 /**
  * Catalog is always notified.
  */
  protected boolean isNotify() {
    // Controls listener calls on add and history logging. A subclass returning false suppresses
    // both.
    return true;
  }
  
 /**
  * Constructs the manager.
  * @param naturalBuilder  instance of Natural builder. 
  */
  public NaturalBuilderCatalogManager(INaturalBuilder naturalBuilder) {
    super(naturalBuilder);
  }

 /**
  * Adds a natural object to catalog. 
  * @param naturalObject  natural object to be added.
  * @param logObject      old, changed, not changed natural objects are put into the catalog-
  *                       false - build manager own call, nothing is added to the build history.   
  */
  public void add(INaturalObject naturalObject, boolean logObject) {
    addToManager(naturalObject,logObject);
  }

 /**
  * Adds a natural object to the catalog. 
  * @param naturalObject  natural object to be added.
  */
  public void add(INaturalObject naturalObject) {
    addToManager(naturalObject,false);
  }
  
 /**
  * Adds a natural object to the catalog. 
  * @param naturalObject  natural object to be added.
  * @param logObject      old, changed, not changed natural objects are put into the catalog-
  *                       false - build manager own call, nothing is added to the build history.      
  */
  private void addToManager(INaturalObject naturalObject,boolean logObject) {
    try {
      LinkedHashMap<INaturalObject,INaturalObject> naturalObjectList = getNaturalObjectList(naturalObject, true);
      
      if (naturalObjectList == null)
        return;

      // A duplicate leaves files, containers, dirty state and listeners untouched.
      if (naturalObjectList.get(naturalObject) != null)
        return;

      naturalObjectList.put(naturalObject,naturalObject);
      
      IFile file = naturalObject.getFile();
      
      addFile(file);
      addContainers(file);
      addLibrary(naturalObject.getNaturalLibrary());

      setDirty();
      
      if (isNotify())
        callListeners(naturalObject);
    } 
    catch (Exception e) {
      NaturalLog.logError(e);
    }
    finally {
      // This finally block runs even after the duplicate return and after a logged exception, so a
      // history entry is written whenever logObject is true, notification is on, a builder exists
      // and this is not the initial build.
      if (logObject && isNotify() && (getNaturalBuilder() != null && !getNaturalBuilder().isInitialBuild()))
        getNaturalBuilder().getNaturalBuilderManager().getHistoryLog().logCatalog(naturalObject);        
    }
  }
    
 /**
  * Returns true when catalog contains the object.
  * @param naturalObject  natural object.
  * @return               true, when catalog contains object; false otherwise.
  */
  public boolean contains(INaturalObject naturalObject) {
    try {
      LinkedHashMap<INaturalObject,INaturalObject> naturalObjectList = getNaturalObjectList(naturalObject, false);
      
      if (naturalObjectList == null)
        return false;

      if (naturalObjectList.get(naturalObject) == null)
        return false;
      
      return true;
    } 
    catch (Exception e) {
      NaturalLog.logError(e);
    } 

    return false;
  }

 /**
  * Removes a natural object from the catalog.
  * @param naturalObject  natural object to be removed.
  */
  public void remove(INaturalObject naturalObject) {
    try {
      int sequence = getCatSequenceFromType(naturalObject.getType());
      
      if (sequence < 0)
        return;
      
      HashMap<Number,LinkedHashMap<INaturalObject,INaturalObject>> naturalObjectsOfTypesMap = getTypesMap(naturalObject.getNaturalLibrary().getName(),false);
      
      if (naturalObjectsOfTypesMap == null)
      	return;
      
      LinkedHashMap<INaturalObject,INaturalObject> naturalObjectList = naturalObjectsOfTypesMap.get(sequence);
      
      if (naturalObjectList == null)
        return;
      
      if (naturalObjectList.remove(naturalObject) == null)
        return;
      
      // Empty levels are pruned bottom-up: first the type entry, then the library, then the whole
      // map.
      if (naturalObjectList.isEmpty())
        naturalObjectsOfTypesMap.remove(sequence);
      
      if (naturalObjectsOfTypesMap.isEmpty())
        getCatalogManagerMap().remove(naturalObject.getNaturalLibrary().getName());
      
      if (getCatalogManagerMap().isEmpty())
        managerMap = null; 
      
      IFile file = naturalObject.getFile();
      
      removeFile(file);
      removeContainers(file);
      removeLibrary(naturalObject.getNaturalLibrary());
       
      setDirty();
      
      // Unlike add, remove calls listeners without consulting isNotify().
      callListeners(naturalObject);
    } 
    catch (Exception e) {
      NaturalLog.logError(e);
    } 
  }
  
 /**
  * Removes all natural objects from the catalog. 
  */
  public void removeAll() {
    try {
      HashMap<Number,LinkedHashMap<INaturalObject,INaturalObject>> typesMap;
      LinkedHashMap<INaturalObject,INaturalObject> naturalObjectMap;
      
      // getCatalogLibraries returns an array copy, so remove() may prune libraries from the map
      // during this loop.
      for (String library : getCatalogLibraries()) {
        typesMap = getTypesMap(library,false);
      	
        for (int index = 0; index < ENaturalObjectType.getNumberOfCatTypes(); index++)
          if ((naturalObjectMap = typesMap.get(index)) != null)
            for (INaturalObject naturalObject : naturalObjectMap.keySet().toArray(new INaturalObject[0]))
              remove(naturalObject);
        
        // typesMap may already be detached from managerMap here, because remove() drops emptied
        // libraries.
        typesMap.clear();
      }

      getCatalogManagerMap().clear();
    }
    catch (Exception e) {
      NaturalLog.logError(e);
    }
  }

 /**
  * Returns the number of natural objects of the catalog.
  * @return  number of objects.
  */
  public int getNumberOfObjects() {
    int numberOfObjects = 0; 
    
    for (String library : getCatalogLibraries()) {
      HashMap<Number,LinkedHashMap<INaturalObject,INaturalObject>> typesMap = getTypesMap(library,false);
      
      if (typesMap == null)
        continue;
      
      LinkedHashMap<INaturalObject,INaturalObject> naturalObjectList;
      
      for (int index = 0; index < ENaturalObjectType.getNumberOfCatTypes(); index++)
        if ((naturalObjectList = typesMap.get(index)) != null)      
          numberOfObjects  = numberOfObjects + naturalObjectList.size();
    }

    return numberOfObjects;
  }
  
 /**
  * Returns an array representation of all natural objects in catalog.
  * @return   array representation of objects.  
  */
  public INaturalObject[] getNaturalObjects() {
  	HashMap<Number,LinkedHashMap<INaturalObject,INaturalObject>> typesMap;
  	LinkedHashMap<INaturalObject,INaturalObject> objectMap;
  	ArrayList<INaturalObject> naturalObjects = new ArrayList<INaturalObject>();
  	
    // Sequence is the outer loop, so all objects of index 0 in every library come before any
    // object of index 1. Library order follows HashMap iteration and is unspecified.
    for(int index = 0; index < ENaturalObjectType.getNumberOfCatTypes(); index++)
      for (String library : getCatalogLibraries()) {
        if ((typesMap = getTypesMap(library,false)) != null)
          if ((objectMap = typesMap.get(index)) != null)
            for (INaturalObject naturalObject : objectMap.keySet().toArray(new INaturalObject[0]))
              naturalObjects.add(naturalObject);
      }

    return naturalObjects.toArray(new INaturalObject[0]);
  }
  
 /**
  * Returns the first natural object in catalog order. Returns 'null' when the catalog is empty.
  * @return   next natural object or 'null'.
  */
  public INaturalObject getNextNaturalObject() {
  	HashMap<Number,LinkedHashMap<INaturalObject,INaturalObject>> typesMap;
  	LinkedHashMap<INaturalObject,INaturalObject> objectMap;
  	
    for(int index = 0; index < ENaturalObjectType.getNumberOfCatTypes(); index++)
      for (String library : getCatalogLibraries()) {
        if ((typesMap = getTypesMap(library,false)) != null)
          if ((objectMap = typesMap.get(index)) != null)
            for (INaturalObject object : objectMap.keySet().toArray(new INaturalObject[0]))
              return object;
      }
    
    return null;
  }
  
 /**
  * Iterates over all objects and calls the visit method of visitor.
  * @see  INaturalBuilderVisitor
  * @param visitor         builder visitor. 
  * @return                catalog processed completely - true; false - processing interrupted by visitor.
  */
  public boolean iterateObjects(INaturalBuilderVisitor visitor) {
  	HashMap<Number,LinkedHashMap<INaturalObject,INaturalObject>> typesMap;
  	LinkedHashMap<INaturalObject,INaturalObject> objectMap;
  	
    try {
      for (int sequence = 0; sequence < ENaturalObjectType.getNumberOfCatTypes(); sequence++)
        for (String library : getCatalogLibraries()) {
      	  typesMap = getTypesMap(library,false);
          // No null check is needed, because only getTypesMap stores library entries and it never
          // stores null.
          if ((objectMap = typesMap.get(sequence)) != null)
            for (INaturalObject naturalObject : objectMap.keySet().toArray(new INaturalObject[0]))
              if (!visitor.visit(naturalObject))
                return false;
        }
    } 
    catch (Exception e) {
      NaturalLog.logError(e);
    }                       
    
    return true;
  }
  
 /**
  * Properly stores the states of all natural objects of catalog for a later change detection.
  */
  public void preserveStates() {
    super.preserveStates(CATALOG_STATE);
  }
      
 /**
  * Properly removes preserved states of all natural objects from catalog.
  */
  public void removePreservedStates() {
    super.removePreservedStates(CATALOG_STATE);
  }

 /**
  * Returns true, when there is an associated natural object state for change detection.
  * @param naturalObject  natural object to be checked for state.
  * @return               true - Object has state; false: Object has no stored state.
  */  
  public boolean isStatePreserved(INaturalObject naturalObject) {
    return super.isStatePreserved(naturalObject.getFile(),CATALOG_STATE);
  }
  
 /**
  * Updates the catalog sequence when Natural project builder properties change.
  * @see INaturalProjectBuilderPropertiesChangedListener
  */
  public void propertyChanged(INaturalProject naturalProject, QualifiedName propertyName) {
    // Any builder property change triggers a recheck. The catalog is only rebuilt when the
    // sequence actually differs.
    updateCatalogSequence();
  }
}
