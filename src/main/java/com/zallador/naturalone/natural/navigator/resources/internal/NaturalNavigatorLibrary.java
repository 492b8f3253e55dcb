/*
 * Represents a Natural library, a library folder with no behavior beyond its parent class.
 */
package com.zallador.naturalone.natural.navigator.resources.internal;

import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorContainer;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorLibrary;
import com.zallador.naturalone.natural.navigator.resources.external.NaturalNavigatorResourceException;

import org.eclipse.core.resources.IFolder;

/**
 * A Natural library of a project in the navigator.
 */
public class NaturalNavigatorLibrary extends NaturalNavigatorLibraryFolder implements INaturalNavigatorLibrary {

    /**
     * The folder is passed through unchanged as the library's workspace folder.
     */
    public NaturalNavigatorLibrary(INaturalNavigatorContainer parent, IFolder folder)
            throws NaturalNavigatorResourceException {
        super(parent, folder);
    }
}
