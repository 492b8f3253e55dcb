/*
 * Base type whose subclasses must say whether they hold content.
 */
package com.zallador.naturalone.natural.common.object;

public abstract class AbstractNaturalObject
{
    
    public abstract boolean isEmpty();

}
