/*
 * Wraps a workspace structure in a WorkspaceAccess, building the structure from the file system
 * when none is given. A given structure is used as it is, and the path arguments are then ignored.
 * Otherwise both paths must be non-null and their folder must pass
 * WorkspaceStructure.isProjectDirectory before WorkspaceStructure.create is tried. Either failing
 * step yields null instead of an access.
 */
package com.zallador.naturalone.natural.auxiliary.structure.external;

import com.zallador.naturalone.natural.auxiliary.structure.internal.WorkspaceAccess;
import com.zallador.naturalone.natural.auxiliary.structure.internal.WorkspaceStructure;

import java.io.File;

/**
 * Creates the access to a Natural project.
 */
public final class WorkspaceAccessFactory {

    private WorkspaceAccessFactory() {
    }

    /**
     * @param workspacePath the folder that holds the project
     * @param projectName the name of the project folder
     * @param rootName the library root folder below the project; "" for none; null to take
     *            "Natural-Libraries" where the project has it
     * @param workspaceStructure the structure of the project, or null to read it from the file
     *            system
     * @return the access, or null when the folder is no Natural project (holds no .natural file)
     */
    public static IWorkspaceAccess create(String workspacePath, String projectName, String rootName,
            WorkspaceStructure workspaceStructure) {
        if (workspaceStructure == null) {
            if (workspacePath == null || projectName == null
                    || !WorkspaceStructure.isProjectDirectory(new File(workspacePath, projectName))) {
                return null;
            }
            workspaceStructure = WorkspaceStructure.create(workspacePath, null, projectName, rootName, null);
            // A null result from create is passed on as null rather than wrapped.
            if (workspaceStructure == null) {
                return null;
            }
        }
        return new WorkspaceAccess(workspaceStructure);
    }
}
