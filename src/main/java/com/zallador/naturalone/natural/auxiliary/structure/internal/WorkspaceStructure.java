package com.zallador.naturalone.natural.auxiliary.structure.internal;

import com.zallador.naturalone.natural.auxiliary.project.internal.INaturalFileProperties;
import com.zallador.naturalone.natural.auxiliary.project.internal.NaturalFileProperties;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

/**
 * This class handles the path configuration file for projects in a Natural workspace.
 * ** Supports path file, and root path "Natural-Libraries".
 * ** Supports path file, but no root path.
 *
 */
public class WorkspaceStructure 
{
	private static final String fileSeparator = System.getProperty("file.separator");
	
	private static String[] rootFolderIgnoreList = new String[] {
		"/.settings/", 
		"/Application-Modeler/",
		"/Business-Services/",
		"/User-Interface-Components/"
	};

	/**
	 * Returns "Natural-Libraries" when the project directory has a matching entry. Otherwise it
	 * returns "", meaning library folders lie directly in the project.
	 */
	protected static String determineDefaultRootFolder(String projectPath)
	{
		File project = new File(projectPath);
		if (project != null) {
			FileFilter filter = new WorkspaceStructureFilter("Natural-Libraries"); //$NON-NLS-1$
			File[] files = project.listFiles(filter);
			if (files != null && files.length > 0) {
				return "Natural-Libraries"; //$NON-NLS-1$
			}
		}
		return ""; //$NON-NLS-1$
	}
	
	/**
	 * Recursive read of all removable folders from a root / library name pair.
	 * @param folders Folder array
	 * @param parentFile Current folder to proceed
	 * @param libraryName Library name to filter
	 * @return Filtered folder array
	 */
	private ArrayList<String> getFolderList(
		ArrayList<String> folders,
		File parentFile,
		String libraryName)
	{
		if (parentFile == null || !parentFile.exists()) {
			return folders;
		}
		
		final String parentLibraryName = getLibraryNameFromFile(parentFile);
		File[] members = listFiles(parentFile);
		for (File member : members) {
			final String memberLibraryName = getLibraryNameFromFile(member);
			// A member matches if its own name is the library, or if it has no name and its direct
			// parent's own name is the library. The parent's name is not inherited, so a nameless
			// folder two levels below the library is not added.
			if (
				libraryName.equals(memberLibraryName)
				|| (memberLibraryName.length() == 0
				&& libraryName.equals(parentLibraryName)))
			{
				folders.add(makeFolder(member.getPath()));
			}
			
			// Recursion descends into every member, matched or not, so the whole tree below the
			// root is walked. This is why getFolderList caches its result.
			folders = getFolderList(folders, member, libraryName);
		}
		return folders;
	}

	
	/**
	 * Collects all folders below the root path that belong to the given library.
	 */
	private ArrayList<String> getFolderListFromRoot(String libraryName) {
		
		File parentFile = new File(getRootPath());
		if (parentFile == null || !parentFile.exists()) {
			return new ArrayList<String>();
		}
		
		ArrayList<String> folders = new ArrayList<String>();
		File[] files = listFiles(parentFile);
		String folder;
		
		for (File member : files) {
			
			String memberName = getLibraryNameFromFile(member);
			
			if (libraryName.equals(memberName)) {
				String path = member.getPath();
				folder = makeFolder(path);
				folders.add(folder);
			}
			folders = getFolderList(folders, member, libraryName);
		}
		return folders;
	}
	
	/**
	 * Returns the library name for the given directory.
	 * @param file  File for the directory. 
	 * @return The (possibly empty) library name of the directory.
	 */
	private String getLibraryNameFromFile(File file) {
		String filePath = file.getPath();
		// Converts platform separators so the path matches the '/'-based workspace, root and
		// property keys.
		if (fileSeparator.charAt(0) != FOLDER_SEPARATOR) {
			filePath = filePath.replace(fileSeparator.charAt(0), FOLDER_SEPARATOR);
		}
		return getLibraryName(filePath);
	}
	
	/**
	 * Returns the library name for the given folder.
	 * @param folder Folder, directly assigned to a library.
	 * @return Library name for the specified folder, else an empty string
	 */
	private String getLibraryNameInt(String folder) {
		
		// Resolution order: an explicit mapping from the paths file wins; otherwise an SRC/RES/ERR
		// folder under a library has no name of its own; otherwise the last segment is used if it
		// passes the name check.
		String libraryName = (String) getProperties().get(folder);
		if (libraryName != null && libraryName.length() != 0) {
			return libraryName;
		} 
		
		if (getLibraryCheck().isSubFolder(folder)) {
			return ""; //$NON-NLS-1$
		}
		
		String folderName = folder;
		int pos = folder.lastIndexOf(FOLDER_SEPARATOR);
		// A folder ending in the separator has no last segment and yields no name.
		if (pos >= 0 && folder.length() > pos + 1) {				
			folderName = folder.substring(pos + 1);
			if (getLibraryCheck().checkName(folderName)) {
				return folderName;			
			}
		}
		return ""; //$NON-NLS-1$
	}
	
	/**
	 * Returns the cached folder list of the specified library name.
	 * @param libraryName Library name.
	 * @return Cached folder list, or null if none is cached.
	 */
	private String[] getStoredFolderList(String libraryName) {
		return libraryFolderList.get(libraryName);
	}	
	
	private String makeFolder(String path) {
		if (path == null) {
			return ""; //$NON-NLS-1$
		}
		
		path = path.replace(fileSeparator.charAt(0), FOLDER_SEPARATOR);
		
    	// The trailing separator requires the path to lie strictly below the root path, so the
    	// root itself maps to "".
    	if (!path.startsWith(getRootPath() + (FOLDER_SEPARATOR))) {
    		return ""; //$NON-NLS-1$
    	}
    	
		// Only the workspace part is cut off, so the result keeps the project folder. For example,
		// "C:/ws/PROJ/Natural-Libraries/LIB" becomes "/PROJ/Natural-Libraries/LIB" with workspace
		// "C:/ws".
		int offset = getWorkspacePath().length();
		
		return path.substring(offset);
	}
		
	/**
	 * Stores a folder list in the cache for the
	 * specified library name.
	 * 
	 * @param libraryName Library name.
	 * @param folderList Folder list to be stored for the library name.
	 */
	private void setStoredFolderList(String libraryName, String[] folderList) {
		libraryFolderList.put(libraryName, folderList);
	}
	
	/** 
	 * Dynamic cached folder list per library in the
	 * current project.
	 */
	private HashMap<String, String[]> libraryFolderList = new HashMap<String, String[]>();
	
	/**
	 * Sets the workspace path to use.
	 * @param workspacePath New workspace path. 
	 */
	private void setWorkspacePath(String workspacePath) {
		this.workspacePath = workspacePath.replace(fileSeparator.charAt(0), FOLDER_SEPARATOR);
	}
	
	/**
	 * Sets the new project root path to use.
	 * @param projectRootPath New project root path. Ignored if null.
	 */
	protected void setProjectRootPath(String projectRootPath) {
		if (projectRootPath != null) {
			this.projectRootPath = projectRootPath.replace(fileSeparator.charAt(0), FOLDER_SEPARATOR);
		}
	}
	
	/**
	 * Sets the name check to use.
	 * @param libraryNameCheck Library name check.
	 */
	protected void setLibraryNameCheck(INaturalLibraryCheck libraryNameCheck) {
		// A null check falls back to the built-in LibraryNameCheck, so libraryCheck is never null
		// after construction.
		if (libraryNameCheck == null) {
			libraryNameCheck = new LibraryNameCheck();
		}
		libraryCheck = libraryNameCheck;
	}
	
	/**
	 * Returns the current workspace path.
	 * @return Current workspace path.
	 */
	protected String getWorkspacePath() {
		return workspacePath;
	}
	
	/**
	 * Returns the current project root path.
	 * @return Current project root path.
	 */
	protected String getProjectRootPath() {
		return projectRootPath;
	}
	
	/**
	 * Sets the new project name to use.
	 * @param projectName New project name.
	 */
	protected void setProjectName(String projectName) {
		this.projectName = projectName;
	}
	
	/**
	 * Returns the currendt project name.
	 * @return Current project name.
	 */
	protected String getProjectName() {
		return projectName;
	}
	
	
	/**
	 * Returns the current project path.
	 * @return Current project path.
	 */
	public String getProjectPath() {
		final String projectRootPath = getProjectRootPath();
		// A non-empty explicit project root path wins. setProjectRootPath ignores null, so the
		// field then stays "" and the workspace/project form is used.
		if (!projectRootPath.isEmpty()) {
			return projectRootPath;
		}
		return getWorkspacePath() +  "/" + getProjectName(); //$NON-NLS-1$
	}

	
	/**
	 * Returns the current project folder:
	 * @return Current project folder.
	 */
	protected String getProjectFolder() {
		return "/" + getProjectName(); //$NON-NLS-1$
	}
	
	/**
	 * Returns the current root folder.
	 * @return Current root folder.
	 */
	public String getRootFolder() {
		// "" when there is no root name, so concatenations such as getProjectFolder() +
		// getRootFolder() still form valid paths.
		return getRootName().length() > 0 ? ("/" + getRootName()) : ""; //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * Sets the new root directory name to use.
	 * @param rootName New root directory name.
	 */
	protected void setRootName(String rootName) {
		this.rootName = rootName;
	}
	
	/**
	 * Returns the current root directory name.
	 * @return Current root directory name.
	 */
	protected String getRootName() {
		return rootName;
	}
	
	/**
	 * Returns the current root path.
	 * @return Current root path.
	 */
	protected String getRootPath() {
		return getProjectPath() + (getRootName().length() > 0 ? ("/" + getRootName()) : ""); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * Returns the current library name check to use.
	 * @return Current library name check.
	 */
	protected INaturalLibraryCheck getLibraryCheck() {
		return libraryCheck;
	}
	
	/**
	 * Lists contained files.
	 * @param parentFile Current file to proceed.
	 * @return Array of files.
	 */
	protected File[] listFiles(File parentFile) {
		return parentFile.listFiles(new WorkspaceStructureFilter("")); //$NON-NLS-1$
	}
	
	/**
	 * Read the properties of a workspace structure.
	 */
	protected void readPathsFile() {

		// A missing file leaves the properties empty. Read errors are ignored, so a partial load
		// stays in place.
		File file = new File(getPathsFilePath());
		if (!file.exists()) {
			return;
		}
		try {
			InputStream inputStream = null;
			try {
				// Open input stream
				inputStream = new FileInputStream(file);

				// Load property information
				getProperties().load(inputStream);
			}
			finally {
				// Close stream, if it was opened
				if (inputStream != null) {
					inputStream.close();
				}
			}
		}
		catch (IOException exception) {
		}
	}
	
	/**
	 * The library name check in use.
	 */
	private INaturalLibraryCheck libraryCheck = null; 
	
	private class LibraryNameCheck implements INaturalLibraryCheck 
	{
		private static final int MAX_LIBNAME_LENGTH = 8;

		public boolean checkName(String libraryName) {
			// Valid names are 1 to 8 characters, already upper case, contain no dot and start with
			// a letter. "DVLPLIB" passes; "dvlplib", "1LIB" and "LIBRARY01" fail.
			if (libraryName == null || libraryName.length() == 0 || libraryName.length() > MAX_LIBNAME_LENGTH) {
				return false;
			}
			
			if (!libraryName.equals(libraryName.toUpperCase())) {
				return false;
			}
			
			if (libraryName.indexOf('.') >= 0) {
				return false;
			}
			
			if (!Character.isLetter(libraryName.charAt(0))) {
				return false;
			}
			
			return true;
		}
		
		/**
		 * Returns if this folder is a subfolder (SRC, ERR, RES),
		 * which is assigned to a library already.
		 * @return True if the folder is a sub folder, else false
		 */
		public boolean isSubFolder(String folderName) {
			
			int pos = folderName.lastIndexOf(FOLDER_SEPARATOR);
			// A top-level folder such as "/SRC" has no parent library folder, so it is never
			// treated as a subfolder.
			if (pos <= 0) {
				return false;
			}
			
			String name = folderName.substring(pos + 1);
			if (name.equals("SRC") || name.equals("RES") || name.equals("ERR")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				String parentFolder = folderName.substring(0, pos);
				// parentFolder is root-relative, so the project and root folders are put back in
				// front for findLibraryName to accept it. This recursion ends because each call
				// works on a shorter parent path.
				String libraryName = findLibraryName(getProjectFolder() + getRootFolder() + parentFolder);
				if (libraryName.length() > 0) {
					return true;
				}
			}
			return false;
		}
	}
	
	/**
	 * Returns if this folder is a subfolder (SRC, ERR, RES).
	 * @param name Folder name.
	 * @return True if the folder is a sub folder, else false
	 */
	protected boolean isSubFolderName(String name) {
		// Tests the name only; unlike LibraryNameCheck.isSubFolder, it does not require a library
		// parent.
		return (name.equals("SRC") || name.equals("RES") || name.equals("ERR")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
	
	/**
	 * Returns whether this directory is a project directory.
	 * 
	 * @param projectDirectory Directory.
	 * @return <code>true</code> if this directory is a project 
	 *                           directory, else <code>false</code>. 
	 */
	public static boolean isProjectDirectory(File projectDirectory) {
		if (projectDirectory == null) {
			return false;
		}
		if (!projectDirectory.isDirectory()) {
			return false;
		}
		if (!projectDirectory.exists()) {
			return false;
		}
		
		File naturalProjectFile = new File(projectDirectory, ".natural"); //$NON-NLS-1$
		if (naturalProjectFile.exists()) {
			return true;
		}

		return false;
	}
	
	/**
	 * Creates a Natural workspace structure object.
	 * @param uri Path on file system.
	 */
	public static WorkspaceStructure create(
			URI uri, 
			INaturalLibraryCheck nameCheck) 
	{
		final String filePath = uri.getPath();
		return create(filePath, nameCheck);
	}
	
	/**
	 * Creates a Natural workspace structure object.
	 * @param filePath Path on file system.
	 */
	public static WorkspaceStructure create(
			String filePath, 
			INaturalLibraryCheck nameCheck) 
	{
		boolean projectDirectoryIdentified = true;
		
		File fileInProject = new File(filePath);

		// Climbs towards the file system root until a directory holding ".natural" is found.
		// Reaching the top, or a parent that does not exist, returns null.
		while (!isProjectDirectory(fileInProject)) {
			
			fileInProject = fileInProject.getParentFile();
			if (fileInProject == null || !fileInProject.exists()) {
				projectDirectoryIdentified = false;
				break;
			}
		}
		
		if (!projectDirectoryIdentified) {
			return null;
		}
		
		File projectFolder = fileInProject;
		
		File workspaceFolder = projectFolder.getParentFile();
		if (!workspaceFolder.exists()) {
			return null;
		}

		String workspacePath;
		try {
			// The canonical path resolves "." and ".." and is used as the workspace path from here
			// on.
			workspacePath = workspaceFolder.getCanonicalPath();
		}
		catch (IOException exception) {
			workspacePath = null;
		}
		if (workspacePath == null) {
			return null;
		}
		return create(workspacePath, null, projectFolder.getName(), null, nameCheck);
	}
	    
    /**
     * Creates a Natural workspace structure object.
     * @param workspacePath Path on file system.
     * @param projectRootPath root path of the project, or null.
     * @param projectName name of the project.
     * @param rootName the root name to use. If null, default root.
     * @param nameCheck Name check for libraries.
     */
    public static WorkspaceStructure create(
    		String workspacePath,
			String projectRootPath,
    		String projectName,
    		String rootName,
    		INaturalLibraryCheck nameCheck) 
    {
    	if (workspacePath == null || workspacePath.length() == 0) {
    		return null;
    	}
    	if (projectName == null || projectName.length() == 0) {
    		return null;
    	}
    	
    	// remove tailing slash from workspace path.
    	if (workspacePath.charAt(workspacePath.length() - 1) == FOLDER_SEPARATOR) {
    		workspacePath = workspacePath.substring(0, workspacePath.length() - 1);
    	}
    
        File file = new File(workspacePath);
        if (!file.exists()) {
            return null;
        }

        file = new File(workspacePath + "/" + projectName); //$NON-NLS-1$
        if (!file.exists()) {
            return null;
        }

    	// Determine default root folder name from Natural-Libraries
        if (rootName == null) {
        	// The default root is used only for null; passing "" explicitly means no root folder.
        	rootName = WorkspaceStructure.determineDefaultRootFolder(
        			projectRootPath != null ? projectRootPath : workspacePath + "/" + projectName);
        }
        
        WorkspaceStructure workspaceStructure = 
        		new WorkspaceStructure(workspacePath, projectRootPath, projectName, rootName, nameCheck);
        return workspaceStructure;
    }
    
    /**
     * Returns the path file prefix of the given path.
     * This is the path below the project and the root.
     * For example in: Z:/WORKSPACE/PROJECT/ROOT/DVLPLIB/SRC/FOO
     * the projectPrefix is: /DVLPLIB/SRC/FOO
     * @param path Path to analyze 
     * @return Project prefix, or an empty string, if the prefix could
     *                        not be extracted.
     */
    public String extractPrefix(String path) {
    	if (path == null) {
    		return ""; //$NON-NLS-1$
    	}
    	// The workspace prefix is optional: the path may be absolute or already begin with
    	// "/PROJECT".
    	if (path.startsWith(getWorkspacePath() + (FOLDER_SEPARATOR))) {
    		path = path.substring(getWorkspacePath().length());
    	}
    	
    	if (!path.startsWith(getProjectFolder() + (FOLDER_SEPARATOR))) {
    		return ""; //$NON-NLS-1$
    	}
    	path = path.substring(getProjectFolder().length());
    	if (getRootName().length() > 0) {
    		if (!path.startsWith(getRootFolder() + (FOLDER_SEPARATOR))) {
    			return ""; //$NON-NLS-1$
    		}
    		
    		path = path.substring(getRootFolder().length());
    	}
    	else if (inRootFolderIgnoreList(path)) {
    		return ""; //$NON-NLS-1$
    	}

    	// Rejects "" and "/" so that a valid prefix always starts with a separator and names at
    	// least one character.
    	if (path.length() <= 1 || path.charAt(0) != FOLDER_SEPARATOR) {
			return ""; //$NON-NLS-1$
		}

    	return path;
    }
    
    /**
     * Same as getLibraryName, but without parameter check, use carefully.
     * search for the library name of the given library component.
     * @param folder Can be a library component or a library, directly assigned to a library.
     * @return Library name for the specified path, else an empty string
     */
	public String findLibraryName(String folder) {
		folder = extractPrefix(folder);
		if (folder.length() == 0) {
			return ""; //$NON-NLS-1$
		}
		// Walks up one segment at a time until a level resolves to a name, e.g. "/LIB/SRC/FOO",
		// then "/LIB/SRC", then "/LIB". The prefix always starts with '/', so the last cut yields
		// "" and the loop ends.
		do {
			String libraryName = getLibraryNameInt(folder);
			if (libraryName.length() > 0) {
				return libraryName;
			}
			try {
				folder = folder.substring(0, folder.lastIndexOf(FOLDER_SEPARATOR));
			}
			catch (IndexOutOfBoundsException exception) {
				return ""; //$NON-NLS-1$
			}
		}
		while (folder.length() > 0);

		return ""; //$NON-NLS-1$
	}
	
	/**
	 * Returns a list of library names of this workspace structure.
	 * @return List of library names
	 */
	public String[] findLibraryNames() {
		List<String> libraryNamesList = new ArrayList<String>();
		Path rootFolderPath = Paths.get(getProjectPath() + getRootFolder());
		File rootFolder =  rootFolderPath.toFile();
		File[] folders = rootFolder.listFiles();
		if (folders == null) {
			return new String[0];
		}
		// Every directory under the root is listed, and a folder that does not resolve to a
		// library adds "".
		for (File folder : folders) {
			if (folder.isDirectory() && folder.exists()) {		
				String folderPath;
				try {
					folderPath = folder.getCanonicalPath();
				}
				catch (IOException exception) {
					// An empty path makes getLibraryName return "" for this folder.
					folderPath = ""; //$NON-NLS-1$
				}
				folderPath = folderPath.replace(fileSeparator.charAt(0), FOLDER_SEPARATOR);
				String libraryName = getLibraryName(folderPath);
				libraryNamesList.add(libraryName);
			}
		}
		return libraryNamesList.toArray(new String[0]);
	}

	/**
	 * Stores the library / path settings.
	 */
	public void flush() {
		// The file is rewritten as a whole from the in-memory properties. Any IOException is
		// dropped, so a failed write is not reported.
		File file = new File(getPathsFilePath());
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
			OutputStream outputStream = null;
			try {
				outputStream = new FileOutputStream(file);
				getProperties().store(outputStream, "Natural Workspace Structure"); //$NON-NLS-1$
			}
			finally {
				if (outputStream != null) {
					outputStream.close();
				}
			}
		} catch (IOException exception) {
		}	
	}

	public String getContents() {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		String contents;
		try {
			getProperties().store(outputStream, "Natural Workspace Structure"); //$NON-NLS-1$
			contents = outputStream.toString();
			outputStream.close();
		} 
		catch (IOException exception) {
			contents = ""; //$NON-NLS-1$
		}
		return contents;
	}

	/**
	 * Get array of folders, removable in directory manager.
	 * @param libraryName library name.
	 * @return list of project relative folder name, empty if none or wrong library name is given.
	 */
	public String[] getFolderList(String libraryName) {
		
		// can be slow on big folders with big project tree,
		// so we use a cache per library.
		     
		if (libraryName == null || libraryName.length() == 0 || !getLibraryCheck().checkName(libraryName)) {
			return new String[0];
		}
		// The cached array itself is returned, so a caller that changes it changes the cache. The
		// cache does not follow file system changes; it is only cleared by set or
		// resetStoredFolderList(s).
		String[] folderList = getStoredFolderList(libraryName);
		if (folderList != null) {
			return folderList;
		}
		
		List<String> folders = new ArrayList<String>();
		String[] libFolders = getFolderListFromRoot(libraryName).toArray(new String[0]);
		
		for (String folder : libFolders) {
			folders.add(folder);
		}
		
		// Properties.contains tests values, not keys, so this is true only when some stored folder
		// is mapped to this library.
		if (!getProperties().contains(libraryName)) {
			folderList = folders.toArray(new String[0]);
			setStoredFolderList(libraryName, folderList);
			return folderList;
		}

		Enumeration<Object> keys = getProperties().keys();
		
		while (keys.hasMoreElements()) {
			try {
				String key = (String) keys.nextElement();
				if (key == null || key.length() == 0) continue;
				String value = (String) getProperties().get(key);
				if (value == null) continue;
				if (!value.equals(libraryName)) continue;
				// Stored keys are relative to the root, as extractPrefix returns them. Prefixing
				// the project and root folders gives the same project-relative form as makeFolder,
				// e.g. "/DVLPLIB" becomes "/PROJ/Natural-Libraries/DVLPLIB".
				String path = getProjectFolder() + getRootFolder() + key;
				if (!folders.contains(path)) {
					folders.add(path);
				}
			}
			catch (Exception e){
				e.printStackTrace();
			}
			
		}
		
		folderList = folders.toArray(new String[0]);
		setStoredFolderList(libraryName, folderList);
		return folderList;
	}
	
	/**
	 * Returns the library name of a folder. 
	 * @param folder Source folder. 
	 * @return Library name if found, else an empty string.
	 */
	public String getLibraryName(String folder) {
		if (folder == null) {
			return ""; //$NON-NLS-1$
		}
		folder = extractPrefix(folder);
		if (folder.length() == 0) {
			return ""; //$NON-NLS-1$
		}
		return getLibraryNameInt(folder);
	}

	/**
	 * Get list of all stored libraries from property file.
	 * @param unique given if non equal names are looked for.
	 * @param sorted given if the names are to be sorted.
	 * @return list of all (or unique) stored library names, optional sorted.
	 */
	public String[] getLibraryNames(boolean unique, boolean sorted) {
		
		ArrayList<String> libraryNames = new ArrayList<String>();
		
		Iterator<Object> values = getProperties().values().iterator();
		while (values.hasNext()) {
			String libraryName = (String) values.next();
			if (unique && libraryNames.contains(libraryName)) continue;
			libraryNames.add(libraryName);
		}

		if (sorted) {
			Collections.sort(libraryNames);
		}
		return libraryNames.toArray(new String[0]);
	}
	
	/**
	 * Returns an array of strings including all possible paths
	 * of the given library.
	 * @return array of strings with all library paths.
	 */
	public String[] getPaths(String libraryName) {
		List<String> paths = new ArrayList<String>();
		
		for (String folder : getFolderList(libraryName)) {
			paths.add(folder);
		}
		return paths.toArray(new String[0]);
	}

	// Properties contents
	private PropertiesEx properties = null;	


	// Static (workspace independent) information
	public static final String DEFAULT_ROOTNAME = "Natural-Libraries"; //$NON-NLS-1$
	
	public static final char FOLDER_SEPARATOR = '/'; //$NON-NLS-1$
	
	public static final char FOLDER_PREFIX = '/'; //$NON-NLS-1$

	public static final String PATHS_FILENAME = ".paths"; //$NON-NLS-1$

	private String workspacePath = ""; //$NON-NLS-1$
	
	private String projectRootPath = ""; //$NON-NLS-1$
	
	private String projectName = ""; //$NON-NLS-1$
	
	private String rootName = ""; //$NON-NLS-1$

	public String getPathsFilePath() {
		return getProjectPath() + "/" + PATHS_FILENAME; //$NON-NLS-1$
	}
	
	/**
	 * Returns an array of strings including all paths
	 * stored in the properties for the given library.
	 * @return array of strings with the stored library paths.
	 */
	public String[] getPathsFromProperties(String libraryName) {
		
		List<String> result = new ArrayList<String>();
		
		// get properties reference
		Properties p = getProperties();
		
		// Entries here start with the project name without a leading "/", e.g.
		// "PROJ/Natural-Libraries/LIB".
		String rootPath = getProjectName() + getRootFolder();
		Object[] keys = p.keySet().toArray();
		for(int i=0; i<keys.length; i++) {
			Object key = keys[i];
			String value = p.getProperty(key.toString());
			if (value.equals(libraryName)) {
				result.add(rootPath+key.toString());
			}
		}		
		return result.toArray(new String[result.size()]);
	}
	
	/**
	 * Tests if the path is in the root folder ignore list.
	 * @param path Path to test.
	 * @return If false, the path is not in the list.
	 */
	public boolean inRootFolderIgnoreList(String path) {
		// The appended "/" lets "/.settings" and "/.settings/x" match "/.settings/" while
		// "/.settingsX" does not.
		path += "/"; //$NON-NLS-1$
		for (String rootFolder : rootFolderIgnoreList) {
			if (path.startsWith(rootFolder)) {
				return true;
			}
		}
		return false;
	}
		
	/** 
	 * Resets the cached folder list of the given library.
	 */
	public void resetStoredFolderList(String libraryName) {
		libraryFolderList.remove(libraryName);
	}

	public void resetStoredFolderLists() {
		libraryFolderList.clear();
	}

	/**
	 * Sets a new library name to a given folder. 
	 * Set libraryName to null or empty to remove a storage.
	 * <p>
	 * If a library is removed or the folder is used in another library, then
	 * the library cache for the affacted libraries are cleared.
	 * </p>
	 * @param folder  Source folder.
	 * @param libraryName  Library name to set.
	 */
	public void set(String folder, String libraryName) {
		if (folder == null) {
			return;
		}
		
		folder = extractPrefix(folder);
		if(folder.length()==0){
			return;
		}
		
		// The folder leaves its old library and joins the new one, so the caches of both are
		// reset.
		String oldLibraryName = (String) getProperties().get(folder);
		if (oldLibraryName != null && oldLibraryName.length() > 0) {
			// There existed a library on this folder, reset its cache.
			resetStoredFolderList(oldLibraryName);
		}

		if (libraryName != null && libraryName.length() != 0) {
			getProperties().put(folder, libraryName);
			resetStoredFolderList(libraryName); // Reset path's new library cache.
		}
		else {
			getProperties().remove(folder);
		}
	}

	// Internal methods 
	
	protected WorkspaceStructure(
			String workspacePath,
			String projectRootPath,
    		String projectName,
    		String rootName) 
	{
		this(workspacePath, projectRootPath, projectName, rootName, null);
	}
    
	protected WorkspaceStructure(
			String workspacePath,
			String projectRootPath,
    		String projectName,
    		String rootName,
    		INaturalLibraryCheck libraryNameCheck) 
	{
    	setWorkspacePath(workspacePath);
    	setProjectRootPath(projectRootPath);
    	this.projectName = projectName;
    	this.rootName = rootName;
    	setLibraryNameCheck(libraryNameCheck);
    	
    	// Properties hold the paths file as it was at construction. Changes made through set stay
    	// in memory until flush writes them.
    	readPathsFile();
	}

	protected PropertiesEx getProperties() {
		if (properties == null) {
			properties = new PropertiesEx() {
				/**
				 * Generated serial version UID
				 */
				private static final long serialVersionUID = -6420628322618061225L;
				@Override
				public synchronized Enumeration<Object> keys() 
				{
					           // Returning the keys from a TreeSet makes enumeration order the
					           // natural String order, so folders taken from the properties in
					           // getFolderList come out sorted. Every key must be a String, or the
					           // TreeSet throws ClassCastException.
					           return Collections.enumeration(new TreeSet<Object>(super.keySet()));
				} 
			};
		}
		return properties;
	}

	public void updateRootName() {
		setRootName(WorkspaceStructure.determineDefaultRootFolder(getProjectPath()));		
	}
	
	private INaturalFileProperties fileProperties;

	public INaturalFileProperties getFileProperties() {
		if (fileProperties == null) {
			fileProperties = NaturalFileProperties.create(this);
		}
		return fileProperties;
	}

	public boolean isSameProject(WorkspaceStructure workspaceStructure) {
		if (workspaceStructure == null) {
			return false;
		}
		// Compares the '/'-normalized path strings only; paths spelled differently for the same
		// directory do not match.
		if (getProjectPath().equals(workspaceStructure.getProjectPath())) {
			return true;
		}
		return false;
	}

	public boolean filePropertiesOutdated() {
		return ((NaturalFileProperties) getFileProperties()).isOutdated();
	}
}
