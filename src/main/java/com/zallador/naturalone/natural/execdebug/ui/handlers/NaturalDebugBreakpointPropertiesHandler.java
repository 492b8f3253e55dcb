/*
 * Opens the standard Properties dialog for a Natural breakpoint selected in the Breakpoints view.
 * execute takes the active workbench window from the command's evaluation context, then requires
 * an active page whose active part is a BreakpointsView and a TreeSelection whose first element is
 * a NaturalDebugBreakpoint. If any of these checks fails, it returns quietly. Otherwise it runs a
 * PropertyDialogAction whose selection provider always reports that one breakpoint, and isEnabled
 * returns true, so the checks in execute are the only filter.
 */
package com.zallador.naturalone.natural.execdebug.ui.handlers;

import com.zallador.naturalone.natural.execdebug.core.breakpoints.internal.NaturalDebugBreakpoint;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.debug.internal.ui.views.breakpoints.BreakpointsView;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.dialogs.PropertyDialogAction;

/**
 * Opens property page for the Natural breakpoint selected in the breakpoints view.
 */
public class NaturalDebugBreakpointPropertiesHandler extends AbstractHandler implements IHandler
{
    /**
     * The constructor.
     */
    public NaturalDebugBreakpointPropertiesHandler ()
    {
    }

    /**
     * Returns null on every path; its only effect is the dialog opened by propertyAction.run().
     */
    public Object execute (ExecutionEvent event) throws ExecutionException
    {

        IWorkbenchWindow workbenchWindow = null;
        IWorkbenchPart activePart = null;

        Object applicationContextObject = event.getApplicationContext ();

        // Contexts that are not an IEvaluationContext lead straight to the final return without
        // any action.
        if (applicationContextObject instanceof IEvaluationContext)
        {
            IEvaluationContext applicationContext = null;
            applicationContext = (IEvaluationContext) applicationContextObject;

            // The window comes from the "activeWorkbenchWindow" variable of the evaluation
            // context.
            workbenchWindow = (IWorkbenchWindow) applicationContext.getVariable ("activeWorkbenchWindow");

            if (workbenchWindow.getActivePage () == null)
            {
                return null;
            }
            else
            {
                activePart = workbenchWindow.getActivePage ().getActivePart ();
                // Any active part other than the Breakpoints view ends the command, even if a
                // Natural breakpoint is selected somewhere else.
                if (!(activePart instanceof BreakpointsView))
                {
                    return null;
                }
                ISelection selection = ((BreakpointsView) activePart).getViewer ().getSelection ();

                if (!(selection instanceof TreeSelection))
                {
                    return null;
                }
                else
                {
                    // Only the first element of the tree selection is used, so with several
                    // breakpoints selected only the first one's properties open.
                    final Object element = ((TreeSelection) selection).getFirstElement ();
                    if (!(element instanceof NaturalDebugBreakpoint))
                    {
                        return null;
                    }
                    
                    // The anonymous provider always reports the captured breakpoint and ignores
                    // listeners and setSelection, so the dialog stays tied to that element
                    // whatever the view's selection becomes.
                    PropertyDialogAction propertyAction = new PropertyDialogAction (activePart.getSite (),
                                                                                    new ISelectionProvider ()
                                                                                    {

                                                                                        public void addSelectionChangedListener (ISelectionChangedListener listener)
                                                                                        {
                                                                                        }

                                                                                        public ISelection getSelection ()
                                                                                        {
                                                                                            // Each call wraps the captured breakpoint in a new
                                                                                            // single-element StructuredSelection.
                                                                                            return new StructuredSelection(((NaturalDebugBreakpoint) element));
                                                                                        }

                                                                                        public void removeSelectionChangedListener (ISelectionChangedListener listener)
                                                                                        {
                                                                                        }

                                                                                        public void setSelection (ISelection selection)
                                                                                        {
                                                                                        }
                                                                                    });

                    // The action reads its selection from the provider above and opens the
                    // property dialog for that breakpoint.
                    propertyAction.run ();
                }
            }
        }
        return null;
    }

    /**
     * This handler is always enabled.
     */
    public boolean isEnabled ()
    {
        // Enablement does not depend on the selection; a command run with anything but a Natural
        // breakpoint selected does nothing.
        return true;
    }

}
