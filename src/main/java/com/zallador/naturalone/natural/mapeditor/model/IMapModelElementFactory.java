package com.zallador.naturalone.natural.mapeditor.model;

import com.zallador.naturalone.natural.mapeditor.model.internal.IPropertyAwareObject;

/**
 * Interface that supports creation of MapModel elements.
 */
public interface IMapModelElementFactory
{
  /**
   * Create a new model element given class type.
   * 
   * @param elementClass Element class to be created
   * @return New element of class requested
   */
  <E extends IPropertyAwareObject> E createElement(Class<E> elementClass);
}
