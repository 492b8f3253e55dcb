/*
 * Detaches a natural object from each of its callers and queues those callers to have their
 * dependencies resolved again. The first time a caller is met, it is put into its own project
 * manager's to-resolve map, keyed and valued by itself. At that point its parser result callees
 * are rebuilt from its current callee links; later visits for the same caller skip this step.
 */
package com.zallador.naturalone.natural.common.builder;

import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderManager;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderObject;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;

public class NaturalBuilderCallersRemoveVisitor
    implements INaturalBuilderCallersVisitor
{
    public boolean visit(INaturalObject naturalObject, INaturalObject naturalObjectCaller)
    {
        try
        {
            NaturalBuilderObject naturalBuilderObject = NaturalBuilderObject.getBuilderObject(naturalObject);
            NaturalBuilderObject naturalBuilderObjectCaller = NaturalBuilderObject.getBuilderObject(naturalObjectCaller);
            NaturalBuilderManager naturalBuilderManagerOfCaller = NaturalBuilder.getNaturalBuilder(
                    naturalObjectCaller.getNaturalProject()).getNaturalBuilderManager();

            // Restoring happens before removeCallee below, so it works from links that still
            // include this object.
            if (naturalBuilderManagerOfCaller.getNaturalObjectsToResolveDependencies().get(naturalObjectCaller) == null)
            {
                naturalBuilderManagerOfCaller.getNaturalObjectsToResolveDependencies().put(naturalObjectCaller,
                        naturalObjectCaller);

                // Restore parser result callee from naturalObjectCallees
                naturalBuilderObjectCaller.restoreParserResultCalleesFromNaturalObjectCallees();
            }

            // Remove naturalObject for naturalCallee in the its callers
            naturalBuilderObjectCaller.removeCallee(naturalObject);

            naturalBuilderObject.removeCaller(naturalObjectCaller);
        }
        catch (Exception e)
        {
            // Failures are logged and make visit return false.
            NaturalLog.logError(e);
            return(false);
        }

        return(true);
    }
}
