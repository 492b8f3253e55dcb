package com.zallador.naturalone.natural.common.navigator.external;

import org.eclipse.core.resources.IFile;

/**
 * The interface of a Natural file in the hierarchy of the Natural Navigator.
 *
 */
public interface INaturalNavigatorFile extends INaturalNavigatorResource, INaturalFilterFile
{
  /**
   * This method returns the underlying {@link IFile file}.
   * 
   * @return the underlying {@link IFile file}
   */
  public abstract IFile getFile();
}
