package com.zallador.naturalone.natural.ddmeditor.editor;

import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.operations.RedoActionHandler;
import org.eclipse.ui.operations.UndoActionHandler;
import org.eclipse.ui.part.EditorActionBarContributor;

/**
 * Contributes Actions to the {@link DDMEditor} in the Workbench: Menus, context
 * menus, toolbar buttons.
 */
public class DDMEditorContributor extends EditorActionBarContributor implements
        ISelectionChangedListener
{
    
    /** Sub-menu DDMEditor */
    protected static final String IDS_MENU_DDMEDITOR = Messages.DDMEditorContributor_DDMEditor;
	
    /**
     * The editor whose selection provider currently has this contributor attached; null before the
     * first activation.
     */
    IEditorPart editor;

    // the global undo action
    private static UndoActionHandler undoAction;
    
    // the global redo action
    private static RedoActionHandler redoAction;

    /** {@inheritDoc} */
    public void setActiveEditor(IEditorPart activeEditor)
    {
        // Detach from the previous editor first, so the contributor listens to at most one
        // selection provider.
        if (editor != null)
        {
            ISelectionProvider provider = editor.getSite()
                    .getSelectionProvider();
            if (provider != null)
            {
                provider.removeSelectionChangedListener(this);
            }
        }

        editor = activeEditor;

        if (editor != null)
        {
            ISelectionProvider provider = editor.getSite()
                    .getSelectionProvider();
            if (provider != null)
            {
                provider.addSelectionChangedListener(this);
            }
            
            // The active editor must be a DDMEditor; any other editor type fails this cast.
            IUndoContext undoContext = ((DDMEditor)editor).getUndoContext();
            // The handlers are static. Every activation replaces the ones shared by all
            // contributor instances and binds them to the newly active editor's undo context.
            setUndoAction(new UndoActionHandler(editor.getSite(), undoContext));
            setRedoAction(new RedoActionHandler(editor.getSite(), undoContext));
            getActionBars().setGlobalActionHandler(ActionFactory.UNDO.getId(), getUndoAction());
            getActionBars().setGlobalActionHandler(ActionFactory.REDO.getId(), getRedoAction());
        }
    }

    /** {@inheritDoc} */
    public void contributeToMenu(IMenuManager menuManager)
    {
        IMenuManager sub = new MenuManager(IDS_MENU_DDMEDITOR);
        // The target menu must already contain an "additions" group; the submenu is placed at its
        // start.
        menuManager.prependToGroup("additions", sub);
    }

    /** {@inheritDoc} */
    public void contributeToToolBar(IToolBarManager menuManager)
    {
        super.contributeToToolBar(menuManager);
    }

    /**
     * Adds Actions to the given context menu.
     * 
     * @param menu
     *            context menu manager
     */
    public static void fillContextMenu(IMenuManager menu)
    {
        // File and editing actions.
        menu.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));

    }

    /** {@inheritDoc} */
    public void dispose()
    {
        // remove ourself from the registered selection listeners.
        if (editor != null)
        {
            ISelectionProvider provider = editor.getSite()
                    .getSelectionProvider();
            // An editor whose site has no selection provider never got the listener, so there is
            // nothing to remove.
            if (provider == null)
            {
                return;
            }
            provider.removeSelectionChangedListener(this);
        }
    }

    /** {@inheritDoc} */
    public void selectionChanged(SelectionChangedEvent event)
    {
    }

    /**
     * Returns the undoAction
     * 
     * @return the undoAction
     */
    private static UndoActionHandler getUndoAction()
    {
        return undoAction;
    }

    /**
     * Sets the undoAction
     * 
     * @param undoAction
     *            undoAction The new undoAction
     */
    private static void setUndoAction(UndoActionHandler undoAction)
    {
        DDMEditorContributor.undoAction = undoAction;
    }

    /**
     * Returns the redoAction
     * 
     * @return the redoAction
     */
    private static RedoActionHandler getRedoAction()
    {
        return redoAction;
    }

    /**
     * Sets the redoAction
     * 
     * @param redoAction
     *            redoAction The new redoAction
     */
    private static void setRedoAction(RedoActionHandler redoAction)
    {
        DDMEditorContributor.redoAction = redoAction;
    }

}
