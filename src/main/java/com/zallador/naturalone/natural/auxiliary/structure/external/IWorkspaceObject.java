package com.zallador.naturalone.natural.auxiliary.structure.external;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;

/**
 * A Natural object file of a workspace structure.
 */
public interface IWorkspaceObject {

    /**
     * @return the name of the library that holds the object
     */
    String getLibraryName();

    /**
     * @return the object name: the file name without its extension
     */
    String getObjectName();

    /**
     * @return the long name for an object type with long names (DDMs), whose file is named by it;
     *         else ""
     */
    String getLongName();

    /**
     * @return the object type, given by the file extension
     */
    ENaturalObjectType getType();
}
