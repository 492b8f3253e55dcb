package com.zallador.naturalone.natural.common.navigator.external;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;

/**
 * The interface of a Group folder in the hierarchy of the Natural Navigator.
 *
 */
public interface INaturalNavigatorGroupFolder extends INaturalNavigatorLibraryFolder, INaturalFilterGroupFolder
{
  /**
   * Gets the information if this {@link INaturalNavigatorGroupFolder} is virtual
   *
   * @return <code>true</code> if virtual; <code>false</code> otherwise
   */
  public boolean isVirtual();

  /**
   * This method returns the {@link ENaturalObjectType type} of this {@link INaturalNavigatorGroupFolder}.
   * 
   * @return the type.
   */
  public abstract ENaturalObjectType getType();

}
