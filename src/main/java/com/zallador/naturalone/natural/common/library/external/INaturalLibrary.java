/*
 * Declares what a library of a Natural project offers to the rest of the tool. It creates and
 * finds its workspace folders and files per object type, and looks up its Natural objects. It
 * reads and sets its name, private name, database ID, file number, project, steplibs and mode. It
 * also asks the server for the command guard and whether a download or save is allowed for a type.
 * Being Comparable to its own kind, libraries can be sorted.
 */
package com.zallador.naturalone.natural.common.library.external;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection;
import com.zallador.naturalone.natural.common.project.external.INaturalProjectParserProperties;
import com.zallador.naturalone.natural.common.project.external.NaturalProjectException;
import com.zallador.naturalone.natural.common.server.external.ConnectionException;
import com.zallador.naturalone.natural.pal.external.IPalTypeCmdGuard;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;

/**
 * A Natural library of a Natural project: its folder in the workspace, its system file on the
 * server and the Natural objects it holds.
 */
public interface INaturalLibrary extends Comparable<INaturalLibrary> {

	/**
	 * The four create methods each declare NaturalLibraryException and CoreException, so a failure
	 * can come from the library's own checks or from the Eclipse workspace.
	 */
	void createFolder() throws NaturalLibraryException, CoreException;
	void createSrcFolder() throws NaturalLibraryException, CoreException;
	void createResFolder() throws NaturalLibraryException, CoreException;
	void createErrFolder() throws NaturalLibraryException, CoreException;
	IFile[] getFilesByType(ENaturalObjectType type);
	boolean hasNaturalObjects();
	boolean isSysLibrary();
	void fromString(String libraryString) throws NaturalLibraryException;
	/**
	 * Takes a folder and an object type; a type the library cannot place is reported through
	 * NaturalLibraryException.
	 */
	IFolder getAppropriateFolder(IFolder _folder, ENaturalObjectType type) throws NaturalLibraryException;
	/**
	 * Guard, download and save queries come in two forms. The form without a connection parameter
	 * also declares ConnectionException. The form taking an INaturalProjectConnection from the
	 * caller declares it not.
	 */
	IPalTypeCmdGuard getCommandGuardInfo(ENaturalObjectType type) throws NaturalProjectException, NaturalLibraryException, ConnectionException, IOException, PalResultException;
	IPalTypeCmdGuard getCommandGuardInfo(INaturalProjectConnection connection, ENaturalObjectType type) throws NaturalLibraryException, NaturalProjectException, IOException, PalResultException;
	IFolder getDefaultFolder(ENaturalObjectType type);
	int getDatabaseID();
	IFolder getErrFolder();
	int getFileNumber();
	IFolder getFolder();
	IFolder[] getFolders(IFolder rootFolder);
	IFolder[] getFolders(IFolder rootFolder, ENaturalObjectType type);
	IFolder[] getFolders(IFolder rootFolder, ENaturalObjectType type, boolean includeReferencedProjects);
	/**
	 * The getFolders overloads add one parameter at a time: object type, then whether referenced
	 * projects are included, then whether only base folders are returned.
	 */
	IFolder[] getFolders(IFolder rootFolder, ENaturalObjectType type, boolean includeReferencedProjects, boolean baseFoldersOnly);
	String getName();
	/**
	 * Looks one object up by name and type; unlike the list getters below, it declares
	 * NaturalLibraryException.
	 */
	INaturalObject getNaturalObject(String _name, ENaturalObjectType type) throws NaturalLibraryException;
	/**
	 * Objects can be listed by a numeric folder ID, by type, or by root folder and type, or all at
	 * once with no argument.
	 */
	INaturalObject[] getNaturalObjects(int folderID);
	INaturalObject[] getNaturalObjects();
	INaturalObject[] getNaturalObjects(ENaturalObjectType type);
	INaturalObject[] getNaturalObjects(IFolder root, ENaturalObjectType type);
	INaturalProjectParserProperties getNaturalParserProperties();
	INaturalProject getNaturalProject();
	/**
	 * The getObjectFiles overloads mirror getNaturalObjects but return workspace files; only this
	 * form takes includeSubFolders.
	 */
	IFile[] getObjectFiles(IFolder rootFolder, ENaturalObjectType type, boolean includeSubFolders);
	IFile getObjectFile(String _name, ENaturalObjectType type);
	IFile[] getObjectFiles();
	IFile[] getObjectFiles(ENaturalObjectType type);
	IFile[] getObjectFiles(IFolder rootFolder, ENaturalObjectType type);
	IFile[] getOtherObjectFiles(String _name, ENaturalObjectType type);
	/**
	 * getPrivateName has a form taking includeReferencedProjects, the same flag getFolders uses.
	 */
	String getPrivateName(boolean includeReferencedProjects);
	String getPrivateName();
	IFolder getResFolder();
	IFolder getSrcFolder();
	/**
	 * Steplibs are read as one NSV library, as an array, and as the library returned by
	 * getLibraryWithFuser; each has its own setter below.
	 */
	INaturalLibrary getSteplibNSV();
	INaturalLibrary[] getSteplibs();
	INaturalLibrary getLibraryWithFuser();
	/**
	 * Like the guard query, this needs a server round trip and can fail with I/O or PAL result
	 * errors.
	 */
	boolean isDownloadAllowed(INaturalProjectConnection connection, ENaturalObjectType type) throws NaturalLibraryException, NaturalProjectException, IOException, PalResultException;
	boolean isDownloadAllowed(ENaturalObjectType type) throws NaturalProjectException, NaturalLibraryException, ConnectionException, IOException, PalResultException;
	boolean isInactiveSystemFile();
	boolean isPrivateMode();
	boolean isSaveAllowed(ENaturalObjectType type) throws NaturalProjectException, NaturalLibraryException, ConnectionException, IOException, PalResultException;
	boolean isSaveAllowed(INaturalProjectConnection connection, ENaturalObjectType type) throws NaturalLibraryException, NaturalProjectException, IOException, PalResultException;
	boolean isStructuredMode();
	boolean isUnknown();
	/**
	 * Logon takes the connection explicitly and declares no ConnectionException, so the caller
	 * must already hold the connection.
	 */
	void logon(INaturalProjectConnection connection) throws NaturalLibraryException, NaturalProjectException, IOException, PalResultException;
	/**
	 * setName declares NaturalLibraryException while setNameInternal declares none, so only
	 * setName can reject a name with a checked error.
	 */
	void setName(String name) throws NaturalLibraryException;
	void setNameInternal(String name);
	void setPrivateName(String privateName) throws NaturalLibraryException;
	/**
	 * Database ID and file number setters can both reject a value with NaturalLibraryException,
	 * while their getters return plain int.
	 */
	void setDatabaseID(int databaseID) throws NaturalLibraryException;
	void setFileNumber(int fileNumber) throws NaturalLibraryException;
	void setNaturalProject(INaturalProject naturalProject) throws NaturalLibraryException;
	void setPrivateModePersistent(boolean developmentMode);
	void setSteplibsDefault(INaturalLibrary[] steplibs);
	void setSteplibsPersistent(INaturalLibrary[] steplibs);
	void setFuserPersistent(String fuserString);
	void setSteplibNSVPersistent(INaturalLibrary steplibNSV);
}
