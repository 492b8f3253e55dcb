/*
 * Callback taking a natural object and one resolved callee object, returning a boolean per pair.
 */
package com.zallador.naturalone.natural.common.builder;

import com.zallador.naturalone.natural.common.object.external.INaturalObject;

public interface INaturalBuilderCalleesVisitor
{
    public boolean visit(INaturalObject naturalObject, INaturalObject naturalObjectCallee);
}
