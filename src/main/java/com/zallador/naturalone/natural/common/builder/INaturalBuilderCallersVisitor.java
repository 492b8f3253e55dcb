/*
 * Callback taking a natural object and one object that calls it, returning a boolean per pair.
 */
package com.zallador.naturalone.natural.common.builder;

import com.zallador.naturalone.natural.common.object.external.INaturalObject;

public interface INaturalBuilderCallersVisitor
{
    public boolean visit(INaturalObject naturalObject, INaturalObject naturalObjectCaller);
}
