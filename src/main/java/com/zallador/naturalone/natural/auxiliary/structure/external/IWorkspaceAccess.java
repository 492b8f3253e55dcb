package com.zallador.naturalone.natural.auxiliary.structure.external;

/**
 * Access to the libraries and objects of a Natural project on the file system, also where no
 * workbench runs. Paths use "/" as separator.
 */
public interface IWorkspaceAccess {

    /**
     * @param relativePath the path of an object file below the library root folder, such as
     *            "/LIB/SRC/PGM1.NSP"
     * @return the object, or null when the path lies in no library
     */
    IWorkspaceObject getWorkspaceObject(String relativePath);

    /**
     * @return the library name of the folder (absolute path), or "" when it is no library folder
     */
    String getLibraryName(String path);

    /**
     * @return the library name of the folder (absolute path) or of the nearest folder above it
     *         that is a library, or ""
     */
    String findLibraryName(String path);

    /**
     * @return the project relative paths of all folders of the library
     */
    String[] getPaths(String libraryName);

    /**
     * @return the paths that the paths file of the project assigns to the library
     */
    String[] getPathsFromProperties(String libraryName);
}
