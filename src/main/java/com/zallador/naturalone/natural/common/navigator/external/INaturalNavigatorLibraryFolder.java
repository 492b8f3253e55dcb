package com.zallador.naturalone.natural.common.navigator.external;

import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;

import org.eclipse.swt.graphics.Image;

/**
 * The interface of the Library folder in the hierarchy of the Natural Navigator.
 * 
 */
public interface INaturalNavigatorLibraryFolder extends INaturalNavigatorFolder, INaturalFilterLibraryFolder
{

  /**
   * Returns the icon.
   * <p>
   * The icon indicates the type of the library folder.
   * </p>
   * 
   * @return the icon
   */
  public Image getImage();

  /**
   * Gets the {@link INaturalProject} corresponding to the {@link INaturalNavigatorLibraryFolder}.
   *
   * @return the {@link INaturalProject}
   */
  public INaturalProject getNaturalProject();

  /**
   * Gets the {@link INaturalLibrary} corresponding to the {@link INaturalNavigatorLibraryFolder}.
   *
   * @return the {@link INaturalLibrary}
   */
  public INaturalLibrary getNaturalLibrary();
}
