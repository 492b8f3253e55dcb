/*
 * Callback that receives only the affected project when connection properties change, with no
 * property name.
 */
package com.zallador.naturalone.natural.common.project.internal;

import com.zallador.naturalone.natural.common.project.external.INaturalProject;

public abstract interface INaturalProjectConnectionPropertiesChangedListener
{
  public abstract void listen(INaturalProject naturalProject);
}
