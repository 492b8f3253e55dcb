/*
 * Removes the layout-problem markers from a resource and everything under it, logging rather than
 * throwing when the workspace refuses.
 */
package com.zallador.cis.ide.builder;

import com.zallador.cis.ide.Activator;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * The layout problem markers of a resource (a layout file, or a user interface component with
 * its layouts).
 */
public class ResourceMarker
{
  /** marker type of layout problems */
  public static final String LAYOUT_PROBLEM = "com.zallador.cis.ide.layoutProblem"; //$NON-NLS-1$

  private final IResource m_resource;

  /**
   * @param resource
   *          the resource
   * @param layoutName
   *          the layout concerned, null for all
   */
  public ResourceMarker(IResource resource, String layoutName)
  {
    m_resource = resource;
  }

  /**
   * Removes the layout problem markers of the resource and all resources below it.
   */
  public void cleanMarkersForCisProject()
  {
    try
    {
      // deleteMarkers throws for a resource that does not exist, so a deleted resource is skipped
      // without a logged error.
      if (m_resource.exists())
        m_resource.deleteMarkers(LAYOUT_PROBLEM, true, IResource.DEPTH_INFINITE);
    }
    catch (CoreException e)
    {
      // The failure is only logged through the plug-in's log; the markers may then remain.
      Activator.getDefault().getLog().log(e.getStatus());
    }
  }
}
