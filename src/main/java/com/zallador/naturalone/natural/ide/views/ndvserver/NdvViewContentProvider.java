package com.zallador.naturalone.natural.ide.views.ndvserver;

import com.zallador.naturalone.natural.common.interfaces.external.INdvBase;
import com.zallador.naturalone.natural.common.interfaces.external.INdvRoot;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.AbstractNdvBase;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.NdvConnectionModel;

import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.progress.DeferredTreeContentManager;

/**
 * ViewContentProvider for Natural development server view.
 */
public class NdvViewContentProvider implements IStructuredContentProvider,
    ITreeContentProvider, INdvConnectionListener {

  /** Enumeration of operations. */
  private enum EOperation {
    ADD, UPDATE, REMOVE
  }

  /** A viewer for the contentprovider. */
  private Viewer viewer;

  /** Node model of the development server view. */
  private NdvConnectionModel newNdvConnectionModel;

  /** The {@link DeferredTreeContentManager}. */
  private DeferredTreeContentManager deferredTreeContentManager;

  /**
   * Sets the {@link DeferredTreeContentManager}.
   * 
   * @param deferredTreeContentManager the DeferredTreeContentManager to be used by
   *                                   this content provider
   */
  public void setDeferredContentManager(
      DeferredTreeContentManager deferredTreeContentManager) {
    this.deferredTreeContentManager = deferredTreeContentManager;
  }

  /**
   * Sign this to avoid that the categories will be filled
   */
  private boolean libraryIsLeafNode = false;

  /**
   * 
   * @param libraryIsLeafNode
   */
  public void setLibraryIsLeafNode(boolean libraryIsLeafNode) {
    this.libraryIsLeafNode = libraryIsLeafNode;
  }

  @Override
  public void dispose() {
  }

  @Override
  public void inputChanged(Viewer newViewer, Object oldInput, Object newInput) {
    this.viewer = newViewer;
    NdvConnectionModel oldNdvConnectionModel = null;

    if (oldInput instanceof NdvConnectionModel) {
      oldNdvConnectionModel = (NdvConnectionModel) oldInput;
    }
    if (newInput instanceof NdvConnectionModel) {
      newNdvConnectionModel = (NdvConnectionModel) newInput;
    } else {
      newNdvConnectionModel = null;
    }

    // Listeners are only swapped when the model instance changes, so repeated input changes with
    // the same model do not register this provider twice.
    if (oldNdvConnectionModel != newNdvConnectionModel) {
      if (oldNdvConnectionModel != null) {
        oldNdvConnectionModel.unregisterNdvConnectionListener(this);
      }

      if (newNdvConnectionModel != null) {
        newNdvConnectionModel.registerNdvConnectionListener(this);
      }
    }
  }

  @Override
  public Object[] getElements(Object parent) {
    INdvRoot ndvRoot[] = new INdvRoot[0];

    // Besides being returned, each root is also posted as an asynchronous ADD, which reaches the
    // viewer later on the UI thread.
    if (newNdvConnectionModel != null) {
      ndvRoot = newNdvConnectionModel.getNdvRootPool()
          .toArray(new INdvRoot[0]);

      for (INdvBase connection : ndvRoot) {
        process(connection, EOperation.ADD, false);
      }
    }

    return ndvRoot;
  }

  @Override
  public Object getParent(Object child) {
    if (child instanceof INdvBase) {
      return ((INdvBase) child).getParent(child);
    }

    return null;
  }

  @Override
  public Object[] getChildren(Object parent) {
    if (parent instanceof INdvBase) {
      // With a deferred manager, children are fetched by a background job, and the manager
      // supplies its own placeholder in the meantime.
      if (deferredTreeContentManager != null) {
        return deferredTreeContentManager.getChildren(parent);
      }

      INdvBase ndvViewParentNode = (INdvBase) parent;

      return ndvViewParentNode.getChildren(ndvViewParentNode);
    }

    return new Object[0];
  }

  @Override
  public boolean hasChildren(Object parent) {

    boolean hasChildren = false;

    // The move page's tree and the server view show equal nodes of the same model, and an update
    // hands one tree's node to the other: each sets the flag for its own tree before it asks.
    if (parent instanceof AbstractNdvBase) {
      ((AbstractNdvBase) parent).hideChildren(this.libraryIsLeafNode);
    }
    if (deferredTreeContentManager != null) {
      hasChildren = deferredTreeContentManager.mayHaveChildren(parent);
    } else {
      // Without a deferred manager, the parent must be an AbstractNdvBase here.
      AbstractNdvBase ndvViewParentNode = (AbstractNdvBase) parent;
      hasChildren = ndvViewParentNode.isContainer();
    }
    return hasChildren;
  }

  @Override
  public void add(INdvRoot ndvRoot, boolean synchronous) {
    process(ndvRoot, EOperation.ADD, synchronous);
  }

  @Override
  public void remove(INdvRoot ndvRoot) {
    process(ndvRoot, EOperation.REMOVE, false);
  }

  @Override
  public void update(INdvBase ndvRoot) {
    process(ndvRoot, EOperation.UPDATE, false);
  }

  /**
   * Applies the given operation for the node to the tree viewer on the UI thread.
   * 
   * @param ndvRoot
   * @param operation
   * @param synchronous
   */
  private void process(final INdvBase ndvRoot, final EOperation operation,
      boolean synchronous) {
    // The viewer is only known after inputChanged, so listener callbacks must not arrive before
    // the input is set.
    Control treeControl = viewer.getControl();

    // If the tree is already disposed, the operation is dropped.
    if (treeControl != null && !treeControl.isDisposed()) {
      Display display = treeControl.getDisplay();
      Runnable runnable = new Runnable() {

        public void run() {
          // SWT widgets may only be touched on the display thread, so the change runs there.
          // Viewers that are not tree viewers ignore it.
          if (viewer instanceof AbstractTreeViewer) {
            AbstractTreeViewer treeViewer = (AbstractTreeViewer) viewer;
            switch (operation) {
            case ADD:
              // New roots are always attached directly under the model, which is the viewer input.
              treeViewer.add(newNdvConnectionModel, ndvRoot);
              break;
            case REMOVE:
              treeViewer.remove(ndvRoot);
              break;
            case UPDATE:
              treeViewer.update(ndvRoot, null);
              break;
            default:
              break;
            }
          }
        }
      };

      // A synchronous call blocks the caller until the UI thread has applied the change.
      if (synchronous) {
        display.syncExec(runnable);
      } else {
        display.asyncExec(runnable);
      }
    }
  }
}
