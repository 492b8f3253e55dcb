package com.zallador.naturalone.natural.mapeditor.model;

import com.zallador.naturalone.natural.mapeditor.model.internal.IFunctionKey;

/**
 * Interface for elements having an associated function key.
 */
public interface IFunctionKeySupport
{
  /**
   * Returns the function key associated with this element.
   */
  IFunctionKey getKey();
}
