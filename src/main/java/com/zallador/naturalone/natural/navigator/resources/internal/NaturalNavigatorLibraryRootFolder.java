/*
 * Represents the project folder that holds the libraries. It only passes parent and folder on to
 * NaturalNavigatorFolder and reports the name of that resource.
 */
package com.zallador.naturalone.natural.navigator.resources.internal;

import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorContainer;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorLibraryRootFolder;
import com.zallador.naturalone.natural.navigator.resources.external.NaturalNavigatorResourceException;

import org.eclipse.core.resources.IFolder;

/**
 * The folder of a Natural project that holds its libraries (the library root container).
 */
public class NaturalNavigatorLibraryRootFolder extends NaturalNavigatorFolder implements INaturalNavigatorLibraryRootFolder {

    public NaturalNavigatorLibraryRootFolder(INaturalNavigatorContainer parent, IFolder folder)
            throws NaturalNavigatorResourceException {
        super(parent, folder);
    }

    @Override
    public String getRootFolderName() {
        // The name comes from getResource rather than getFolder.
        return getResource().getName();
    }
}
