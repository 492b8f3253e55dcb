/*
 * The details view part, found by VIEW_ID_DETAILS: it follows the workbench selection through its
 * listener, can be pinned, and has switches for auto-refresh and change monitoring plus a manual
 * refresh.
 */
package com.zallador.naturalone.natural.ide.views.details;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewPart;

public interface INaturalDetailsView extends IViewPart {

  String    VIEW_ID_DETAILS = "com.zallador.naturalone.natural.ide.detailsview";

  boolean isPinned ();

  void setPinned (boolean pinned);

  ISelectionListener getSelectionListener ();

  ISelection getSelection ();

  boolean isAutoRefresh ();

  void setAutoRefresh (boolean refresh);

  void setChangeMonitor(boolean enabeled);

  void refresh();
}
