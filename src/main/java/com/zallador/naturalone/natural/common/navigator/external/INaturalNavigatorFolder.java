package com.zallador.naturalone.natural.common.navigator.external;

import org.eclipse.core.resources.IFolder;

/**
 * The interface of a Natural folder in the hierarchy of the Natural Navigator.
 * 
 */
public interface INaturalNavigatorFolder extends INaturalNavigatorContainer, INaturalFilterFolder
{
  /**
   * This method returns the underlying {@link IFolder folder}.
   * 
   * @return the underlying {@link IFolder folder}
   */
  public abstract IFolder getFolder();

}
