package com.zallador.naturalone.natural.common.builder.external;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.builder.internal.INaturalBuilderDownloadConfirmationProvider;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection;
import com.zallador.naturalone.natural.parser.internal.IObjectProvider;

/**
 * This interface describes the
 * object provider used in the context of class
 * {@link com.zallador.naturalone.natural.common.builder.external.NaturalBuilderStatics
 * NaturalBuilderStatics}.
 */
public interface INaturalBuilderObjectProvider extends IObjectProvider
{
    /**
     * Returns the last exception which occured during execution or null
     *
     * @return last exception
     */
    Exception getLastException();
    
    /**
     * If set to true the object provider tries to find missed
     * {@link INaturalObject}s in the STEPLIBs,
     * which are not checked out into the workspace.
     * <p>
     * This must be set BEFORE {@link #getNaturalObject}
     * / {@link #getNaturalObjectByLongName}
     * is executed in order to have an effect.
     * <p>
     * After a new object is downloaded at least one time it will be in the
     * cache. But if 'setSearchSteplibs(false)' a previously uploaded object will
     * be considered as 'missed'.
     *
     * @param searchSteplibs search steplibs on an object requestor
     */
    void setSearchSteplibs(boolean searchSteplibs);
    
    /**
     * Returns an associated {@link INaturalObject}.
     *
     * @param name the name of the object
     * @param type the type of the object
     * @return the associated object or null
     */
    INaturalObject getNaturalObject(String name, ENaturalObjectType type);

    /**
     * Returns an associated {@link INaturalObject}.
     *
     * @param name the long name (EDGROU, MAPPC13) of the object
     * @param type the type of the object
     * @return the associated object or null
     */
    INaturalObject getNaturalObjectByLongName(String name, ENaturalObjectType type);

    /**
     * Returns an associated {@link INaturalObject}.
     *
     * @param projectConnection    connection to the server
     * @param name the name of the object
     * @param type the type of the object
     * @return the associated object or null
     * @see com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection
     */
    INaturalObject getNaturalObject(INaturalProjectConnection projectConnection, String name, ENaturalObjectType type);
    
    /**
     * Returns an associated {@link INaturalObject}.
     *
     * @param projectConnection    connection to the server
     * @param name the long name (EDGROU, MAPPC13) of the object
     * @param type the type of the object
     * @return the associated object or null
     * @see com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection
     */
    INaturalObject getNaturalObjectByLongName(INaturalProjectConnection projectConnection, String name, ENaturalObjectType type);
    
    /**
     * Sets a download confirmation provider.
     *
     * @param downloadConfirmer the download confirmation provider.
     */
    void setConfirmationProvider(INaturalBuilderDownloadConfirmationProvider downloadConfirmer);
}
