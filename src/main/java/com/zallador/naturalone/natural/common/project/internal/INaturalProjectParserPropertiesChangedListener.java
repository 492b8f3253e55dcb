/*
 * Defines a callback that receives the changed parser properties themselves, unlike the other
 * project listeners, which receive the project.
 */
package com.zallador.naturalone.natural.common.project.internal;

import com.zallador.naturalone.natural.common.project.external.INaturalProjectParserProperties;

/**
 * Notified with the parser properties that changed.
 */
public abstract interface INaturalProjectParserPropertiesChangedListener
{
  public abstract void listen(INaturalProjectParserProperties changedParserProperties);
}
