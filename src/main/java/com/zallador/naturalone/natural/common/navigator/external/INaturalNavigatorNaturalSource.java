package com.zallador.naturalone.natural.common.navigator.external;

import com.zallador.naturalone.natural.common.object.external.INaturalSource;

/**
 * The interface of a Natural source in the hierarchy of the Natural Navigator.
 * 
 */
public interface INaturalNavigatorNaturalSource extends INaturalNavigatorNaturalObject
{
  /**
   * Gets the underlying Natural source.
   *
   * @return the INaturalSource
   */
  public INaturalSource getNaturalSource();

}
