/*
 * Routes the workbench's global edit actions to whichever page of a multi-page map editor is
 * active. When the active page is a MapLayoutEditor, that page fills the action bars itself. For
 * any other page, the handlers come from the page's text editor actions, or are cleared with null
 * when the page is not a text editor. The constructor also prepares a sample action with a label,
 * tooltip and shared image.
 */
package com.zallador.naturalone.natural.mapeditor.editor;

import com.zallador.naturalone.natural.common.main.external.INaturalSourceEditor;
import com.zallador.naturalone.natural.mapeditor.gef.editor.MapLayoutEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.ide.IDEActionFactory;
import org.eclipse.ui.part.MultiPageEditorActionBarContributor;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;

/**
 * Manages the installation/deinstallation of global actions for multi-page editors. Responsible for the
 * redirection of global actions to the appropriate part.
 */
public class MapEditorContributor extends MultiPageEditorActionBarContributor {
    /**
     * The page last passed to setActivePage; it lets repeated activations of the same page return
     * without touching the action bars.
     */
    private IEditorPart activeEditorPart;
    /**
     * Built once by createActions during construction; running it opens an information dialog.
     */
    private Action sampleAction;

    /**
     * Creates a multi-page contributor.
     */
    public MapEditorContributor() {
        super();
        // Runs in the constructor, so the sample action exists before any page is activated; this
        // needs the workbench to be running because createActions calls PlatformUI.getWorkbench.
        createActions();
    }

    /**
     * Returns the action registed with the given text editor.
     * 
     * @param editor
     *            the editor with the action
     * @param actionID
     *            the action id to be searched
     * @return IAction or null if editor is null.
     */
    protected IAction getAction(final ITextEditor editor, final String actionID) {
        // Returns null when no text editor is given or the editor has no action with that id;
        // passing a null handler to setGlobalActionHandler clears that global action.
        return (editor == null ? null : editor.getAction(actionID));
    }

    /*
     * (non-JavaDoc) Method declared in MultiPageEditorActionBarContributor.
     */
    @Override
    public void setActivePage(final IEditorPart part) {
        // Same page as before: the handlers already match it, so nothing is rebuilt.
        if (activeEditorPart == part) {
            return;
        }

        // Recorded before the action bars are checked, so a later call with the same part returns
        // early even if no bars were available this time.
        activeEditorPart = part;

        final IActionBars actionBars = getActionBars();
        if (actionBars != null) {
            // The layout page installs its own handlers, so the text-editor branch below,
            // including its final updateActionBars refresh, is skipped.
            if (part instanceof MapLayoutEditor) {
                ((MapLayoutEditor) part).updateActionBars(actionBars);
            } else {
                // A page that is not a text editor gets a null editor, so every handler set below
                // becomes null and those global actions are cleared while it is active.
                final ITextEditor editor = (part instanceof ITextEditor) ? (ITextEditor) part : null;

                actionBars.setGlobalActionHandler(ActionFactory.DELETE.getId(),
                        getAction(editor, ITextEditorActionConstants.DELETE));
                actionBars.setGlobalActionHandler(ActionFactory.UNDO.getId(),
                        getAction(editor, ITextEditorActionConstants.UNDO));
                actionBars.setGlobalActionHandler(ActionFactory.REDO.getId(),
                        getAction(editor, ITextEditorActionConstants.REDO));
                actionBars.setGlobalActionHandler(ActionFactory.CUT.getId(),
                        getAction(editor, ITextEditorActionConstants.CUT));
                actionBars.setGlobalActionHandler(ActionFactory.COPY.getId(),
                        getAction(editor, ITextEditorActionConstants.COPY));
                actionBars.setGlobalActionHandler(ActionFactory.PASTE.getId(),
                        getAction(editor, ITextEditorActionConstants.PASTE));
                actionBars.setGlobalActionHandler(ActionFactory.SELECT_ALL.getId(),
                        getAction(editor, ITextEditorActionConstants.SELECT_ALL));
                actionBars.setGlobalActionHandler(ActionFactory.FIND.getId(),
                        getAction(editor, ITextEditorActionConstants.FIND));
                actionBars.setGlobalActionHandler(IDEActionFactory.BOOKMARK.getId(),
                        getAction(editor, IDEActionFactory.BOOKMARK.getId()));
                // One action serves two ids: the annotation navigation command and the text
                // editor's NEXT id. PREVIOUS below is paired the same way.
                IAction action = getAction(editor, ITextEditorActionConstants.NEXT);
                actionBars.setGlobalActionHandler("org.eclipse.ui.edit.text.gotoNextAnnotation", action); //$NON-NLS-1$
                actionBars.setGlobalActionHandler(ITextEditorActionConstants.NEXT, action);
                action = getAction(editor, ITextEditorActionConstants.PREVIOUS);
                actionBars.setGlobalActionHandler("org.eclipse.ui.edit.text.gotoPreviousAnnotation", action); //$NON-NLS-1$
                actionBars.setGlobalActionHandler(ITextEditorActionConstants.PREVIOUS, action);

                // For Natural source editors, the "GotoNaturalLine" action is enabled only when
                // the active page is a ListTextEditor, and disabled on every other page.
                if (editor instanceof INaturalSourceEditor) {
                    action = getAction(editor, "GotoNaturalLine");
                    action.setEnabled(part instanceof ListTextEditor);
                }

                // Pushes the changed handlers out to the menus and toolbars.
                actionBars.updateActionBars();
            }
        }
    }

    /**
     * Gives the sample action its text, tooltip and the workbench's shared task image; its run
     * method opens a dialog with no parent shell.
     */
    private void createActions() {
        sampleAction = new Action() {
            @Override
            public void run() {
                MessageDialog.openInformation(null, "Map Editor", "Sample Action Executed");
            }
        };
        sampleAction.setText("Sample Action");
        sampleAction.setToolTipText("Sample Action tool tip");
        sampleAction.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages()
                .getImageDescriptor("IMG_OBJS_TASK_TSK"));
    }
}
