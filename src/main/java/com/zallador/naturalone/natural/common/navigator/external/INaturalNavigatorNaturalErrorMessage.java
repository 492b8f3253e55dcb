package com.zallador.naturalone.natural.common.navigator.external;

import com.zallador.naturalone.natural.common.object.external.INaturalErrorMessage;

/**
 * The interface of a Natural error message in the hierarchy of the Natural Navigator.
 * 
 */
public interface INaturalNavigatorNaturalErrorMessage extends INaturalNavigatorNaturalObject
{
  /**
   * Gets the underlying Natural error message.
   *
   * @return the INaturalErrorMessage
   */
  public INaturalErrorMessage getNaturalErrorMessage();

}
