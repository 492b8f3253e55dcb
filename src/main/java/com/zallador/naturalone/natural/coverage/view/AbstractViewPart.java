/*
 * Holds one coverage model for a view and keeps the subclass's session listener registered on
 * whichever model is current. Subclasses supply the viewer and that listener.
 */
package com.zallador.naturalone.natural.coverage.view;

import com.zallador.naturalone.natural.coverage.model.internal.ICoverageModel;

import java.beans.PropertyChangeListener;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.IPersistable;
import org.eclipse.ui.part.ViewPart;

public abstract class AbstractViewPart extends ViewPart implements IPersistable, ICoverageSessionProvider {
  
  private ICoverageModel coverageModel;

  @Override
  public ICoverageModel getCoverageModel() {
    return coverageModel;
  }
  
  /**
   * Detaches the listener from the old model before attaching it to the new one, so a replaced
   * model stops feeding this view. Passing null only detaches.
   */
  protected void setCoverageModel(ICoverageModel coverageModel) {
    if (this.coverageModel != null) {
      this.coverageModel.removePropertyChangeListener(getSessionListener());
    }
    this.coverageModel = coverageModel;
    if (coverageModel != null) {
      coverageModel.addPropertyChangeListener(getSessionListener());
    }
  }

  /**
   * @return the {@link Viewer}.
   */
  protected abstract Viewer getViewer();
  
  protected abstract PropertyChangeListener getSessionListener();
}
