/*
 * Keeps the view-filter assignments of one environment as a three-level tree: a list of
 * system-file entries, each holding its own filter strings and a list of library entries that hold
 * filter strings of their own. The outer methods find or create the system-file entry through
 * addSystemFile and pass the work on to it, and that entry in turn finds or creates the library
 * entry by name. Each list stays null until its first add and is set back to null when a removal
 * empties it, so null means "none" throughout and getters may return null. Removals work back up
 * the tree, dropping a library that lost its last filter and a system file left with neither
 * filters nor libraries.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver;

import com.zallador.naturalone.natural.pal.external.IPalTypeSystemFile;

import java.util.ArrayList;

public class NdvViewFilterAssignInfo {
	
	/**
	 * Environment this whole tree belongs to; it is set only in the constructor.
	 */
	private String environmentName;
	/**
	 * Null while no system file has an entry; removeSystemFile resets it to null when the last
	 * entry goes.
	 */
	private ArrayList<NdvViewFilterSystemFileInfo> systemFiles = null;
	
	/**
	 * Entry for one system file, matched by equals on the IPalTypeSystemFile; filters apply to the
	 * whole system file, while libraries carry per-library filters.
	 */
	public  class NdvViewFilterSystemFileInfo { 
		private IPalTypeSystemFile systemFile;
		private ArrayList<NdvViewFilterLibraryInfo> libraries;
		private ArrayList<String> filters;
		
		public NdvViewFilterSystemFileInfo(IPalTypeSystemFile sysFile)
		{
			systemFile = sysFile;
		}
			
		public IPalTypeSystemFile getSystemFile(){
			return systemFile;
		}
		public ArrayList<NdvViewFilterLibraryInfo> getLibraries(){
			return libraries;
		}
		
		public ArrayList<String> getFilters(){
			return filters;
		}
		
		/**
		 * Linear search by exact library name; returns null both when no library matches and when
		 * the matched library has no filters.
		 */
		public ArrayList<String> getLibraryFilters(String library){
			NdvViewFilterLibraryInfo info = null;
			if (libraries != null)
			{
				for (NdvViewFilterLibraryInfo lib : libraries)
				{
					if (lib.getName().equals(library))
					{
						info = lib;
						break;
					}
				}
			}
			if (info != null)
			{
				return info.getFilters();
			}
			return null;
		}
		/**
		 * Duplicates are ignored, so adding "A" twice leaves a single "A".
		 */
		public void addFilter(String filter){
			if(filters == null){
				filters = new ArrayList<String>();
			}
			if(!filters.contains(filter)){
				filters.add(filter);
			}
		}
		public void addLibrary(NdvViewFilterLibraryInfo info){
			if (libraries == null)
			{
				libraries = new ArrayList<NdvViewFilterLibraryInfo>();
			}
			libraries.add(info);
		}
		/**
		 * Setting the list to null once it is empty keeps the null-means-none rule that the outer
		 * removeFilter checks before dropping this entry.
		 */
		public void removeFilter(String filter){
			if (filters != null)
			{
				filters.remove(filter);
				if (filters.size() == 0)
				{
					filters = null;
				}
			}
		}
		
		/**
		 * Callers here pass an entry that was found in libraries, so the list is non-null at that
		 * point.
		 */
		public void removeLibrary(NdvViewFilterLibraryInfo info)
		{
			if (info != null)
			{
				libraries.remove(info);
				if (libraries.size() == 0)
				{
					libraries = null;
				}
			}
		}
		
		/**
		 * Stores the given list itself as the system-file filter list; a null or empty list is
		 * stored as is.
		 */
		public void setFilter(ArrayList<String> filter){
			filters = filter;
		}
		
		/**
		 * Finds the library by name or creates and appends it, then adds the filter with its
		 * duplicate check; for example, adding "X" to library "LIB" on an empty entry gives
		 * libraries [LIB] with filters [X].
		 */
		public void addLibraryFilter(String library, String filter) {
			NdvViewFilterLibraryInfo info = null;
			if (libraries != null)
			{
				for (NdvViewFilterLibraryInfo lib : libraries)
				{
					if (lib.getName().equals(library))
					{
						info = lib;
						break;
					}
				}
			} else {
				libraries = new ArrayList<NdvViewFilterLibraryInfo>();
			}
			if (info == null)
			{
				info = new NdvViewFilterLibraryInfo(library);
				addLibrary(info);
			}
			info.addFilter(filter);
		}
		
		/**
		 * When this removes a library's last filter, that library's list turns null and the
		 * library itself is dropped, which may in turn set libraries to null.
		 */
		public void removeLibraryFilter(String library, String filter){
			
			NdvViewFilterLibraryInfo info = null;
			if (libraries != null)
			{
				for (NdvViewFilterLibraryInfo lib : libraries)
				{
					if (lib.getName().equals(library))
					{
						info = lib;
						break;
					}
				}
			}
			if (info != null)
			{
				info.removeFilter(filter);
				if (info.getFilters() == null)
				{
					removeLibrary(info);
				}
			}
		}
		
		/**
		 * Same find-or-create step as addLibraryFilter, but it replaces the library's whole filter
		 * list instead of adding one entry.
		 */
		public void setLibraryFilter(String library, ArrayList<String> filter){
			NdvViewFilterLibraryInfo info = null;
			if (libraries != null)
			{
				for (NdvViewFilterLibraryInfo lib : libraries)
				{
					if (lib.getName().equals(library))
					{
						info = lib;
						break;
					}
				}
			} else {
				libraries = new ArrayList<NdvViewFilterLibraryInfo>();
			}
			if (info == null)
			{
				info = new NdvViewFilterLibraryInfo(library);
				addLibrary(info);
			}
			info.setFilter(filter);
		}
	}
	
	/**
	 * Filter strings for one library, identified by name.
	 */
	public class NdvViewFilterLibraryInfo {
		private String name;
		private ArrayList<String> filters;
		
		public NdvViewFilterLibraryInfo(String name){
			this.name = name;
		}
		
		public String getName(){
			return name;
		}
		
		public ArrayList<String> getFilters(){
			return filters;
		}
		
		public void addFilter(String filter){
			if (filters == null)
			{
				filters = new ArrayList<String>();
			}
			if (!filters.contains(filter))
			{
				filters.add(filter);
			}
		}
		
		public void removeFilter(String filter)
		{
			if (filters != null)
			{
				filters.remove(filter);
				if (filters.size() == 0)
				{
					filters = null;
				}
			}
		}

		public void setFilter(ArrayList<String> filter)
		{
			filters = filter;
		}

	}
	
	public NdvViewFilterAssignInfo(String name)
	{
		environmentName = name;
	}
	
	/**
	 * Returns the existing entry whose system file equals sysFile, or appends a new empty one; the
	 * add and set methods below go through here, so they create entries as needed.
	 */
	public NdvViewFilterSystemFileInfo addSystemFile(IPalTypeSystemFile sysFile) {
		NdvViewFilterSystemFileInfo sInfo = null;
		if (systemFiles != null) {
			for (NdvViewFilterSystemFileInfo info : systemFiles) {
				if (info.getSystemFile().equals(sysFile)) {
					sInfo = info;
					break;
				}
			}
		} else {
			systemFiles = new ArrayList<NdvViewFilterSystemFileInfo>();
		}

		if (sInfo == null) {
			sInfo = new NdvViewFilterSystemFileInfo(sysFile);
			systemFiles.add(sInfo);
		}
		return sInfo;
	}

	public void addFilter(IPalTypeSystemFile sysFile, String filter) {
		NdvViewFilterSystemFileInfo sInfo;
		sInfo = addSystemFile(sysFile);
		sInfo.addFilter(filter);
	}
	
	public void removeSystemFile(NdvViewFilterSystemFileInfo info)
	{
		if (info != null)
		{
			systemFiles.remove(info);
			if (systemFiles.size() == 0)
			{
				systemFiles = null;
			}
		}
	}
	
	/**
	 * The entry is dropped only when both its filters and its libraries are null, so an entry that
	 * still has library filters survives.
	 */
	public void removeFilter(IPalTypeSystemFile sysFile, String filter){
		
		NdvViewFilterSystemFileInfo sInfo = null;
		
		if (systemFiles  != null)
		{
			for (NdvViewFilterSystemFileInfo info : systemFiles)
			{
				if (info.getSystemFile().equals(sysFile))
				{
					sInfo = info;
					break;
				}
			}
		}
		if (sInfo != null){

			sInfo.removeFilter(filter);
			if (sInfo.getFilters() == null && sInfo.getLibraries() == null)
			{
				removeSystemFile(sInfo);
			}
		}
	}
	
	public void addFilter(IPalTypeSystemFile sysFile, String library, String filter)
	{
		NdvViewFilterSystemFileInfo sInfo;
		sInfo = addSystemFile(sysFile);
		sInfo.addLibraryFilter(library, filter);
	}
	
	/**
	 * Same pruning as the two-argument removeFilter, applied after removing from the named
	 * library.
	 */
	public void removeFilter(IPalTypeSystemFile sysFile, String library, String filter){
		
		NdvViewFilterSystemFileInfo sInfo = null;

		if (systemFiles  != null)
		{
			for (NdvViewFilterSystemFileInfo info : systemFiles)
			{
				if (info.getSystemFile().equals(sysFile))
				{
					sInfo = info;
					break;
				}
			}
		}
		if (sInfo != null){
			
			sInfo.removeLibraryFilter(library, filter);
			if (sInfo.getFilters() == null && sInfo.getLibraries() == null)
			{
				removeSystemFile(sInfo);
			}
		}
	}
	
	/**
	 * The entry is created if absent before its list is replaced, so even a null list leaves an
	 * entry behind.
	 */
	public void setFilter(IPalTypeSystemFile sysFile, ArrayList<String> filter){
		NdvViewFilterSystemFileInfo sInfo;
		sInfo = addSystemFile(sysFile);
		sInfo.setFilter(filter);;
	}
	
	public void setFilter(IPalTypeSystemFile sysFile, String library, ArrayList<String> filter){
		NdvViewFilterSystemFileInfo sInfo;
		sInfo = addSystemFile(sysFile);
		sInfo.setLibraryFilter(library, filter);
	}
	
	public String getEnvironmentName()
	{
		return environmentName;
	}
	public ArrayList<NdvViewFilterSystemFileInfo> getSystemFiles()
	{
		return systemFiles;
	}
	
	/**
	 * Returns null when the system file has no entry or its entry has no system-file-level
	 * filters.
	 */
	public ArrayList<String> getSystemFileFilter(IPalTypeSystemFile sysFile)
	{
		NdvViewFilterSystemFileInfo sInfo = null;
		if (systemFiles != null)
		{
			for (NdvViewFilterSystemFileInfo info : systemFiles)
			{
				if (info.getSystemFile().equals(sysFile))
				{
					sInfo = info;
					break;
				}
			}
		}
		if (sInfo != null)
		{
			return sInfo.getFilters();
		} 
		return null;
	}
	
	/**
	 * Returns null when either the system file or the library has no entry.
	 */
	public ArrayList<String> getLibraryFilter(IPalTypeSystemFile sysFile, String library)
	{
		NdvViewFilterSystemFileInfo sInfo = null;
		if (systemFiles != null)
		{
			for (NdvViewFilterSystemFileInfo info : systemFiles)
			{
				if (info.getSystemFile().equals(sysFile))
				{
					sInfo = info;
					break;
				}
			}
		}
		if (sInfo != null)
		{
			return sInfo.getLibraryFilters(library);
		} 
		return null;
	}
	
}
