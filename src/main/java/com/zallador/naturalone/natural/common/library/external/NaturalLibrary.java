/*
 * Models one Natural library inside an Eclipse workspace project: its name, an optional system
 * file (database ID and file number), and the folders that hold its object files. Instances come
 * from the static create methods, which validate the project, name, numbers or folder before
 * calling a constructor. Folder lookups ask the project structure for the library's folders, walk
 * them recursively into an ordered, duplicate-free map, and then filter files by object type.
 * Server checks and logon go through an INaturalProjectConnection, and private-library, steplib
 * and fuser settings are read and written through the project's environment properties.
 */
package com.zallador.naturalone.natural.common.library.external;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.NaturalStringHelper;
import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.Tools;
import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.auxiliary.project.internal.NaturalLibrarySystemFile;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.natsec.external.INatsecRuntimeProfileLibrary;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectTypes;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection;
import com.zallador.naturalone.natural.common.project.external.INaturalProjectParserProperties;
import com.zallador.naturalone.natural.common.project.external.INaturalProjectStructure;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProjectException;
import com.zallador.naturalone.natural.common.server.external.ConnectionException;
import com.zallador.naturalone.natural.pal.external.IPalTypeCmdGuard;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;
import com.zallador.naturalone.natural.parser.properties.internal.NaturalParserIdentifierCheckFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * Implementation of INaturalLibrary
 */
public class NaturalLibrary implements INaturalLibrary {

	/**
	 * Owning project; nearly every lookup dereferences it through getNaturalProject(), so a
	 * library built without a project only supports name-level operations.
	 */
	private INaturalProject naturalProject = null;

	/**
	 * Raw name, which can hold the "<Unknown>" marker; getName() hides that marker from callers.
	 */
	private String name = ""; //$NON-NLS-1$
	
	/**
	 * Set only by the IFolder constructor; when null, getFolder() derives the folder from the
	 * project structure and the name.
	 */
	private IFolder folder = null;
	
	// system file (database ID and file number)
	private final NaturalLibrarySystemFile systemFile = new NaturalLibrarySystemFile();
	
	/**
	 * Sub folder names indexed by folder ID: 0 is SRC, 1 is RES and 2 is ERR, matching
	 * getNaturalObjects(int) and isSubFolder(IFolder, int).
	 */
	private static final String SUBFOLDERS[] = { "SRC", "RES", "ERR" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	
	/**
	 * Delimiters of the system-file suffix that may follow a library name, as in "MYLIB[10,20]".
	 */
	private static final String SYSFILE_BEGIN = "["; //$NON-NLS-1$
	private static final String SYSFILE_END =	"]"; //$NON-NLS-1$
	private static final String SYSFILE_SEPARATOR = ","; //$NON-NLS-1$

	/**
	 * Splits an optional system-file suffix off the name. For "MYLIB[10,20]", the bracket is at 5,
	 * the separator at 8 and the closing bracket at 11, so 8 > 6 and 11 > 9 hold. The name becomes
	 * the upper-cased text before the bracket, and the system file parses "10,20]".
	 */
	protected NaturalLibrary(INaturalProject naturalProject, String name) {
		int sysFileBegin = 0;
		// Identity comparison with the literal: only the marker string passed by the unknown-name
		// constructor skips the bracket search.
		if (name != "<Unknown>") { //$NON-NLS-1$
			sysFileBegin = name.indexOf(SYSFILE_BEGIN);
		}
		setNaturalProjectInternal(naturalProject);
		// A bracket at index 0 is not treated as a suffix, so such a name is stored unchanged by
		// the else branch.
		if (sysFileBegin  > 0) {
			int sysFileEnd = name.indexOf(SYSFILE_END);
			int separator = name.indexOf(SYSFILE_SEPARATOR);
			// Requires at least one character between "[" and "," and between "," and "]" before
			// the suffix is parsed.
			if ((separator > sysFileBegin+1) && (sysFileEnd > separator+1)) {
				setNameInternal(
					NaturalStringHelper.xsubstring(name, 0, sysFileBegin).toUpperCase()
				);
				systemFile.fromString(name.substring(sysFileBegin+1));
			}
		}
		else {
			setNameInternal(name);
		}
	}

	/**
	 * Stores the values unchecked; the matching create method validates them first.
	 */
	protected NaturalLibrary(
		INaturalProject naturalProject,
		String name,
		int databaseID,
		int fileNumber)
	{
		setNaturalProjectInternal(naturalProject);
		setNameInternal(name);
		setDatabaseIDInternal(databaseID);
		setFileNumberInternal(fileNumber);
	}
	
	/**
	 * A folder named SRC, RES or ERR inside a library is replaced by its parent, so the name and
	 * folder always refer to the library level.
	 */
	protected NaturalLibrary(IFolder folder) {
		setNaturalProjectInternal(
			NaturalProject.getNaturalProject(
				folder.getProject()));
		String libraryName = null;
		if (isSubFolder(folder)) { // use the library folder of a sub folder
			folder = (IFolder) folder.getParent();
		}
		libraryName = getNaturalProject().getProjectStructure().findLibraryName(folder);
		setNameInternal(libraryName);
		setFolder(folder);
	}

	/**
	 * The "<Unknown>" marker is later recognised by identity in isUnknown(), getName() and
	 * validateLibrary().
	 */
	protected NaturalLibrary(INaturalProject naturalProject) {
		setNaturalProjectInternal(naturalProject);
		setNameInternal("<Unknown>"); //$NON-NLS-1$
	}
	
	/**
	 * This method checks the natural library name.
	 * 
	 * @param naturalProject
	 *            the natural project
	 * @param name
	 *            the name to check
	 * @return true if it is OK
	 */
	public static boolean checkName(INaturalProject naturalProject, String name) {
		// Length is checked first, so null or over-long names never reach the syntax check, which
		// would fail on null.
		if (!checkNameLength(name)) {
			return false;
		}
		if (!checkNameSyntax(naturalProject, name)) {
			return false;
		}
		return true;
	}

	/**
	 * This method checks the natural library name length.
	 * 
	 * @param name
	 *            the name to check
	 * @return true if it is OK
	 */
	public static boolean checkNameLength(String name) {
		// Valid lengths are 1 to 8, so "ABCDEFGH" passes and "ABCDEFGHI" fails.
		if (name == null)
			return false;
		if (name.length() == 0 || name.length() > 8)
			return false;
		return true;
	}

	/**
	 * This method checks the natural library name syntax.
	 * 
	 * @param naturalProject
	 *            the natural project
	 * @param name
	 *            the name to check
	 * @return true if it is OK
	 */
	public static boolean checkNameSyntax(INaturalProject naturalProject, String name) {
		// Any lower-case letter fails at once, so "mylib" is rejected before the parser check
		// runs.
		if (!name.equals(name.toUpperCase()))
			return false;
		// Without a project, the parser identifier passed to the check is null.
		if (!NaturalParserIdentifierCheckFactory.check().libraryName(name,
			naturalProject == null ? null : naturalProject.getNaturalParserProperties().getParserIdentifier())) {
			return false;
		}
		return true;
	}

	/**
	 * Orders by toString(), so the system-file suffix takes part in the ordering.
	 */
	public int compareTo(INaturalLibrary naturalLibrary) {
		return toString().compareTo(naturalLibrary.toString());
	}
	
	/**
	 * The method is a tool.
	 * 
	 * @param folder the folder to test containing group name folders
	 * @return true if contains else false
	 */
	public static boolean containsGroupNameFolders(IFolder folder) {
		if (folder == null) return false;
		if (!folder.exists()) return false;
		// True as soon as any object-type group folder exists directly under the folder.
		for (String groupName : ENaturalObjectType.getGroupNames()) {
			if (folder.getFolder(groupName).exists()) return true;
		}
		return false;
	}
	
	/**
	 * The method is a tool.
	 * 
	 * @param folder the folder to test containing subfolders
	 * @return true if contains else false
	 */
	public static boolean containsSubFolders(IFolder folder) {
		if (folder == null) return false;
		if (!folder.exists()) return false;
		// True when any of SRC, RES or ERR exists directly under the folder.
		return folder.getFolder(SUBFOLDERS[0]).exists()
				|| folder.getFolder(SUBFOLDERS[1]).exists()
				|| folder.getFolder(SUBFOLDERS[2]).exists();
	}
	
	/**
	 * This method creates an instance of INaturalLibrary
	 * @param naturalProject
	 *            the natural project
	 * @return the natural library with unknown name
	 * @throws NaturalLibraryException
	 */
	public static INaturalLibrary create(INaturalProject naturalProject)
		throws NaturalLibraryException
	{
		// Only the project is checked; the name is set to the unknown marker.
		validate(naturalProject);
		return new NaturalLibrary(naturalProject);
	}

	/**
	 * This method creates a natural library.
	 * 
	 * @param naturalProject
	 *            the natural project
	 * @param libraryName
	 *            the name
	 * @return the natural library
	 */
	public static INaturalLibrary create(
		INaturalProject naturalProject, String libraryName)
		throws NaturalLibraryException
	{
		// Validation passes -1 for database ID and file number, then the name constructor still
		// parses any bracket suffix in the name.
		validate(naturalProject, libraryName);
		return new NaturalLibrary(naturalProject, libraryName);
	}

	/**
	 * This method creates a Natural library.
	 * 
	 * @param naturalProject
	 *            the natural project
	 * @param libraryName
	 *            the name
	 * @param databaseID
	 *            the database Id
	 * @param fileNumber
	 *            the file number
	 * @return the library
	 */
	public static INaturalLibrary create(
		INaturalProject naturalProject,
		String libraryName,
		int databaseID,
		int fileNumber)
		throws NaturalLibraryException
	{
		validate(naturalProject, libraryName, databaseID, fileNumber);
		return new NaturalLibrary(naturalProject, libraryName, databaseID, fileNumber);
	}

	public static INaturalLibrary create(IFolder folder)
		throws NaturalLibraryException
	{
		// Validation resolves a SRC/RES/ERR folder to its parent in the same way the constructor
		// does, so both check the same library name.
		validate(folder);
		return new NaturalLibrary(folder);
	}

	public void createErrFolder() 
		throws NaturalLibraryException, CoreException
	{
		createSubFolder(ENaturalObjectType.ERROR);
	}

	public void createFolder()
		throws NaturalLibraryException, CoreException
	{
		// getFolder() asks the project structure when no folder was given, so null here means the
		// structure could not build one.
		IFolder _folder = getFolder();
		if (_folder == null) {
			throw new NaturalLibraryException(
				3,
				2,
				"Cannot create library folder");
		}
		if (!_folder.exists()) {
			// createFullPath is given the project and creates any missing parent folders as well.
			NaturalProject.createFullPath(getNaturalProject(), _folder);
		}
	}

	public void createResFolder()
		throws NaturalLibraryException, CoreException
	{
		createSubFolder(ENaturalObjectType.RESOURCE);
	}

	public void createSrcFolder()
		throws NaturalLibraryException, CoreException
	{
		createSubFolder(ENaturalObjectType.PROGRAM);
	}
	
	public void createSubFolder(ENaturalObjectType type)
		throws NaturalLibraryException, CoreException
	{
		// The same source/error/resource selection as getSubFolder(type); every type that is
		// neither source nor error goes to RES.
		IFolder _folder = getFolder();
		if (_folder == null) {
			throw new NaturalLibraryException(
				3,
				2,
				"Cannot create library sub folder");
		}
		IFolder subFolder = null;
		if (type.isSrcType()) {
			subFolder = getSrcFolder();
		}
		else if (type.isErrType()) {
			subFolder = getErrFolder();
		}
		else {
			subFolder = getResFolder();
		}			
		if (subFolder == null) {
			throw new NaturalLibraryException(
				3,
				2,
				"Cannot create library sub folder");
		}		
		// The library folder is created first so that the sub folder has an existing parent.
		if (!_folder.exists()) {
			createFolder();
		}
		if (!subFolder.exists()) {
			NaturalProject.createFullPath(getNaturalProject(), subFolder);
		}
	}
	
	public boolean equals(Object object) {
		if (object == this) 
			return true;
		if (object == null) 
			return false;
		if (!(object instanceof INaturalLibrary))
			return false;
		INaturalLibrary naturalLibrary = (INaturalLibrary)object;
		// Compares toString(), so a library with a system file never equals one with the same name
		// and no system file.
		if (!toString().equals(naturalLibrary.toString())) return false;
		INaturalProject thisNaturalProject = getNaturalProject();
		INaturalProject otherNaturalProject = naturalLibrary.getNaturalProject();
		// Two libraries without a project are equal when their strings match; a library with a
		// project never equals one without.
		if (thisNaturalProject == null && otherNaturalProject == null) return true;
		if (thisNaturalProject == null || otherNaturalProject == null) return false;
		if (!thisNaturalProject.equals(otherNaturalProject)) return false;
		return true;
	}

	public void fromString(String libraryString) 
		throws NaturalLibraryException
	{
		// Null or empty input leaves the library unchanged.
		if (libraryString == null || libraryString.length() == 0) return;
		String _name = "SYSTEM"; //$NON-NLS-1$
		NaturalLibrarySystemFile _systemFile = new NaturalLibrarySystemFile();
		_systemFile.reset();
		int sysFileBegin = libraryString.indexOf(SYSFILE_BEGIN);
		int sysFileEnd = libraryString.indexOf(SYSFILE_END);
		// Without a bracket, the whole string becomes the name. For "LIB[1,2]", the separator is
		// 3, the name is "LIB" and the system file parses "[1,2]" including both brackets.
		int separator = (sysFileBegin < 0) ? libraryString.length() : sysFileBegin;
		_name = NaturalStringHelper.xsubstring(libraryString, 0, separator);	
		if ((sysFileBegin  > 0) && (sysFileEnd > sysFileBegin+1)) {
			_systemFile.fromString
				(NaturalStringHelper.xsubstring(libraryString, sysFileBegin, sysFileEnd+1));
		}
		// setName validates the name and throws before the system file is touched. The database ID
		// and file number are then replaced even when no suffix was given, using the values left
		// by reset().
		setName(_name);
		setDatabaseID(_systemFile.getDatabaseID());
		setFileNumber(_systemFile.getFileNumber());
	}

	public IFolder getAppropriateFolder(IFolder _folder, ENaturalObjectType type)
		throws NaturalLibraryException
	{
		if (type == null) {
			throw new NaturalLibraryException(
				2,
				2,
				"Specified object type must not be null");
		}
		if (_folder == null) {
			return getDefaultFolder(type);
		}
		// When the given folder belongs to another library, the default is the child folder named
		// after this library, with new-library handling enabled.
		if (!getName().equals(
			getNaturalProject().getProjectStructure().findLibraryName(_folder))) {
			return addSubFolder(
				_folder.getFolder(getName()), type, true); // select library folder as default
		}
		return addSubFolder(_folder, type, false); // select given folder as default
	}
	
	public IPalTypeCmdGuard getCommandGuardInfo(ENaturalObjectType type) 
		throws NaturalProjectException, NaturalLibraryException,
			ConnectionException, IOException, PalResultException 
	{
		// On the connection shared by the project, the finally block disconnects whenever the
		// connection is connected at the end, including one that was already open on entry.
		INaturalProjectConnection connection = 
			getNaturalProject().getConnection();
		try {
			if (!connection.isConnected()) connection.connect();		
			return getCommandGuardInfo(connection, type); 
		}
		finally {
        	if (connection.isConnected()) connection.disconnect();
		}
	}

	public IPalTypeCmdGuard getCommandGuardInfo(
			INaturalProjectConnection connection,
			ENaturalObjectType type) 
		throws NaturalLibraryException, NaturalProjectException, IOException, PalResultException
	{
		// Callers of this overload must pass an open connection: null gives error code 1 and a
		// closed connection gives error code 4.
		if (connection == null) {
			throw new NaturalLibraryException(
				1,
				2,
				"Specified server access must not be null");
		}
		if (!connection.isConnected()) {
			throw new NaturalLibraryException(
				4,
				2,
				"Specified server is not connected");
		}		
		return connection.getCommandGuardInfo(this, type);
	}
	
	public IFolder getDefaultFolder(ENaturalObjectType type) {
		if (type == null) return getFolder();
		// Passes true so that a library folder that does not yet exist still gets a SRC, RES or
		// ERR child when its name is a valid library name.
		return addSubFolder(getFolder(), type, true);
	}

	public int getDatabaseID() {
		return systemFile.getDatabaseID();
	}

	public IFolder getErrFolder() {
		return getSubFolderByName(getErrFolderName());
	}

	public static String getLibraryName(IFolder folder)
	{
		return NaturalProject.getNaturalProject(
			folder.getProject()).getProjectStructure().findLibraryName(folder);
	}

	public static String getErrFolderName() {
		return SUBFOLDERS[2];
	}
	
	public int getFileNumber() {
		return systemFile.getFileNumber();
	}

	public IFile[] getFilesByType(ENaturalObjectType type) {
		ArrayList<IFile> files = new ArrayList<IFile>();
		// Searches only this project's folders, including sub folders that match the type, and
		// keeps files whose type passes isRequestedType.
		for (IFolder _folder : getFolders(null, type, false)) {
			try {
				if (_folder.exists()) {
					for (IResource resource : _folder.members()) {
						if ((resource instanceof IFile)
							&& isRequestedType(type, NaturalObjectTypes.getTypeByFile((IFile)resource))) {
								files.add((IFile)resource);
						}					
					}
				}
			}
			catch (CoreException e) {
				// A folder whose members cannot be read is logged and skipped, and the scan goes
				// on with the next folder.
				NaturalLog.logError(e);
			}
		}
		return files.toArray(new IFile[files.size()]);
	}

	public IFolder getFolder() {
		// The folder given at construction takes precedence; otherwise the structure maps the
		// name, which is empty for an unknown library, to a folder.
		if (folder != null) return folder;
		return getNaturalProject().getProjectStructure().makeFolder(getName());
	}
	
	public IFolder[] getFolders(IFolder rootFolder) {
		return getFolders(rootFolder, ENaturalObjectType.ANY);
	}
	
	public IFolder[] getFolders(IFolder rootFolder, ENaturalObjectType type) {
		return getFolders(rootFolder, type, false);
	}
	
	public IFolder[] getFolders(IFolder rootFolder, ENaturalObjectType type, boolean includeReferencedProjects) {
		return getFolders(rootFolder, type, includeReferencedProjects, false);
	}

	public IFolder[] getFolders(
		IFolder rootFolder,
		ENaturalObjectType type,
		boolean includeReferencedProjects,
		boolean baseFoldersOnly)
	{
		// Keys and values are the same folder; the map serves as an insertion-ordered set, so
		// folders shared between projects appear once.
		LinkedHashMap<IFolder, IFolder> folders = new LinkedHashMap<IFolder, IFolder>();
		folders = getFolders(getNaturalProject(), folders, rootFolder, type, baseFoldersOnly);
		if (!includeReferencedProjects) {
			return folders.keySet().toArray(new IFolder[folders.size()]);
		}
		try {
			// Folders from referenced projects are appended after this project's folders in
			// reference order. A CoreException there leaves the folders gathered so far.
			for (IProject project : getNaturalProject().getProject().getReferencedProjects()) {
				INaturalProject _naturalProject = NaturalProject.getNaturalProject(project);
				if (_naturalProject != null) {
					folders = getFolders(_naturalProject, folders, rootFolder, type, baseFoldersOnly);
				}
			}
		} catch (CoreException e) { //ignore
		}
		return folders.keySet().toArray(new IFolder[folders.size()]);
	}
	
	public String getName() {
		// The unknown marker is matched by identity and reported as an empty string.
		return (name == "<Unknown>") ? "" : name; //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	public INatsecRuntimeProfileLibrary getNatsecProfile() {
		return 
			(getNaturalProject() != null)
			? getNaturalProject().getNatsecRuntimeProfileLibrary(getName())
			: null;
	}

	public INaturalObject getNaturalObject(String _name, ENaturalObjectType type)
		throws NaturalLibraryException
	{
		// _NONE short-circuits; otherwise the first file that NaturalObject.create accepts is
		// wrapped again into a fresh object.
		if (type == ENaturalObjectType._NONE) return null;
		IFile file = getObjectFile(_name, type);
		if (file != null) {
			try {
				return NaturalObject.create(file);
			}
			catch (NaturalObjectException e) {
				return null;
			}
		}
		return null;
	}
	
	public INaturalObject[] getNaturalObjects(int folderID) {
		IFolder subFolder = null;
		// Folder IDs follow SUBFOLDERS: 0 gives SRC, 1 gives RES and 2 gives ERR. Any other ID
		// returns an empty array without touching the workspace.
		if (folderID == 0) {
			subFolder = getSrcFolder();
		}
		else if (folderID == 1) {
			subFolder = getResFolder();
		}
		else if (folderID == 2) {
			subFolder = getErrFolder();
		}
		else {
			return new INaturalObject[0];
		}
		ArrayList<INaturalObject> naturalObjects = new ArrayList<INaturalObject>();
		try {
			IResource[] resources =
				subFolder.getAdapter(IContainer.class).members();
			for (IResource resource : resources) {
				if (resource instanceof IFile) {	
					INaturalObject naturalObject = null;
					try {
						naturalObject =
							NaturalObject.create(resource.getAdapter(IFile.class));
						// Reading the header of a source forces it to be parsed; a source whose
						// header fails is skipped by the catch below, as is any file that cannot
						// be created.
						if (naturalObject instanceof INaturalSource) { //check platform header
							((INaturalSource)naturalObject).getHeaderData();
						}
					}
					catch (Exception e) {
						continue;
					}					
					naturalObjects.add(naturalObject);
				}
			}
		}
		catch (CoreException e) {
			// A sub folder that cannot be listed, for example because it does not exist, yields an
			// empty array.
			return new INaturalObject[0];
		}
		return naturalObjects.toArray(new INaturalObject[0]);
	}

	public INaturalObject[] getNaturalObjects() {
		return getNaturalObjects(ENaturalObjectType.ANY);
	}

	public INaturalObject[] getNaturalObjects(ENaturalObjectType type) {
		return getNaturalObjects(null, type);
	}

	public INaturalObject[] getNaturalObjects(IFolder root, ENaturalObjectType type) {
		List<INaturalObject> naturalObjects = new ArrayList<INaturalObject>();
		for (IFile file : getObjectFiles(root, type)) {
			try {
				// Files that cannot be turned into objects are dropped, so the result can be
				// shorter than getObjectFiles(root, type).
				naturalObjects.add(NaturalObject.create(file));
			}
			catch (Exception e) { //don't take any object that can't be resolved
			}
		}
		return naturalObjects.toArray(new INaturalObject[0]);
	}
	
	public INaturalProjectParserProperties getNaturalParserProperties() {
		if (getNaturalProject() != null) {
			INatsecRuntimeProfileLibrary libraryProfile = getNatsecProfile();
			if (libraryProfile != null) {
				// A Natsec runtime profile for this library overrides the project-wide parser
				// properties.
				return libraryProfile.getNaturalParserProperties();
			}
			return getNaturalProject().getNaturalParserProperties();
		}
		return null;
	}

	public INaturalProject getNaturalProject() {
		return getNaturalProjectInternal();
	}

	public IFile[] getObjectFiles(
		IFolder rootFolder,
		ENaturalObjectType type,
		boolean includeSubFolders)
	{
		// With sub folders, all library folders under the root are scanned; without them, only the
		// files directly in rootFolder are listed.
		if (includeSubFolders) {
			return getObjectFilesInternal(rootFolder, type, false);
		}
		List<IFile> files = new ArrayList<IFile>();
		return getObjectFilesOfFolder(rootFolder, files, type, false).toArray(new IFile[0]);
	}

	public IFile getObjectFile(String _name, ENaturalObjectType type) {
		if (type == ENaturalObjectType._NONE) return null;
		for (IFolder _folder : getFolders(null, type, false)) {
			// getTypesFromType expands a group type into concrete types. The first folder and type
			// that hold a file accepted by NaturalObject.create win, and rejected files are passed
			// over silently.
			for (ENaturalObjectType currentType : ENaturalObjectType.getTypesFromType(type)) {
				IResource resource = findResource(_folder, _name, currentType);
				if (resource != null && resource instanceof IFile) {
					try {
						NaturalObject.create((IFile)resource);
						return (IFile)resource;
					} catch (NaturalLibraryException e) {
					} catch (NaturalObjectException e) {
					}
				}
			}
		}
		return null;
	}

	public IFile[] getObjectFiles() {
		return getObjectFiles(null, ENaturalObjectType.ANY);
	}

	public IFile[] getObjectFiles(ENaturalObjectType type) {
		return getObjectFiles(null, type);
	}
	
	public IFile[] getObjectFiles(IFolder rootFolder, ENaturalObjectType type) {
		return getObjectFilesInternal(rootFolder, type, false);
	}
	
	public IFile[] getOtherObjectFiles(String _name, ENaturalObjectType type) {
		if (type == ENaturalObjectType._NONE) return new IFile[0];
		ArrayList<IFile> otherFiles = new ArrayList<IFile>();
		INaturalObject naturalObject = null;
		// Maps the type to its group, so "other" files are namesakes in the same group. For
		// PROGRAM, every other source type with the same name is searched, but PROGRAM itself is
		// skipped.
		ENaturalObjectType mainType = type.isSrcType()
			? ENaturalObjectType.ANYSOURCE
			: type.isResType()
				? ENaturalObjectType.RESOURCE
				: type.isErrType()
					? ENaturalObjectType.ERROR
					: ENaturalObjectType.ANY; 
		for (IFolder _folder : getFolders(null, mainType, false)) {
			for (ENaturalObjectType currentType : ENaturalObjectType.getTypesFromType(mainType)) {
				if (type != currentType) {
					IResource resource = findResource(_folder, _name, currentType);
					if (resource != null && resource instanceof IFile) {
						try {
							// One object is created and then re-pointed with setFile for each
							// further match, so each file is still checked for validity. A file is
							// added only when that step does not throw.
							if (naturalObject == null) {
								naturalObject =
									NaturalObject.create((IFile)resource);
							}
							else {
								naturalObject.setFile((IFile)resource);
							}
							// Guards against the same file being reached through more than one
							// folder.
							if (!otherFiles.contains((IFile)resource)) {
								otherFiles.add((IFile)resource);	
							}
						} catch (NaturalLibraryException e) {
						} catch (NaturalObjectException e) {
						}
					}
				}
			}
		}
		return otherFiles.toArray(new IFile[otherFiles.size()]);
	}

	public INaturalObject[] getOtherNaturalObjects(String _name, ENaturalObjectType type) {
		if (type == ENaturalObjectType._NONE) return new INaturalObject[0];
		List<INaturalObject> otherNaturalObjects = new ArrayList<INaturalObject>();
		for (IFile otherObjectFile : getOtherObjectFiles(_name, type)) {
			try {
				otherNaturalObjects.add(NaturalObject.create(otherObjectFile));
			}
			catch (Exception e) { //don't take any object that can't be resolved
			}
		}
		return otherNaturalObjects.toArray(new INaturalObject[0]);
	}

	public String getPrivateName(boolean includeReferencedProjects) {
	 	// Looks in this project first; an empty result with includeReferencedProjects then tries
	 	// each referenced Natural project in turn.
	 	String rc = getNaturalProject().getEnvironmentProperties().getPrivateLibraryName(this);
	 	if (rc.length() == 0 && includeReferencedProjects) {
			try {
				for (IProject project : getNaturalProject().getProject().getReferencedProjects()) {
					INaturalProject _naturalProject = NaturalProject.getNaturalProject(project);
					if (_naturalProject != null) {
						rc = _naturalProject.getEnvironmentProperties().getPrivateLibraryName(this);
						if (rc.length() == 0) {
							try {
								// A second lookup uses a fresh library built from the name alone,
								// without this library's folder or system file, in case the
								// referenced project keys the entry differently.
								INaturalLibrary naturalLibrary = create(getNaturalProject(), getName());
								rc = _naturalProject.getEnvironmentProperties().getPrivateLibraryName(naturalLibrary);
							} catch (Exception e) {
								//next project
							}
						}
					}
					// Returns the first non-empty name found; when none is found, the empty string
					// from the last lookup is returned.
					if (rc.length() > 0) return rc;
				} 
			} catch (CoreException e) {
				//ignore
			}
		}
	 	return rc;
    }
	
	public String getPrivateName() {
	 	return getPrivateName(false);
	}
	
	public IFolder getResFolder() {
		return getSubFolderByName(getResFolderName());
	}

	public static String getResFolderName() {
		return SUBFOLDERS[1];
	}

	public IFolder getSrcFolder() {
		return getSubFolderByName(getSrcFolderName());
	}
	
	public static String getSrcFolderName() {
		return SUBFOLDERS[0];
	}
	
	public IFolder getSubFolder(ENaturalObjectType type) {
		IFolder subFolder = null;
		// Same mapping as createSubFolder: source types give SRC, error types give ERR, and
		// everything else gives RES.
		if (type.isSrcType()) {
			subFolder = getSrcFolder();
		}
		else if (type.isErrType()) {
			subFolder = getErrFolder();
		}
		else {
			subFolder = getResFolder();
		}
		return subFolder;
	}

	public INaturalLibrary getSteplibNSV() {
		return getNaturalProject().getEnvironmentProperties().getSteplibNSV(getName());
	}
	
	public INaturalLibrary[] getSteplibs() {
		return getNaturalProject().getEnvironmentProperties().getSteplibs(getName());
	}

	public INaturalLibrary getLibraryWithFuser() {
		return getNaturalProject().getEnvironmentProperties().getLibraryWithFuser(this);
	}

	public boolean hasNaturalObjects() {
		return hasNaturalObjects(ENaturalObjectType.ANY);
	}
	
	public boolean hasNaturalObjects(ENaturalObjectType type) {
		return hasNaturalObjects(null, type);
	}

	public boolean hasNaturalObjects(IFolder _folder, ENaturalObjectType type) {
		// findFirst makes the scan stop at the first matching file instead of listing the whole
		// library.
		return getObjectFilesInternal(_folder, type, true).length > 0;
	}
	
	public boolean isDownloadAllowed(
		INaturalProjectConnection connection, ENaturalObjectType type)
		throws NaturalLibraryException, NaturalProjectException, IOException, PalResultException 
	{
		if (connection == null) {
			throw new NaturalLibraryException(
				1,
				2,
				"Specified server access must not be null");
		}
		if (!connection.isConnected()) {
			throw new NaturalLibraryException(
				4,
				2,
				"Specified server is not connected");
		}
		return connection.isDownloadAllowed(this, type);
	}
	
	public boolean isDownloadAllowed(ENaturalObjectType type)
		throws NaturalProjectException, NaturalLibraryException,
			ConnectionException, IOException, PalResultException 
	{
		INaturalProjectConnection connection = 
			getNaturalProject().getConnection();
		try {
			// Same connect-then-disconnect pattern as getCommandGuardInfo(type).
			if (!connection.isConnected()) connection.connect();		
			return isDownloadAllowed(connection, type); 
		}
		finally {
        	if (connection.isConnected()) connection.disconnect();
		}
	}

	/**
	 * True for names starting with "SYS" except "SYSTEM" itself: "SYSEXT" and "SYS" qualify,
	 * "SYSTEM" does not.
	 */
	public static boolean isFnatLibrary(INaturalLibrary naturalLibrary) {
		return
			naturalLibrary.getName().startsWith("SYS") //$NON-NLS-1$
			&&
			!naturalLibrary.getName().equals("SYSTEM"); //$NON-NLS-1$
	}

	public static boolean isGroupNameFolder(IFolder folder) {
		if (folder == null) return false;
		// Only folders whose parent is a folder, not a project, can be group folders.
		if (!(folder.getParent() instanceof IFolder)) return false;
		String folderName = folder.getName();
		for (String groupName : ENaturalObjectType.getGroupNames()) {
			if (folderName.equals(groupName)) return true;
		}
		return false;
	}

	public boolean isInactiveSystemFile() {
		return (getDatabaseID() >= 0) || (getFileNumber() >= 0);
	}

	/**
	 * Any exception, including a folder outside a Natural project, is reported as false.
	 */
	public static boolean isLibrary(IFolder folder) {
		try {
			if (!NaturalProject.getNaturalProject(
				folder.getProject()).getProjectStructure().isLibrary(folder)) {
				return false;
			}
			return true;
		}
		catch(Exception e) {
			return false;
		}
	}
    
	public static boolean isLibraryFolder(IFolder folder) {
		if (folder == null) return false;
		boolean isLibrary = isLibrary(folder);
		// Libraries and SRC/RES/ERR sub folders are excluded before the structure decides.
		if (isLibrary) return false;
		boolean isSubfolder = isSubFolder(folder);
		if (isSubfolder) return false;
		return NaturalProject.getNaturalProject(
				folder.getProject()).getProjectStructure().isLibraryFolder(folder);
	}
	
	public boolean isPrivateMode() {
		return naturalProject.getEnvironmentProperties().isPrivateMode(this);
	}

	public boolean isSaveAllowed(ENaturalObjectType type)
		throws NaturalProjectException, NaturalLibraryException, ConnectionException,
		IOException, PalResultException 
	{
		INaturalProjectConnection connection = 
			getNaturalProject().getConnection();
		try {
			// Same connect-then-disconnect pattern as getCommandGuardInfo(type).
			if (!connection.isConnected()) connection.connect();		
			return isSaveAllowed(connection, type); 
		}
		finally {
        	if (connection.isConnected()) connection.disconnect();
		}
	}
	
	public static boolean isSubFolder(IFolder folder, int folderID) {
		if (folder == null) return false;
		if (!(folder.getParent() instanceof IFolder)) return false;
		// Only IDs 0 to 2 index SUBFOLDERS; any other ID returns false.
		if ((folderID != 0) && (folderID != 1) && (folderID != 2)) return false;
		return folder.getName().equals(SUBFOLDERS[folderID]);
	}

	public static boolean isSubFolder(IFolder folder) {
		if (folder == null) return false;
		if (!(folder.getParent() instanceof IFolder)) return false;
		// A matching name alone is not enough: the parent must also pass validateFolder, so a
		// folder named SRC outside a valid library is not a sub folder.
		if (!    isSubFolder(folder, 0)
			&& !isSubFolder(folder, 2)
			&& !isSubFolder(folder, 1)) {
			return false;
		}
		IContainer parent = folder.getParent();
		if (!(parent instanceof IFolder)) return false;
		try {
			validateFolder((IFolder)parent);
		} catch (NaturalLibraryException e) {
			return false;
		}
		return true;
	}

	public boolean isSaveAllowed(
		INaturalProjectConnection connection, ENaturalObjectType type)
		throws NaturalLibraryException, NaturalProjectException,
			IOException, PalResultException
	{
		if (connection == null) {
			throw new NaturalLibraryException(
				1,
				2,
				"Specified server access must not be null");
		}
		if (!connection.isConnected()) {
			throw new NaturalLibraryException(
				4,
				2,
				"Specified server is not connected");
		}
		return connection.isSaveAllowed(this, type);
	}
	
	public static boolean isSRCFolder(IFolder folder) {
		// The cheap name check runs before the full check, which validates the parent library.
		if (!isSubFolder(folder, 0))		return false;
		if (!isSubFolder(folder))			return false;
		return true;
	}

	public boolean isStructuredMode() {
		if (getNaturalProject() != null) {
			INatsecRuntimeProfileLibrary libraryProfile = getNatsecProfile();
			if (libraryProfile != null) {
				// Same precedence as getNaturalParserProperties: the library profile first, then
				// the project. Without a project, structured mode is assumed.
				return libraryProfile.getNaturalParserProperties().isStructuredMode();
			}
			return getNaturalProject().isStructured();
		}
		return true;
	}

	public boolean isSysLibrary() {
		return
			getName().startsWith("SYS") //$NON-NLS-1$
			&&
			!getName().equals("SYSTEM"); //$NON-NLS-1$
	}
	
	public static boolean isRESFolder(IFolder folder) {
		if (!isSubFolder(folder, 1))		return false;
		if (!isSubFolder(folder))			return false;
		return true;
	}
	
	public static boolean isResourceFolder(IFolder folder) {
		if (isRESFolder(folder)) return true;
		// Also true for a group folder named after the resource type, whether or not it sits in a
		// library.
		if (ENaturalObjectType.RESOURCE.getGroupName().equals(folder.getName())) return true;
		return false;
	}

	public static boolean isERRFolder(IFolder folder) {
		if (!isSubFolder(folder, 2))		return false;
		if (!isSubFolder(folder))			return false;
		return true;
	}

	public static boolean isSubFolderName(String name) {
		return
			(getSrcFolderName().equals(name))
			|| (getResFolderName().equals(name))
			|| (getErrFolderName().equals(name)); 
	}

	public boolean isUnknown() {
		// Matches only the marker instance set by the unknown constructor or passed to
		// setNameInternal.
		return(name == "<Unknown>"); //$NON-NLS-1$
	}

	public void logon(INaturalProjectConnection connection)
		throws NaturalLibraryException, NaturalProjectException,
				IOException, PalResultException 
	{
		if (connection == null) {
			throw new NaturalLibraryException(
				1,
				2,
				"Specified server access must not be null");
		}
		if (!connection.isConnected()) {
			throw new NaturalLibraryException(
				4,
				2,
				"Specified server is not connected");
		}
		// When the server has security installed, the logon uses the library returned by
		// getLibraryWithFuser(); otherwise it uses this library.
		connection.logon(
			connection.isSecurityInstalled()
				? getLibraryWithFuser()
				: this);
	}

	public void setName(String name) throws NaturalLibraryException
	{
		// Validates with -1 for both system-file numbers, so only the name is really in question
		// here.
		validateLibrary(getNaturalProject(), name);
		setNameInternal(name);
	}

	/**
	 * Skips all validation; the raw constructors call it directly.
	 */
	public void setNameInternal(String name) {
		this.name = name;
	}
	
	public void setPrivateName(String privateName) throws NaturalLibraryException {
		// Null or empty is passed on unchecked; any other value must meet the same length and
		// syntax rules as a library name.
		if (privateName != null && privateName.length() > 0) {
			if (!checkNameLength(privateName)) {
				throw new NaturalLibraryException(
					2,
					2,
					"The length of library name must be in the range of 1 to 8");
			}
			if (!checkNameSyntax(getNaturalProject(), privateName)) {
				throw new NaturalLibraryException(
					2,
					2,
					"The name is not a valid library name");
			}
		}
		getNaturalProject().getEnvironmentProperties().setPrivateLibraryName(this, privateName);
	}

	public void setDatabaseID(int databaseID) throws NaturalLibraryException {
		// Stored as given, with no range check at this point.
		setDatabaseIDInternal(databaseID);
	}

	public void setFileNumber(int fileNumber) throws NaturalLibraryException {
		setFileNumberInternal(fileNumber);
	}

	public void setNaturalProject(INaturalProject naturalProject) throws NaturalLibraryException {
		validateNaturalProject(naturalProject);
		setNaturalProjectInternal(naturalProject);
	}
	
	public void setPrivateModePersistent(boolean developmentMode) {
		getNaturalProject().getEnvironmentProperties().setPrivateModePersistent(this, developmentMode);
	}

	public void setSteplibsDefault(INaturalLibrary[] steplibs) {
		getNaturalProject().setSteplibsDefault(getName(), steplibs);
	}
	
	public void setSteplibsPersistent(INaturalLibrary[] steplibs) {
		getNaturalProject().getEnvironmentProperties().setSteplibsPersistent(getName(), steplibs);
	}
	
	public void setFuserPersistent(String fuserString) {
		getNaturalProject().getEnvironmentProperties().setLibraryFuserPersistent(getName(), fuserString);
	}

	public void setSteplibNSVPersistent(INaturalLibrary steplibNSV) {
		getNaturalProject().getEnvironmentProperties().setSteplibNSVPersistent(getName(), steplibNSV);
	}

	public String toString() {
		String string = name;
		// The suffix is appended only for a database ID of 1 or more, so "MYLIB" with ID 10
		// becomes "MYLIB" followed by the system file's own text.
		if (systemFile.getDatabaseID() >= 1) {
			string += systemFile.toString();
		}
		return string;
	}

	public static void validate(
		INaturalProject naturalProject, String libraryName) 
		throws NaturalLibraryException 
	{
		validateNaturalProject(naturalProject);
		validateLibrary(naturalProject, libraryName);
	}

	public static void validate(
		INaturalProject naturalProject,
		String libraryName,
		int databaseID,
		int fileNumber)
		throws NaturalLibraryException
	{
		validateNaturalProject(naturalProject);
		validateLibrary(naturalProject, libraryName, databaseID, fileNumber);
	}
	
	public static void validate(IFolder folder)
		throws NaturalLibraryException
	{
		validateFolder(folder);
	}

	public static void validate(INaturalProject naturalProject)
		throws NaturalLibraryException
	{
		validateNaturalProject(naturalProject);
	}
	
	/**
	 * Picks the folder where an object of the given type belongs. Example without grouping: given
	 * MYLIB/SRC and ERROR, no match is found, so the folder becomes MYLIB and, if MYLIB has sub
	 * folders, MYLIB/ERR is returned.
	 */
	private IFolder addSubFolder(
		IFolder _folder,
		ENaturalObjectType type,
		boolean newLibraryDefault)
	{
		//if subfolder
		if (isSubFolder(_folder)) {
			//not grouped by object type
			if (!isGroupTypePropertyState()) {
				//ignore resource folder
				if (isRESFolder(_folder)) {
					return _folder;
				}
				//if match source folder
				if (isSRCFolder(_folder) && type.isSrcType()) {
					return _folder;
				}
				//if match error folder
				if (isERRFolder(_folder) && type.isErrType()) {
					return _folder;
				}
			}			
			// A sub folder that does not match the type is replaced by its library folder for the
			// steps below.
			_folder = (IFolder)_folder.getParent();
		}
		else if (isGroupNameFolder(_folder)) {
			ENaturalObjectType groupNameType =
				ENaturalObjectType.getTypeByGroupName(_folder.getName());
			// A resource group folder is kept; another group folder is kept only for exactly its
			// own type.
			if (groupNameType.isResType()) return _folder; //ignore resource folder
			if (groupNameType == type) return _folder;
			_folder = (IFolder)_folder.getParent();
		}
		// When the project groups by object type, the type's group folder under the library is
		// returned; ANY falls through.
		if (isGroupTypePropertyState() && (type != ENaturalObjectType.ANY)) {
			return _folder.getFolder(type.getGroupName());
		}
		// Sub folders are used when the library already has one, or when it is a new, not yet
		// existing folder with a valid library name and the caller allowed that default.
		if ( //check on new library
				(   !_folder.exists()
					&& checkName(getNaturalProject(), _folder.getName())
					&& newLibraryDefault
				)
				
				||
				
				(containsSubFolders(_folder))
			)
		{
			return
				_folder.getFolder(
					type.isResType()
						? getResFolderName()
						: type.isSrcType()
							? getSrcFolderName()
							: type.isErrType()
								? getErrFolderName()
								: "");
		}
		return _folder;
	}
	
	private IResource findResource(IFolder _folder, String _name, ENaturalObjectType type) {
		// On Windows, resources are matched by whole file name ignoring case, and the first member
		// file wins.
		if (type.isResType() && Tools.getInstance().isWindows()) {
			try {
				for (IResource member : _folder.members()) {
					if (member instanceof IFile
						&& _name.equalsIgnoreCase(member.getName())) {
						return member;
						}
				}
			}
			catch (CoreException e) {
			}
			return null;
		}
		// Non-resource files are looked up as name plus "." plus the type's extension, and
		// resources by bare name. The file's actual type must then pass isRequestedType.
		IResource resource =
			_folder.findMember(
				_name + (type.isResType() ? "" : "." + type.getExt()));
		if (resource != null && resource instanceof IFile) {
			if (isRequestedType(type, NaturalObject.getTypeFromFile((IFile)resource))) {
				return resource;
			}
		}
		return null;
	}

	private IFile[] getObjectFilesInternal(
		IFolder rootFolder,
		ENaturalObjectType type,
		boolean findFirst)
	{
		// _NONE yields no files without scanning any folders.
		if (type == ENaturalObjectType._NONE) return new IFile[0];
		List<IFile> files = new ArrayList<IFile>();
		for (IFolder _folder : getFolders(rootFolder, type, false)) {
			files = getObjectFilesOfFolder(_folder, files, type, findFirst);
			// With findFirst, the walk stops at the first folder that contributed a file.
			if (findFirst && files.size() > 0) {
				return files.toArray(new IFile[files.size()]);
			}
		}
		return files.toArray(new IFile[files.size()]);
	}

	private INaturalProject getNaturalProjectInternal() {
		return naturalProject;
	}

	private List<IFile> getObjectFilesOfFolder(
		IFolder _folder,
		List<IFile> files,
		ENaturalObjectType type,
		boolean findFirst)
	{
		// Works out once which kind of sub folder this is, so each file is tested against only one
		// type family.
		boolean 
			isSubFolder = isSubFolder(_folder),
			isSrcFolder = false,
			isResFolder = false,
			isErrFolder = false;
		if (isSubFolder) {
			if (!(isSrcFolder = isSRCFolder(_folder))) {
				if (!(isResFolder = isRESFolder(_folder))) {
					isErrFolder = isERRFolder(_folder);
				}
			}
		}
		try {
			for (IResource resource : _folder.members()) {				
				if (resource instanceof IFile) {
					ENaturalObjectType fileType =
						NaturalObjectTypes.getTypeByFile((IFile)resource);
					// Outside SRC/RES/ERR every file type is allowed. Inside one, only files of
					// that folder's family count, so a resource file lying in SRC is ignored.
					if ((
							!isSubFolder
							||
							(isSrcFolder && fileType.isSrcType())
							||
							(isResFolder && fileType.isResType())
							||
							(isErrFolder && fileType.isErrType())
						)
						&& isRequestedType(type, fileType))
					{
						files.add((IFile)resource);
						if (findFirst) return files;
					}
				}
			}
		}
		catch (CoreException e) {
		}
		return files;
	}

	private LinkedHashMap<IFolder, IFolder> getFolders(
		INaturalProject _naturalProject,
		LinkedHashMap<IFolder, IFolder> folders,
		IFolder rootFolder,
		ENaturalObjectType type,
		boolean baseFoldersOnly)
	{
		INaturalProjectStructure naturalProjectStructure = _naturalProject.getProjectStructure();
		String rootLibraryName = "";
		if (rootFolder != null) {
			rootLibraryName = naturalProjectStructure.findLibraryName(rootFolder);
			// A root folder that belongs to no library or to another library adds nothing.
			if (rootLibraryName.length() == 0 || !this.getName().equals(rootLibraryName)) return folders;
		}
		String libName = this.getName();
		IFolder[] libFolders = naturalProjectStructure.getFolders(_naturalProject.getProject(), libName);
		for (IFolder _folder : libFolders) {
			// With baseFoldersOnly, SRC/RES/ERR and group folders are left out, and they are not
			// descended into either.
			if (!baseFoldersOnly ||
					!(isSubFolder(_folder) || isGroupNameFolder(_folder))) {
				// Folders already in the map are not walked again, which prevents a second
				// recursion into the same tree.
				if (folders.get(_folder) == null) {
					folders.put(_folder, _folder);
					folders = getSubfolders(folders, _folder, type, baseFoldersOnly);
				}
			}
		}
		if (rootFolder == null) return folders;
		Collection<IFolder> c = folders.values();
		Iterator<IFolder> i = c.iterator();
		while (i.hasNext()) {
			IFolder currentFolder = i.next();
			// Keeps only folders at or below the root folder, judged by full-path prefix.
			if (!rootFolder.getFullPath().isPrefixOf(currentFolder.getFullPath())) {
				i.remove();
			}
		}
		return folders;
	}
	
	private LinkedHashMap<IFolder, IFolder> getSubfolders(
			LinkedHashMap<IFolder, IFolder> folders,
			IFolder _folder,
			ENaturalObjectType type,
			boolean baseFoldersOnly)
	{
		try {
			for (IResource resource : _folder.members()) {
				if (resource instanceof IFolder) {					
					IFolder subFolder = (IFolder)resource;
					String libraryName = 
						getNaturalProject().getProjectStructure().getLibraryName(subFolder);
					// Sub folders that belong to a different library are skipped entirely; unnamed
					// folders or ones of this library are walked.
					if (libraryName.length() <= 0 || libraryName.equals(this.getName())) {
						if (!baseFoldersOnly ||
								!(isSubFolder(subFolder) || isGroupNameFolder(subFolder))) {
							if (folders.get(subFolder) == null) {
								if (isSubFolder(subFolder)) {
									if (isSRCFolder(subFolder)) {
										// A SRC folder is added only for ANY, ANYSOURCE or a
										// source type. It is still descended into either way, so
										// nested folders are found even when SRC itself is
										// filtered out.
										if (   type == ENaturalObjectType.ANY
											|| type == ENaturalObjectType.ANYSOURCE
											|| type.isSrcType())
										{
											folders.put(subFolder, subFolder);
										}
									}
									else if (isRESFolder(subFolder)) {
										if (type == ENaturalObjectType.ANY || type.isResType()) {
											folders.put(subFolder, subFolder);
										}
									}
									else {
										// Any remaining sub folder is ERR, since SRC and RES were
										// ruled out above.
										if (type == ENaturalObjectType.ANY || type.isErrType()) {
											folders.put(subFolder, subFolder);
										}
									}
									folders = getSubfolders(folders, subFolder, type, baseFoldersOnly);
								}
								else {
									// Ordinary folders are always added and walked, whatever the
									// requested type.
									folders.put(subFolder, subFolder);
									folders = getSubfolders(folders, subFolder, type, baseFoldersOnly);
								}
							}
						}
					}
				}
			}
		}
		catch (CoreException e) {
		}
		return folders;
	}

	private boolean isGroupTypePropertyState() {
		return
			getNaturalProject()
				.getProperties().getGeneralProperties().getGroupByObjectType();			
	}

	private boolean isRequestedType(
		ENaturalObjectType requestedType, ENaturalObjectType currentType)
	{
		// ANY matches every type, ANYSOURCE matches every source type, and any other request needs
		// the exact type.
		if (requestedType == ENaturalObjectType.ANY) {
			return true;
		}
		if (
				requestedType == ENaturalObjectType.ANYSOURCE &&
					currentType.isSrcType()) 
		{
			return true;
		}
		if (requestedType == currentType) {
			return true;
		}
		return false;
	}

	private void setFileNumberInternal(int fileNumber) {
		systemFile.setFileNumber(fileNumber);
	}

	private void setFolder(IFolder folder) {
		this.folder = folder;
	}

	private void setNaturalProjectInternal(INaturalProject naturalProject) {
		this.naturalProject = naturalProject;
	}
	
	private void setDatabaseIDInternal(int databaseID) {
		systemFile.setDatabaseID(databaseID);
	}

	private IFolder getSubFolderByName(String subFolder) {
		// getFolder() may be null only if the project structure returns null; in that case no sub
		// folder is given.
		IFolder library = getFolder();
		if (library == null) {
			return null;
		}
		return library.getFolder(subFolder);
	}
	

	/**
	 * Uses the raw name and the project, leaving out the system file, so libraries with the same
	 * name and project but different system files share a hash.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((naturalProject == null) ? 0 : naturalProject.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	private static void validateNaturalProject(INaturalProject naturalProject)
		throws NaturalLibraryException
	{
		if (naturalProject == null) {
			throw new NaturalLibraryException(
				2,
				2,
				"Specified natural project instance must not be null");
		}
	}
	
	private static void validateLibrary(INaturalProject naturalProject, String name)
		throws NaturalLibraryException
	{
		// -1 for both numbers means the name is checked together with the default system-file
		// values.
		validateLibrary(naturalProject, name, -1, -1);
	}

	private static void validateLibrary(
		INaturalProject naturalProject,
		String name,
		int databaseID,
		int fileNumber)
		throws NaturalLibraryException
	{
		if (name == null) {
			throw new NaturalLibraryException(
				2,
				2,
				"Specified library name must not be null");
		}		
		// The unknown marker, matched by identity, skips the name checks but not the number
		// checks.
		if (name != "<Unknown>") { //$NON-NLS-1$
			if (!checkNameLength(name)) {
				throw new NaturalLibraryException(
					2,
					2,
					"The length of library name must be in the range of 1 to 8");
			}
			if (!checkNameSyntax(naturalProject, name)) {
				throw new NaturalLibraryException(
					2,
					2,
					"The name is not a valid library name");
			}
		}
		// Range rules live in NaturalLibrarySystemFile; the messages state 1 to 65535, with
		// database ID 255 excluded.
		if (!NaturalLibrarySystemFile.checkDatabaseID(databaseID)) {
			throw new NaturalLibraryException(
				2,
				2,
				"The specified database ID must be in the range of 1 and 65535, but not 255");
		}
		if (!NaturalLibrarySystemFile.checkFileNumber(fileNumber)) {
			throw new NaturalLibraryException(
				2,
				2,
				"The specified file number must be in the range of 1 and 65535");
		}
	}
	
	private static void validateFolder(IFolder folder) throws NaturalLibraryException {
		if (folder == null) {
			throw new NaturalLibraryException(
				2,
				2,
				"Specified IFolder instance must not be null");
		}
		// Checks run in order: not null, inside a Natural project, inside the library root folder,
		// and then the library name's length and syntax.
		INaturalProject naturalProject = NaturalProject.getNaturalProject(folder.getProject());
		if (naturalProject == null) {
			throw new NaturalLibraryException(
				2,
				2,
				"The folder must be located within a Natural project (Folder: "
				+ folder.toString()	+ ")");
		}
		if (!naturalProject.getProjectStructure().isWithinLibraryRootFolder(folder)) {
			throw new NaturalLibraryException(
				2,
				2,
				"Specified IFolder must be within the library root folder (Folder: "
				+ folder.toString()	+ ")");
		}
		String libraryName = null;
		// As in the IFolder constructor, a SRC/RES/ERR folder is judged by its parent library's
		// name.
		if (isSubFolder(folder)) { // use the library folder of a sub folder
			folder = (IFolder) folder.getParent();
		}	
		libraryName =
			naturalProject.getProjectStructure().findLibraryName(folder);
		// A null name from findLibraryName fails the length check, so it never reaches the syntax
		// check.
		if (!checkNameLength(libraryName)) {
			throw new NaturalLibraryException(
					2,
					2,
					"The length of folder name must be in the range of 1 to 8 (Folder: "
				 + folder.toString() + ")");
		}
		if (!checkNameSyntax(naturalProject, libraryName)) {
			throw new NaturalLibraryException(
					2,
					2,
					"The name is not a valid library name (Folder: " + folder.toString() + ")");

		}
		
	}
	
}
