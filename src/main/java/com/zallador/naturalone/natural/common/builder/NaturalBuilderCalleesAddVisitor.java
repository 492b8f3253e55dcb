/*
 * Resolves one callee name from a caller's parser result into a natural object and records the
 * call edge on both sides. Lookup runs through the builder of the caller's project, within the
 * caller's library. When nothing matches, a placeholder object with only a name and type is
 * created and given a builder record, and the caller is marked as having unknown objects. The
 * caller then gains the callee and the callee gains the caller, keeping both directions of the
 * graph consistent for the remove visitors.
 */
package com.zallador.naturalone.natural.common.builder;

import com.zallador.naturalone.natural.auxiliary.objectparser.internal.NaturalObjectParserResultCallee;
import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderObject;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;

public class NaturalBuilderCalleesAddVisitor
    implements INaturalBuilderCalleesByNameVisitor
{
    public boolean visit(INaturalObject naturalObject, NaturalObjectParserResultCallee callee)
    {
        try
        {
            INaturalBuilder naturalBuilderOfNaturalObject = NaturalBuilder.getNaturalBuilder(naturalObject
                    .getNaturalProject());
            NaturalBuilderObject naturalBuilderObject = NaturalBuilderObject.getBuilderObject(naturalObject);
            NaturalBuilderObject naturalBuilderObjectCallee = null;

            ENaturalObjectType type = callee.getType();
            // Resource types keep the name's case; all others are matched in upper case, e.g. a
            // callee written sub1 is looked up as SUB1.
            String objectName = type.isResType() ? callee.getName() : callee.getName().toUpperCase();

            INaturalObject naturalObjectCallee = null;
            // Types with a long name are matched on that long name, the rest on the short object
            // name.
            if (type.hasLongName())
            {
                naturalObjectCallee = naturalBuilderOfNaturalObject.findNaturalObjectByLongName(
                        naturalObject.getNaturalLibrary(), objectName, type);
            }
            else
            {
                naturalObjectCallee = naturalBuilderOfNaturalObject.findNaturalObjectByName(
                        naturalObject.getNaturalLibrary(), objectName, type);
            }

            if (naturalObjectCallee == null)
            {
                // Create natural object and register as unknown
                // No file, modtime, size
                naturalObjectCallee = NaturalObject.create(naturalBuilderOfNaturalObject.getNaturalBuilderManager()
                        .getNaturalProject(), type.isResType() ? callee.getName() : callee.getName().toUpperCase(),
                        type);
                // Gives the placeholder its own builder record so the caller link below can be
                // stored on it.
                naturalBuilderObjectCallee = NaturalBuilderObject.createBuilderObject(naturalObjectCallee);

                naturalBuilderObject.setUnknownObjects(true);
            }
            else
            {
                // Callee found
                naturalBuilderObjectCallee = NaturalBuilderObject.getBuilderObject(naturalObjectCallee);
            }

            naturalBuilderObject.addCallee(naturalObjectCallee);
            naturalBuilderObjectCallee.addCaller(naturalObject);

            // Calls of type SUBROUTINE additionally mark the caller as referencing subroutines.
            if (type == ENaturalObjectType.SUBROUTINE)
            {
                naturalBuilderObject.setReferencedSubroutines(true);
            }
        }
        catch (NaturalObjectException e)
        {
            // Ignored, the visit continues
        }
        catch (Exception e)
        {
            // Other failures are logged and return false, while a NaturalObjectException above
            // leaves the result at true.
            NaturalLog.logError(e);
            return(false);
        }

        return(true);
    }
}
