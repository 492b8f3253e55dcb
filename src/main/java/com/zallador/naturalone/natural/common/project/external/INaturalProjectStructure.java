package com.zallador.naturalone.natural.common.project.external;

import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;

/**
 * Maps sub folders of the project's library root folder to Natural library names. The mapping is
 * loaded from the local project file by readPathsFile, changed in memory by set, and written back
 * by flush, so call flush after changes that must be kept. File names without a library sub folder
 * belong to the default library, which cannot be deselected.
 */
public interface INaturalProjectStructure
{
    /**
     * Read the sub folder paths from the local project file
     */
    public void readPathsFile();

    /**
     * Write the sub folder paths to the local project file if they are dirty.
     */
    public void flush();

    /**
     * check the given name if it fits to the rules for sub folders / libraries.
     *
     * @param name
     * @return true if the name conforms to the rules
     */
    public boolean checkName(String name);

    /**
     * check if the given name is a sub folder of the root folder
     * @param name
     * @return true if a sub folder exists with the given name
     */
    public boolean isSubFolder(String name);

    /**
     * set a sub folder to the given library.
     *
     * @param folder
     * @param library
     */
    public void set(IFolder folder, INaturalLibrary library);

    /**
     * set a sub folder to the given library.
     *
     * @param folder
     * @param library
     */
    public void set(IFolder folder, String library);

    /**
     * get the sub folders of the root folder for the given library.
     *
     * @param library
     * @return the list of sub folders
     */
    public IFolder[] getFolders(INaturalLibrary library);

    /**
     * get the sub folders of the root folder for the given library.
     *
     * @param project
     * @param library
     * @return the list of sub folders
     */
    public IFolder[] getFolders(IProject project, String library);

    /**
     * get the library name for the given sub folder.
     *
     * @param folder
     * @return the library name
     */
    public String getLibraryName(IFolder folder);

    /**
     * get the library for the given sub folder.
     *
     * @param folder
     * @return the library object
     */
    public INaturalLibrary getNaturalLibrary(IFolder folder);

    /**
     * get the library names of this projects structure. Optionally the system
     * library and private libraries.
     *
     * @param withSystem
     * @param withPrivate
     * @return the list of libraries
     */
    public String[] getLibraryNames(boolean withSystem, boolean withPrivate);

    /**
     * get the libraries of this projects structure. Optionally the system
     * library and private libraries.
     *
     * @param withSystem
     * @param withPrivate
     * @return the list of libraries
     */
    public INaturalLibrary[] getNaturalLibraries(boolean withSystem, boolean withPrivate);

    /**
     * find the name of the library this folder is belonging to. This may be
     * the folder itself.
     *
     * @param folder
     * @return the library name or <code>""</code>
     */
    public String findLibraryName(IFolder folder);

    /**
     * find the library this folder is belonging to. This may be the folder
     * itself.
     *
     * @param folder
     * @return the library or <code>null</code>
     */
    public INaturalLibrary findNaturalLibrary(IFolder folder);

    /**
     * check if the given container is the root folder of this project or not.
     *
     * @param container
     * @return <code>true</code> if the given container is the root folder
     */
    public boolean isLibraryRootFolder(IContainer container);

    /**
     * check if the given folder is within the project root folder.
     *
     * @param folder
     * @return <code>true</code> if within the root folder
     */
    public boolean isWithinLibraryRootFolder(IFolder folder);

    /**
     * get the relative path of the root folder
     *
     * @return the relative path of the root folder
     */
    public String getLibraryRootFolderName();

    /**
     * get the virtual container that is used to list the resources of this
     * project, this may be the project itself or the root folder.
     *
     * @return the virtual container
     */
    public IContainer getLibraryRootContainer();

    /**
     * check if the given folder is the folder of the default library or not
     *
     * @param folder
     * @return <code>true</code> if the given folder is the default library
     *         folder
     */
    public boolean isDefaultLibraryFolder(IFolder folder);

    /**
     * check if the given folder is a library folder or not
     *
     * @param folder
     * @return <code>true</code> if the given folder is a library folder
     */
    public boolean isLibraryFolder(IFolder folder);

    /**
     * check if the given folder is the folder of the default library or not
     *
     * @param folder
     * @return <code>true</code> if the given folder is the default library
     *         folder
     */
    public boolean isLibrary(IFolder folder);

    /**
     * check if the given folder contains any library folders or not
     *
     * @param folder
     * @return <code>true</code> if the given folder contains any library
     *         folders
     */
    public boolean containsLibraryFolder(IFolder folder);

    /**
     * Creates a new member in the library root folder.
     *
     * @param name
     * @return the new file
     */
    public IFile makeFile(String name);

    /**
     * Check a name if it is valid for a member.
     *
     * @param name
     * @return true if valid name
     */
    public boolean isValidFileName(String name);

    /**
     * make a new sub folder with the given name in the root.
     *
     * @param folderName
     * @return the folder
     */
    public IFolder makeFolder(String folderName);

    /**
     * check if this folders name is valid for the current structure and server
     * version or not.
     *
     * @param folderName
     *            to be validated
     * @return true if valid
     */
    public boolean isValidFolderName(String folderName);

    /**
     * activate the library root folder, this will either select the root folder
     * or set the library root folder to the first library sub folder.
     */
    public void activateLibraryRootFolder();

    /**
     * deactivate the given library sub folder, this will disable the build of
     * this library sub folder and reselect the root folder if the given library
     * sub folder was the active one. The library root folder, ie. file names
     * without a library sub folder can't be deselected. this is the default
     * library for the project.
     */
    public void deactivateLibraryRootFolder();

}
