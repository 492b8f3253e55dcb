/*
 * Produces a text report per visited natural object, appending to a caller-supplied StringBuilder.
 * visit looks up the object's builder record and writes a header with flags and file, then a line
 * with line count, source size and long name. It then lists the parser result's inline subroutines
 * and callees. Finally it prints the resolved caller and callee lists by handing the same buffer
 * to NaturalBuilderCallersVisitor and NaturalBuilderCalleesVisitor. The builder field supplies the
 * manager queues used for flags and the project the nested visitors compare against.
 */
package com.zallador.naturalone.natural.common.builder;

import com.zallador.naturalone.natural.auxiliary.objectparser.internal.NaturalObjectParserResultCallee;
import com.zallador.naturalone.natural.auxiliary.objectparser.internal.NaturalObjectParserResultPosition;
import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.INaturalBuilderVisitor;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderManager;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderObject;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;

public class NaturalBuilderBySequenceVisitor
    implements INaturalBuilderVisitor
{
    /**
     * Excluded objects report their own stored flags, so X always comes first there; other objects
     * are described by which manager queues hold them.
     */
    private String getFlags(NaturalBuilderObject naturalBuilderObject)
    {
        StringBuilder flags = new StringBuilder();

        if (naturalBuilderObject.isExcludedFlag())
        {
            // Is excluded
            flags.append(naturalBuilderObject.isExcludedFlag() ? "X" : "");
            flags.append(naturalBuilderObject.isModifiedFlag() ? "M" : "");
            flags.append(naturalBuilderObject.isUploadCommand() ? "U" : "");
            flags.append(naturalBuilderObject.isCatalogCommand() ? "C" : "");
            flags.append(naturalBuilderObject.isStowCommand() ? "S" : "");
            flags.append(naturalBuilderObject.isScratchCommand() ? "~" : "");
        }
        else
        {
            // From manager
            NaturalBuilderManager naturalBuilderManager = naturalBuilder.getNaturalBuilderManager();
            INaturalObject naturalObject = naturalBuilderObject.getNaturalObject();
            flags.append(naturalBuilderManager.getUploadManager().contains(naturalObject) ? "U" : "");

            // A queued catalog entry shows S when a stow is required and C otherwise, e.g. an
            // object in the upload and catalog queues needing a stow yields "US".
            if (naturalBuilderManager.getCatalogManager().contains(naturalObject))
            {
                if (!naturalBuilderObject.isStowRequired())
                {
                    flags.append(naturalBuilderManager.getCatalogManager().contains(naturalObject) ? "C" : "");
                }
                else
                {
                    flags.append(naturalBuilderManager.getCatalogManager().contains(naturalObject) ? "S" : "");

                }
            }

            flags.append(naturalBuilderManager.getScratchManager().contains(naturalObject) ? "~" : "");
        }

        return(flags.length() > 0 ? flags.toString() : "<none>");
    }

    private String getLongName(NaturalBuilderObject naturalBuilderObject)
    {
        if (naturalBuilderObject.getParserResult().getLongName() == null
                || naturalBuilderObject.getParserResult().getLongName().getName() == null)
        {
            return("<none>");
        }
        return(naturalBuilderObject.getParserResult().getLongName().getName() + "("
                + naturalBuilderObject.getParserResult().getLongName().getLine() + ","
                + naturalBuilderObject.getParserResult().getLongName().getColumn() + ")");
    }

    /**
     * Builds entries like NAME[(3,5),(9,1)] joined by commas; each deleteCharAt strips the
     * trailing comma left by the inner or outer loop.
     */
    private String getInlineSubroutines(NaturalBuilderObject naturalBuilderObject)
    {
        if (naturalBuilderObject.getParserResult().getInlineSubroutines().length == 0) { return("<none>"); }
        StringBuilder inlineSubroutines = new StringBuilder();
        for (NaturalObjectParserResultCallee inline : naturalBuilderObject.getParserResult().getInlineSubroutines())
        {
            inlineSubroutines.append(inline.getName() + "[");
            for (NaturalObjectParserResultPosition position : inline.getPositions())
            {
                inlineSubroutines.append("(" + position.getLine() + "," + position.getColumn() + "),");
            }
            inlineSubroutines.deleteCharAt(inlineSubroutines.length() - 1);
            inlineSubroutines.append("],");
        }
        inlineSubroutines.deleteCharAt(inlineSubroutines.length() - 1);
        return(inlineSubroutines.toString());
    }

    /**
     * Same layout as the inline list, but each name carries its type character, as NAME|t[(4,2)];
     * a null position prints as (0,0).
     */
    private String getCallees(NaturalBuilderObject naturalBuilderObject)
    {
        if (naturalBuilderObject.getParserResult().getCallees().length == 0) { return("<none>"); }
        StringBuilder callees = new StringBuilder();
        for (NaturalObjectParserResultCallee callee : naturalBuilderObject.getParserResult().getCallees())
        {
            callees.append(callee.getName() + "|" + callee.getType().getChar() + "[");
            for (NaturalObjectParserResultPosition position : callee.getPositions())
            {
                callees.append("("
                        + (position == null ? 0 : position.getLine()) + ","
                        + (position == null ? 0 : position.getColumn()) + "),");
            }
            callees.deleteCharAt(callees.length() - 1);
            callees.append("],");
        }
        callees.deleteCharAt(callees.length() - 1);
        return(callees.toString());
    }

    /**
     * Builder whose manager queues feed getFlags and which the nested visitors receive for the
     * project comparison.
     */
    private INaturalBuilder naturalBuilder;
    /**
     * Output buffer owned by the caller; every visit and each nested visitor appends to it.
     */
    private StringBuilder   message;

    public NaturalBuilderBySequenceVisitor(INaturalBuilder naturalBuilder, StringBuilder message)
    {
        this.naturalBuilder  = naturalBuilder;
        this.message = message;
    }

    public boolean visit(INaturalObject naturalObject)
    {
        // Objects without a builder record produce no output and make visit return false.
        NaturalBuilderObject naturalBuilderObject = null;
        try
        {
            naturalBuilderObject = NaturalBuilderObject.getBuilderObject(naturalObject);
        }
        catch (NaturalObjectException e)
        {
            return(false);
        }

        message.append(
                "Object:    " + naturalObject.toString() +
                " | Flags: " + getFlags(naturalBuilderObject) +
                " | File: " + naturalObject.getFile() + "\n");

        message.append(
                "\tLines:   " + naturalBuilderObject.getParserResult().getLineCount() +
                " | Size: " + naturalBuilderObject.getParserResult().getSourceSize() +
                " | Long: " + getLongName(naturalBuilderObject) + "\n");

        message.append("\tInlines: " + getInlineSubroutines(naturalBuilderObject) + "\n");
        message.append("\tCallees: " + getCallees(naturalBuilderObject) + "\n");
        message.append("\n");

        // Print  callers
        if (naturalBuilderObject.getCallers().length > 0)
        {
            // The Callers heading is written only when there is at least one caller, and each
            // caller line comes from NaturalBuilderCallersVisitor.
            message.append("  Callers:\n");
            naturalBuilderObject.iterateCallers(new NaturalBuilderCallersVisitor(naturalBuilder, message), true);
        }

        // Print callees
        if (naturalBuilderObject.getCallees().length > 0)
        {
            // Likewise the Callees heading appears only for a non-empty list, with lines from
            // NaturalBuilderCalleesVisitor.
            message.append("  Callees:\n");
            naturalBuilderObject.iterateCallees(new NaturalBuilderCalleesVisitor(naturalBuilder, message), true);
        }

        message.append("\n");

        // Returns true after a full report, so only a missing builder record yields false.
        return(true);
    }
}
