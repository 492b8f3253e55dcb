/*
 * Maps a path below the workspace root to a Natural object through the WorkspaceStructure it
 * wraps. The remaining methods pass library and path queries straight to that structure.
 */
package com.zallador.naturalone.natural.auxiliary.structure.internal;

import com.zallador.naturalone.natural.auxiliary.structure.external.IWorkspaceAccess;
import com.zallador.naturalone.natural.auxiliary.structure.external.IWorkspaceObject;

/**
 * Access to a Natural project through its workspace structure.
 */
public class WorkspaceAccess implements IWorkspaceAccess {

    private final WorkspaceStructure workspaceStructure;

    public WorkspaceAccess(WorkspaceStructure workspaceStructure) {
        this.workspaceStructure = workspaceStructure;
    }

    @Override
    public IWorkspaceObject getWorkspaceObject(String relativePath) {
        // The part after the last separator is the file name and the part before it is the folder,
        // so LIB1, separator, PGM1.NSP gives folder LIB1 and file PGM1.NSP. A path with no
        // separator, or one that ends in a separator, names no file and gives null.
        int separator = relativePath.lastIndexOf(WorkspaceStructure.FOLDER_SEPARATOR);
        if (separator < 0 || separator == relativePath.length() - 1) {
            return null;
        }
        // The folder is given below the root; the structure takes it below the project.
        String libraryName = workspaceStructure.findLibraryName(workspaceStructure.getProjectFolder()
                + workspaceStructure.getRootFolder() + relativePath.substring(0, separator));
        // An empty name means the folder lies in no library, so no object is described.
        if (libraryName.length() == 0) {
            return null;
        }
        return new WorkspaceObject(libraryName, relativePath.substring(separator + 1));
    }

    @Override
    public String getLibraryName(String path) {
        return workspaceStructure.getLibraryName(path);
    }

    @Override
    public String findLibraryName(String path) {
        return workspaceStructure.findLibraryName(path);
    }

    @Override
    public String[] getPaths(String libraryName) {
        return workspaceStructure.getPaths(libraryName);
    }

    @Override
    public String[] getPathsFromProperties(String libraryName) {
        return workspaceStructure.getPathsFromProperties(libraryName);
    }
}
