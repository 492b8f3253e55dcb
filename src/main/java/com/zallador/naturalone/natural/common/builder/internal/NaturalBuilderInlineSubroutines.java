/*
 * Resolves subroutine callees of a builder object against inline subroutine tables from parse
 * results, first the object's own and then those of every copycode reachable through copycode
 * callees. On a name match an unknown callee is repointed in place to the matching object's
 * library, name and file. A known callee is replaced by a new subroutine object unless the
 * onlyUnresolved flag is set. One shared instance holds the copycode list and the flag, and each
 * handleMissingSubroutines call resets both, so one call must finish before the next begins.
 */
package com.zallador.naturalone.natural.common.builder.internal;

import com.zallador.naturalone.natural.auxiliary.objectparser.internal.NaturalObjectParserResultCallee;
import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.builder.INaturalBuilderCalleesVisitor;
import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.object.external.NaturalSource;

import java.util.ArrayList;

public class NaturalBuilderInlineSubroutines
{
    /**
     * Created on the first getInstance call and then reused.
     */
    private static NaturalBuilderInlineSubroutines INSTANCE      = null;
    /**
     * Rebuilt by each handleMissingSubroutines call and filled by findAllCopyCodes in depth-first
     * order.
     */
    private ArrayList<NaturalBuilderObject>        copyCodes     = null;
    private boolean                                onlyUnresolved = false;

    public static NaturalBuilderInlineSubroutines getInstance()
    {
        if(INSTANCE == null)
        {
            INSTANCE = new NaturalBuilderInlineSubroutines();
        }
        return INSTANCE;
    }

    public void handleMissingSubroutines(final NaturalBuilderObject parentOfCallees, boolean onlyUnresolved)
    {
        copyCodes = new ArrayList<NaturalBuilderObject>();
        this.onlyUnresolved = onlyUnresolved;
        // Copycodes are collected before the callee walk so that the fallback search below sees
        // all of them.
        findAllCopyCodes(parentOfCallees);
        parentOfCallees.iterateCallees(new INaturalBuilderCalleesVisitor()
        {
            public boolean visit(INaturalObject naturalObject, INaturalObject naturalObjectCallee)
            {
                // Non-subroutine callees are skipped; the visitor always returns true, so every
                // callee is visited.
                if(naturalObjectCallee.getType() != ENaturalObjectType.SUBROUTINE)
                {
                    return true;
                }
                // The parent's own table is searched first; the copycodes are searched in
                // collection order and the first match wins.
                boolean found = lookupSubroutine(parentOfCallees, naturalObjectCallee, parentOfCallees);
                if(!found && !copyCodes.isEmpty())
                {
                    for(NaturalBuilderObject tableContainer : copyCodes)
                    {
                        if(lookupSubroutine(parentOfCallees, naturalObjectCallee, tableContainer))
                        {
                            return true;
                        }
                    }
                }
                return true;
            }
        });
    }

    private boolean lookupSubroutine(NaturalBuilderObject parentOfCallees, INaturalObject subroutineCallee,
            NaturalBuilderObject tableContainer)
    {
        NaturalObjectParserResultCallee[] inlineSubroutineTable = tableContainer.getParserResult()
            .getInlineSubroutines();
        boolean found = false;
        for(NaturalObjectParserResultCallee inlineSubroutine : inlineSubroutineTable)
        {
            // Table entries are matched to the callee's long name with case-sensitive equals; the
            // callee is assumed to be a source object.
            if(inlineSubroutine.getName().equals(((INaturalSource) subroutineCallee).getLongName()))
            {
                setInlineSubroutineCallee(parentOfCallees, subroutineCallee, tableContainer.getNaturalObject());
                found = true;
                break;
            }
        }
        return found;
    }

    private void setInlineSubroutineCallee(NaturalBuilderObject parentOfCallees, INaturalObject subroutineCallee,
            INaturalObject newCalleeLocation)
    {
        try
        {
            // An unknown callee is changed in place and keeps its place in the parent's callee
            // list.
            if(subroutineCallee.isUnknown())
            {
                subroutineCallee.setNaturalLibrary(newCalleeLocation.getNaturalLibrary());
                subroutineCallee.setName(newCalleeLocation.getName());
                ((NaturalSource) subroutineCallee).setFileName(newCalleeLocation.getFileName());
                ((NaturalObject) subroutineCallee).setFileInternal(newCalleeLocation.getFile());
            }
            else
            {
                if(!onlyUnresolved)
                {
                    // The long name is kept because the new object takes its short name from the
                    // match location.
                    String longName = ((INaturalSource) subroutineCallee).getLongName();

                    // The old callee is removed before the replacement is added at the end of this
                    // block.
                    parentOfCallees.removeCallee(subroutineCallee);
                    INaturalBuilder naturalBuilderOfNaturalObject = NaturalBuilder
                        .getNaturalBuilder(parentOfCallees.getNaturalObject().getNaturalProject());
                    try
                    {
                        // The new object's name is the match location's name in upper case, e.g.
                        // "sub1" becomes "SUB1".
                        subroutineCallee = NaturalObject.create(naturalBuilderOfNaturalObject
                            .getNaturalBuilderManager().getNaturalProject(), newCalleeLocation.getName().toUpperCase(),
                            ENaturalObjectType.SUBROUTINE);
                        NaturalBuilderObject.createBuilderObject(subroutineCallee);
                        subroutineCallee.setNaturalLibrary(newCalleeLocation.getNaturalLibrary());
                        ((INaturalSource) subroutineCallee).setLongName(longName);
                        ((NaturalSource) subroutineCallee).setFileName(newCalleeLocation.getFileName());
                        ((NaturalObject) subroutineCallee).setFileInternal(newCalleeLocation.getFile());
                        parentOfCallees.addCallee(subroutineCallee);
                    }
                    catch(NaturalLibraryException | NaturalObjectException e1)
                    {
                        // If creation fails, only the stack trace is printed and the parent keeps
                        // no callee for this subroutine.
                        e1.printStackTrace();
                    }
                }
            }
        }
        catch(NaturalObjectException e1)
        {
        }
    }

    /**
     * Walks copycode callees recursively, so copycodes nested in copycodes are also searched.
     */
    private void findAllCopyCodes(NaturalBuilderObject naturalBuilderObject)
    {
        naturalBuilderObject.iterateCallees(new INaturalBuilderCalleesVisitor()
        {
            public boolean visit(INaturalObject naturalObject, INaturalObject naturalObjectCallee)
            {
                if(naturalObjectCallee.getType() == ENaturalObjectType.COPYCODE)
                {
                    try
                    {
                        // Each copycode is added before its own callees are walked, so outer
                        // copycodes come before the ones nested in them.
                        copyCodes.add(NaturalBuilderObject.getBuilderObject(naturalObjectCallee));
                        findAllCopyCodes(NaturalBuilderObject.getBuilderObject(naturalObjectCallee));
                    }
                    catch(NaturalObjectException e)
                    {
                        e.printStackTrace();
                    }
                }
                return true;
            }
        });
    }
}
