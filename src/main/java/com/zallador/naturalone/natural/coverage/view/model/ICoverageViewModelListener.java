/*
 * Callback that receives the property change events the view model relays.
 */
package com.zallador.naturalone.natural.coverage.view.model;

import java.beans.PropertyChangeEvent;

public interface ICoverageViewModelListener
{
  public void modelChanged(PropertyChangeEvent event);
}
