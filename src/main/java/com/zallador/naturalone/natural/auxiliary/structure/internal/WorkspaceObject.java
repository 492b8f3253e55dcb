/*
 * Splits a file name into an object name and the Natural object type given by its extension, and
 * keeps the library name beside them.
 */
package com.zallador.naturalone.natural.auxiliary.structure.internal;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.auxiliary.structure.external.IWorkspaceObject;

/**
 * A Natural object file, described by its library and file name.
 */
public class WorkspaceObject implements IWorkspaceObject {

    private final String libraryName;
    private final String objectName;
    private final ENaturalObjectType type;

    /**
     * @param fileName the file name, such as "PGM1.NSP"
     */
    public WorkspaceObject(String libraryName, String fileName) {
        this.libraryName = libraryName;
        // Only a dot after the first character splits the name. PGM1.NSP gives PGM1 with extension
        // NSP and A.B.NSP gives A.B, while PGM1 and .NSP keep the whole name and look up a null
        // extension.
        int dot = fileName.lastIndexOf('.');
        this.objectName = dot > 0 ? fileName.substring(0, dot) : fileName;
        this.type = ENaturalObjectType.getTypeByFileExtension(dot > 0 ? fileName.substring(dot + 1) : null);
    }

    @Override
    public String getLibraryName() {
        return libraryName;
    }

    @Override
    public String getObjectName() {
        return objectName;
    }

    @Override
    public String getLongName() {
        return type.hasLongName() ? objectName : ""; //$NON-NLS-1$
    }

    @Override
    public ENaturalObjectType getType() {
        return type;
    }
}
