/*
 * Shows a dependency tree for the active editor inside a page book, switching between one shared
 * dependencies page and message pages as editors are activated, opened and closed. When an editor
 * is activated, partActivated snapshots the previous editor's tree state, lets the page book
 * switch pages, points the contents factory at the new editor, refreshes and restores that
 * editor's snapshot. Snapshots are kept per editor and per callers/callees mode, and they record
 * label paths rather than node objects so they can be resolved again after a refresh. Toolbar and
 * context menu actions are built once, added to the toolbar when the dependencies page is created
 * and removed when it is destroyed. Builder notifications and selection changes trigger refreshes.
 */
package com.zallador.naturalone.natural.ide.views.dependencies;

import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.INaturalBuilderListener;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilder;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.main.external.NaturalCommonPlugin;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProjectConnectionProperties;
import com.zallador.naturalone.natural.ide.main.internal.NaturalIdePlugin;
import com.zallador.naturalone.natural.ide.views.dependencies.external.DependenciesViewSelectionUtil;
import com.zallador.naturalone.natural.ide.views.dependencies.external.IDependenciesView;
import com.zallador.naturalone.natural.ide.views.dependencies.external.IDependenciesViewNode;
import com.zallador.naturalone.natural.ide.views.dependencies.external.IDependenciesViewRootNode;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.dialogs.ContainerGenerator;
import org.eclipse.ui.dialogs.SaveAsDialog;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.IPage;
import org.eclipse.ui.part.MessagePage;
import org.eclipse.ui.part.PageBook;
import org.eclipse.ui.part.PageBookView;

/**
 * The view is registered as a builder listener in doCreatePage and removed in doDestroyPage, and
 * the constructor passes it to addListenerObject, so it reacts to builds and selection changes by
 * refreshing the shared dependencies page.
 */
public class DependenciesView extends PageBookView implements IDependenciesView, INaturalBuilderListener, ISelectionChangedListener {

    private static String defaultText                   = "Dependencies are currently not available.";
    private static String ERROR_DIALOG_TITLE            = "Download Natural Object";
    private static String ERROR_DIALOG_TEXT             = "Download from library SYSTEM/FNAT or inactive system files not allowed!";
    /**
     * Id of the command that the double-click listener looks up through the command service and
     * executes.
     */
    private static String OpenCommandId                 = "com.zallador.naturalone.natural.ide.DependenciesView.OpenProxy";  //$NON-NLS-1$

    /**
     * Static, so the mode is shared by every instance of the view: true shows callers (passive
     * references), false shows callees (active references), and the value selects which
     * tree-settings map is used.
     */
    public static boolean callersState = false;

    private MessagePage defaultPage = null;
    private MessagePage noDependenciesPage = null;
    /**
     * A single page is reused for every editor the contents factory accepts; doCreatePage creates
     * it only while this field is null.
     */
    private DependenciesPage dependenciesPage = null;

    private DependenciesViewContentsFactory contents = null;

    private Action collapseAll = null;
    private Action displayCallers = null;
    private Action displayCallees = null;
    private Action sortItems = null;
    private Action exportItems = null;
    /**
     * Keeps fillLocalToolBar from adding the actions twice; emptyLocalToolBar resets it.
     */
    private boolean actionsAdded = false;
    private ImageRegistry imageRegistry = NaturalIdePlugin.getDefault().getImageRegistry();

    /**
     * Last activated editor, used as the key for storing and restoring tree settings; partClosed
     * clears it when that editor closes.
     */
    private IWorkbenchPart activatedPart = null;
    /**
     * Captured together with the part, so partActivated treats the same part with a changed title
     * as a different one and snapshots it.
     */
    private String activatedPartTitle = ""; //$NON-NLS-1$

    private void setActivatedPart(IWorkbenchPart activatedPart) {
        this.activatedPart = activatedPart;
        setActivatedPartTitle(activatedPart.getTitle());
    }

    private IWorkbenchPart getActivatedPart() {
        return this.activatedPart;
    }

    private Shell getShell() {
        IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if (activeWorkbenchWindow == null) {
            return null;
        }
        return activeWorkbenchWindow.getShell();
    }

    private void setActivatedPartTitle(String activatedPartTitle) {
        this.activatedPartTitle = activatedPartTitle;
    }

    private String getActivatedPartTitle() {
        return this.activatedPartTitle;
    }

    private void setContents(DependenciesViewContentsFactory contents) {
        this.contents = contents;
    }

    public DependenciesViewContentsFactory getContents() {
        return contents;
    }

    private void setDependenciesPage(DependenciesPage dependenciesPage) {
        this.dependenciesPage = dependenciesPage;
    }

    public DependenciesPage getDependenciesPage() {
        return dependenciesPage;
    }

    /**
     * The toolbar is emptied before the page is disposed and nulled, because emptyLocalToolBar
     * returns early once the page is null. Since the page is null when partClosed runs, that call
     * does not remove tree settings.
     */
    private void destroyDependenciesPage(PageRec rec) {
        IActionBars bars = getViewSite().getActionBars();
        emptyLocalToolBar(bars.getToolBarManager());
        getDependenciesPage().dispose();
        rec.dispose();
        setDependenciesPage(null);
        partClosed(rec.part);
    }

    /**
     * The shared message page is disposed and nulled, so getNoDependenciesPage builds a fresh one
     * the next time it is needed.
     */
    private void destroyNoDependenciesPage(PageRec rec) {
        if (noDependenciesPage != null) {
            noDependenciesPage.dispose();
        }
        rec.dispose();
        noDependenciesPage = null;
        partClosed(rec.part);
    }

    /**
     * Builds the page from the contents factory inside the page book. Actions are created only
     * while displayCallers is still null, so later pages reuse the same action objects, while the
     * menu, double-click listener and toolbar are attached to each new page's tree.
     */
    private DependenciesPage createDependenciesPage(IWorkbenchPart part) {

        setDependenciesPage(new DependenciesPage(getContents()));
        initPage(getDependenciesPage());
        getDependenciesPage().createControl(getPageBook(), part);

        if (displayCallers == null) {
            createActions();
        }
        hookContextMenu();
        hookDoubleClickAction();
        contributeToActionBars();

        return getDependenciesPage();
    }

    /**
     * Lazily creates one message page that is shared by every part the contents factory does not
     * accept.
     */
    private IPage getNoDependenciesPage() {

        if (noDependenciesPage != null) {
            return noDependenciesPage;
        }

        noDependenciesPage = new MessagePage();
        initPage(noDependenciesPage);
        noDependenciesPage.createControl(getPageBook());
        noDependenciesPage.setMessage(defaultText);

        return noDependenciesPage;
    }

    /**
     * Snapshot of a tree's expanded nodes and top visible item, stored as lists of node labels
     * from below the root downward; it is resolved back to nodes by matching labels against
     * getContents().getText.
     */
    private class TreeSettings {

        /**
         * Each inner list is the label path of one expanded node, for example [A, B, C] for C
         * under B under A.
         */
        ArrayList<ArrayList<String>> expandedPathNames;
        ArrayList<String> topItemPathNames;

        /**
         * Walks the expanded elements from last to first and records a path only when a node is
         * not the parent of the node handled just before it, so ancestors of an already recorded
         * node are skipped. Example: [A, B, C], each the parent of the next, records C as [A, B,
         * C], then skips B and A, giving [[A, B, C]]. Inserting at index 0 keeps the original
         * order.
         */
        private ArrayList<ArrayList<String>> getExpandedPathNames(Object[] expandedElements) {

            ArrayList<ArrayList<String>> currentExpandedPathNames = new ArrayList<ArrayList<String>>();

            IDependenciesViewNode parentNode = null;
            for (int index = expandedElements.length-1; index >= 0; index--) {
                if (expandedElements[index] instanceof IDependenciesViewNode) {
                    IDependenciesViewNode node = (IDependenciesViewNode)expandedElements[index];
                    if (node.equals(parentNode)) {
                        parentNode = node.getParent(); // ancestor of an already recorded path
                    } else {
                        parentNode = node.getParent();
                        currentExpandedPathNames.add(0, getNamesFromNode(node));
                    }
                }
            }
            return currentExpandedPathNames;
        }

        /**
         * Prepends the label of the node and of each ancestor until a null parent or a root node
         * is reached, so the root is excluded and the starting node is always included. Example: C
         * under B under A under the root gives [A, B, C].
         */
        private ArrayList<String> getNamesFromNode(IDependenciesViewNode node) {

            ArrayList<String> names = new ArrayList<String>();

            do {
                names.add(0, getContents().getText(node));
                node = node.getParent();
            } while (node != null && !(node instanceof IDependenciesViewRootNode));

            return names;
        }

        /**
         * Captures the state at construction time; an empty top-item path makes restoreTopItem
         * leave the scroll position alone.
         */
        public TreeSettings(TreeViewer treeView) {

            expandedPathNames = getExpandedPathNames(treeView.getExpandedElements());

            TreeItem topItem = treeView.getTree().getTopItem();
            if (topItem != null) {
                topItemPathNames = getNamesFromNode((IDependenciesViewNode) topItem.getData());
            } else {
                topItemPathNames = new ArrayList<String>();
            }
        }


        /**
         * Sets the wait cursor on every shell of the display during a restore; hideWait sets the
         * arrow cursor back the same way.
         */
        private void showWait() {

            Display display = getShell().getDisplay();

            Cursor cursor = display.getSystemCursor(SWT.CURSOR_WAIT);
            Shell[] shells = display.getShells();
            for (int i = 0; i < shells.length; i++) {
                shells[i].setCursor(cursor);
            }
        }

        private void hideWait() {

            Display display = getShell().getDisplay();

            Cursor cursor = display.getSystemCursor(SWT.CURSOR_ARROW);
            Shell[] shells = display.getShells();
            for (int i = 0; i < shells.length; i++) {
                shells[i].setCursor(cursor);
            }
        }

        /**
         * Redraw is turned off while nodes are expanded and the top item is set, and the finally
         * block turns it back on and resets the cursor even if a step throws. The children cache
         * is cleared afterwards so the next restore asks the contents factory again.
         */
        public void restore(TreeViewer treeView) {

            showWait();
            treeView.getTree().setRedraw(false);
            try {
                restoreExpandedElements(treeView);
                restoreTopItem(treeView);
                clearCildrenMap();
            } finally {
                treeView.getTree().setRedraw(true);
                hideWait();
            }
        }

        /**
         * Each path is resolved from a new root node, one label at a time, and resolution stops at
         * the first label that no longer matches, keeping the prefix it found. Example: [A, B, X]
         * with X gone expands A and B. All collected nodes, ancestors included, are expanded in
         * one setExpandedElements call, which is skipped when nothing resolved.
         */
        private void restoreExpandedElements(TreeViewer treeView) {

            ArrayList<Object> nodes = new ArrayList<Object>();

            for (int index = 0; index < expandedPathNames.size(); index++) {

                IDependenciesViewNode parent = new DependenciesViewRootNode();

                Iterator<String> iter = expandedPathNames.get(index).iterator();
                while (iter.hasNext()) {
                    Object node = getNodeByName(parent, iter.next());
                    if (node == null) {
                        break;
                    }
                    nodes.add(node);
                    parent = (IDependenciesViewNode) node;
                }
            }

            if (nodes.size() > 0) {
                treeView.setExpandedElements(nodes.toArray());
            }
        }

        /**
         * Caches child arrays per parent in the view's childrenMap, so restoreExpandedElements and
         * restoreTopItem share lookups during one restore; restore clears the cache when it
         * finishes.
         */
        private IDependenciesViewNode[] getChildren(IDependenciesViewNode parent) {

            if (childrenMap == null) {
                childrenMap = new HashMap<IDependenciesViewNode, IDependenciesViewNode[]>();
            }
            if (childrenMap.containsKey(parent) == false) {
                childrenMap.put(parent, getContents().getChildren(parent));
            }
            return childrenMap.get(parent);
        }

        private void clearCildrenMap() {
            if (childrenMap != null) {
                childrenMap.clear();
            }
        }

        /**
         * Returns the first child whose label equals the name, so the first of several children
         * with the same label wins; returns null when no child matches.
         */
        private IDependenciesViewNode getNodeByName(IDependenciesViewNode parent, String name) {

            String nodeName;
            IDependenciesViewNode[] children = getChildren(parent);
            for (Object o : children) {
                nodeName = getContents().getText((IDependenciesViewNode) o);
                if (name.equals(nodeName)) {
                    return (IDependenciesViewNode) o;
                }
            }

            return null;
        }

        /**
         * Descends along the stored labels as far as they resolve. If not even the first label
         * resolves, the node stays the root and the scroll position is left unchanged; otherwise
         * the deepest resolved node is looked up among the tree's items and made the top item.
         */
        private void restoreTopItem(TreeViewer treeView) {

            IDependenciesViewNode node = new DependenciesViewRootNode();

            for (int index = 0; index < topItemPathNames.size(); index++) {
                Object currentNode = getNodeByName(node, topItemPathNames.get(index));
                if (currentNode == null) {
                    break;
                }
                node = (IDependenciesViewNode) currentNode;
            }
            if (node != null && (node instanceof IDependenciesViewRootNode == false)) {

                TreeItem item = getItemByNode(treeView, null, node);
                if (item != null) {
                    treeView.getTree().setTopItem(item);
                }
            }
        }

        /**
         * Depth-first search over the existing TreeItems: each item is checked before its children
         * are searched. Returns null when no item holds the node, and also when an exception
         * occurs, after printing it.
         */
        private TreeItem getItemByNode(TreeViewer treeView, TreeItem parentItem, IDependenciesViewNode node) {

            try{
                TreeItem[] items = null;
                if (parentItem == null) {
                    items = treeView.getTree().getItems();
                }else{
                    items = parentItem.getItems();
                }
                for (TreeItem item : items) {
                    if (item.getData() != null && item.getData().equals(node)) {
                        return item;
                    }
                    item = getItemByNode(treeView, item, node);
                    if (item != null) {
                        return item;
                    }
                }
                return null;
            }catch(Exception e){
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Outer key 1 holds callers-mode snapshots and key 0 callees-mode snapshots, each keyed by
     * editor part. The map is created on first use and set back to null once both inner maps are
     * empty.
     */
    private HashMap<Integer, HashMap<IWorkbenchPart, TreeSettings>> treeSettings = null;

    /**
     * Children cache shared by TreeSettings lookups during a restore; created lazily in
     * getChildren.
     */
    private HashMap<IDependenciesViewNode, IDependenciesViewNode[]> childrenMap = null;

    /**
     * Takes a snapshot under the current mode and replaces any earlier one for the same part; does
     * nothing without a dependencies page.
     */
    private void storeTreeSettings(IWorkbenchPart part) {
        if (getDependenciesPage() == null) {return;}
        getTreeSettingsMap(getCallersState()).put(part, new TreeSettings(getDependenciesPage().getTreeView()));
    }

    /**
     * Does nothing when the part has no snapshot for the current mode, for example on the first
     * activation of an editor.
     */
    private void restoreTreeSettings(IWorkbenchPart part) {
        if (getDependenciesPage() == null) {return;}
        TreeSettings currentTreeSettings = getTreeSettingsMap(getCallersState()).get(part);
        if(currentTreeSettings == null){
            return;
        }
        currentTreeSettings.restore(getDependenciesPage().getTreeView());
    }

    /**
     * Creates the outer and the inner map on demand. Example: callerState true selects key 1.
     */
    private HashMap<IWorkbenchPart, TreeSettings> getTreeSettingsMap(boolean callerState) {

        if (treeSettings == null) {
            treeSettings = new HashMap<Integer, HashMap<IWorkbenchPart,TreeSettings>>();
        }
        Integer mapNumber = (callerState) ? 1 : 0;
        if (treeSettings.get(mapNumber) == null) {
            treeSettings.put(mapNumber, new HashMap<IWorkbenchPart, TreeSettings>());
        }

        return treeSettings.get(mapNumber);
    }

    /**
     * Removing through getTreeSettingsMap creates both inner maps if they are missing, so the two
     * size checks below always find a map. Empty inner maps are then dropped, and the outer map is
     * dropped once both are gone. Parts that are not editors are ignored.
     */
    private void treeSettingsRemovePart(IWorkbenchPart part) {
        if (isImportant(part) == false) {
            return;
        }
        getTreeSettingsMap(false).remove(part);
        getTreeSettingsMap(true).remove(part);

        if (treeSettings.get(Integer.valueOf(1)).size() == 0) {
            treeSettings.remove(Integer.valueOf(1));
        }
        if (treeSettings.get(Integer.valueOf(0)).size() == 0) {
            treeSettings.remove(Integer.valueOf(0));
        }
        if (treeSettings.size() == 0) {
            treeSettings = null;
        }
    }

    /**
     * Shown by the page book when no part-specific page applies; it uses the same message as the
     * no-dependencies page.
     */
    @Override
    protected IPage createDefaultPage(PageBook book) {

        defaultPage = new MessagePage();
        initPage(defaultPage);
        defaultPage.createControl(book);
        defaultPage.setMessage(defaultText);
        return defaultPage;
    }

    /**
     * Registers for builder notifications on every page creation. Parts the contents factory
     * accepts get the shared dependencies page, which is created only if it does not exist yet,
     * and all other parts get the shared message page.
     */
    @Override
    protected PageRec doCreatePage(IWorkbenchPart part) {

        NaturalBuilder.addDependenciesFinishedListener(this);

        if (getContents() != null && getContents().isPart(part)) {
            if (getDependenciesPage() == null) {
                createDependenciesPage(part);
            }
            return new PageRec(part, dependenciesPage);
        }
        return new PageRec(part, getNoDependenciesPage());
    }

    /**
     * Picks the teardown by the page's type, then removes the builder listener registration made
     * in doCreatePage.
     */
    @Override
    protected void doDestroyPage(IWorkbenchPart part, PageRec rec) {

        if (rec.page instanceof DependenciesPage) {
            destroyDependenciesPage(rec);
        } else {
            destroyNoDependenciesPage(rec);
        }

        NaturalBuilder.removeDependenciesFinishedListener(this);
    }

    /**
     * Uses the active editor of the view's page, so the view has content for an editor that was
     * already open when the view was opened.
     */
    @Override
    protected IWorkbenchPart getBootstrapPart() {

        IWorkbenchPage page = getSite().getPage();
        if (page != null) {
            return page.getActiveEditor();
        }
        return null;
    }

    /**
     * Only editors get pages, tree snapshots and activation handling.
     */
    @Override
    protected boolean isImportant(IWorkbenchPart part) {
        return (part instanceof IEditorPart);
    }

    /**
     * Bringing an editor to the top is handled like activating it, so snapshots and contents
     * follow the visible editor.
     */
    @Override
    public void partBroughtToTop(IWorkbenchPart part) {
        if ((isImportant(part))) {
            partActivated(part);
        }
    }

    /**
     * The order matters: the previous editor is snapshotted before activatedPart changes, super
     * switches the page book, then the contents factory gets the new part (null if it does not
     * accept it), the tree is refreshed, and the new part's snapshot is applied to the refreshed
     * tree.
     */
    @Override
    public void partActivated(IWorkbenchPart part) {

        if ((isImportant(part))) {

            // remember the tree state of the previously active editor
            if (getDependenciesPage() != null) {
                final IWorkbenchPart activePart = getActivatedPart();
                if (activePart != null) {
                    // Reactivating the same part with an unchanged title takes no new snapshot; a
                    // changed title counts as a different part.
                    boolean differentParts = !(part.equals(activePart) && part.getTitle().equals(getActivatedPartTitle()));
                    if (differentParts) {
                        storeTreeSettings(activatedPart);
                    }
                }
            }

            setActivatedPart(part);
        }

        // PageBook page changes
        super.partActivated(part);

        if ( !isImportant(part) ) {
            return;
        }

        getContents().setPart((getContents().isPart(part) ? part : null));
        refresh();
        restoreTreeSettings(part);
    }

    /**
     * Clears activatedPart by identity, drops the closed editor's snapshots only while a
     * dependencies page exists, and releases the part from the contents factory before the page
     * book handles the close.
     */
    @Override
    public void partClosed(IWorkbenchPart part) {

        if (part == activatedPart) {
            activatedPart = null;
        }

        if ((isImportant(part)) && (getDependenciesPage() != null)) {
            treeSettingsRemovePart(part);
        }

        if (getContents() != null) {
            getContents().unsetPart(part);
        }

        // PageBook page changes
        super.partClosed(part);
    }

    /**
     * Each action's run method checks the page again, because the actions outlive a destroyed
     * dependencies page.
     */
    private void createActions() {

        if (getDependenciesPage() == null) {return;}

        collapseAll = new Action() {
            @Override
            public void run() {
                if (getDependenciesPage() == null) {return;}
                getDependenciesPage().getTreeView().collapseAll();
            }
        };
        collapseAll.setText("Collapse All");
        collapseAll.setToolTipText("Collapse all Nodes");
        collapseAll.setImageDescriptor(NaturalCommonPlugin.getDefault().getImageRegistry()
                .getDescriptor("COLLAPSE_ALL"));

        // setCallersState snapshots under the old mode, switches mode and restores the new mode's
        // snapshot; both actions are then re-checked so that only one of them is checked.
        displayCallers = new Action() {
            @Override
            public void run() {
                if (getDependenciesPage() == null) {return;}
                setCallersState(true);
                displayCallers.setChecked(getCallersState());
                displayCallees.setChecked( ! getCallersState());
            }
        };
        displayCallers.setText("Passive XRefs");
        displayCallers.setToolTipText("Show passive cross references (callers)");
        displayCallers.setImageDescriptor(imageRegistry.getDescriptor("XREF-PASSIVE"));
        displayCallers.setChecked(getCallersState());

        displayCallees = new Action() {
            @Override
            public void run() {
                if (getDependenciesPage() == null) {return;}
                setCallersState(false);
                displayCallers.setChecked(getCallersState());
                displayCallees.setChecked( ! getCallersState());
            }
        };
        displayCallees.setText("Active XRefs");
        displayCallees.setToolTipText("Show active cross references (callees)");
        displayCallees.setImageDescriptor(imageRegistry.getDescriptor("XREF-ACTIVE"));
        displayCallees.setChecked( ! getCallersState());

        // Sorting rebuilds the tree on refresh, so the expanded nodes and top item are snapshotted
        // before the toggle and restored after it; the action's checked state follows the new sort
        // flag.
        sortItems = new Action() {
            @Override
            public void run() {
                if (getDependenciesPage() == null) {return;}

                // remember expanded nodes and top item
                storeTreeSettings(activatedPart);

                boolean issort = getDependenciesPage().getSorted();
                getDependenciesPage().setSorted(! issort);

                sortItems.setChecked(! issort);
                refresh();

                restoreTreeSettings(activatedPart);
            }
        };
        sortItems.setText("Sort A-Z");
        sortItems.setToolTipText("Sort alphabetically");
        sortItems.setImageDescriptor(imageRegistry.getDescriptor("XREF-SORT"));
        sortItems.setChecked(false);

        exportItems = new Action() {
            @Override
            public void run() {
                if (getDependenciesPage() == null) {return;}
                exportItemsAsText();
            }
        };
        exportItems.setText("Export");
        exportItems.setToolTipText("Export items as text");
        exportItems.setImageDescriptor(imageRegistry.getDescriptor("EXPORT"));
    }

    /**
     * The save dialog yields a workspace path, or null when cancelled, which ends the export, as
     * does a null text from DependenciesViewSelectionUtil. Missing parent folders are created
     * first; an existing file is overwritten with history kept, otherwise a new file is created;
     * the file is then opened in an editor. The bytes use the platform default charset, and any
     * failure is only printed.
     */
    private void exportItemsAsText() {

        SaveAsDialog dialog = new SaveAsDialog(getShell());
        dialog.open();

        IPath path = dialog.getResult();
        if (path == null) return;

        String dependenciesString = DependenciesViewSelectionUtil.convertViewToString(this);
        if (dependenciesString == null) return;

        IFile saveAsfile = ResourcesPlugin.getWorkspace().getRoot().getFile(path);
        try {
            if (!saveAsfile.getParent().exists()) {
                ContainerGenerator gen = new ContainerGenerator(saveAsfile.getParent().getFullPath());
                gen.generateContainer(new NullProgressMonitor());
            }
            ByteArrayInputStream is = null;
            try {
                is = new ByteArrayInputStream(dependenciesString.getBytes());
                if (saveAsfile.exists()) {
                    saveAsfile.setContents(is, true, true, null);
                } else {
                    saveAsfile.create(is, true, null);
                }
            }
            finally {
                if (is != null) {
                	is.close();
                }
            }
            IDE.openEditor(getSite().getPage(), saveAsfile);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (CoreException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The additions separator gives contributions made through registerContextMenu a place in the
     * menu, ahead of the callers/callees toggles.
     */
    private void fillContextMenu(IMenuManager manager) {
        manager.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
        manager.add(new Separator());
        manager.add(displayCallers);
        manager.add(displayCallees);
        manager.add(new Separator());
    }

    /**
     * With remove-all-when-shown, the menu is emptied and refilled by fillContextMenu each time it
     * opens. Registering it with the site lets other plug-ins contribute to the tree's menu.
     */
    private void hookContextMenu() {
        if (getDependenciesPage() == null) {return;}

        MenuManager menuMgr = new MenuManager("#PopupMenu");
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
            	DependenciesView.this.fillContextMenu(manager);
            }
        });

        TreeViewer treeView = getDependenciesPage().getTreeView();
        if (treeView == null) {return;}

        Menu menu = menuMgr.createContextMenu(treeView.getControl());
        treeView.getControl().setMenu(menu);
        getSite().registerContextMenu(menuMgr, treeView);
    }

    /**
     * Double-clicking a node that isInactiveSystemFile reports it shows an error dialog instead of
     * opening it; otherwise the open command is executed by id, and any exception it throws is
     * ignored.
     */
    private void hookDoubleClickAction() {
        if (getDependenciesPage() == null) {return;}

        TreeViewer treeView = getDependenciesPage().getTreeView();
        if (treeView == null) {return;}

        treeView.addDoubleClickListener(new IDoubleClickListener() {

            public void doubleClick(DoubleClickEvent event) {
                if (hasSelectedObjectFromInactiveSystemFile(event.getSelection())) {
                    showDownloadNotAllowedDialog(getShell());
                    return;
                }
                ICommandService service = PlatformUI.getWorkbench().getService(ICommandService.class);
                Command command = service.getCommand(OpenCommandId);
                try {
                    command.executeWithChecks(new ExecutionEvent());
                }
                catch (Exception e) {
                }
            }
        });
    }

    /**
     * True as soon as any selected element is a Natural object node that isInactiveSystemFile
     * reports; false for non-structured or empty selections.
     */
    private boolean hasSelectedObjectFromInactiveSystemFile(ISelection selection) {

        if (selection instanceof IStructuredSelection) {
            Object[] selectedObjects = ((IStructuredSelection)selection).toArray();
            
            for (Object selectedObject : selectedObjects) {
                if (selectedObject instanceof DependenciesViewNaturalObjectNode
                        && isInactiveSystemFile((DependenciesViewNaturalObjectNode)selectedObject)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * syncExec runs the dialog on the shell's display thread and blocks the caller until the
     * dialog has been opened and closed.
     */
    private void showDownloadNotAllowedDialog(Shell shell) {

        final MessageDialog dialog = new MessageDialog(shell, ERROR_DIALOG_TITLE, null, ERROR_DIALOG_TEXT,
                                                       MessageDialog.ERROR, new String[] {IDialogConstants.OK_LABEL}, 0);
        shell.getDisplay().syncExec(new Runnable() {

            @Override
            public void run() {
                dialog.open();
            }
        });
    }

    /**
     * Adds the actions to this view's local toolbar; fillLocalToolBar ignores repeated calls while
     * actionsAdded is set.
     */
    private void contributeToActionBars() {
        if (getDependenciesPage() == null) {return;}
        IActionBars bars = getViewSite().getActionBars();
        fillLocalToolBar(bars.getToolBarManager());
    }

    private void fillLocalToolBar(IToolBarManager manager) {
        if (getDependenciesPage() == null) {return;}
        if (actionsAdded) {return;}
        manager.add(collapseAll);
        manager.add(new Separator());
        manager.add(displayCallers);
        manager.add(displayCallees);
        manager.add(sortItems);
        manager.add(exportItems);
        actionsAdded = true;
    }

    /**
     * removeAll also takes any other items off this toolbar, and update(true) forces the toolbar
     * to be rebuilt so the removal shows at once.
     */
    private void emptyLocalToolBar(IToolBarManager manager) {
        if (getDependenciesPage() == null) {return;}
        if (actionsAdded == false) {return;}
        manager.removeAll();
        manager.update(true);
        actionsAdded = false;
    }
    
    /**
     * Objects of security server projects return false at once. Otherwise the label decides: it
     * must contain a comma that is followed later by a colon. Example: "PGM (L,1):X" matches,
     * while "PGM:X" does not because it has no comma.
     */
    public static boolean isInactiveSystemFile(DependenciesViewNaturalObjectNode dependenciesViewNaturalObjectNode) {

        // objects of security server projects are never treated as inactive system files
        if (isSecurityServer(dependenciesViewNaturalObjectNode)) return false;
        
        String text = dependenciesViewNaturalObjectNode.getText();

        /*
         * The label of a system object contains a comma separated
         * location followed by a colon
         */
        return text.matches(".*(.*,.*):.*");
    }    
    
    /**
     * Follows node to library to project to connection properties and returns false at the first
     * missing link.
     */
    private static boolean isSecurityServer(DependenciesViewNaturalObjectNode node) {
        INaturalLibrary parentLibrary = node.getParentNaturalLibrary();
        if (parentLibrary == null) return false;
        INaturalProject naturalProject = parentLibrary.getNaturalProject();
        if (naturalProject == null) return false;
        NaturalProjectConnectionProperties connectionProperties = naturalProject.getConnectionProperties();
        if (connectionProperties == null) return false;
        return connectionProperties.isSecurityServer();
    }        
    
    /**
     * The contents factory is obtained for this view before any page exists, because doCreatePage
     * and partActivated use it.
     */
    public DependenciesView() {
        setContents(DependenciesViewContentsFactory.getInstance(this));
        addListenerObject(this);
    }

    /**
     * The clipboard and the contents factory are released and the contents reference is nulled
     * before the page book disposes its pages.
     */
    @Override
    public void dispose() {
        DependenciesViewSelectionUtil.disposeClipboard();
        getContents().destroy();
        setContents(null);

        super.dispose();
    }

    /**
     * Lets callers adapt the view to its concrete class; every other key goes to the page book
     * view.
     */
    @Override
    public Object getAdapter(Class key) {
        if (key == DependenciesView.class) {
            return this;
        }
        else {
            return super.getAdapter(key);
        }
    }

    /**
     * Reads the static field, so every instance reports the same mode.
     */
    public boolean getCallersState() {
        return callersState;
    }

    /**
     * Snapshots the current editor under the old mode, switches the shared mode, refreshes, then
     * applies the editor's snapshot saved for the new mode, if one exists.
     */
    public void setCallersState(boolean callersState) {
        storeTreeSettings(activatedPart);
        DependenciesView.callersState = callersState;
        refresh();
        restoreTreeSettings(activatedPart);
    }

    /**
     * Without a dependencies page, for example while only message pages exist, refreshing does
     * nothing.
     */
    public void refresh() {
        if (getDependenciesPage() == null) {return;}
        getDependenciesPage().update();
    }

    public ISelection getSelection() {
        if (getDependenciesPage() == null) {return null;}
        return getDependenciesPage().getTreeView().getSelection();
    }

    /**
     * Public access to snapshotting the current editor; does nothing when no editor has been
     * activated or it was closed.
     */
    public void storeTree() {
        if (activatedPart != null) {
            storeTreeSettings(activatedPart);
        }
    }

    public void restoreTree() {
        if (activatedPart != null) {
            restoreTreeSettings(activatedPart);
        }
    }

    /**
     * asyncExec queues the refresh on the UI thread and returns at once, so the builder does not
     * wait for the tree update.
     */
    public void listen(INaturalBuilder naturalBuilder) {
        // the builder may notify from outside the UI thread
        Display display = getSite().getShell().getDisplay();
        display.asyncExec(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    /**
     * Any selection change reported to this view refreshes the whole dependencies page.
     */
    public void selectionChanged(SelectionChangedEvent event) {
        refresh();
    }
}
