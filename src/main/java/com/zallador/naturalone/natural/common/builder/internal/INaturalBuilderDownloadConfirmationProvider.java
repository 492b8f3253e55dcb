package com.zallador.naturalone.natural.common.builder.internal;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;

/**
 * Object of this class specify methods that are needed to handle
 * confirmation interaction during downloading of requested objects
 * from the Natural server.
 * 
 */
public interface INaturalBuilderDownloadConfirmationProvider
{
    /**
     * Confirm downloading of requested object from the Natural server.
     * @param longName  The name of the object.
     * @param type      Type of the object
     * @return true if the object should be downloaded, false otherwise.
     */
    boolean confirmDownload(String longName, ENaturalObjectType type);
}
