/*
 * Supplies the view's map and unmap environment actions to its toolbar, context menu and keyboard
 * handling. makeActions must create both actions before the fill, update or key methods run,
 * because those methods use the fields directly. updateActionBars sets enablement from the current
 * selection, and fillContextMenu and handleKeyPressed then read that enablement.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver;

import com.zallador.naturalone.natural.ide.views.ndvserver.external.INdvView;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.IdeMessages;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.NdvViewActionGroup;
import com.zallador.naturalone.natural.ide.views.ndvserver.internal.NdvViewMapAction;
import com.zallador.naturalone.natural.ide.views.ndvserver.internal.NdvViewUnmapAction;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.ui.IActionBars;

/**
 * Action group for the NdvView.
 * 
 */
public class NdvViewServerActionGroup extends NdvViewActionGroup {

  /**
   * Assigned only in makeActions and null until it runs.
   */
  NdvViewMapAction mapAction;
  NdvViewUnmapAction unmapAction;

  /**
   * Creates a new action group for the map and unmap actions of the given view.
   * 
   */
  public NdvViewServerActionGroup(INdvView ndvView) {
    super(ndvView);
  }

  /**
   * @see com.zallador.naturalone.natural.ide.views.ndvserver.external.
   * NdvViewActionGroup#makeActions()
   */
  protected void makeActions() {
    // mapAction - mapping of an environment
    mapAction = new NdvViewMapAction(this.ndvView, "Map"); //$NON-NLS-1$
    mapAction.setToolTipText(IdeMessages.NdvViewServerActionGroup_MapEnvironment);
    mapAction.setImageDescriptor(getImageDescriptor("RMTENV"));
    // unmap action
    unmapAction = new NdvViewUnmapAction(this.ndvView, "Unmap"); //$NON-NLS-1$
    unmapAction.setToolTipText(IdeMessages.NdvViewServerActionGroup_UnmapEnvironment);
    unmapAction.setImageDescriptor(getImageDescriptor("UNMAP_RMTENV")); //$NON-NLS-1$
    unmapAction.setDescription("MY UNMAP DESCRIPTION");
  }

  /**
   * @see com.zallador.naturalone.natural.ide.views.ndvserver.external.
   * NdvViewActionGroup#fillActionBars(IActionBars)
   */
  public void fillActionBars(IActionBars actionBars) {
    IToolBarManager toolBar = actionBars.getToolBarManager();
    // Both actions go on the toolbar whatever their state; their enablement only decides whether
    // they can be clicked.
    toolBar.add(this.mapAction);
    toolBar.add(this.unmapAction);
  }

  /**
   * @see com.zallador.naturalone.natural.ide.views.ndvserver.external.
   * NdvViewActionGroup#updateActionBars()
   */
  public void updateActionBars() {
    IStructuredSelection selection = (IStructuredSelection) getContext().getSelection();
    // Map is always enabled, and only unmap depends on the selection, which the action evaluates
    // itself.
    mapAction.setEnabled(true);
    unmapAction.selectionChanged(selection);
  }

  /**
   * @see com.zallador.naturalone.natural.ide.views.ndvserver.external.
   * NdvViewActionGroup #fillContextMenu(IMenuManager)
   */
  public void fillContextMenu(IMenuManager menu) {
    // Records whether any action was added, so the separator comes only after at least one entry;
    // with both disabled the menu gets nothing.
    boolean isAdded = false;
    // map action
    if (this.mapAction.isEnabled()) {
      menu.add(this.mapAction);
      isAdded = true;
    }
    // unmap action
    if (unmapAction.isEnabled()) {
      menu.add(unmapAction);
      isAdded = true;
    }
    // separator
    if (isAdded) {
      menu.add(new Separator());
    }
  }

  /**
   * @see com.zallador.naturalone.natural.ide.views.ndvserver.external.
   * NdvViewActionGroup#handleKeyPressed(KeyEvent)
   */
  public void handleKeyPressed(KeyEvent event) {
    // Delete with no modifier keys triggers unmap, but only when the last selection update enabled
    // it; combinations such as Shift+Delete are ignored because stateMask is then nonzero.
    if (event.character == SWT.DEL && event.stateMask == 0 && unmapAction.isEnabled()) {
      unmapAction.run();
    }
  }
}
