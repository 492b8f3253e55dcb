package com.zallador.naturalone.natural.common.navigator.external;

/**
 * The interface of a Natural file represented in filters used for Natural Navigator.
 */
public interface INaturalFilterFile extends INaturalFilterResource
{
  /**
   * This method returns the Id of this INaturalFilterFile consisting of the local name of underlying file.
   * 
   * @return the INaturalFilterFile Id
   */
  public abstract String getFileName();
}
