/*
 * Undoes one call edge: the caller is removed from the callee's caller list and the callee from
 * the caller's callee list, mirroring the links made by NaturalBuilderCalleesAddVisitor.
 */
package com.zallador.naturalone.natural.common.builder;

import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderObject;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;

public class NaturalBuilderCalleesRemoveVisitor
    implements INaturalBuilderCalleesVisitor
{
    public boolean visit(INaturalObject naturalObject, INaturalObject naturalObjectCallee)
    {
        // Remove naturalObject for naturalCallee in the its callers
        try
        {
            NaturalBuilderObject naturalBuilderObject = NaturalBuilderObject.getBuilderObject(naturalObject);
            NaturalBuilderObject naturalBuilderObjectCallee = NaturalBuilderObject.getBuilderObject(naturalObjectCallee);

            naturalBuilderObjectCallee.removeCaller(naturalObject);

            naturalBuilderObject.removeCallee(naturalObjectCallee);
        }
        catch (Exception e)
        {
            // Any failure, including a missing builder record, is logged and makes visit return
            // false.
            NaturalLog.logError(e);
            return(false);
        }

        return(true);
    }
}
