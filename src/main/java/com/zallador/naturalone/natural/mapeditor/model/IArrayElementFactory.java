package com.zallador.naturalone.natural.mapeditor.model;

import com.zallador.naturalone.natural.mapeditor.model.internal.IArrayElement;

/**
 * Interface used to support array element creation.
 */
public interface IArrayElementFactory<E extends IArrayElement>
{
  /**
   * Creates one array element of the factory's element type.
   */
  E createElement();
}
