/*
 * Refreshes the Natural run menu through the debug UI plugin's menu handler each time a
 * perspective is activated; other perspective changes are ignored.
 */
package com.zallador.naturalone.natural.execdebug.ui.perspective;

import com.zallador.naturalone.natural.execdebug.ui.DebugUIPlugin;

import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener;
import org.eclipse.ui.IWorkbenchPage;

public class NaturalDebugPerspectiveListener implements IPerspectiveListener {

  @Override
  public void perspectiveActivated(IWorkbenchPage page,
      IPerspectiveDescriptor perspective) {
    DebugUIPlugin.getDefault().getMenuHandler().initRunMenu(page, perspective);
  }

  /**
   * Intentionally empty: only activation affects the run menu.
   */
  @Override
  public void perspectiveChanged(IWorkbenchPage page,
      IPerspectiveDescriptor perspective, String changeID) {
  }

}
