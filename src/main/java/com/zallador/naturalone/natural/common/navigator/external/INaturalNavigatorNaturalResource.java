package com.zallador.naturalone.natural.common.navigator.external;

import com.zallador.naturalone.natural.common.object.external.INaturalResource;

/**
 * The interface of a Natural resource in the hierarchy of the Natural Navigator.
 */
public interface INaturalNavigatorNaturalResource extends INaturalNavigatorNaturalObject
{
  /**
   * Gets the underlying Natural resource.
   *
   * @return the INaturalResource
   */
  public INaturalResource getNaturalResource();

}
