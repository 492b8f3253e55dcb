/*
 * Toggles the pinned state of the active Natural details view and keeps the command's toggle state
 * in step with it.
 */
package com.zallador.naturalone.natural.ide.handlers.external;

import com.zallador.naturalone.natural.ide.views.details.INaturalDetailsView;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

public class PinDetailsHandler
  extends AbstractNaturalHandler
{
  @Override
public Object execute(ExecutionEvent event_)
    throws ExecutionException
  {
    IWorkbenchPart part = HandlerUtil.getActivePart(event_);

    if (part instanceof INaturalDetailsView)
    {
      INaturalDetailsView view = (INaturalDetailsView)part;
      boolean pinned = view.isPinned();

      Command command = event_.getCommand();
      // toggleCommandState returns the state before the flip; if that differed from the view's
      // flag it is flipped back, so the command ends at the new pinned value, e.g. pinned false,
      // state true flips to false, then back to true.
      boolean oldState = HandlerUtil.toggleCommandState(command);
      if (pinned != oldState)
      {
        HandlerUtil.toggleCommandState(command);
      }
      view.setPinned(!(pinned));
    }
    return null;
  }

  @Override
protected boolean isEnabled(ISelection selection_)
  {
    return true;
  }
}
