package com.zallador.naturalone.natural.common.navigator.external;

import org.eclipse.core.runtime.IAdaptable;

/**
 * Abstraction of any resource represented in filters used for Natural Navigator.
 */
public interface INaturalFilterResource extends IAdaptable
{
  /**
   * This method returns the 'parent' of the this INaturalFilterResource.
   * 
   * @return the parent {@link INaturalFilterResource} of this INaturalFilterResource.
   */
  public INaturalFilterResource getFilterParent();

  /**
   * This method returns the path of the underlying file for a {@link INaturalFilterResource}.
   * 
   * @return the filter path
   */
  public String getFilterPath();
}
