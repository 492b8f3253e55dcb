/*
 * Receives exclusion changes in two forms: for a single resource together with a forced flag, or
 * for a whole Natural library.
 */
package com.zallador.naturalone.natural.common.project.internal;

import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;

import org.eclipse.core.resources.IResource;

public abstract interface INaturalProjectExcludesChangedListener
{
  public abstract void listen(IResource resource, boolean forced);
  
  public abstract void listen(INaturalLibrary naturalLibrary);
}
