package com.zallador.naturalone.natural.common.navigator.external;

import com.zallador.naturalone.natural.common.object.external.INaturalObject;

/**
 * The interface of a Natural object in the hierarchy of the Natural Navigator.
 * 
 */
public interface INaturalNavigatorNaturalObject extends INaturalNavigatorFile, INaturalFilterNaturalObject
{
  /**
   * Gets the underlying Natural object.
   *
   * @return the INaturalObject
   */
  public abstract INaturalObject getNaturalObject();
}
