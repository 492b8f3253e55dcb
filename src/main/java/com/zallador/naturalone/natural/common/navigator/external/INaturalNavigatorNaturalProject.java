package com.zallador.naturalone.natural.common.navigator.external;

import com.zallador.naturalone.natural.common.project.external.INaturalProject;

import org.eclipse.swt.graphics.Image;

/**
 * The interface of a Natural Project in the hierarchy of the Natural Navigator.
 * 
 * 
 */
public interface INaturalNavigatorNaturalProject extends INaturalNavigatorProject
{
  /**
   * Returns the icon indicating the type of the Natural Project.
   * 
   * @return the icon
   */
  public Image getImage();

  /**
   * Gets the underlying INaturalProject object.
   *
   * @return INaturalProject the INaturalProject object.
   */
  public INaturalProject getNaturalProject();
}
