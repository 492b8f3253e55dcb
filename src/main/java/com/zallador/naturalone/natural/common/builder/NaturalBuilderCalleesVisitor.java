/*
 * Appends one indented line per resolved callee to the report buffer shared with
 * NaturalBuilderBySequenceVisitor.
 */
package com.zallador.naturalone.natural.common.builder;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;

/**
 * Visitor used by NaturalBuilderBySequenceVisitor
 */
public class NaturalBuilderCalleesVisitor
    implements INaturalBuilderCalleesVisitor
{

    private INaturalBuilder naturalBuilder;
    private StringBuilder   message;

    public NaturalBuilderCalleesVisitor(INaturalBuilder naturalBuilder, StringBuilder message)
    {
        this.naturalBuilder = naturalBuilder;
        this.message = message;
    }

    public boolean visit(INaturalObject naturalObject, INaturalObject naturalObjectCallee)
    {
        ENaturalObjectType type = naturalObjectCallee.getType();

        // Unknown placeholders print as <Unknown>/name/typeChar, using the long name for long-name
        // types, which requires the callee to be an INaturalSource.
        if (naturalObjectCallee.isUnknown())
        {
            message.append(String
                    .format("\t         <Unknown>/%s/%s",
                            (type.hasLongName() ? ((INaturalSource) naturalObjectCallee).getLongName()
                                    : naturalObjectCallee.getName()), type.getChar())
                    + "\n");
        }
        else
        {
            // Known callees print their own string, followed by the callee's project name in
            // parentheses only when it belongs to a project other than the builder's.
            message.append(String.format("\t         %s %s", naturalObjectCallee.toString(), naturalBuilder
                    .getNaturalProject().getProject().equals(naturalObjectCallee.getNaturalProject().getProject()) ? ""
                    : "(" + naturalObjectCallee.getNaturalProject().getName() + ")")
                    + "\n");
        }

        return(true);
    }
}
