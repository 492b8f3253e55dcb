package com.zallador.naturalone.natural.common.navigator.external;

/**
 * The interface of a Natural library represented in filters used for Natural Navigator.
 */
public interface INaturalFilterLibrary extends INaturalFilterFolder
{
  /**
   * This method returns the name of this {@link INaturalFilterLibrary}.
   * 
   * @return the {@link INaturalFilterLibrary} name
   */
  public abstract String getLibraryName();

}
