/*
 * Represents a library folder in the navigator tree and resolves the Natural library it belongs
 * to. getNaturalLibrary and getLibraryName both go through getLibraryFolder, which here returns
 * the folder itself. Subclasses such as NaturalNavigatorSubFolder override that hook to point at
 * an enclosing folder, so both results follow it.
 */
package com.zallador.naturalone.natural.navigator.resources.internal;

import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibrary;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorContainer;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorLibraryFolder;
import com.zallador.naturalone.natural.navigator.resources.external.NaturalNavigatorResourceException;

import org.eclipse.core.resources.IFolder;

/**
 * A folder of a Natural library in the navigator: the library itself, a sub folder (SRC, RES,
 * ERR) or a group folder.
 */
public class NaturalNavigatorLibraryFolder extends NaturalNavigatorFolder implements INaturalNavigatorLibraryFolder {

    public NaturalNavigatorLibraryFolder(INaturalNavigatorContainer parent, IFolder folder)
            throws NaturalNavigatorResourceException {
        super(parent, folder);
    }

    /**
     * @return the library of the folder, null if it cannot be read (logged)
     */
    @Override
    public INaturalLibrary getNaturalLibrary() {
        try {
            // Not cached: each call builds the library again through NaturalLibrary.create, and
            // every failure is logged again.
            return NaturalLibrary.create(getLibraryFolder());
        } catch (Exception e) {
            NaturalLog.logError(e);
            return null;
        }
    }

    /** @return the folder of the library itself */
    protected IFolder getLibraryFolder() {
        // Hook for subclasses; everything that needs the library folder reads it through this
        // method rather than through getFolder.
        return getFolder();
    }

    @Override
    public String getLibraryName() {
        // Uses the workspace folder name as it is, with no case change.
        return getLibraryFolder().getName();
    }
}
