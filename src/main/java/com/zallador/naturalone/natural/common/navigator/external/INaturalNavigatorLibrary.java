package com.zallador.naturalone.natural.common.navigator.external;

import org.eclipse.swt.graphics.Image;

/**
 * The interface of a Natural Library in the hierarchy of the Natural Navigator.
 * 
 */
public interface INaturalNavigatorLibrary extends INaturalNavigatorLibraryFolder, INaturalFilterLibrary
{

  /**
   * Returns the icon.
   * <p>
   * The icon indicates the type of the Natural library.
   * </p>
   * 
   * @return the icon
   */
  public Image getImage();

  /**
   * Gets the information if this {@link INaturalNavigatorLibrary} is virtual
   *
   * @return <code>true</code> if virtual; <code>false</code> otherwise
   */
  public boolean isVirtual();
}
