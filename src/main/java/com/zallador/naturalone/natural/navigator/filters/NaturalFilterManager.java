package com.zallador.naturalone.natural.navigator.filters;

import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.navigator.external.INaturalFilterResource;
import com.zallador.naturalone.natural.navigator.main.NaturalNavigator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.navigator.ICommonFilterDescriptor;
import org.eclipse.ui.navigator.INavigatorFilterService;

/**
 * This manager deals with the filter storage and resource-specific filtering, i.e., stores which
 * filters apply to a resource and lets you query which filters apply to a resource. 
 * It also provides two additional methods to check whether Natural filters are active
 * and to set their active status.  
 * The concept is that filters can be assigned to resources or resources inherit their filter definition
 * from their parent.
 */
public class NaturalFilterManager implements IResourceChangeListener {
  private static NaturalFilterManager naturalFilterManager = null;
  private static List<INaturalFilterResourceChangedListener> naturalFilterResourceChangedListeners = null;
  /**
   * Created on first use and shared by all callers, since it is static.
   */
  private static List<INaturalFilterResourceChangedListener> getNaturalFilterResourceChangedListeners() {
    if (naturalFilterResourceChangedListeners==null)
      naturalFilterResourceChangedListeners = new ArrayList<INaturalFilterResourceChangedListener>();
    return naturalFilterResourceChangedListeners;
  }
  private static void callNaturalFilterResourceChangedListeners(String filterPath) {
    for (INaturalFilterResourceChangedListener naturalFilterResourceChangedListener : getNaturalFilterResourceChangedListeners())
      naturalFilterResourceChangedListener.listen(filterPath);
  }
  INaturalFilterStorage storage = null;
  List<INaturalFilter> filterList = null;
  Map<String, List<INaturalFilter>> resourceFilterMap = null;
  Map<String, List<INaturalFilter>> activeResourceFilterMap = null;
  private INaturalFilterStorage getStorage() {
    if (storage==null)
      storage = new NaturalFilterStorage();
    return storage;
  }

  /**
   * Returns the Natural filter list currently set.
   * @return the Natural filter list 
   */
  private List<INaturalFilter> getFilterList() {
    // Loaded once from storage. Later changes mutate this instance, and flush writes it back.
    if (filterList==null)
      filterList = getStorage().getFilterList();
    return filterList;
  }

  /**
   * Returns the map between resources and their Natural filters.
   * @return INatural Filter Resource map
   */
  private Map<String, List<INaturalFilter>> getResourceFilterMap() {
    // Loaded once from storage. Put and remove calls act on this instance until flush.
    if (resourceFilterMap==null)
      resourceFilterMap = getStorage().getResourceFilterMap();
    return resourceFilterMap;
  }

  /**
   * Returns the associated Natural filter list for the given resource.
   * It only gets the Natural filter settings without considering parent settings.
   * @param naturalFilterResource - natural filter resource
   * @param add - whether a new empty list is stored in the map if none exists yet
   * @return filters of the given resource 
   */
  private List<INaturalFilter> getResourceFilterList(INaturalFilterResource naturalFilterResource,boolean add) {
    String filterPath = naturalFilterResource.getFilterPath();
    List<INaturalFilter> resourceFilters = getResourceFilterMap().get(filterPath);
    // An existing entry is returned as is, so callers mutate the stored list. Without add, a
    // missing entry yields a detached empty list that is never stored.
    if (resourceFilters!=null)
      return resourceFilters;
    else
      resourceFilters = new ArrayList<INaturalFilter>();
    if (add)
      getResourceFilterMap().put(filterPath, resourceFilters = new ArrayList<INaturalFilter>() );
    return resourceFilters;
  }

  /**
   * Returns the associated Natural filters for the given resource taking
   * filter inheritance of a parent resource into account.
   * @return active filters of the given resource taking inheritance into account
   */
  private List<INaturalFilter> getActiveResourceFilters(List<INaturalFilter> activeResourceFilters,
                                                        INaturalFilterResource naturalFilterResourceParent,
                                                        boolean force) {

    // Only the first call runs with force set, so the resource's own filters are all taken.
    // Ancestors add only their inherited filters. The order runs from the resource up to the root,
    // and a filter set on several levels appears more than once.
    for (INaturalFilter naturalFilter : getResourceFilterList(naturalFilterResourceParent,false)) {
      if (!force && !naturalFilter.isInherited())
        continue;
      activeResourceFilters.add(naturalFilter);
    }

    // get the filters of the parent
    naturalFilterResourceParent = naturalFilterResourceParent.getFilterParent();
    if (naturalFilterResourceParent != null)
      return getActiveResourceFilters(activeResourceFilters, naturalFilterResourceParent,false);
    return activeResourceFilters;
  }

  /**
   * Returns the associated Natural filter list for the given resource.
   * The filters of the parent are taken into account.
   * @return active filters of the given resource taking inheritance into account
   */
  private List<INaturalFilter> getActiveResourceFilterList(INaturalFilterResource naturalFilterResourceParent) {
    return getActiveResourceFilters(new ArrayList<INaturalFilter>(), naturalFilterResourceParent,true);
  }

  /**
   * Removes the filters that are no longer contained in the given new filters
   * from the filter/resource map.
   * @param newNaturalFilters - the new natural filters
   */
  private void handleRemovedFilters(INaturalFilter[] newNaturalFilters) {


    // The comparison relies on the equals of INaturalFilter, through List.contains.
    List<INaturalFilter> removedNaturalFilters = getRemovedFilters(getFilterList(),Arrays.asList(newNaturalFilters));

    if (removedNaturalFilters.size()==0)
      return;

    removeResourceFilters(getResourceFilterMap(), removedNaturalFilters);
  }

  private List<INaturalFilter> getRemovedFilters(List<INaturalFilter> oldNaturalFilters,List<INaturalFilter> newNaturalFilters) {
    List<INaturalFilter> removedNaturalFilters = new ArrayList<INaturalFilter>();
    for (INaturalFilter currentNaturalFilter : oldNaturalFilters)
      if (!newNaturalFilters.contains(currentNaturalFilter))
        removedNaturalFilters.add(currentNaturalFilter);
    return removedNaturalFilters;
  }

  private void removeResourceFilters(Map<String, List<INaturalFilter>> currentFilterMap,List<INaturalFilter> removedNaturalFilters) {

    for (String filterPath : currentFilterMap.keySet()) {
      List<INaturalFilter> resourceFilters = currentFilterMap.get(filterPath);
      if (resourceFilters==null)
        continue;
      int sizeBefore = resourceFilters.size();
      resourceFilters.removeAll(removedNaturalFilters);
      int sizeAfter = resourceFilters.size();
      // An emptied list is replaced by null while its key is kept, the same form
      // setResourceFilters uses for an empty array.
      if (sizeAfter==0)
        currentFilterMap.put(filterPath, null);
      // Listeners are told only about paths whose list actually lost a filter.
      if (sizeAfter!=sizeBefore)
        callNaturalFilterResourceChangedListeners(filterPath);
    }
  }

  /**
   * Returns the filter paths related to the given filter
   * @param resourceFilterMap 
   * @param naturalFilter 
   */
  private String[] getFilterPaths(Map<String, List<INaturalFilter>> resourceFilterMap, INaturalFilter naturalFilter) {
    List<String> filterPaths = new ArrayList<String>();
    for (String filterPath : resourceFilterMap.keySet()) {
      List<INaturalFilter> resourceFilters = resourceFilterMap.get(filterPath);
      if (resourceFilters==null)
        continue;
      if (resourceFilters.contains(naturalFilter))
        filterPaths.add(filterPath);
    }
    return filterPaths.toArray(new String[0]);
  }

  /**
   * Flushes the current filter setting and resource/filter relationship 
   */
  private void flush() {
    // here, we only store
    getStorage().setFilterList(getFilterList());
    getStorage().setResourceFilterMap(getResourceFilterMap());
    getStorage().flush();
  }
  /**
   * Registers for POST_CHANGE only, so resourceChanged sees deltas after the changes are applied.
   * Without a workspace, nothing is registered.
   */
  private NaturalFilterManager() {
    IWorkspace workspace = ResourcesPlugin.getWorkspace();
    if (workspace!=null)
      /** The notification will be sent after resource changes have been made.  */
      workspace.addResourceChangeListener(this,IResourceChangeEvent.POST_CHANGE);
  }
  @Override
  protected void finalize() throws Throwable {
    IWorkspace workspace = ResourcesPlugin.getWorkspace();
    if (workspace!=null)
      workspace.removeResourceChangeListener(this);
  }
  /**
   * Returns the Natural filter manager instance.
   * @return Natural filter manager
   */
  public static NaturalFilterManager getInstance() {
    // Created on first call, which also registers the workspace listener.
    if (naturalFilterManager==null)
      naturalFilterManager = new NaturalFilterManager();
    return naturalFilterManager;
  }

  /**
   * Adds a Natural filter resource changed listener.
   */
  public static void addNaturalFilterResourceChangedListener(INaturalFilterResourceChangedListener naturalFilterResourceChangedListener) {
    // A listener is registered at most once.
    if (getNaturalFilterResourceChangedListeners().contains(naturalFilterResourceChangedListener)) return;
    getNaturalFilterResourceChangedListeners().add(naturalFilterResourceChangedListener);
  }
  /**
   * Removes a Natural filter resource changed listener.
   */
  public static void removeNaturalFilterResourceChangedListener(INaturalFilterResourceChangedListener naturalFilterResourceChangedListener) {
    getNaturalFilterResourceChangedListeners().remove(naturalFilterResourceChangedListener);
  }
  /**
   * Returns the path (including the resource type) of the given resource
   * @param resource 
   * @return filter path
   */
  public static String getFilterPathFromResource(IResource resource) {
    // A filter path is the resource's toString value, a type letter followed by its full path.
    return resource.toString();
  }
  /**
   * Returns a resource corresponding to a given filter path
   * @param filterPath 
   * @return resource
   */
  public static IResource getResourceFromFilterPath(String filterPath) {
    IWorkspace workspace = ResourcesPlugin.getWorkspace(); 
    if (workspace==null)
      return null;
    IWorkspaceRoot workspaceRoot = workspace.getRoot();
    if (workspaceRoot==null)
      return null;
    IResource resource = null;
    // The first character of a filter path is the resource type letter written by
    // getFilterPathFromResource. For 'P' two characters are dropped, so "P/proj" gives the project
    // name "proj". 'F' and 'L' keep the leading slash as a full workspace path. Any other letter
    // returns null, and an empty path throws StringIndexOutOfBoundsException.
    switch (filterPath.charAt(0)) {
    case 'P':resource = workspaceRoot.getProject(filterPath.substring(2));break;
    case 'F':resource = workspaceRoot.getFolder(new Path(filterPath.substring(1)));break;
    case 'L':resource = workspaceRoot.getFile(new Path(filterPath.substring(1)));break;
    }
    return resource;
  }
  
  /**
   * Returns the Id of the Natural filters.
   * @return String - a String with Natural filter ID.
   */
  private static String getNaturalFiltersId() {
    return "com.zallador.naturalone.natural.navigator.filters.naturalFilters";
  }
  /**
   * Returns if Natural filters are active.
   * @return boolean - true if is active; false otherwise
   */
  public static boolean areNaturalFiltersActive() {
    try {
      // A NullPointerException anywhere in this chain, for example when no navigator viewer
      // exists, is reported as inactive.
      return ((NaturalNavigator)NaturalNavigator.getNaturalNavigator()).getCommonViewer().getNavigatorContentService().getFilterService().isActive(getNaturalFiltersId());
    } catch (NullPointerException e) {
      return false;
    }
  }
  /**
   * Sets the active status of the Natural filter.
   * @param state
   */
  public static void setNaturalFiltersActiveState(boolean state) {
    try {
      // A NullPointerException in this chain makes the call do nothing.
      INavigatorFilterService filterService = ((NaturalNavigator)NaturalNavigator.getNaturalNavigator()).getCommonViewer().getNavigatorContentService().getFilterService();
      if (filterService==null)
        return;
      // The filter service is given the complete set of ids to activate, so the currently active
      // visible filters are collected first. This keeps them active while the Natural filter is
      // added or removed.
      List<String> activeFilterIds = new ArrayList<String>(); 
      for (ICommonFilterDescriptor filterDescriptor :  filterService.getVisibleFilterDescriptors())
        if (filterService.isActive(filterDescriptor.getId()))
          activeFilterIds.add(filterDescriptor.getId());
      // The viewer is updated only when the Natural filter's state actually changes.
      if (state) { 
        if (!activeFilterIds.contains(getNaturalFiltersId())) {
          activeFilterIds.add(getNaturalFiltersId());
          filterService.activateFilterIdsAndUpdateViewer(activeFilterIds.toArray(new String[0]));
        }
      }
      else
        if (activeFilterIds.contains(getNaturalFiltersId())) {
          activeFilterIds.remove(getNaturalFiltersId());
          filterService.activateFilterIdsAndUpdateViewer(activeFilterIds.toArray(new String[0]));
        }
    } catch (NullPointerException e) {
    }
  }


  /**
   * Sets the filters - updates the filter/resource mapping
   * @param naturalFilters 
   */
  public void setFilters(INaturalFilter[] naturalFilters) {
    // This must run before the list is cleared, because it compares the old list with the new
    // filters.
    handleRemovedFilters(naturalFilters);
    getFilterList().clear();
    getFilterList().addAll(Arrays.asList(naturalFilters));
    flush();
  }
  /**
   * Returns the currently set filters 
   * @return filters
   */
  public INaturalFilter[] getFilters() {
    return getFilterList().toArray(new INaturalFilter[0]);
  }


  // ========================================================================================

  /**
   * Sets the filters for a given filter resource
   * @param naturalFilterResource 
   * @param newNaturalFilters 
   */
  public void setResourceFilters(INaturalFilterResource naturalFilterResource,INaturalFilter[] newNaturalFilters) {

    // Keeps the global filter list a superset of every resource's filters, so setFilters can
    // detect removals.
    for (INaturalFilter naturalFilter : newNaturalFilters)
      if (!getFilterList().contains(naturalFilter))
        getFilterList().add(naturalFilter);

    String filterPath = naturalFilterResource.getFilterPath();
    // An empty array stores null rather than an empty list.
    if (newNaturalFilters.length==0)
      getResourceFilterMap().put(filterPath, null);
        else {
        // The list is fetched with add set, so the in-place changes below land in the map.
        List<INaturalFilter> resourceFilterList = getResourceFilterList(naturalFilterResource,true);
        resourceFilterList.clear();
        resourceFilterList.addAll(Arrays.asList(newNaturalFilters));
    }
    // Storage is written before the listeners are notified.
    flush();

    // notify the listeners to refresh the UI
    callNaturalFilterResourceChangedListeners(filterPath);
  }

  /**
   * Returns a copy of the associated Natural filters for the given resource.
   * @return filters of the given resource
   */
  public INaturalFilter[] getResourceFilters(INaturalFilterResource naturalFilterResource) {
    // With no entry, an empty array is returned.
    return getResourceFilterList(naturalFilterResource,false).toArray(new INaturalFilter[0]);
  }
  /**
   * Returns the associated Natural filters for the given resource taking
   * filter inheritance of a parent resource into account.
   * @return active filters of the given resource taking inheritance into account
   */
  public INaturalFilter[] getActiveResourceFilters(INaturalFilterResource naturalFilterResource) {
    return getActiveResourceFilters(new ArrayList<INaturalFilter>(),naturalFilterResource,true).toArray(new INaturalFilter[0]);
  }

  // ========================================================================================

  /**
   * Returns the filter paths related to the given filter
   * @param naturalFilter 
   */
  public String[] getFilterPaths(INaturalFilter naturalFilter) {
    return getFilterPaths(getResourceFilterMap(),naturalFilter);
  }

  /**
   * Returns if the given child resource is matched by the active
   * natural filters of its parent taking parent filter inheritance into account.
   * @param naturalFilterResourceParent 
   * @param naturalFilterResourceChild 
   * @return boolean: true if matched
   */
  public boolean match(INaturalFilterResource naturalFilterResourceParent,INaturalFilterResource naturalFilterResourceChild) {
    List<INaturalFilter> activeResourceFilterList = getActiveResourceFilterList(naturalFilterResourceParent);
    // With no active filters, every child is shown.
    if (activeResourceFilterList.size() == 0)
      return true;

    // include only filters are checked before exclude all filters
    boolean matched = false;
    boolean found = false;

    // If any include-only filter exists, the child must match at least one of them. For example,
    // with include-only filters A and B, a child matching only B passes on to the next check.
    for (INaturalFilter naturalFilter : activeResourceFilterList) {
      if (!(naturalFilter.getType() == NaturalFilter.EFilterType.INCLUDE_ONLY))
        continue;
      found = true;
      if (naturalFilter.match(naturalFilterResourceChild)) {
        matched = true;
        break;
      }
    }
    if (found && !matched)
      return false;

    // The child must match every exclude-all filter. A single one it does not match hides it.
    for (INaturalFilter naturalFilter : activeResourceFilterList) {
      if (!(naturalFilter.getType() == NaturalFilter.EFilterType.EXCLUDE_ALL))
        continue;
      if (naturalFilter.match(naturalFilterResourceChild))
        continue;
      return false;
    }

    return true;
  }
  // ========================================================================================

  private boolean resourceFiltersChanged = false;
  private void setResourceFiltersChangedState(boolean state) { resourceFiltersChanged = state;}
  private boolean getResourceFiltersChangedState() { return resourceFiltersChanged; }

  /** keeps the resource/filter relation in sync  */
  public void resourceChanged(IResourceChangeEvent event) {
    if (event.getType() != IResourceChangeEvent.POST_CHANGE)
      return;
    // The flag is reset for every event, so storage is flushed only when this event changed the
    // map.
    setResourceFiltersChangedState(false);
    IResourceDelta delta = event.getDelta();
    IResourceDeltaVisitor listener = new IResourceDeltaVisitor() {
      public boolean visit(IResourceDelta delta) throws CoreException {
        // Exceptions are logged per delta and visiting goes on. Returning true also visits the
        // children of this delta.
        try {
          IResource resource = delta.getResource();
          if ((delta.getFlags() & IResourceDelta.MOVED_TO) != 0) {
            // Rebuilds the filter path of the move target in the same type-letter-plus-path form
            // that getFilterPathFromResource produces. The check above matches whenever MOVED_TO
            // is among the flags of the delta.
            String filterPath = resource.toString().substring(0, 1) + delta.getMovedToPath().toString();
            List<INaturalFilter> resourceFilters = getResourceFilterMap().get(getFilterPathFromResource(resource));
            if (resourceFilters==null || resourceFilters.size() == 0)
              return true;
            // The same list instance is stored under the new key, so both keys share it.
            getResourceFilterMap().put(filterPath,resourceFilters);
            setResourceFiltersChangedState(true);
          }  
          else 
            if (delta.getKind() == IResourceDelta.REMOVED) {
              // The key is kept with a null value. Null means no filters here, and the loops over
              // the map skip null values.
              getResourceFilterMap().put(getFilterPathFromResource(resource),null);
              setResourceFiltersChangedState(true);
            } 
        } 
        catch (Exception e) {
          NaturalLog.logError(e);
        }
        return true;
      }
    };
    try {
      delta.accept(listener);
      if (getResourceFiltersChangedState())
        flush();
    } 
    catch (CoreException e) {
      NaturalLog.logError(e);
    }
  }
}
