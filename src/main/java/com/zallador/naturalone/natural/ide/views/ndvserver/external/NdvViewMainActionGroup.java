/*
 * Builds the server view's context menu and toolbar from its own actions and five sub-groups. The
 * base constructor first calls makeActions to create the execute, properties, collapse-all,
 * refresh and unlock actions, and makeSubGroups then creates the server, refactor, commands,
 * sort-and-filter and project groups. setContext must run before fillContextMenu, because the menu
 * reads its selection from the context. Filling, key handling, enablement updates and disposal are
 * each passed on to this class's actions and to a fixed list of sub-groups.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver.external;

import com.zallador.naturalone.natural.ide.main.internal.NaturalIdePlugin;
import com.zallador.naturalone.natural.ide.views.ndvserver.NdvViewServerActionGroup;
import com.zallador.naturalone.natural.ide.views.ndvserver.internal.NdvViewCollapseAllAction;
import com.zallador.naturalone.natural.ide.views.ndvserver.internal.NdvViewCommandsActionGroup;
import com.zallador.naturalone.natural.ide.views.ndvserver.internal.NdvViewExecuteAction;
import com.zallador.naturalone.natural.ide.views.ndvserver.internal.NdvViewProjectActionGroup;
import com.zallador.naturalone.natural.ide.views.ndvserver.internal.NdvViewRefactorActionGroup;
import com.zallador.naturalone.natural.ide.views.ndvserver.internal.NdvViewRefreshAction;
import com.zallador.naturalone.natural.ide.views.ndvserver.internal.NdvViewSortAndFilterActionGroup;
import com.zallador.naturalone.natural.ide.views.ndvserver.internal.NdvViewUnlockAction;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionContext;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.dialogs.PropertyDialogAction;

@Deprecated
public class NdvViewMainActionGroup extends NdvViewActionGroup {

    protected PropertyDialogAction propertyDialogAction;

    protected NdvViewCollapseAllAction collapseAllAction;
    /**
     * Added to the context menu only for selections its validate method accepts. It also handles
     * the global Refresh command.
     */
    private NdvViewRefreshAction refreshAction;

    protected NdvViewServerActionGroup serverGroup;
    protected NdvViewRefactorActionGroup refactorGroup;
    protected NdvViewCommandsActionGroup commandsGroup;
    protected NdvViewSortAndFilterActionGroup sortAndfilterGroup;
    protected NdvViewProjectActionGroup projectGroup;
    protected NdvViewExecuteAction executeAction;

    private NdvViewUnlockAction unlockAction;


    /**
     * The super constructor has already run makeActions. The sub-groups are created only after
     * that, so they are still null while makeActions runs and must not be used there.
     */
    public NdvViewMainActionGroup(INdvView ndvView) {
        super(ndvView);
        this.makeSubGroups();
    }

    /**
     * Called from the base constructor. These fields have no initializers, so the values assigned
     * here are not reset once the subclass constructor continues.
     */
    protected void makeActions() {

        // The view site's shell is passed to the refresh action.
        Shell shell = ndvView.getSite().getShell();

        executeAction = new NdvViewExecuteAction(ndvView, "Execute");
        executeAction.setToolTipText(IdeMessages.NdvViewMainActionGroup_ExecuteSelectedObjects);
        executeAction.setImageDescriptor(getImageDescriptor("NDVVIEW_EXECUTE"));
        PlatformUI.getWorkbench().getHelpSystem().setHelp(executeAction, "com.zallador.naturalone.natural.doc.core.90016");

        // Bound to the view site and its viewer. It is used as the global Properties handler and
        // as the last context menu entry.
        propertyDialogAction = new PropertyDialogAction(ndvView.getSite(), ndvView.getViewer());

        collapseAllAction = new NdvViewCollapseAllAction(ndvView, IdeMessages.NdvViewMainActionGroup_CollapseAll);
        collapseAllAction.setToolTipText(IdeMessages.NdvViewMainActionGroup_CollapseAllNodes);
        collapseAllAction.setImageDescriptor(getImageDescriptor("COLLAPSE_ALL"));

        refreshAction = new NdvViewRefreshAction(ndvView, IdeMessages.NdvViewMainActionGroup_Refresh, shell);
        refreshAction.setDisabledImageDescriptor(getImageDescriptor("NDVVIEW_REFRESH_DISABLED"));
        refreshAction.setImageDescriptor(getImageDescriptor("NDVVIEW_REFRESH_ENABLED"));

        unlockAction = new NdvViewUnlockAction(ndvView, "Unlock");
        // Takes its image from the IDE plugin's registry, not the common registry that
        // getImageDescriptor reads.
        unlockAction.setImageDescriptor(NaturalIdePlugin.getDefault().getImageRegistry().getDescriptor("UNLOCK"));
        unlockAction.setToolTipText(IdeMessages.NdvViewMainActionGroup_UnlockObjects);
    }


    protected void makeSubGroups() {

        serverGroup = new NdvViewServerActionGroup(ndvView);
        refactorGroup = new NdvViewRefactorActionGroup(ndvView);
        commandsGroup = new NdvViewCommandsActionGroup(ndvView);
        sortAndfilterGroup = new NdvViewSortAndFilterActionGroup(ndvView);
        projectGroup = new NdvViewProjectActionGroup(ndvView);

    }

    /**
     * This method is called by the framework when the selection has changed. Override it if you want to perform an action when the selection is changed.
     * 
     * @param context
     *            the new action context
     */
    public void setContext(ActionContext context) {
        super.setContext(context);
        serverGroup.setContext(context);
        refactorGroup.setContext(context);
        commandsGroup.setContext(context);
        sortAndfilterGroup.setContext(context);
        projectGroup.setContext(context);
    }

    public void fillContextMenu(IMenuManager menu) {

        // The selection decides which single-item entries appear below.
        IStructuredSelection selection = (IStructuredSelection)getContext().getSelection();

        // Fixed menu order: server, project and commands entries, then execute, refactor, sort and
        // filter, refresh, unlock, contributions and properties.
        serverGroup.fillContextMenu(menu);

        projectGroup.fillContextMenu(menu);


        commandsGroup.fillContextMenu(menu);

        menu.add(new Separator());
        // Execute appears only when exactly one element is selected. With none or several it is
        // left out.
        if (selection.size() == 1) {
            menu.add(executeAction);
            menu.add(new Separator());
        }

        refactorGroup.fillContextMenu(menu);

        menu.add(new Separator());

        sortAndfilterGroup.fillContextMenu(menu);

        // Refresh is added only if validate accepts the selection. selectionChanged then brings
        // its state in line with that selection.
        if (refreshAction.validate(selection)) {
            menu.add(refreshAction);
            refreshAction.selectionChanged(selection);
            menu.add(new Separator());
        }

        // Unlock is always added, and selectionChanged sets its state for the current selection.
        menu.add(unlockAction);
        unlockAction.selectionChanged(selection);
        menu.add(new Separator());


        // Other plug-ins can contribute their actions here.
        menu.add(new GroupMarker("additions"));
        if (selection.size() == 1)
            menu.add(propertyDialogAction);

    }

    /**
     * Routes the workbench's global Properties and Refresh commands to this view's actions. It
     * places collapse-all between separators on the toolbar and then lets four sub-groups add
     * their own entries. The project group is not asked here.
     */
    public void fillActionBars(IActionBars actionBars) {

        actionBars.setGlobalActionHandler(ActionFactory.PROPERTIES.getId(), propertyDialogAction);

        actionBars.setGlobalActionHandler(ActionFactory.REFRESH.getId(), refreshAction);

        IToolBarManager toolBar = actionBars.getToolBarManager();

        toolBar.add(new Separator());
        toolBar.add(collapseAllAction);
        toolBar.add(new Separator());


        serverGroup.fillActionBars(actionBars);
        refactorGroup.fillActionBars(actionBars);
        commandsGroup.fillActionBars(actionBars);
        sortAndfilterGroup.fillActionBars(actionBars);

    }

    /**
     * handle the Key pressed event
     */
    public void handleKeyPressed(KeyEvent event) {
        // Every listed sub-group receives the event, whichever one acts on it.
        serverGroup.handleKeyPressed(event);
        refactorGroup.handleKeyPressed(event);
        commandsGroup.handleKeyPressed(event);
        sortAndfilterGroup.handleKeyPressed(event);
    }

    /**
     * update the enablement of the actions
     */
    public void updateActionBars() {
        // Collapse-all is enabled only while the model holds at least one connection. For example,
        // an empty pool gives a length of 0, which disables it. The count comes from the
        // connection pool, not from the root nodes.
        int length = this.getNdvView().getConnectionModel().getNdvConnectionArray().length;
        this.collapseAllAction.setEnabled(length > 0);

        serverGroup.updateActionBars();
        refactorGroup.updateActionBars();
        commandsGroup.updateActionBars();
        sortAndfilterGroup.updateActionBars();

    }

    /**
     * Releases this group's actions and the sub-groups it lists.
     */
    public void dispose() {
        collapseAllAction.dispose();
        commandsGroup.dispose();
        propertyDialogAction.dispose();
        refactorGroup.dispose();
        serverGroup.dispose();
        refreshAction.dispose();
        sortAndfilterGroup.dispose();
        executeAction.dispose();
        unlockAction.dispose();
    }

}
