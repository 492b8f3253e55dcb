package com.zallador.naturalone.natural.common.navigator.external;

import com.zallador.naturalone.natural.common.project.external.INaturalProject;

/**
 * The root folder in the hierarchy of the Natural Navigator.
 * 
 * 
 */
public interface INaturalNavigatorRootFolder extends INaturalNavigatorContainer, INaturalFilterRootFolder
{

  /**
   * Returns the name of the Natural root folder in the Natural Navigator.
   *
   * @return the name
   */
  public String getText();

  /**
   * Gets the {@link INaturalProject} corresponding to the {@link INaturalNavigatorRootFolder}.
   *
   * @return the {@link INaturalProject}
   */
  public INaturalProject getNaturalProject();

  /**
   * Returns the name of the {@link INaturalNavigatorRootFolder}.
   * 
   * @return the name of the {@link INaturalNavigatorRootFolder}
   */
  public String getRootFolderName();
}
