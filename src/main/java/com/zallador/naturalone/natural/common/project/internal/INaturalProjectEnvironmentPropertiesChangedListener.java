/*
 * Callback that receives only the affected project when environment properties change.
 */
package com.zallador.naturalone.natural.common.project.internal;

import com.zallador.naturalone.natural.common.project.external.INaturalProject;

public abstract interface INaturalProjectEnvironmentPropertiesChangedListener
{
  public abstract void listen(INaturalProject naturalProject);
}
