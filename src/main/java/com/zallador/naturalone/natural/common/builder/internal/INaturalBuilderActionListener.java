package com.zallador.naturalone.natural.common.builder.internal;

import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

/**
 * A listener used for callbacks from the Builder.
 * <p>
 * If the Builder is about to execute a long running action (e.g. upload, update, build)
 * the Builder asks the listener for interrupting the long running action.
 * The Builder interrupts, if the listener returns <code>true</code>.
 */
public interface INaturalBuilderActionListener
{
    /**
     * Returns whether the Builder should interrupt a long running action.
     *
     * @param naturalObject the object the action is performed for
     * @param details action details
     * @return interrupt the action
     * @exception PalResultException a PAL problem occured
     */
    boolean processAction(INaturalObject naturalObject, Object details) throws PalResultException;
}
