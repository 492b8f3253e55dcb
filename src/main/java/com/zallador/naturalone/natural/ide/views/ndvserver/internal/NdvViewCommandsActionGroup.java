/*
 * Builds the check, catalog, stow and edit command actions for the NDV view and adds them to its
 * context menu. Each action is tied to the view, a label and one of the integer command codes
 * below. fillContextMenu reads the fields that makeActions fills in, so makeActions must run
 * first. Only the check action's validation decides whether check, catalog and stow appear, while
 * edit is validated on its own.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver.internal;

import com.zallador.naturalone.natural.ide.views.ndvserver.external.INdvView;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.IdeMessages;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.NdvViewActionGroup;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * NdvView ActionGroup for context menu commands NdvView extension
 */
public class NdvViewCommandsActionGroup extends NdvViewActionGroup {

    private NdvViewCommandAction checkAction;
    private NdvViewCommandAction catAction;
    private NdvViewCommandAction stowAction;
    private NdvViewCommandAction editAction;

    /**
     * These codes tell each NdvViewCommandAction which command it stands for. Their values do not
     * follow menu order: stow is 2 and catalog is 3.
     */
    static final int COMMAND_CHECK = 1;
    static final int COMMAND_STOW = 2;
    static final int COMMAND_CAT = 3;
    static final int COMMAND_EDIT = 4;

    /**
     * Create the action group.
     * 
     * @param ndvView the NDV view
     */
    public NdvViewCommandsActionGroup(INdvView ndvView) {
        super(ndvView);
    }

    @Override
    protected void makeActions() {

        checkAction = new NdvViewCommandAction(ndvView, "Check", COMMAND_CHECK);
        checkAction.setToolTipText(IdeMessages.NdvViewCommandsActionGroup_ChecksSource);
        checkAction.setImageDescriptor(getImageDescriptor("NDVVIEW_CHECK"));

        catAction = new NdvViewCommandAction(ndvView, "Catalog", COMMAND_CAT);
        catAction.setToolTipText(IdeMessages.NdvViewCommandsActionGroup_CatalogsSource);
        catAction.setImageDescriptor(getImageDescriptor("NDVVIEW_CAT"));

        stowAction = new NdvViewCommandAction(ndvView, "Stow", COMMAND_STOW);
        stowAction.setToolTipText(IdeMessages.NdvViewCommandsActionGroup_StowsSource);
        stowAction.setImageDescriptor(getImageDescriptor("NDVVIEW_STOW"));

        editAction = new NdvViewCommandAction(ndvView, "Edit", COMMAND_EDIT);
        editAction.setToolTipText(IdeMessages.NdvViewCommandsActionGroup_EditsSource);
        // The edit action reuses the NDVVIEW_OPEN image key rather than a key of its own.
        editAction.setImageDescriptor(getImageDescriptor("NDVVIEW_OPEN"));

    }

    @Override
    public void fillContextMenu(IMenuManager menu) {

        // The cast requires the view's selection to be an IStructuredSelection, or it throws
        // ClassCastException.
        IStructuredSelection selection = (IStructuredSelection) getContext().getSelection();

        // Catalog and stow are never validated separately, so they are shown exactly when check
        // is.
        if (checkAction.validate(selection)) {
            menu.add(checkAction);
            menu.add(catAction);
            menu.add(stowAction);
            // The separator is added only with the three commands, which keeps it between them and
            // the edit entry.
            menu.add(new Separator());
        }

        if (editAction.validate(selection)) {
            menu.add(editAction);
        }
    }

}
