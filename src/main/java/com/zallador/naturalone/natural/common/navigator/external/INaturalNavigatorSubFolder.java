package com.zallador.naturalone.natural.common.navigator.external;

import org.eclipse.swt.graphics.Image;

/**
 * The interface of a SubFolder in the hierarchy of the Natural Navigator.
 * 
 */
public interface INaturalNavigatorSubFolder extends INaturalNavigatorLibraryFolder, INaturalFilterSubFolder
{
  /**
   * Returns the icon.
   * <p>
   * The icon indicates the type of the Subfolder.
   * </p>
   * 
   * @return the icon
   */
  public abstract Image getImage();

}
