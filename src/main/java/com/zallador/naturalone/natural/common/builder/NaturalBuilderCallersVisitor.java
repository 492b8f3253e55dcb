/*
 * Appends one indented line per caller to the report buffer shared with
 * NaturalBuilderBySequenceVisitor.
 */
package com.zallador.naturalone.natural.common.builder;

import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;

/**
 * Visitor used by NaturalBuilderBySequenceVisitor
 */
public class NaturalBuilderCallersVisitor
    implements INaturalBuilderCallersVisitor
{

    private INaturalBuilder naturalBuilder;
    private StringBuilder   message;

    public NaturalBuilderCallersVisitor(INaturalBuilder naturalBuilder, StringBuilder message)
    {
        this.naturalBuilder = naturalBuilder;
        this.message = message;
    }

    public boolean visit(INaturalObject naturalObject, INaturalObject naturalObjectCaller)
    {
        // The caller's project name is added in parentheses only when its Eclipse project differs
        // from the builder's project; same-project callers show just their own string.
        message
                .append(String.format("\t         %s %s", naturalObjectCaller.toString(), naturalBuilder
                        .getNaturalProject().getProject().equals(naturalObjectCaller.getNaturalProject().getProject()) ? ""
                        : "(" + naturalObjectCaller.getNaturalProject().getName() + ")")
                        + "\n");
        return(true);
    }
}
