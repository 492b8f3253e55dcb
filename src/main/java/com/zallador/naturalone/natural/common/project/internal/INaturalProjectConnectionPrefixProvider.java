/*
 * Single-method interface that supplies a prefix string for a given Natural library.
 */
package com.zallador.naturalone.natural.common.project.internal;

import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;

public abstract interface INaturalProjectConnectionPrefixProvider
{
  public abstract String getPrefix(INaturalLibrary naturalLibrary);
}
