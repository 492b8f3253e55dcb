package com.zallador.naturalone.natural.profiler.handlers.profilesessionview;

import com.zallador.naturalone.natural.profiler.ui.views.sessionview.ISessionDescriptor;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * <code>SessionDescriptionHandler</code> is the base class for all <code>AbstractHandler</code>s
 * that need to obtain the selected {@link ISessionDescriptor} and perform an action on it.
 */
public abstract class SessionDescriptionHandler extends AbstractHandler {

  /**
   * Executes the command to perform an action on the selected profiler session.
   * 
   * @param event  the current {@link ExecutionEvent}
   */
  @Override
  public Object execute(ExecutionEvent event) 
  throws ExecutionException 
  {
    // Throws ExecutionException when the event carries no current selection at all.
    ISelection  sel = HandlerUtil.getCurrentSelectionChecked(event);
    if(sel.isEmpty())
    {
        // fall back to the selection of the profiler sessions view
        IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindow(event);
        IWorkbenchPage activePage = window.getActivePage();
        // If the profiler sessions view is not open, sel stays empty and the checks below apply to
        // it.
        IViewPart view= activePage.findView("com.zallador.naturalone.natural.profiler.ui.views.profilersessions");
        if(view != null)
        {
            sel=view.getSite().getSelectionProvider().getSelection();
        }
    }

    // A selection that is not structured is ignored silently, and the method returns null.
    if (sel instanceof IStructuredSelection) 
    {
        // Only the first element is used. An empty selection gives null, and any other element
        // type fails the cast.
        ISessionDescriptor session = (ISessionDescriptor) ((IStructuredSelection)sel).getFirstElement();
        if (session == null) 
        {
            throw new RuntimeException("Unable to determine selection");
        }
        execute(event, session);
    }
    // AbstractHandler requires a result; this handler always returns null.
    return null;
  }

  /**
   * Executes the command to perform a profiler session specific action.
   * 
   * @param event  the current {@link ExecutionEvent}
   * @param sessionDescription  the {@link ISessionDescriptor}
   */
  protected abstract void execute(
      final ExecutionEvent event, 
      final ISessionDescriptor sessionDescription)
      throws ExecutionException;
}
