/*
 * A row object in the details table: it keeps raw per-column values from
 * EDetailsViewColumn.getValue, reports changes to a monitor, and supplies contents and title text.
 */
package com.zallador.naturalone.natural.ide.views.details;

public interface IDetailsViewItem {
  
  public Object getAdapter(Class adapter);
  
  public void setValue (EDetailsViewColumn column, Object value);

  public Object getValue (EDetailsViewColumn column);

  public void monitorChanges (IDetailsViewItemChangeMonitor monitor);

  public String getContents (String defaultValue);

  public String getTitleLine (String defaultValue);

  public String getEmbeddedObjectName ();
}
