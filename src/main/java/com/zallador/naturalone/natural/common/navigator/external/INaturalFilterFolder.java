package com.zallador.naturalone.natural.common.navigator.external;

/**
 * The interface of a Natural container represented in filters used for Natural Navigator.
 */
public interface INaturalFilterFolder extends INaturalFilterContainer
{
  /**
   * This method returns the name of this INaturalFilterFolder.
   * 
   * @return the INaturalFilterFolder name.
   */
  public abstract String getFolderName();
}
