/*
 * Gives subclasses the last current selection seen by setEnabled and an SWT clipboard created on
 * first use. The workbench calls setEnabled with its evaluation context. The handler keeps the
 * structured selection from that context and enables itself as isEnabled decides; subclasses
 * override isEnabled to narrow it. Code that runs the handler then reads the kept selection
 * through getStructuredSelection, and dispose frees the clipboard if one was created.
 */
package com.zallador.naturalone.natural.navigator.handlers;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISources;
import org.eclipse.ui.PlatformUI;

/**
 * Base of the navigator handlers that work with the clipboard and the current selection. The
 * handler is enabled as {@link #isEnabled(ISelection)} decides for the selection of the workbench.
 */
public abstract class AbstractClipboardHandler extends AbstractHandler {

    /**
     * Stays null until getClipboard first runs.
     */
    private Clipboard clipboard = null;
    /**
     * Never null: it starts as the empty selection and falls back to it.
     */
    private IStructuredSelection structuredSelection = StructuredSelection.EMPTY;

    protected Clipboard getClipboard() {
        if (clipboard == null) {
            // The clipboard is bound to the current shell's display, so the first call must run on
            // the UI thread.
            clipboard = new Clipboard(getShell().getDisplay());
        }
        return clipboard;
    }

    protected Shell getShell() {
        // When there is no active workbench window, falls back to the display's active shell,
        // which may itself be null.
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null
                ? PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell()
                : PlatformUI.getWorkbench().getDisplay().getActiveShell();
    }

    protected IStructuredSelection getStructuredSelection() {
        return structuredSelection;
    }

    /**
     * @return the resource the object adapts to, or null
     */
    protected IResource getResource(Object o) {
        // Objects that are not adaptable give null; adaptable ones give whatever their adapter
        // returns, which may also be null.
        return (o instanceof IAdaptable) ? ((IAdaptable) o).getAdapter(IResource.class) : null;
    }

    /**
     * @return true if the handler can run on the selection; the base needs one that is not empty
     */
    protected boolean isEnabled(ISelection selection) {
        return selection instanceof IStructuredSelection && !selection.isEmpty();
    }

    @Override
    public void setEnabled(Object evaluationContext) {
        // A context that is not an IEvaluationContext, or a selection that is not structured, is
        // treated as empty, so the base implementation disables the handler.
        Object selection = (evaluationContext instanceof IEvaluationContext)
                ? ((IEvaluationContext) evaluationContext).getVariable(ISources.ACTIVE_CURRENT_SELECTION_NAME)
                : null;
        structuredSelection = (selection instanceof IStructuredSelection) ? (IStructuredSelection) selection
                : StructuredSelection.EMPTY;
        setBaseEnabled(isEnabled(structuredSelection));
    }

    @Override
    public void dispose() {
        // Only a clipboard that was actually created is disposed.
        if (clipboard != null) {
            clipboard.dispose();
        }
        super.dispose();
    }
}
