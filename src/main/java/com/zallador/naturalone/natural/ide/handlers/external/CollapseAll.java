/*
 * Collapses every node in the tree viewer of the active server view; other parts, and views whose
 * viewer is not a TreeViewer, are left unchanged.
 */
package com.zallador.naturalone.natural.ide.handlers.external;

import com.zallador.naturalone.natural.ide.views.ndvserver.external.INdvView;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

public class CollapseAll extends AbstractNaturalHandler {

  /**
   * Overrides the no-argument check so the command is enabled in every state.
   */
  public boolean isEnabled() {
    return true;
  }

  public Object execute(ExecutionEvent event) throws ExecutionException {
    INdvView ndvView = null;
    IWorkbenchPart part = HandlerUtil.getActivePart(event);

    if (part instanceof INdvView) {
      ndvView = (INdvView) part;
      Viewer viewer = ndvView.getViewer();
      if (viewer instanceof TreeViewer) {
        ((TreeViewer) viewer).collapseAll();
      }
    }
    return null;
  }
}
