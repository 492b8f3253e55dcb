/*
 * Represents a sub folder inside a library, whose library is the folder one level up. Overriding
 * getLibraryFolder makes the inherited getNaturalLibrary and getLibraryName resolve against that
 * parent; for example, a sub folder MYLIB/SRC reports the library name MYLIB.
 */
package com.zallador.naturalone.natural.navigator.resources.internal;

import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorContainer;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorSubFolder;
import com.zallador.naturalone.natural.navigator.resources.external.NaturalNavigatorResourceException;

import org.eclipse.core.resources.IFolder;

/**
 * A sub folder of a library (SRC, RES or ERR) in the navigator.
 */
public class NaturalNavigatorSubFolder extends NaturalNavigatorLibraryFolder implements INaturalNavigatorSubFolder {

    public NaturalNavigatorSubFolder(INaturalNavigatorContainer parent, IFolder folder)
            throws NaturalNavigatorResourceException {
        super(parent, folder);
    }

    @Override
    protected IFolder getLibraryFolder() {
        // The parent must be a folder. For a sub folder sitting directly in a project, this cast
        // throws ClassCastException.
        return (IFolder) getFolder().getParent();
    }
}
