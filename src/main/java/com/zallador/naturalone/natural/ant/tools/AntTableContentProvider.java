/*
 * Binds an observable data model to a JFace viewer. The input is listened to from inputChanged
 * until it is replaced or disposed, and every notification triggers a refresh.
 */
package com.zallador.naturalone.natural.ant.tools;

import java.util.Observable;
import java.util.Observer;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content of a table of an Ant wizard: the entries of an observable data model; the table is
 * refreshed whenever the model reports a change.
 */
public abstract class AntTableContentProvider implements IStructuredContentProvider, Observer {

  private Viewer viewer;
  /**
   * Current input, observed while it is set.
   */
  private Observable model;

  /**
   * @return the entries of the data model
   */
  protected abstract Object[] getEntries(Object model);

  @Override
  public Object[] getElements(Object inputElement) {
    return inputElement == null ? new Object[0] : getEntries(inputElement);
  }

  @Override
  public void inputChanged(Viewer newViewer, Object oldInput, Object newInput) {
    this.viewer = newViewer;
    if (model != null) {
      // The old input stops notifying this provider, so a replaced model can't refresh the viewer.
      model.deleteObserver(this);
    }
    model = newInput instanceof Observable ? (Observable) newInput : null;
    if (model != null) {
      model.addObserver(this);
    }
  }

  @Override
  public void update(Observable o, Object arg) {
    if (viewer != null && viewer.getControl() != null && !viewer.getControl().isDisposed()) {
      // syncExec runs the refresh on the display thread, whichever thread sent the notification.
      viewer.getControl().getDisplay().syncExec(() -> {
        // Checked again because the control may be disposed before the runnable runs.
        if (!viewer.getControl().isDisposed()) {
          viewer.refresh();
        }
      });
    }
  }

  @Override
  public void dispose() {
    if (model != null) {
      model.deleteObserver(this);
    }
  }
}
