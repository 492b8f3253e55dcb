package com.zallador.naturalone.natural.common.navigator.external;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;

/**
 * The interface of a Natural Natural object represented in filters used for Natural Navigator.
 */
public interface INaturalFilterNaturalObject extends INaturalFilterFile
{
  /**
   * This method returns the Id of this INaturalFilterNaturalObject consisting of last segment of underlying file (file name without
   * extension).
   * 
   * @return the {@link INaturalFilterNaturalObject} Id
   */
  public abstract String getObjectName();

  /**
   * Gets the long name info of the {@link INaturalFilterNaturalObject}
   * 
   * @return the long name of the {@link INaturalFilterNaturalObject}
   */
  public abstract String getLongName();

  /**
   * This method returns the type of this INaturalFilterNaturalObject.
   * 
   * @return the INaturalFilterNaturalObject type.
   */
  public abstract ENaturalObjectType getObjectType();
}
