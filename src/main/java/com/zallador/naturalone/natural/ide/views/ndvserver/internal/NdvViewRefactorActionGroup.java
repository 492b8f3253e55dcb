/*
 * Creates and owns the copy, paste, move and delete actions of the server view. Copy and paste
 * share one clipboard taken for the view's display. All four appear in the context menu when they
 * validate against the current selection. Copy, paste and delete also serve as the workbench's
 * global edit handlers, and the Delete key runs delete directly. makeActions must run before any
 * other method, since the rest use the actions it creates; dispose releases them.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver.internal;

import com.zallador.naturalone.natural.ide.views.ndvserver.external.INdvView;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.NdvViewActionGroup;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.actions.ActionFactory;

/**
 * NdvView ActionGroup for the copy, paste, move and delete actions.
 */
public class NdvViewRefactorActionGroup extends NdvViewActionGroup {

    private Clipboard clipboard;
    private NdvViewCopyAction copyAction;
    private NdvViewPasteAction pasteAction;
    private NdvViewMoveAction moveAction;
    private NdvViewDeleteAction deleteAction;

    public NdvViewRefactorActionGroup(INdvView ndvView) {
        super(ndvView);
    }

    @Override
    protected void makeActions() {
        Shell shell = ndvView.getSite().getShell();
        // One clipboard for the whole group, passed to both copy and paste.
        clipboard = NdvViewSelectionUtil.getClipBoard(shell.getDisplay());
        // Paste is created first because the copy action takes it as a constructor argument.
        pasteAction = new NdvViewPasteAction(ndvView, shell, clipboard);
        copyAction = new NdvViewCopyAction(ndvView, shell, clipboard, pasteAction);
        moveAction = new NdvViewMoveAction(ndvView, shell, ndvView.getViewer());
        deleteAction = new NdvViewDeleteAction(ndvView, shell);
    }

    @Override
    public void fillContextMenu(IMenuManager menu) {
        IStructuredSelection selection = (IStructuredSelection) getContext().getSelection();
        // The menu order is fixed: copy, paste, move, delete; an action that fails validate is
        // left out.
        for (NdvViewAction action : new NdvViewAction[] { copyAction, pasteAction, moveAction, deleteAction }) {
            if (action.validate(selection)) {
                menu.add(action);
                // The enabled state is refreshed for the selection the menu is opened on.
                action.selectionChanged(selection);
            }
        }
    }

    @Override
    public void fillActionBars(IActionBars actionBars) {
        // Move has no global handler here; in this group it is reached through the context menu.
        actionBars.setGlobalActionHandler(ActionFactory.COPY.getId(), copyAction);
        actionBars.setGlobalActionHandler(ActionFactory.PASTE.getId(), pasteAction);
        actionBars.setGlobalActionHandler(ActionFactory.DELETE.getId(), deleteAction);
    }

    @Override
    public void updateActionBars() {
        // Keeps the enabled state of all four actions, including move, in step with the current
        // selection.
        IStructuredSelection selection = (IStructuredSelection) getContext().getSelection();
        copyAction.selectionChanged(selection);
        pasteAction.selectionChanged(selection);
        moveAction.selectionChanged(selection);
        deleteAction.selectionChanged(selection);
    }

    @Override
    public void handleKeyPressed(KeyEvent event) {
        // Only the plain Delete key without modifiers runs delete, and only while the action is
        // enabled for the selection.
        if (event.character == SWT.DEL && event.stateMask == 0 && deleteAction.isEnabled()) {
            deleteAction.run();
        }
    }

    @Override
    public void dispose() {
        // The actions are disposed before the base group.
        copyAction.dispose();
        pasteAction.dispose();
        moveAction.dispose();
        deleteAction.dispose();
        super.dispose();
    }
}
