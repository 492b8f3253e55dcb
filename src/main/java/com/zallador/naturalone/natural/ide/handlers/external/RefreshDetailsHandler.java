/*
 * Refreshes the active Natural details view, if that is the active part, then runs the inherited
 * execute; the handler is enabled whatever the selection.
 */
package com.zallador.naturalone.natural.ide.handlers.external;

import com.zallador.naturalone.natural.ide.views.details.INaturalDetailsView;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

public class RefreshDetailsHandler
  extends AbstractNaturalHandler
{
  @Override
protected boolean isEnabled(ISelection selection_)
  {
    return true;
  }

  @Override
public Object execute(ExecutionEvent event_)
    throws ExecutionException
  {
    IWorkbenchPart part = HandlerUtil.getActivePart(event_);

    if (part instanceof INaturalDetailsView)
    {
      INaturalDetailsView view = (INaturalDetailsView)part;
      view.refresh();
    }
    return super.execute(event_);
  }
}
