package com.zallador.naturalone.natural.common.navigator.external;

import org.eclipse.core.resources.IResource;

/**
 * Abstraction of any Parent of a {@link INaturalNavigatorResource}.
 * <p>
 * The interface provides methods for managing the underlying {@link IResource}s of the Parent instance.
 * </p>
 * 
 */
public interface INaturalNavigatorParent
{
  /**
   * This returns the underlying INaturalNavigatorResource of the INaturalNavigatorParent.
   * 
   * @return the underlying Natural resource.
   */
  public INaturalNavigatorResource getNaturalNavigatorResource();

  /**
   * Gets the IResource children of the INaturalNavigatorParent.
   * 
   * @return the children
   */
  public IResource[] getIResourceChildren();

  /**
   * Adds the passed IResource elements to the array of IResource children of the INaturalNavigatorParent.
   * 
   * @param children
   *          the IResource children to be added
   */
  public void addIResourceChildren(IResource[] children);

  /**
   * Removes the passed IResource element from the array of IResource children of the INaturalNavigatorParent.
   * 
   * @param child
   *          the IResource child to be removed
   */
  public void removeIResourceChild(IResource child);

  /**
   * Removes the passed IResource elements from the array of IResource children of the INaturalNavigatorParent.
   * 
   * @param children
   *          the IResource children to be removed
   */
  public void removeIResourceChildren(IResource[] children);

  /**
   * Removes all IResource elements from the array of IResource children of the INaturalNavigatorParent.
   */
  public void removeAllIResourceChildren();
}
