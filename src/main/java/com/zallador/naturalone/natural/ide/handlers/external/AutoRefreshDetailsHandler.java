/*
 * Toggles auto-refresh on the active details view and keeps the command's toggle state equal to
 * the view's new auto-refresh value.
 */
package com.zallador.naturalone.natural.ide.handlers.external;

import com.zallador.naturalone.natural.ide.views.details.INaturalDetailsView;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

public class AutoRefreshDetailsHandler extends AbstractNaturalHandler {

  protected boolean isEnabled(ISelection selection) {
    return super.isEnabled(selection);
  }

  public Object execute(ExecutionEvent event) throws ExecutionException {
    IWorkbenchPart part = HandlerUtil.getActivePart(event);
    if (part instanceof INaturalDetailsView) {
      INaturalDetailsView view = (INaturalDetailsView) part;
      boolean autoRefresh = view.isAutoRefresh();
      Command command = event.getCommand();
      // toggleCommandState returns the previous state. If that differed from the view's flag, the
      // second toggle undoes the first, so the command state always ends as !autoRefresh. For
      // example, if the view flag is true and the old state is false, the state goes to true, then
      // back to false.
      boolean oldState = HandlerUtil.toggleCommandState(command);
      if (autoRefresh != oldState) {
        HandlerUtil.toggleCommandState(command);
      }
      view.setAutoRefresh(!autoRefresh);
    }
    return super.execute(event);
  }
}
