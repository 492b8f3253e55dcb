package com.zallador.naturalone.natural.ide.views.ndvserver;

import com.zallador.naturalone.natural.ide.main.internal.NaturalIdePlugin;
import com.zallador.naturalone.natural.ide.views.ndvserver.NdvViewFilterAssignInfo.NdvViewFilterLibraryInfo;
import com.zallador.naturalone.natural.ide.views.ndvserver.NdvViewFilterAssignInfo.NdvViewFilterSystemFileInfo;
import com.zallador.naturalone.natural.pal.external.IPalTypeSystemFile;
import com.zallador.naturalone.natural.pal.external.PalTypeSystemFileFactory;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.IDialogSettings;

/**
 * Utility for saving, restoring and managing filters and their assignments
 */
public class NdvViewFilterUtil {
   
    /**
     * These settings objects and the counter are static, so they are shared by all instances. Each
     * constructor call replaces both sections.
     */
    private static IDialogSettings settings = null;
    private static IDialogSettings assignSettings = null;
    private static int count = 0;
    // list of all configured filters
    private ArrayList<NdvViewFilterInfo> filters = null;
    // list of filters assignments
    private ArrayList<NdvViewFilterAssignInfo> assignments = null;

    private static final String SECTION_NAME = "com.zallador.naturalone.natural.ide.views.ndvserver.filter"; //$NON-NLS-1$
    private static final String ASSIGN_SECTION_NAME = "com.zallador.naturalone.natural.ide.views.ndvserver.setfilter"; //$NON-NLS-1$
    // settings tags
    private static final String PATTERN = "Pattern"; //$NON-NLS-1$
    private static final String FILTER = "Filter"; //$NON-NLS-1$
    private static final String DBID = "Dbid"; //$NON-NLS-1$
    private static final String FNR = "Fnr"; //$NON-NLS-1$
    private static final String DELIMITER = ";"; //$NON-NLS-1$
    private static final String ASTERISK = "*"; //$NON-NLS-1$
    
    /**
    * Create the filter util
    */
    public NdvViewFilterUtil() {
          // filters are stored as sections within the dialog settings
          IDialogSettings viewsSettings = NaturalIdePlugin.getDefault()
            .getDialogSettings();
          // Filters are restored only if the section exists; otherwise filters stays null until
          // the first addFilter.
          settings = viewsSettings.getSection(SECTION_NAME);
          if (settings != null) {
            // if settings exist - load saved filters
            restoreFilters();
          }
          assignSettings = viewsSettings.getSection(ASSIGN_SECTION_NAME);
          if (assignSettings != null) {
            // if settings exist - load saved filter assignments
            restoreFiltersAssignments();
          }
    }
    
    /**
    * @return Saved filters count 
    */
    public static int getCount() {
        return count;
    }
    
    /**
    * @return List of existsting filters
    */
    public ArrayList<NdvViewFilterInfo> getFilters() {
        // May return null before any filter is restored or added.
        return filters;
    }
    
    /**
    * Save existsting filters
    */
    @SuppressWarnings("unchecked")
	public void saveFilters() {
        IDialogSettings main = NaturalIdePlugin.getDefault().getDialogSettings();
        if (main != null) {
          // A new section is added on each save and filled from the in-memory list. If main is
          // null, the section from the last restore or save is reused.
          settings = main.addNewSection(SECTION_NAME);
        }
        if (filters != null) {
          for (NdvViewFilterInfo info : filters) {
            IDialogSettings newSection = settings.addNewSection(info.getName());
            newSection.put(PATTERN, info.getPatternString());
          }
        }
        // Both save methods increment the same static counter, and nothing resets it.
        count++;
    }
    
    /**
    * Read filters from dialog settings
    */
    private void restoreFilters() {
        IDialogSettings[] filterSettings = null;
        // get filters
        filterSettings = settings.getSections();
        if ((filterSettings == null) || (filterSettings.length == 0))
            return;

        for (IDialogSettings curr : filterSettings) {
            // restoreFilters relies on the returned index to reach the entry just inserted.
            int index = addFilter(curr.getName());
            // get pattern for the filter
            String pattern = curr.get(PATTERN);
            // Without a Pattern key the filter keeps the "*" pattern set by addFilter.
            if (pattern != null)
                filters.get(index).scanPatternString(pattern);
        }
    }
    
    /**
    * Finds filter by name
    */
    public NdvViewFilterInfo findFilter(String filterName) {
        NdvViewFilterInfo info = null;
        
        if (filters != null) {
            for (NdvViewFilterInfo curr : filters) {
                // Exact, case-sensitive match. With duplicate names the first in list order wins.
                if (curr.getName().equals(filterName)) {
                    info = curr;
                    break;
                }
            }
        }
        return info;
    }
    
    /**
    * Adds filter to filter list
    * @param newFilter
    * @return The index of the newly added filter in the list
    */
    public int addFilter(String newFilter) {
        int index = 0;
        if (filters == null) {
            filters = new ArrayList<NdvViewFilterInfo>();
        }
        
        // new filter added with the asterisk pattern
        NdvViewFilterInfo info = new NdvViewFilterInfo(newFilter, ASTERISK);
        // make sure the filters is sorted
        for (int i = 0; i < filters.size(); i++) {
            // Keeps the list sorted by String.compareTo. Example: with [A, C], adding B stops at C
            // with index 1, giving [A, B, C]. An equal name does not stop the scan, so a duplicate
            // goes after the existing entries. An empty list gives index 0.
            if (filters.get(i).getName().compareTo(newFilter) > 0) {
                index = i > 0 ? i : 0;
                break;
            }
            index = i + 1;
        }
        filters.add(index, info);
        return index;
    }
    
    /**
    * Adds a pattern to filter by name
    */
    public void addPatternForFilter(String filter, String pattern) {

        if (filters != null) {
            for (NdvViewFilterInfo curr : filters) {
                // There is no break, so every filter with this name gets the pattern. addFilter
                // allows duplicate names.
                if (curr.getName().equals(filter)) {
                    curr.addPattern(pattern);
                }
            }
        }
    }
    
    /**
    * Change the name of the filter
    * @param oldFilter
    * @param newFilter
    */
    public void modifyFilter(String oldFilter, String newFilter) {
        if (filters != null) {
            NdvViewFilterInfo found = findFilter(oldFilter);
            // The name changes in place and the entry keeps its list position, so the list is
            // sorted by name only as far as the inserts made it.
            if (found != null)
                found.setName(newFilter);
        }
    }
    
    /**
    * Replace a pattern of the filter
    */
    public void modifyPatternForFilter(String filter, String oldPattern,
            String newPattern) {
        if (filters != null) {
            for (NdvViewFilterInfo curr : filters) {
                if (curr.getName().equals(filter)) {
                    ArrayList<String> patterns = curr.getPattern();
                    
                    // Only the first equal pattern in each matching filter is replaced.
                    for (int index = 0; index < patterns.size(); index++) {
                        String currPattern = patterns.get(index);
                        if (currPattern.equals(oldPattern)) {
                            patterns.set(index, newPattern);
                            break;
                        }
                    }
                }
            }
        }
    }
    
    /**
     * remove a pattern from filter
     */
    public void removePatternFromFilter(String filter, String pattern) {
        if (filters != null) {
            for (NdvViewFilterInfo curr : filters) {
                if (curr.getName().equals(filter)) {
                    ArrayList<String> patterns = curr.getPattern();
                    
                    for (String currPattern : patterns) {
                        if (currPattern.equals(pattern)) {
                            // The break right after remove is required: continuing the for-each
                            // over a modified ArrayList can throw ConcurrentModificationException.
                            patterns.remove(currPattern);
                            break;
                        }
                    }
                }
            }
        }
    }
    
    /**
    * Save existsting filters assignments
    */
    @SuppressWarnings("unchecked")
	public void saveFiltersAssignments() {
        IDialogSettings main = NaturalIdePlugin.getDefault().getDialogSettings();
        if (main != null) {
            assignSettings = main.addNewSection(ASSIGN_SECTION_NAME);
        }
        if (assignments != null) {
            for (NdvViewFilterAssignInfo info : assignments) {
                IDialogSettings newSection = assignSettings.addNewSection(info.getEnvironmentName());
                if (info.getSystemFiles() != null) {
                    for (NdvViewFilterSystemFileInfo sfile : info.getSystemFiles()) {
                        IPalTypeSystemFile sysFile = sfile.getSystemFile();
                        String sectionName = null;
                        sectionName = (Integer.valueOf(sysFile.getKind())).toString();
                        // this kind also needs database id and file number in the section name
                        if (sysFile.getKind() == 3)
                            sectionName += (DELIMITER + 
                                    sysFile.getDatabaseId() + DELIMITER + 
                                    sysFile.getFileNumber());
                        IDialogSettings sFileSection = newSection.addNewSection(sectionName);
                        // Dbid and Fnr are always written as keys because restore reads them from
                        // here, not from the section name.
                        sFileSection.put(DBID, (Integer.valueOf(sysFile.getDatabaseId())).toString());
                        sFileSection.put(FNR, (Integer.valueOf(sysFile.getFileNumber())).toString());
                        if (sfile.getFilters() != null) {
                            sFileSection.put(FILTER, stringListToString(sfile.getFilters()));
                        }
                        if (sfile.getLibraries() != null) {
                            for (NdvViewFilterLibraryInfo lib : sfile.getLibraries()) {
                                IDialogSettings libSection = sFileSection.addNewSection(lib.getName());
                                libSection.put(FILTER, stringListToString(lib.getFilters()));
                            }
                        }
                    }
                }
            }
        }
        count++;
    }
    
    /**
    * Read filters assignments from dialog settings
    */
    public void restoreFiltersAssignments() {
        IDialogSettings[] envSettings = null;
        // get environments
        envSettings = assignSettings.getSections();
        if ((envSettings == null) || (envSettings.length == 0))
            return;
        for (IDialogSettings currEnv : envSettings) {
            IDialogSettings[] filterSettings = currEnv.getSections();
            if ((filterSettings == null) || (filterSettings.length == 0))
                continue;
            for (IDialogSettings currFilter : filterSettings) {
                String sysFileKind = currFilter.getName();
                // Only the part before the first ";" is the kind, so "3;10;20" yields 3 and "5"
                // yields 5.
                int sepIndex = sysFileKind.indexOf(DELIMITER.charAt(0));
                if (sepIndex != -1)
                    sysFileKind = sysFileKind.substring(0, sepIndex);
                int kind = Integer.valueOf(sysFileKind);
                // A missing or non-numeric Dbid or Fnr value throws NumberFormatException and
                // stops the restore of everything that follows.
                int dbid = Integer.valueOf((currFilter.get(DBID)));
                int fnr = Integer.valueOf((currFilter.get(FNR)));
                IPalTypeSystemFile sysFile = PalTypeSystemFileFactory.newInstance(dbid, fnr, kind);
                // The system file filter is registered only when a Filter key exists. Library
                // sections below still create the environment entry through addLibrary.
                if (currFilter.get(FILTER) != null) {
                    addSystemFile(currEnv.getName(), sysFile, stringToList(currFilter.get(FILTER)));
                }
                IDialogSettings[] libSettings = currFilter.getSections();
                if ((libSettings == null) || (libSettings.length == 0))
                    continue;
                for (IDialogSettings currLib : libSettings) {
                    addLibrary(currEnv.getName(), sysFile, currLib.getName(), stringToList(currLib.get(FILTER)));
                }
            }
        }
    }
    
    /**
    * convert a string delimited by ";" to an array list
    * @return ArrayList
    */
    private ArrayList<String> stringToList(String string) {
      StringBuffer stringBuffer = new StringBuffer(string);
      boolean EOSFound = true;
      int start = 0;
      int end = 0;
      ArrayList<String> stringList = new ArrayList<String>();
      while (EOSFound) {
          end = stringBuffer.indexOf(DELIMITER, start);
          if (end == -1) {
              // last item
              if (stringBuffer.length() > start) {
                  // The last item is whatever follows the final delimiter.
                  stringList.add(stringBuffer.substring(start, stringBuffer.length()));
              }
              EOSFound = false;
              continue;
          }
          // A middle item equal to "*" is dropped, so "A;*;B" gives [A, B]. ";;" yields an empty
          // string item, and a trailing ";" adds nothing.
          if (!stringBuffer.substring(start, end).equals(ASTERISK)) {
              stringList.add(stringBuffer.substring(start, end));
          }
          start = end + 1;
      }
      return stringList;
  }
    
    /**
    * convert an array of strings to on string delimited by ";"
    * @param list the names to join
    */
    public static String stringListToString(ArrayList<String> list) {
        StringBuffer temp = null;
        for (String filter : list) {
            if (temp == null)
                temp = new StringBuffer();
            else
                temp.append(DELIMITER);
            // No delimiter goes before the first element, so ["A", "B"] gives "A;B".
            temp.append(filter);
        }
        return temp.toString();
    }
    
    /**
    * Add system file data to the list
    */
    public NdvViewFilterAssignInfo addSystemFile(String environment, IPalTypeSystemFile systemFile) {
        NdvViewFilterAssignInfo newInfo = null;
        
        // do we have this environment in the list
        if (assignments != null) {
            for (NdvViewFilterAssignInfo info : assignments) {
                // Lookup before insert keeps one entry per environment name. The method never
                // returns null.
                if (info.getEnvironmentName().equals(environment)) {
                    newInfo = info;
                    break;
                }
            }
        }
        else {
        	// no filters - initialize the list of filters
            assignments = new ArrayList<NdvViewFilterAssignInfo>();
        }
        
        // if we don't have such environment add a new one to the list
        if (newInfo == null) {
            newInfo = new NdvViewFilterAssignInfo(environment);
            assignments.add(newInfo);
        }
        return newInfo;
    }
    
    /**
     * Add system file data with filter to the list for given environent
     * @param environment the current environment
     * @param systemFile the current system file
     * @param newFilter the filter to be assigned
     */
    public NdvViewFilterAssignInfo addSystemFile(String environment, IPalTypeSystemFile systemFile, String newFilter) {
        NdvViewFilterAssignInfo newInfo = addSystemFile(environment, systemFile);
        // With a null filter, the environment entry is still created but no filter is assigned.
        if (newFilter != null)
            newInfo.addFilter(systemFile, newFilter);
        return newInfo;
    }
    
    /**
     * Add system file data with filter to the list for given environment
     * @param environment the current environment
     * @param systemFile the current system file
     * @param newFilter list of filter names for assignment
     */
    public NdvViewFilterAssignInfo addSystemFile(String environment, IPalTypeSystemFile systemFile, ArrayList<String> newFilter) {
        NdvViewFilterAssignInfo newInfo = addSystemFile(environment, systemFile);
        if (newFilter != null)
            newInfo.setFilter(systemFile, newFilter);
        return newInfo;
    }
    
    /**
     * Remove a filter from the system file for the environment
     * If no more systems files are assigned remove the environment
     * @param environment the current environment
     * @param systemFile the current system file
     * @param oldFilter the filter name for removal
     */
    public boolean removeSystemFile(String environment, IPalTypeSystemFile systemFile, String oldFilter) {
        NdvViewFilterAssignInfo newInfo = null;
        boolean removed = false;
        
        // find the environment in the assignment list
        if (assignments != null) {
            for (NdvViewFilterAssignInfo info : assignments) {
                if (info.getEnvironmentName().equals(environment)) {
                    newInfo = info;
                    break;
                }
            }
        }
        
        if (newInfo != null) {
            // Returns true whenever the environment exists, even if the filter was not assigned to
            // that system file.
            removed = true;
            newInfo.removeFilter(systemFile, oldFilter);
            // if no system files removed the environment from assignments
            if (newInfo.getSystemFiles() == null) {
                assignments.remove(newInfo);
            }
        }
        
        return removed;
    }
    
    /**
     * assign filter to library
     */
    public void addLibrary(String environment, IPalTypeSystemFile systemFile, String library, String newFilter) {
        NdvViewFilterAssignInfo newInfo = addSystemFile(environment, systemFile);
        newInfo.addFilter(systemFile, library, newFilter);
    }

    /**
     * remove filter from library
     */
    public boolean removeLibrary(String environment, IPalTypeSystemFile systemFile, String library, String oldFilter) {
        NdvViewFilterAssignInfo newInfo = null;
        boolean removed = false;

        // find the environment in the assignment list
        if (assignments != null) {
            for (NdvViewFilterAssignInfo info : assignments) {
                if (info.getEnvironmentName().equals(environment)) {
                    newInfo = info;
                    break;
                }
            }
        }

        if (newInfo != null) {
            removed = true;
            newInfo.removeFilter(systemFile, library, oldFilter);
            // if no system files removed the environment from assignments
            if (newInfo.getSystemFiles() == null) {
                assignments.remove(newInfo);
            }
        }
        return removed;
    }
    
    /**
     * assign filter to library
     * Note: the environment and system file added if not existing
     */
    public void addLibrary(String environment, IPalTypeSystemFile systemFile, String library, ArrayList<String> newFilter) {
        // The environment entry is created if missing before the library filter is set.
        NdvViewFilterAssignInfo newInfo = addSystemFile(environment, systemFile);
        newInfo.setFilter(systemFile, library, newFilter);
    }
    
    /**
     * get the filter of the system-file for given environment
     * @param environment the current environment
     * @param systemFile the current systemfile
     * @return list of assigned filter names or null
     */
    public ArrayList<String> getSystemFileFilterList(String environment, IPalTypeSystemFile systemFile) {
        ArrayList<String> filterList = null;
        NdvViewFilterAssignInfo assignInfo = null;
        
        if (assignments != null) {
            // find the environment
            for (NdvViewFilterAssignInfo info : assignments) {
                if (info.getEnvironmentName().equals(environment)) {
                    assignInfo = info;
                    break;
                }
            }
            // get the assigned filters
            if (assignInfo != null)
                filterList = assignInfo.getSystemFileFilter(systemFile);
        }
        return filterList;
    }

    /**
     * get the filter string of the system-file for given environment
     * @param environment the current environment
     * @param systemFile the current systemfile
     * @return String delimited list of filter patterns or "*"
     */
    public String getSystemFileFilter(String environment, IPalTypeSystemFile systemFile) {
        // The default "*" is returned when there is no assignment or no pattern survives
        // filterToPattern.
        String filter = ASTERISK;
        ArrayList<String> filterList = getSystemFileFilterList(environment, systemFile);
        StringBuffer filterBuffer;

        if (filterList != null) {
            filterBuffer = filterToPattern(filterList);
            if (filterBuffer != null)
                filter = filterBuffer.toString();
        }
        return filter;
    }

    /**
     * checks if given system-file has filter assigned in the environment
     * @param environment the current environment
     * @param systemFile the current systemfile
     * @return true if a filter is assigned
     */
    public boolean hasFilter(String environment, IPalTypeSystemFile systemFile) {
        boolean hasFilter = false;
        ArrayList<String> filterList = getSystemFileFilterList(environment, systemFile);
        
        if (filterList != null) {
            // True whenever a list comes back, even if it is empty or its names resolve to no
            // pattern. So true here does not imply that getSystemFileFilter returns something
            // other than "*".
            hasFilter = true;
        }
        return hasFilter;
    }

    /**
     * checks if library has filter assigned in the environment
     * @param environment the current environment
     * @param systemFile the current systemfile
     * @param library the current library
     * @return true if a filter is assigned
     */
    public boolean hasFilter(String environment, IPalTypeSystemFile systemFile, String library) {
        boolean hasFilter = false;
        ArrayList<String> filterList = getLibraryFilterList(environment, systemFile, library);
        
        if (filterList != null) {
            hasFilter = true;
        }
        return hasFilter;
    }

    /**
     * get the filter string of the library for given environment
     * @param environment the current environment
     * @param systemFile the current systemfile
     * @param library the current library
     * @return String delimited list of filter patterns or "*"
     */
    public String getLibraryFilter(String environment, IPalTypeSystemFile systemFile, String library) {
        String filter = ASTERISK;
        ArrayList<String> filterList = getLibraryFilterList(environment, systemFile, library);
        StringBuffer filterBuffer;

        if (filterList != null) {
            filterBuffer = filterToPattern(filterList);
            if (filterBuffer != null)
                filter = filterBuffer.toString();
        }
        return filter;
    }

    /**
     * Apply given list of filter names and retrieve all compounded patterns
     * @param filterList list of filter names
     * @return String buffer with pattern strings delimited by ";"
     */
    private StringBuffer filterToPattern(ArrayList<String> filterList) {
        // Example: filter X with "B*;A*" and filter Y with "*;A*;C*" give "A*;B*;C*". Names with
        // no matching filter are skipped. The result is null when no pattern remains, and callers
        // then fall back to "*".
        StringBuffer patternBuffer = null;
        if (filterList != null) {
            ArrayList<String> patternList = new ArrayList<String>();
            for (String name : filterList) {
                NdvViewFilterInfo info = findFilter(name);
                if (info != null) {
                    int start = 0, end = 0, index = 0;
                    boolean ignore = false;
                    StringBuffer filterPattern = new StringBuffer(info.getPatternString());
                    // retrieve all the patterns, delimited by ";"
                    while (end < filterPattern.length()) {
                        end = filterPattern.indexOf(DELIMITER, start);
                        if (end == -1)
                            end = filterPattern.length();
                        // an item found
                        // ignore asterisk or in case of empty string
                        if ((start == end) || (filterPattern.substring(start, end).compareTo(ASTERISK)) == 0) {
                            ignore = true;
                        }
                        else {
                            // check the pattern list for existing patterns and figure out
                            // the index for the new item
                            for (int i = 0; i < patternList.size(); i++) {
                                int compareResult = patternList.get(i).compareTo(filterPattern.substring(start, end));
                                if (compareResult > 0) {
                                    index = i;
                                    break;
                                } else if (compareResult == 0) {
                                    ignore = true;
                                    break;
                                } else {
                                    index = i + 1;
                                    continue;
                                }
                            }
                        }
                        // don't ignore the item
                        if (!ignore)
                            // add new item
                            patternList.add(index, filterPattern.substring(start, end));

                        // Skip past the delimiter and clear the flag so the next item is judged on
                        // its own.
                        start = end + 1;
                        ignore = false;
                    }
                }
            }
            if (patternList.size() > 0) {
                // there are patterns
                patternBuffer = new StringBuffer();
                // create a consolidated list separated by ";"
                for (String pattern : patternList) {
                    if (patternBuffer.length() > 0)
                        patternBuffer.append(DELIMITER);
                    patternBuffer.append(pattern);
                }
            }
        }
        return patternBuffer;
    }

    /**
     * Retrieve the assigned filter list
     * @param environment the current environment
     * @param systemFile the current systemfile
     * @param library the current library
     * @return the filterList
     */
    public ArrayList<String> getLibraryFilterList(String environment, IPalTypeSystemFile systemFile, String library) {
        // Null when the environment is unknown or nothing is assigned to the library.
        ArrayList<String> filterList = null;
        NdvViewFilterAssignInfo assignInfo = null;
        
        if (assignments != null) {
            for (NdvViewFilterAssignInfo info : assignments) {
                if (info.getEnvironmentName().equals(environment)) {
                    assignInfo = info;
                    break;
                }
            }
            if (assignInfo != null)
                filterList = assignInfo.getLibraryFilter(systemFile, library);
        }
        return filterList;
    }
    
    /**
     * check if filter is used in assignments
     * if found no need to check further
     * @param filterName the filter name
     * @return true if found
     */
    public boolean isFilterUsed(String filterName) {
        if (assignments != null) {
            for (NdvViewFilterAssignInfo info : assignments) {
                ArrayList<NdvViewFilterSystemFileInfo> systemFileInfos = info.getSystemFiles();
                if (systemFileInfos == null)
                    continue;
                for (NdvViewFilterSystemFileInfo sFInfo: systemFileInfos) {
                    // The first assignment found, on a file or a library, ends the search.
                    if ((sFInfo.getFilters() != null) && sFInfo.getFilters().contains(filterName))
                        // filter assigned to a file
                        return true;
                    ArrayList<NdvViewFilterLibraryInfo> libInfos = sFInfo.getLibraries();
                    if (libInfos == null)
                        continue;
                    for (NdvViewFilterLibraryInfo lInfo: libInfos) {
                        if (lInfo.getFilters().contains(filterName))
                            // filter assigned to a library
                            return true;
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * check if filter is used in assignments of a specific environment
     * @param filterName the filter name
     * @param enviroment the current environment
     * @return true if found
     */
    public boolean isFilterUsedFromEnvironment(String filterName, String enviroment) {
        if (assignments != null) {
            for (NdvViewFilterAssignInfo info : assignments) {
                // Only assignments of the given environment are checked.
                if (info.getEnvironmentName().equals(enviroment)) {
                    ArrayList<NdvViewFilterSystemFileInfo> systemFileInfos = info.getSystemFiles();
                    if (systemFileInfos == null)
                        continue;
                    for (NdvViewFilterSystemFileInfo sFInfo : systemFileInfos) {
                        if ((sFInfo.getFilters() != null) && sFInfo.getFilters().contains(filterName))
                            // filter assigned to a file
                            return true;
                        ArrayList<NdvViewFilterLibraryInfo> libInfos = sFInfo.getLibraries();
                        if (libInfos == null)
                            continue;
                        for (NdvViewFilterLibraryInfo lInfo : libInfos) {
                            if (lInfo.getFilters().contains(filterName))
                                // filter assigned to a library
                                return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * update filter name in assignments
     * @param oldFilterName the old filter name
     * @param newFilterName the new filter name
     */
    public void updateFilterAssignment(String oldFilterName, String newFilterName) {
        if (assignments != null) {
            for (NdvViewFilterAssignInfo info : assignments) {
                ArrayList<NdvViewFilterSystemFileInfo> systemFileInfos = info.getSystemFiles();
                if (systemFileInfos == null)
                    continue;
                int ind;
                // after a change the scan resumes at the changed system file
                for (int sfIndex = 0; sfIndex < systemFileInfos.size(); sfIndex = ind) {
                    for (ind = sfIndex; ind < systemFileInfos.size(); ind++) {
	                    ArrayList<NdvViewFilterLibraryInfo> libInfos = systemFileInfos.get(ind).getLibraries();
	                    if (libInfos != null) {
	                        int ind2;
	                        // set filter of files library
	                        for (int libIndex = 0; libIndex < libInfos.size(); libIndex = ind2) {
	                            for (ind2 = libIndex; ind2 < libInfos.size(); ind2++) {
	                                if (libInfos.get(ind2).getFilters().contains(oldFilterName)) {
	                                    // The new name is added before the old one is removed, so
	                                    // the library holds at least one filter name between the
	                                    // two calls.
	                                    systemFileInfos.get(ind)
	                                        .addLibraryFilter(libInfos.get(ind2).getName(), newFilterName);
	                                    systemFileInfos.get(ind)
	                                        .removeLibraryFilter(libInfos.get(ind2).getName(), oldFilterName);
	                                    break;
	                                }
	                            }
	                        }
	                    }
	                    // set filter of the system file
	                    if ((systemFileInfos.get(ind).getFilters() != null) && 
	                            systemFileInfos.get(ind).getFilters().contains(oldFilterName)) {
	                        info.addFilter(systemFileInfos.get(ind).getSystemFile(), newFilterName);
	                        info.removeFilter(systemFileInfos.get(ind).getSystemFile(), oldFilterName);
	                        break;
	                    }
                    }
                }
            }
        }
    }
    
    /**
     * remove filter and its assignments
     * @param filterName the filter name
     */
    public void removeFilter(String filterName) {
        if (filters != null) {
        	for (NdvViewFilterInfo info : filters) {
	            // compareTo equal to 0 means an exact, case-sensitive name match.
	            if (info.getName().compareTo(filterName) == 0) {
	            	// The break is required for the same reason, and it also means only the first
	            	// filter with this name is removed.
	            	filters.remove(info);
	            	break;
	            }
        	}
        }
        // update all assignments
        if (assignments != null) {
            for (NdvViewFilterAssignInfo info : assignments) {
                ArrayList<NdvViewFilterSystemFileInfo> systemFileInfos = info.getSystemFiles();
                if (systemFileInfos == null)
                    continue;
                int ind;
                // after a change the scan resumes at the changed system file
                for (int sfIndex = 0; sfIndex < systemFileInfos.size(); sfIndex = ind) {
	                for (ind = sfIndex; ind < systemFileInfos.size(); ind++) {
	                    // libraries
	                    ArrayList<NdvViewFilterLibraryInfo> libInfos = systemFileInfos.get(ind).getLibraries();
	                    if (libInfos != null) {
	                        int ind2;
	                        for (int libIndex = 0; libIndex < libInfos.size(); libIndex = ind2) {
	                            for (ind2 = libIndex; ind2 < libInfos.size(); ind2++) {
	                                if (libInfos.get(ind2).getFilters().contains(filterName)) {
	                                    systemFileInfos.get(ind)
	                                        .removeLibraryFilter(libInfos.get(ind2).getName(), filterName);
	                                    break;
	                                }
	                            }
	                        }
	                    }
	                    // system file
	                    if ((systemFileInfos.get(ind).getFilters() != null) 
	                            && systemFileInfos.get(ind).getFilters().contains(filterName)) {
	                        info.removeFilter(systemFileInfos.get(ind).getSystemFile(), filterName);
	                        break;
	                    }
	                }
                }
            }
        }
    }
}
