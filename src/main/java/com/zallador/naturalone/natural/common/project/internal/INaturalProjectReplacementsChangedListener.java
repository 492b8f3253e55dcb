/*
 * Callback that receives only the affected project when replacements change.
 */
package com.zallador.naturalone.natural.common.project.internal;

import com.zallador.naturalone.natural.common.project.external.INaturalProject;

public abstract interface INaturalProjectReplacementsChangedListener
{
  public abstract void listen(INaturalProject naturalProject);
}
