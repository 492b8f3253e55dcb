package com.zallador.naturalone.natural.common.navigator.external;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.graphics.Image;

/**
 * Abstraction of any resource shown in the Natural Navigator.
 * 
 * 
 */
public interface INaturalNavigatorResource extends IAdaptable, INaturalFilterResource
{
  /**
   * Determines if the {@link INaturalNavigatorResource} is virtual or not.
   * 
   * @return true if the {@link INaturalNavigatorResource} is virtual.
   */
  boolean isVirtual();

  /**
   * This method returns the 'parent' of the this {@link INaturalNavigatorResource}.
   * 
   * @return the parent {@link INaturalNavigatorContainer} of this {@link INaturalNavigatorResource}.
   */
  public INaturalNavigatorContainer getParent();

  /**
   * This method returns the underlying {@link IResource} of the {@link INaturalNavigatorResource}.
   * 
   * @return the underlying IResource.
   */
  public IResource getResource();

  /**
   * This method returns the {@link IProject Project} in which this INaturalNavigatorResource is located.
   * 
   * @return the Project to which this INaturalNavigatorResource belongs
   */
  public IProject getProject();

  /**
   * Returns the icon for the {@link INaturalNavigatorResource}.
   * <p>
   * The icon indicates the type of resource e.g. Natural source.
   * </p>
   * 
   * @return the icon
   */
  public Image getImage();

  /**
   * Returns the name of the {@link INaturalNavigatorResource}.
   * 
   * @return the name
   */
  public String getText();

  /**
   * Returns the name of the type of the {@link INaturalNavigatorResource}.
   * 
   * @return e.g. Adabas library, IOError code, Natural Source.
   */
  public String getTypeName();

  /**
   * Returns the hierarchy of the {@link INaturalNavigatorResource}.
   * 
   * @return the hierarchy
   */
  public String getHierarchy();

}
