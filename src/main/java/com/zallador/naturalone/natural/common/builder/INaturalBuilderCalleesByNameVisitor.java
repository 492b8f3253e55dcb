/*
 * Callback taking a natural object and one callee entry from its parser result, returning a
 * boolean result per callee.
 */
package com.zallador.naturalone.natural.common.builder;

import com.zallador.naturalone.natural.auxiliary.objectparser.internal.NaturalObjectParserResultCallee;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;

public interface INaturalBuilderCalleesByNameVisitor
{
    public boolean visit(INaturalObject naturalObject, NaturalObjectParserResultCallee callee);
}
