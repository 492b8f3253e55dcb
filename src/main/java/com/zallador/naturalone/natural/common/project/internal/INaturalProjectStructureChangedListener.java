/*
 * Callback that receives the changed resource and a flag saying whether the project itself
 * changed.
 */
package com.zallador.naturalone.natural.common.project.internal;

import org.eclipse.core.resources.IResource;

public abstract interface INaturalProjectStructureChangedListener
{
  public abstract void listen(IResource resource, boolean projectChanged);
}
