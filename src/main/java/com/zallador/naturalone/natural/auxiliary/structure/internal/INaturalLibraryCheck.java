package com.zallador.naturalone.natural.auxiliary.structure.internal;

/**
 * Decides which folders of a workspace structure are Natural libraries.
 */
public interface INaturalLibraryCheck {

    /**
     * @return true if the name is a valid Natural library name
     */
    boolean checkName(String libraryName);

    /**
     * @return true if the folder, given by its root-relative path, is a SRC, RES or ERR folder
     *         of a library
     */
    boolean isSubFolder(String folderName);
}
