package com.zallador.naturalone.natural.common.builder.internal;

import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.tools.internal.FeedBackCancelException;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

/**
 * This class is used only internal.
 *
 */
public interface INaturalBuilderVisitor
{
    /**
     * Access the {@link INaturalObject}.
     * 
     * @param obj {@link INaturalObject}
     * @return keep going?
     * @throws FeedBackCancelException a feedback cancel problem occured
     * @throws PalResultException a PAL problem occured
     * @throws NaturalBuilderTerminateProcessingException a natural builder terminate processing problem occured
     */
    boolean visit(INaturalObject obj)
        throws FeedBackCancelException, PalResultException, 
            NaturalBuilderTerminateProcessingException;
}
