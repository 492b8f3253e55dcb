package com.zallador.naturalone.natural.mapeditor.model;

import com.zallador.naturalone.natural.mapeditor.model.internal.IArrayManager;

/**
 * Interface for objects containing an array manager to get the array
 * manager.
 */
public interface IArraySupport<E extends IArrayManager<?>>
{
  /**
   * Returns the array manager held by the implementing object.
   */
  E getArrayManager();
}
