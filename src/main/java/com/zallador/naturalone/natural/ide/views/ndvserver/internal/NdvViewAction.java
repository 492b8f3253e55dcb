package com.zallador.naturalone.natural.ide.views.ndvserver.internal;

import com.zallador.naturalone.natural.ide.views.ndvserver.external.INdvView;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.SelectionProviderAction;

/**
 * Abstract base class for all actions concerning an Natural view
 *
 */
public abstract class NdvViewAction extends SelectionProviderAction {

    private INdvView ndvView;

    /**
     * Create a new NdvViewAction.
     *
     * @param ndvView
     *        the ndvView this action belongs to.
     * @param label
     *        the label of this action, will be used inside ui.
     */
    public NdvViewAction(INdvView ndvView, String label) {
        // The view's viewer is the selection provider, so this action follows that viewer's
        // selection.
        super(ndvView.getViewer(), label);
        this.ndvView = ndvView;
    }

    /**
     * Get the underlying NdvView.
     *
     * @return the NdvView this action belongs to.
     */
    public INdvView getNdvView() {
        return ndvView;
    }

    /**
     * Return the NdvView's Viewer
     *
     * @return the Viewer from the NdvView this action belongs to.
     */
    protected Viewer getViewer() {
        // Asks the view each time instead of keeping its own reference.
        return getNdvView().getViewer();
    }

    /**
     * Get the current shell.
     *
     * @return the current Shell.
     */
    protected Shell getShell() {
        // Shell and workbench window come from the view's site, so the view must be part of a
        // site.
        return getNdvView().getSite().getShell();
    }

    /**
     * Get the current workbench.
     *
     * @return the current workbench.
     */
    protected IWorkbench getWorkbench() {
        return PlatformUI.getWorkbench();
    }

    /**
     * Get the current workbenchwindow.
     *
     * @return the current workbenchwindow.
     */
    protected IWorkbenchWindow getWorkbenchWindow() {
        return getNdvView().getSite().getWorkbenchWindow();
    }

    /**
     * Test whether the action is applicable to the given selection.
     *
     * @param iStructuredSelection
     *        the current selection.
     * @return true if the action may be run on the selection
     */
    abstract boolean validate(IStructuredSelection iStructuredSelection);

}
