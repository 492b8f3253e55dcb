package com.zallador.naturalone.natural.ide.views.ndvserver;

import com.zallador.naturalone.natural.common.interfaces.external.INdvBase;
import com.zallador.naturalone.natural.common.interfaces.external.INdvRoot;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.INdvView;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.IdeMessages;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.NdvConnectionModel;
import com.zallador.naturalone.natural.ide.views.ndvserver.internal.NdvViewConnectedServerPool;

import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.progress.UIJob;

/**
 * Asynchronous "refresh the NdvView" job
 * 
 */
public class NdvViewRefreshJob extends UIJob {

  private Object[] objects;
  private INdvView ndvView;
  private boolean bDisplayStatusMessage;
  private boolean bUpdateLabels;
  private boolean bReselectCurrentNode;

  /**
   * Constructor for the job.
   * 
   * @param display
   * @param name
   * @param ndvView
   * @param objects
   *          array of INdvBase objects. If null, refresh the whole NdvView
   * @param bDisplayStatusMessage
   *          displays a status message if true, otherwise no message is
   *          displayed.
   * @param bUpdateLabels
   *          whether the labels are updated as well
   */
  public NdvViewRefreshJob(Display display, String name, INdvView ndvView, Object[] objects,
      boolean bDisplayStatusMessage, boolean bUpdateLabels) {
    this(display, name, ndvView, objects, bDisplayStatusMessage, bUpdateLabels, false);
  }

  /**
   * Constructor for the job.
   * 
   * @param display
   * @param name
   * @param ndvView
   * @param objects
   *          array of INdvBase objects. If null, refresh the whole NdvView
   * @param bDisplayStatusMessage
   *          displays a status message if true, otherwise no message is
   *          displayed.
   * @param bUpdateLabels
   *          whether the labels are updated as well
   * @param bReselectCurrentNode
   *          true if the current node shall be reselected.
   */
  public NdvViewRefreshJob(Display display, String name, INdvView ndvView, Object[] objects,
      boolean bDisplayStatusMessage, boolean bUpdateLabels, boolean bReselectCurrentNode) {
    super(display, name);
    this.bUpdateLabels = bUpdateLabels;
    this.ndvView = ndvView;
    this.objects = objects;
    this.bDisplayStatusMessage = bDisplayStatusMessage;
    this.bReselectCurrentNode = bReselectCurrentNode;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.ui.progress.UIJob#runInUIThread(org.eclipse.core.runtime.
   * IProgressMonitor)
   */
  public IStatus runInUIThread(IProgressMonitor monitor) {

    ISelection selection = null;
	// Pool use is switched on before any node connects, and the pool is cleared only after the
	// whole loop.
	NdvViewConnectedServerPool.getInstance().setUsePool();
    IStatus status = null;

    monitor.beginTask(IdeMessages.NdvViewRefreshJob_Refresh, 1);

    ndvView.resetDeferredContentManager();
    // Redraw stays off while nodes are refreshed one by one and is switched back on after the last
    // one, so the tree is repainted only once.
    ndvView.getViewer().getControl().setRedraw(false);

    if (ndvView.getViewer().getControl().isDisposed()) {
      status = Status.CANCEL_STATUS;
    } else {

      // A null array means "refresh everything". It is replaced by the current root nodes, and the
      // field keeps that list from then on.
      if (objects == null) {
        // update the model
        ArrayList<INdvRoot> rootNodes = NdvConnectionModel.getInstance().getNdvRootPool();
        this.objects = rootNodes.toArray();
      }

      if (bReselectCurrentNode) {
        // The selection is saved before refreshing and restored after the loop, because refreshing
        // nodes can drop it.
        selection = ndvView.getViewer().getSelection();
      }

      // refresh the treeviewer
      for (Object current : objects) {
        if (current instanceof INdvBase) {
          INdvBase node = (INdvBase) current;
          // A node without a parent gets one before it is connected and refreshed.
          if (node.getParent(node) == null) {
            ndvView.setParentForNode(node);
          }
        }
        ((INdvBase) current).connect(true);
        //update the model
        NdvConnectionModel.getInstance().update((INdvBase) current);
        // An SWTException for one node is ignored, so the remaining nodes are still refreshed.
        try {
          ndvView.getViewer().refresh(current, bUpdateLabels);
        } catch (SWTException e) {
          // ignore
        }
      }

      if (bReselectCurrentNode && selection != null) {
        ndvView.getViewer().setSelection(selection);
      }

      ndvView.getViewer().getControl().setRedraw(true);
      ndvView.restoreDeferredContentManager();
	  NdvViewConnectedServerPool.getInstance().clearPool();
      status = Status.OK_STATUS;
    }
    monitor.done();

    if (bDisplayStatusMessage) {
      IActionBars bars = ndvView.getViewSite().getActionBars();
      IStatusLineManager statusLine = bars.getStatusLineManager();
      statusLine.setMessage(IdeMessages.NdvViewRefreshJob_RefreshingServerViewFinished);
    }
    return status;
  }
}
