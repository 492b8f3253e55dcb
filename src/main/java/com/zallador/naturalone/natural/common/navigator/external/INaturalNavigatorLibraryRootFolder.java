package com.zallador.naturalone.natural.common.navigator.external;

import org.eclipse.swt.graphics.Image;

/**
 * The interface of the library root folder in the hierarchy of the Natural Navigator.
 * 
 */
public interface INaturalNavigatorLibraryRootFolder extends INaturalNavigatorRootFolder
{

  /**
   * Returns the icon.
   * <p>
   * The icon indicates the type of the root folder.
   * </p>
   * 
   * @return the icon
   */
  public Image getImage();

}
