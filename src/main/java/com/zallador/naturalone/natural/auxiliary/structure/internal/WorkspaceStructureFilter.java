/*
 * Picks the folders of a workspace structure by name; plain files never pass.
 */
package com.zallador.naturalone.natural.auxiliary.structure.internal;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the folders of a workspace structure: with a name, the folders of that name; with an
 * empty name, all folders except those whose name starts with a dot (.settings, .git ...).
 */
public class WorkspaceStructureFilter implements FileFilter {

    private final String name;

    public WorkspaceStructureFilter(String name) {
        this.name = name;
    }

    @Override
    public boolean accept(File file) {
        if (!file.isDirectory()) {
            return false;
        }
        // The comparison is exact and case-sensitive, so with the name LIB1 a folder lib1 is
        // rejected; with an empty name, src passes and .git does not.
        return name.length() == 0 ? !file.getName().startsWith(".") : file.getName().equals(name); //$NON-NLS-1$
    }
}
