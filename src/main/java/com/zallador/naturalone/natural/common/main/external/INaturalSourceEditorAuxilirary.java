package com.zallador.naturalone.natural.common.main.external;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;

/**
 * This interface will be used by the Natural editor
 * to be able to use the functions from the Auxiliary which are
 * too slow for the execution inside the reconciling timeslot.
 * A implementation have to provide some kind of background
 * processing
 *
 */
public interface INaturalSourceEditorAuxilirary
{
    /**
     * @param routineName the name of the edited routine
     * @param routineType the type of the edited routine
     */
    void setupMarkCalledObjects(String routineName, ENaturalObjectType routineType);
}
