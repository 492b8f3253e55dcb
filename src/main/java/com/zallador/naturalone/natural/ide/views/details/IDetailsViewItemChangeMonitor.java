/*
 * Callback told which row changed after registration through IDetailsViewItem.monitorChanges.
 */
package com.zallador.naturalone.natural.ide.views.details;

public interface IDetailsViewItemChangeMonitor {

  public void itemChanged (IDetailsViewItem item);
}
