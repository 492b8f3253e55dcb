/*
 * Shows Natural development server connections as an Eclipse tree view and keeps that tree across
 * workbench sessions. saveState writes the expanded nodes, selections and scroll position into the
 * memento. On the next start, init keeps the memento and createPartControl builds the viewer. When
 * the expand preference is set, a background CachingJob reconnects and pre-fetches children into
 * the shared tree-node cache, and a RestoringUIJob then reapplies expansion, selection and
 * scrolling on the UI thread. Creating, saving and fetching nodes is delegated to the children
 * factories of the contributed configurations, and server changes reported through addUpdateObject
 * are collected until updateFinished hands them to a refresh job.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver.internal;

import com.zallador.naturalone.natural.common.interfaces.external.INdvBase;
import com.zallador.naturalone.natural.common.interfaces.external.INdvGroup;
import com.zallador.naturalone.natural.common.interfaces.external.INdvLibrary;
import com.zallador.naturalone.natural.common.interfaces.external.INdvObject;
import com.zallador.naturalone.natural.common.interfaces.external.INdvRoot;
import com.zallador.naturalone.natural.common.interfaces.external.INdvSystemFile;
import com.zallador.naturalone.natural.common.interfaces.external.INdvSystemFileDdm;
import com.zallador.naturalone.natural.common.main.internal.NaturalDevelopmentServer;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.server.external.EConnectionResult;
import com.zallador.naturalone.natural.common.server.external.INaturalServer;
import com.zallador.naturalone.natural.common.server.external.INdvConnection;
import com.zallador.naturalone.natural.common.server.external.NaturalServerFactory;
import com.zallador.naturalone.natural.common.server.external.NdvConnectionFactory;
import com.zallador.naturalone.natural.ide.main.internal.NaturalIdePlugin;
import com.zallador.naturalone.natural.ide.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.ide.views.ndvserver.AddProjectConfiguration;
import com.zallador.naturalone.natural.ide.views.ndvserver.INdvViewRefreshListener;
import com.zallador.naturalone.natural.ide.views.ndvserver.NaturalServerViewChildrenConfiguration;
import com.zallador.naturalone.natural.ide.views.ndvserver.NdvViewContentProvider;
import com.zallador.naturalone.natural.ide.views.ndvserver.NdvViewFilterUtil;
import com.zallador.naturalone.natural.ide.views.ndvserver.NdvViewId;
import com.zallador.naturalone.natural.ide.views.ndvserver.NdvViewRefreshJob;
import com.zallador.naturalone.natural.ide.views.ndvserver.NdvViewTransfer;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.AbstractNdvBase;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.INdvView;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.IServerViewChildrenFactory;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.IdeMessages;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.NdvConnectionModel;
import com.zallador.naturalone.natural.pal.external.IPalTypeSystemFile;
import com.zallador.naturalone.natural.pal.external.ObjectType;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.ISources;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.dialogs.PropertyDialogAction;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.eclipse.ui.part.PluginTransfer;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.progress.DeferredTreeContentManager;
import org.eclipse.ui.progress.UIJob;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * Natural Server View.
 */
public class NdvView extends ViewPart implements IAdaptable, ITabbedPropertySheetPageContributor, ISetSelectionTarget,
        INdvViewRefreshListener, INdvView {
    /**
     * Null until createPartControl assigns it, so the methods that touch the tree depend on the
     * part control having been created.
     */
    private TreeViewer       viewer;
    /**
     * Shared singleton that holds the root connection nodes. It is the viewer's input and
     * restoreStateNdvRootObjects also fills it.
     */
    private NdvConnectionModel connectionModel = NdvConnectionModel.getInstance();
    /**
     * Singleton that cacheExpandedNodes fills in the background job and addElement reads while the
     * expanded nodes are restored. RestoringUIJob clears it once restoring is done.
     */
    private NdvViewCachedTreeNodes   treeNodeCache = NdvViewCachedTreeNodes.getInstance(); // cached mappings and nodes of the server view
    /**
     * CachingJob switches it into pooling mode before any reconnect, and RestoringUIJob empties it
     * when restoring ends.
     */
    private NdvViewConnectedServerPool serverPoolCache = NdvViewConnectedServerPool.getInstance(); // pool of cached NdvConnection of the server view

    private NdvViewContentProvider   contentProvider = null;
    /**
     * Memento handed to init. restoreState sets it back to null, so a saved state is applied at
     * most once per view instance.
     */
    private IMemento memento;
    /**
     * Becomes false when the model's restore, or the reconnect of saved mappings, reports a
     * connection that did not succeed. RestoringUIJob then may show the reconnect dialog.
     */
    private boolean connectionOk = true;

    /**
     * Kept so that the content provider's deferred manager can be detached and re-attached around
     * restoreState and by the two deferred-content-manager methods.
     */
    private DeferredTreeContentManager deferredTreeContentManager;
    private IDialogSettings settings;
    /**
     * Nodes collected by addUpdateObject for the next refresh. It is null whenever no update batch
     * is pending.
     */
    private List<Object> refreshList = null;
    /**
     * While this is false, saveState, setFocus and getAdapter return at once.
     */
    private boolean licenseOK = true;
    /**
     * The most recent page created by getAdapter. refreshPropertyPage refreshes only this one.
     */
    private TabbedPropertySheetPage propertySheetPage = null;
    /**
     * Loaded lazily on first access and shared by every instance of this view through the static
     * field, as is the array below.
     */
    private static NaturalServerViewChildrenConfiguration[] naturalServerViewChildrenConfigurations = null;
    private static AddProjectConfiguration[] addProjectConfigurations = null;


    /*
     * Tags for the memento.
     */
    private static final String TAG_PARENT_EXPANDED = "expanded";
    private static final String TAG_PARENT_SELECTION = "selection";
    private static final String TAG_VERTICAL_POSITION = "verticalposition";
    /**
     * Each child under the expanded or selection node uses this tag. The children factories'
     * saveChild writes its content, including the node type under TAG_NODETYPE.
     */
    private static final String TAG_PARENT_ELEMENT = "element";
    private static final String TAG_NODETYPE = "anodetype";
    /**
     * The mappings node holds one environment child per connection, with the environment name,
     * host, port, session parameters, user id and SSL flag stored under the tags that follow.
     */
    private static final String TAG_PARENT_MAPPINGS = "mappings";
    private static final String TAG_PARENT_ENVIRONMENT = "environment";
    private static final String TAG_ENVIRONMENTNAME = "envname";
    private static final String TAG_HOST = "host";
    private static final String TAG_PORT = "port";
    private static final String TAG_PARMS = "parms";
    private static final String TAG_UID = "uid";
    private static final String TAG_USESSL = "usessl";

    /**
     * Activated through the part site's context service at the end of createPartControl.
     */
    public static final String DEFAULT_CONTEXT_ID = "com.zallador.naturalone.natural.ide.views.NdvServerView.defaultContext";

    public NdvView() {
        // Loads both static configuration arrays up front. The copies returned here are discarded,
        // because only filling the static fields matters.
        getNaturalServerViewChildrenConfigurations();
        getAddProjectConfigurations();
    }

    /**
     * Returns a Array of all add-project-configurations available.
     *
     * @return AddProjectConfiguration[] available at the moment.
     */
    public static AddProjectConfiguration[] getAddProjectConfigurations() {
        // The lookup runs only on the first call. Every later call reuses the static array.
        if (addProjectConfigurations == null) {
            addProjectConfigurations = AddProjectConfiguration.getAddProjectConfigurations();
        }
        // A copy of the array is returned so that callers cannot replace entries of the shared
        // array. The configuration objects inside are still shared.
        return addProjectConfigurations.clone();
    }

    /**
     * Returns a Array of all children-configurations available.
     *
     * @return NaturalServerViewChildrenConfiguration[] available at the moment.
     */
    public static NaturalServerViewChildrenConfiguration[] getNaturalServerViewChildrenConfigurations() {
        // Same lazy rule as for the add-project configurations: the children configurations are
        // looked up once per class.
        if (naturalServerViewChildrenConfigurations == null) {
            naturalServerViewChildrenConfigurations = NaturalServerViewChildrenConfiguration
                    .getChildrenConfigurations();
        }
        // Shallow copy, so callers may reorder or overwrite their array without changing what
        // other methods here iterate over.
        return naturalServerViewChildrenConfigurations.clone();
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    @Override
    public void init(IViewSite site, IMemento inMemento) throws PartInitException {
        NaturalIdePlugin.startServers();
        super.init(site, inMemento);
        // Kept until RestoringUIJob applies it. The workbench passes null when it has no saved
        // state for this view.
        this.memento = inMemento;
    }

    @Override
    public void saveState(IMemento inMemento) {
        if (!licenseOK) {
            return;
        }

        // Each step writes its own child or key. The expanded and selection children are created
        // only when the tree actually has such elements.
        saveStateExpandedNodes(inMemento);
        saveStateSelections(inMemento);
        saveStateScrollPosition(inMemento);
    }

    public String getContributorId() {
        return getSite().getId();
    }

    public void setFocus() {
        if (!licenseOK) {
            return;
        }

        viewer.getControl().setFocus();
    }

    @Override
    public Object getAdapter(Class adapter) {
        if (!licenseOK) {
            return null;
        }

        // Each request creates a new tabbed page and remembers it, so refreshPropertyPage always
        // works on the newest one.
        if (adapter == IPropertySheetPage.class) {
            propertySheetPage =  new TabbedPropertySheetPage(this);
            return propertySheetPage;
        }

        return super.getAdapter(adapter);
    }

    /**
     * Refreshes the property page.
     */
    private void refreshPropertyPage() {
        try {
            if (propertySheetPage != null) {
                propertySheetPage.refresh();
            }
        } catch (NullPointerException ne) {
        }
    }

    /**
     * This is a callback that will allow us to create the viewer and initialize
     * it.
     */
    public void createPartControl(Composite parent) {
        // The viewer is built and stored in the field before the context menu and sorter are set
        // up, because both read that field.
        TreeViewer treeViewer = createViewer(parent);
        this.viewer = treeViewer;
        initContextMenu();
        initResourceSorter();

        // The singleton connection model is the tree input, and its root nodes form the top level.
        treeViewer.setInput(connectionModel);
        getSite().setSelectionProvider(viewer);
        // When this preference is on, the saved tree is re-expanded through the two jobs below.
        // When it is off, neither job is scheduled.
        boolean doExpand = NaturalPreferenceContext.getPreferenceStore().getBoolean("ndv.server.view.expand1");
        // connectionOk starts from the model's own restore result. CachingJob may overwrite it
        // when it reconnects saved mappings.
        connectionOk = connectionModel.restore(doExpand);

        if (doExpand) {
            // The tree stays disabled until RestoringUIJob re-enables it in its finally block, so
            // the user cannot work on a half-restored tree.
            getViewer().getControl().setEnabled(false);
            Job cacheJob = new CachingJob("Restoring Natural Server View");
            // Marked as a user job so that its progress is shown to the user rather than hidden in
            // the background.
            cacheJob.setUser(true);
            cacheJob.schedule();
        }

        getSite().getWorkbenchWindow().getWorkbench().getHelpSystem()
                .setHelp(treeViewer.getControl(), "com.zallador.naturalone.natural.doc.core.90016");
        // Drag and drop are hooked after the input is set. Both listeners act on the viewer field
        // created above.
        addDragSupport();
        addDropSupport();
        IContextService contextService = getSite().getService(IContextService.class);
        contextService.activateContext(DEFAULT_CONTEXT_ID);

    }

    /**
     * Restores the saved state of the view in the UI thread.
     */
    private class RestoringUIJob extends UIJob {

        RestoringUIJob(Display display, String title) {
            super(display, title);
        }

        @Override
        public IStatus runInUIThread(IProgressMonitor monitor) {
            // The status line is updated before and after restoring, so the user sees that the
            // tree is still being expanded.
            IActionBars bars = NdvView.this.getViewSite().getActionBars();
            IStatusLineManager statusLine = bars.getStatusLineManager();
            statusLine.setMessage("Restoring Natural Server View...");
            try {
                // restoreState needs the memento. The memento is null when the workbench had no
                // saved state or when the state was already applied.
                if (NdvView.this.memento != null) {
                    restoreState();
                }
                // The pool and the node cache are cleared only after restoreState, because
                // addElement reads the cache while the expanded nodes are restored.
                serverPoolCache.clearPool();
                treeNodeCache.clear();
                // Update the statusline's message.
                bars = NdvView.this.getViewSite().getActionBars();
                statusLine = bars.getStatusLineManager();
                statusLine.setMessage("Restoring Natural Server View finished");
                // The dialog appears only if a reconnect failed and the user has not switched this
                // message off through the toggle preference.
                if ((!NdvView.this.connectionOk) && (NaturalPreferenceContext.getPreferenceStore().getBoolean(
                        "ndv.server.display.reconnect.problems"))) {
                    NdvView.this.displayToggleDialog();
                }
            } finally {
                // Re-enabled in finally so that an exception during restoring cannot leave the
                // tree disabled after createPartControl disabled it.
                NdvView.this.getViewer().getControl().setEnabled(true);
            }
            return Status.OK_STATUS;
        }

    }

    /**
     * Cache the mappings of the last session.
     */
    private class CachingJob extends Job {

        public CachingJob(String name) {
            super(name);
        }

        @Override
        public IStatus run(IProgressMonitor monitor) {
            // Runs outside the UI thread, so reconnecting and fetching children do not block the
            // workbench.
            monitor.beginTask("Restoring Natural Server View...", IProgressMonitor.UNKNOWN);
            // Pooling mode is set before any reconnect below. RestoringUIJob clears the pool when
            // restoring ends.
            serverPoolCache.setUsePool();
            if (NdvView.this.memento != null) {
                try {
                    // Saved mappings are reconnected only when the connection model holds no
                    // connections. With one or more connections already restored, the model's
                    // roots are kept as they are.
                    cacheState(monitor, NdvView.this.connectionModel.getNdvConnectionArray().length <= 0);

                } catch (Exception e) {
                    // Failures are logged and swallowed so that the restore job below is still
                    // scheduled, and that job is what re-enables the tree.
                    NaturalLog.logError(e);
                }
            }

            monitor.setTaskName("Expanding Natural Server View...");
            // Expanding must happen on the UI thread, so once caching ends it is handed to a UIJob
            // on the view's display.
            final UIJob restoreJob = new RestoringUIJob(NdvView.this.getSite().getShell().getDisplay(),
                    "Expanding Natural Server View");
            restoreJob.setUser(true);
            restoreJob.schedule();
            monitor.done();
            return Status.OK_STATUS;
        }

    }

    protected void addDragSupport() {
        // Both copy and move are offered. The drag listener decides what each dragged node
        // contributes.
        int operations = DND.DROP_COPY | DND.DROP_MOVE;
        // Drags carry both the view's own transfer and PluginTransfer, so a drag can be offered to
        // targets that accept either format.
        Transfer[] transferTypes = new Transfer[] { (NdvViewTransfer.getInstance()), (PluginTransfer.getInstance()) };
        viewer.addDragSupport(operations, transferTypes, new NdvViewDragListener(viewer));
    }

    protected void addDropSupport() {
        int operations = DND.DROP_COPY | DND.DROP_MOVE;
        // Drops are accepted only in the view's own transfer format. The adapter receives the view
        // itself, so it can reach the viewer and the connection model.
        Transfer[] transferTypes = new Transfer[] { (NdvViewTransfer.getInstance()) };
        viewer.addDropSupport(operations, transferTypes, new NdvViewDropAdapter(this));

    }

    /**
     * Sets the sorter.
     *
     * @param sorter
     *            sorter
     */
    public void setSorter(ViewerSorter sorter) {
        viewer.setSorter(sorter);
    }

    @Override
    public void resetDeferredContentManager() {
        // Detaches the deferred manager until restoreDeferredContentManager puts back the instance
        // kept in the field. The two calls are meant to be used as a pair.
        contentProvider.setDeferredContentManager(null);
    }

    @Override
    public void restoreDeferredContentManager() {
        contentProvider.setDeferredContentManager(deferredTreeContentManager);
    }

    private void initResourceSorter() {
        // Only a pair of root nodes is ordered, by their toString text. Every other pair compares
        // as 0, so all other nodes keep the order the content provider gives them, because the
        // sort is stable.
        setSorter(new ViewerSorter() {
            @Override
            public int compare(Viewer inViewer, Object e1, Object e2) {
                int result = 0;

                if (e1 instanceof INdvRoot && e2 instanceof INdvRoot) {
                    INdvRoot ndvRoot1 = (INdvRoot) e1;
                    INdvRoot ndvRoot2 = (INdvRoot) e2;
                    result = ndvRoot1.toString().compareTo(ndvRoot2.toString());
                }

                return result;
            }
        });
    }

    // ----------------- memento ---------------------------
    /**
     * Restores expanded and selected nodes.
     */
    private void restoreState() {
        /*
         * Deactivate the deferred content provider so that all unopened
         * elements don't unnecessary get opened.
         */
        contentProvider.setDeferredContentManager(null);
        // Expansion comes first, so the items to be selected and the scroll range exist in the
        // tree when selection and scroll position are applied.
        restoreStateExpandedNodes(memento);
        restoreStateSelections(memento);
        restoreStateScrollPosition(memento);
        /*
         * Reactivate the deferred content provider.
         */
        contentProvider.setDeferredContentManager(deferredTreeContentManager);
        // Clearing the memento makes this run once, because RestoringUIJob skips restoreState when
        // the memento is null.
        memento = null;
    }

    /**
     * Caches the expanded and selected nodes of the last session.
     *
     * @param monitor
     * @param rootfromMemento
     */
    private void cacheState(IProgressMonitor monitor, boolean rootfromMemento) {
        monitor.setTaskName("Restoring mapped environments..");
        // rootfromMemento is true only when the connection model was empty, so saved mappings are
        // never added on top of connections the model already restored.
        if (rootfromMemento) {
            this.connectionOk = restoreStateNdvRootObjects(NdvView.this.memento);
        }

        // Children are pre-fetched only while the expand preference is still on when the job runs.
        if (NaturalPreferenceContext.getPreferenceStore().getBoolean("ndv.server.view.expand1")) {
            cacheExpandedNodes(NdvView.this.memento, monitor);
        }
    }

    private void displayToggleDialog() {
        final MessageDialogWithToggle dialogWithToggle = MessageDialogWithToggle.openInformation(getSite().getShell(),
                IdeMessages.NdvView_Caption, IdeMessages.NdvView_ProblemsDuringReconnect,
                IdeMessages.NdvView_SuppressReconnectMessage, false, NaturalPreferenceContext.getPreferenceStore(),
                "ndv.server.display.reconnect.problems");
        // Checking the toggle turns the preference off, so RestoringUIJob does not show this
        // dialog again on later restores.
        if (dialogWithToggle.getToggleState()) {
            NaturalPreferenceContext.getPreferenceStore().setValue(
                    "ndv.server.display.reconnect.problems", false);
        }
    }

    private void tooltipSupport() {
        viewer.getTree().setToolTipText(""); // To display a tooltip
        // The tree listener creates the tooltip shell with its Label on hover and disposes it on other events.
        // The label listener forwards mouse clicks to the tree and disposes the tooltip when the mouse leaves the Label.
        final Listener label_listener = new Listener() {
            @Override
            public void handleEvent(final Event event) {
                final Label label = (Label) event.widget;
                final Shell shell = label.getShell();
                switch (event.type) {
                case SWT.MouseDown:
                    Event e = new Event();
                    e.item = (TreeItem) label.getData("_TABLEITEM");
                    // Assuming table is single select, set the selection as if the mouse down event went through to the table
                    if (event.button == 1) {
                        viewer.getTree().setSelection(new TreeItem[] { (TreeItem) e.item });
                        viewer.getTree().notifyListeners(SWT.Selection, e);
                    }
                    shell.dispose();
                    viewer.getTree().setFocus();
                    break;
                case SWT.MouseExit:
                    shell.dispose();
                    break;
                }
            }
        };

        final Listener tableListener = new Listener() {
            Shell tip = null;
            Label label = null;

            @Override
            public void handleEvent(final Event event) {
                switch (event.type) {
                case SWT.Dispose:
                case SWT.KeyDown:
                case SWT.MouseDown:
                case SWT.MouseMove: {
                    if (tip != null) {
                        tip.dispose();
                        tip = null;
                    }
                    label = null;
                    break;
                }
                case SWT.MouseHover: {
                    Point coords = new Point(event.x, event.y);
                    TreeItem item = viewer.getTree().getItem(coords);
                    if (item != null) {
                        int columns = viewer.getTree().getColumnCount();
                        for (int i = 0; i < columns || (i == 0); i++) {
                            if (item.getBounds(i).contains(coords)) {
                                if (tip != null && !tip.isDisposed()) {
                                    tip.dispose();
                                }
                                tip = new Shell(viewer.getTree().getShell(), SWT.ON_TOP | SWT.NO_FOCUS | SWT.TOOL);
                                tip.setBackground(viewer.getTree().getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
                                FillLayout fillLayout = new FillLayout();
                                fillLayout.marginWidth = 2;
                                tip.setLayout(fillLayout);
                                label = new Label(tip, SWT.NONE);
                                label.setForeground(viewer.getTree().getDisplay().getSystemColor(SWT.COLOR_INFO_FOREGROUND));
                                label.setBackground(viewer.getTree().getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
                                label.setData("_TABLEITEM", item);
                                setTooltipText(item, label);
                                label.addListener(SWT.MouseExit, label_listener);
                                label.addListener(SWT.MouseDown, label_listener);
                                Point size = tip.computeSize(SWT.DEFAULT, SWT.DEFAULT);
                                Rectangle rect = item.getBounds(i);
                                Point pt = viewer.getTree().toDisplay(rect.x, rect.y);
                                tip.setBounds(pt.x, pt.y - 12, size.x + 2, size.y + 2);
                                tip.setVisible(true);
                                break;
                            }
                        }
                    }
                }
                }
            }
        };
        viewer.getTree().addListener(SWT.Dispose, tableListener);
        viewer.getTree().addListener(SWT.KeyDown, tableListener);
        viewer.getTree().addListener(SWT.MouseHover, tableListener);
        viewer.getTree().addListener(SWT.MouseDown, tableListener);
    }

    private void setTooltipText(TreeItem item, Label label) {
        if (item.getData() instanceof INdvBase) {
            INdvBase baseNode = (INdvBase) item.getData();
            label.setText(baseNode.getTooltipText());
        } else {
            label.setText(item.getData().toString());
        }
    }

    /**
     * Restores the expanded nodes of the last session.
     *
     * @param monitor
     */
    @SuppressWarnings("unused")
    private void cacheExpandedNodes1(IMemento inMemento, IProgressMonitor monitor) {
        Object element = null;
        IMemento expandedMem = inMemento.getChild(TAG_PARENT_EXPANDED);
        if (expandedMem != null) {
            IMemento[] ndvElementsMem = expandedMem.getChildren(TAG_PARENT_ELEMENT);
            for (IMemento current : ndvElementsMem) {
                treeNodeCache.setUse();
                String nodetype = current.getString(TAG_NODETYPE);

                NaturalServerViewChildrenConfiguration[] serverViewChildren = NdvView
                        .getNaturalServerViewChildrenConfigurations();
                for (NaturalServerViewChildrenConfiguration serverViewChildrenConfiguration : serverViewChildren) {
                    IServerViewChildrenFactory childrenFactory = serverViewChildrenConfiguration.getChildrenFactory();
                    element = childrenFactory.restoreChild(nodetype, current);
                    if (element instanceof INdvRoot) {
                        monitor.setTaskName(String.format("Restoring server %s...",
                                ((INdvBase) element).getNaturalServer().getNdvConnection().toString()));

                    } else if (element instanceof INdvLibrary) {
                        monitor.setTaskName(String.format("Restoring server %s - library %s...",
                                ((INdvBase) element).getNaturalServer().getNdvConnection().toString(),
                                ((INdvLibrary) element).getLibrary()));
                    }

                    if (element != null && ((INdvBase) element).getNaturalServer().isConnected()) {
                        try {
                            INdvBase master = treeNodeCache.getMasterFromCache((INdvBase) element);
                            List<INdvBase> objects = childrenFactory.getChildren(
                                    (master != null) ? master : (INdvBase) element, null);

                            if (objects != null && !objects.isEmpty()) {
                                treeNodeCache.addExpandedNode((INdvBase) element, objects);
                            }
                        } catch (Exception e) {
                            break;
                        }
                    }
                    if (monitor.isCanceled()) {
                        return;
                    }

                }

            }
        }
    }

    /**
     * Sets the progress task name to the server, or to the server and library, being restored. Any
     * other node type, including null, leaves the task name unchanged.
     */
    private void cachedTreeTaskName(IProgressMonitor monitor, INdvBase element) {

        if (element instanceof INdvRoot) {
            monitor.setTaskName(String.format("Restoring server %s...",
                    element.getNaturalServer1().getNdvConnection().toString()));

        } else if (element instanceof INdvLibrary) {
            monitor.setTaskName(String.format("Restoring server %s - library %s...", element.getNaturalServer1()
                    .getNdvConnection().toString(), ((INdvLibrary) element).getLibrary()));
        }
    }

    /**
     * Returns the children from the first configuration contributed by
     * com.zallador.naturalone.natural.ide, with the name compared ignoring case. It returns null
     * when there is no such configuration, and the insertion order of that configuration is not
     * checked.
     */
    private List<INdvBase> getChildrenFromInternalExtension(INdvBase parent, IProgressMonitor monitor) {
        List<INdvBase> objects = null;
        NaturalServerViewChildrenConfiguration[] serverViewChildren = NdvView
                .getNaturalServerViewChildrenConfigurations();

        IServerViewChildrenFactory childrenFactory = null;
        for (NaturalServerViewChildrenConfiguration current : serverViewChildren) {
            childrenFactory = current.getChildrenFactory();
            if (current.getContributorName().equalsIgnoreCase("com.zallador.naturalone.natural.ide")) {
                objects = childrenFactory.getChildren(parent, monitor);
                break;
            }
        }
        return objects;
    }

    /**
     * Concatenates, in configuration order, the children of every configuration outside the ide
     * contributor whose insertion order is TOP, ignoring case. It returns an empty list when none
     * match.
     */
    private List<INdvBase> getTopChildrenFromExternalExtension(INdvBase parent, IProgressMonitor monitor) {
        List<INdvBase> objects = null;
        List<INdvBase> allObjects = new ArrayList<INdvBase>();
        NaturalServerViewChildrenConfiguration[] serverViewChildren = NdvView
                .getNaturalServerViewChildrenConfigurations();

        IServerViewChildrenFactory childrenFactory = null;
        for (NaturalServerViewChildrenConfiguration current : serverViewChildren) {
            if (current.getInsertionOrder().equalsIgnoreCase("TOP")) {
                childrenFactory = current.getChildrenFactory();
                if (!current.getContributorName().equalsIgnoreCase("com.zallador.naturalone.natural.ide")) {
                    objects = childrenFactory.getChildren(parent, monitor);
                    allObjects.addAll(objects);
                }
            }
        }
        return allObjects;
    }

    /**
     * Works like getTopChildrenFromExternalExtension, but for insertion order BOTTOM.
     * cacheExpandedNodes places these children after the internal ones.
     */
    private List<INdvBase> getBottomChildrenFromExternalExtension(INdvBase parent, IProgressMonitor monitor) {
        List<INdvBase> objects = null;
        List<INdvBase> allObjects = new ArrayList<INdvBase>();

        NaturalServerViewChildrenConfiguration[] serverViewChildren = NdvView
                .getNaturalServerViewChildrenConfigurations();

        IServerViewChildrenFactory childrenFactory = null;
        for (NaturalServerViewChildrenConfiguration current : serverViewChildren) {
            if (current.getInsertionOrder().equalsIgnoreCase("BOTTOM")) {
                childrenFactory = current.getChildrenFactory();
                if (!current.getContributorName().equalsIgnoreCase("com.zallador.naturalone.natural.ide")) {
                    objects = childrenFactory.getChildren(parent, monitor);
                    allObjects.addAll(objects);

                }
            }

        }
        return allObjects;
    }

    /**
     * Background half of restoring: it rebuilds each saved expanded node and stores its freshly
     * fetched children in treeNodeCache. addElement later uses that cache to decide which saved
     * nodes are expanded again.
     */
    private void cacheExpandedNodes(IMemento inMemento, IProgressMonitor monitor) {
        INdvBase expandNode = null;
        IMemento expandedMem = inMemento.getChild(TAG_PARENT_EXPANDED);
        boolean isCancelled = false;
        boolean skipConnectionTree = false;

        if (expandedMem != null) {
            IMemento[] ndvElementsMem = expandedMem.getChildren(TAG_PARENT_ELEMENT);
            NaturalServerViewChildrenConfiguration[] serverViewChildren = NdvView
                    .getNaturalServerViewChildrenConfigurations();
            String nodetype = "";
            for (IMemento current : ndvElementsMem) {
                expandNode = null;
                // setUse marks the cache as in use before anything is added, which makes
                // addElement filter expanded nodes even when no children get cached.
                treeNodeCache.setUse();
                nodetype = current.getString(TAG_NODETYPE);
                // While skipConnectionTree is set, every entry up to the next root is skipped. For
                // example, with the entries root A (disabled), library L, root B, the entry L is
                // skipped and B clears the flag again.
                if (skipConnectionTree && (!nodetype.equals("root"))) {
                    continue;
                }
                // The first factory that restores a non-null node wins, and later configurations
                // are not asked for this entry.
                for (NaturalServerViewChildrenConfiguration serverViewChildrenConfiguration : serverViewChildren) {
                    IServerViewChildrenFactory childrenFactory = serverViewChildrenConfiguration.getChildrenFactory();
                    expandNode = childrenFactory.restoreChild(nodetype, current);
                    if (expandNode != null)
                        break;
                }
                cachedTreeTaskName(monitor, expandNode);
                // A root decides whether the entries that follow it are processed. When
                // connectionModel reports its connection as disabled, the root itself is not
                // fetched and the flag above is set.
                if (nodetype.equals("root")) {
                    if (!connectionModel.rootNodeEnabled(expandNode.getNaturalServer1().getNdvConnection())) {
                        skipConnectionTree = true;
                        continue;
                    } else {
                        skipConnectionTree = false;
                    }
                }
                // Only nodes whose server is connected are fetched. For the others no children are
                // cached, so addElement leaves them collapsed.
                if (expandNode != null && expandNode.getNaturalServer().isConnected()) {
                    // If the cache already holds a master for this node, children are fetched from
                    // the master, but they are always stored under expandNode.
                    final INdvBase master = treeNodeCache.getMasterFromCache(expandNode);
                    final INdvBase parent = (master != null) ? master : expandNode;

                    List<INdvBase> objectsTopExternal = null;
                    List<INdvBase> objectsBottomExternal = null;

                    List<INdvBase> objectsInternal = getChildrenFromInternalExtension(parent, monitor);
                    // Cancellation is checked after each fetch, and the remaining sources are
                    // skipped once the user cancels.
                    isCancelled = monitor.isCanceled();
                    if (!isCancelled) {
                        objectsTopExternal = getTopChildrenFromExternalExtension(parent, monitor);
                        isCancelled = monitor.isCanceled();
                        if (!isCancelled) {
                            objectsBottomExternal = getBottomChildrenFromExternalExtension(parent, monitor);
                            isCancelled = monitor.isCanceled();
                        }
                    }
                    // Children are combined as TOP external, then internal, then BOTTOM external,
                    // and null or empty parts are skipped. For example, top [X], internal [A, B]
                    // and bottom [] give [X, A, B].
                    List<INdvBase> children = new ArrayList<INdvBase>();

                    if (objectsTopExternal != null && objectsTopExternal.size() > 0) {
                        children.addAll(objectsTopExternal);
                    }
                    if (objectsInternal != null && objectsInternal.size() > 0) {
                        children.addAll(objectsInternal);
                    }
                    if (objectsBottomExternal != null && objectsBottomExternal.size() > 0) {
                        children.addAll(objectsBottomExternal);
                    }

                    if (!children.isEmpty()) {
                        treeNodeCache.addExpandedNode(expandNode, children);
                        // A cancelled fetch still stores the children it got before the loop ends.
                        if (isCancelled) {
                            break;
                        }
                    }
                }

            }
        }
    }

    private void restoreStateExpandedNodes(IMemento inMemento) {
        IMemento expandedMem = inMemento.getChild(TAG_PARENT_EXPANDED);
        if (expandedMem != null) {
            // Expanded nodes are filtered through the cache (fConsiderCache true), while selected
            // nodes below are not.
            ArrayList<Object> elements = restoreNodes(expandedMem, true);
            // setExpandedElements expands exactly these elements and collapses all others, so
            // nodes dropped by addElement stay closed.
            viewer.setExpandedElements(elements.toArray());
        }
    }

    private void restoreStateSelections(IMemento inMemento) {
        IMemento selectionMem = inMemento.getChild(TAG_PARENT_SELECTION);
        if (selectionMem != null) {
            ArrayList<Object> elements = restoreNodes(selectionMem, false);
            // Setting the selection through the viewer notifies its selection listeners, so
            // handleSelectionChanged updates the status line as well.
            viewer.setSelection(new StructuredSelection(elements));
        }
    }

    private void restoreStateScrollPosition(IMemento inMemento) {
        ScrollBar bar = viewer.getTree().getVerticalBar();
        if (bar != null) {
            try {
                // saveStateScrollPosition stores the position as a string. A missing key gives
                // null, which Integer.valueOf rejects with NumberFormatException.
                String posStr = inMemento.getString(TAG_VERTICAL_POSITION);
                int position = Integer.valueOf(posStr).intValue();
                bar.setSelection(position);
            } catch (NumberFormatException e) {
                // don't set the selection if the memento does not
                // contain a vertical position
            }
        }
    }

    /**
     * Asks every configuration's factory to restore each saved element. Unlike cacheExpandedNodes
     * it does not stop at the first hit, so every non-null result that addElement accepts is
     * added.
     */
    private ArrayList<Object> restoreNodes(IMemento inMemento, boolean fConsiderCache) {
        ArrayList<Object> elements = new ArrayList<Object>();
        Object treeNode = null;
        IMemento[] ndvElementsMem = inMemento.getChildren(TAG_PARENT_ELEMENT);
        for (IMemento current : ndvElementsMem) {
            String nodetype = current.getString(TAG_NODETYPE);
            NaturalServerViewChildrenConfiguration[] serverViewChildren = NdvView
                    .getNaturalServerViewChildrenConfigurations();
            for (NaturalServerViewChildrenConfiguration serverViewChildrenConfiguration : serverViewChildren) {
                IServerViewChildrenFactory childrenFactory = serverViewChildrenConfiguration.getChildrenFactory();
                treeNode = childrenFactory.restoreChild(nodetype, current);
                if (treeNode != null && addElement(treeNode, fConsiderCache)) {
                    elements.add(treeNode);
                }
            }
        }
        return elements;
    }

    /**
     * Keeps every node unless the cache is in use and fConsiderCache is set, in which case a node
     * without cached children is dropped. For example, an expanded node whose server was not
     * connected during caching is not expanded again.
     */
    private boolean addElement(Object treeNode, boolean fConsiderCache) {
        if (treeNodeCache.isUsed()) {
            if (treeNodeCache.getChildren((INdvBase) treeNode).isEmpty() && fConsiderCache) {
                // do not add the node -> at least the memento has no children cached
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * Restores the mapped environments of the last session.
     */
    private boolean restoreStateNdvRootObjects(IMemento inMemento) {
        // Starts as true and can only turn false. It stays true when the memento holds no
        // mappings.
        boolean isConnectionOk = true;
        IMemento ndvConnectionMem = inMemento.getChild(TAG_PARENT_MAPPINGS);
        if (ndvConnectionMem != null) {
            IMemento[] ndvEnvMem = ndvConnectionMem.getChildren(TAG_PARENT_ENVIRONMENT);

            for (IMemento current : ndvEnvMem) {
                String environment = current.getString(TAG_ENVIRONMENTNAME);
                String host = current.getString(TAG_HOST);
                int port = current.getInteger(TAG_PORT).intValue();
                String sessionParameter = current.getString(TAG_PARMS);
                String uid = current.getString(TAG_UID);
                boolean isSslActive = current.getBoolean(TAG_USESSL);
                // check if the database is a local server and wait until the server is ready
                if ((NaturalDevelopmentServer.get().isInstalled() && isLocalServer(host, port))
                        && NaturalDevelopmentServer.get().isStarted()) {
                    NaturalDevelopmentServer.get().waitForStarted(
                            NaturalPreferenceContext.getPreferenceStore().getInt(
                                    "ndv.server.timeout1"));
                }
                final INdvConnection ndvConnection = NdvConnectionFactory.newInstance(host, port, environment, uid,
                        "", sessionParameter, false, isSslActive, false);
                final INaturalServer naturalServer = NaturalServerFactory.newInstance(ndvConnection);
                final INdvRoot ndvViewRootNode = new NdvViewRootNode(environment, naturalServer);

                // Connecting happens here, on CachingJob's thread, one saved environment after
                // another.
                ndvViewRootNode.connect(true);
                // Only the first non-OK result is needed to clear the flag.
                if (isConnectionOk && ndvViewRootNode.getConnectionResult() != EConnectionResult.OK) {
                    isConnectionOk = false;
                }

                // The root is added to the model whether or not connecting succeeded, so failed
                // environments still appear in the tree.
                connectionModel.add(ndvViewRootNode, true);
            }
        }
        return isConnectionOk;
    }

    private static boolean isLocalServer(String host, int port) {
        // The InetSocketAddress constructor tries to resolve each host name. Two names that
        // resolve to the same address with equal ports therefore compare equal, and names that
        // cannot be resolved are compared by name.
        InetSocketAddress addrServer = new InetSocketAddress(host, port);
        InetSocketAddress addrLocalServer = new InetSocketAddress(NaturalDevelopmentServer.get().getHostName(),
                NaturalDevelopmentServer.get().getPortNumber());
        return addrServer.equals(addrLocalServer);
    }

    /**
     * Saves the mapped environments.
     */
    private void saveStateNdvRootObjects(IMemento inMemento) {
        INdvConnection[] connections = connectionModel.getNdvConnectionArray();

        IMemento mappingMem = inMemento.createChild(TAG_PARENT_MAPPINGS);
        IMemento ndvEnvMem = null;

        for (INdvConnection ndvConnection : connections) {
            ndvEnvMem = mappingMem.createChild(TAG_PARENT_ENVIRONMENT);
            ndvEnvMem.putString(TAG_ENVIRONMENTNAME, ndvConnection.getEnvironment());
            ndvEnvMem.putString(TAG_HOST, ndvConnection.getHost());
            ndvEnvMem.putInteger(TAG_PORT, ndvConnection.getInternalPort()); // ide internal port
            ndvEnvMem.putString(TAG_PARMS, ndvConnection.getSessionParameter());
            ndvEnvMem.putString(TAG_UID, ndvConnection.getUid());
        }
    }

    /**
     * Stores the selected nodes.
     */
    private void saveStateSelections(IMemento inMemento) {
        // The selection child is written only when something is selected. Without it,
        // restoreStateSelections finds no child and leaves the selection alone.
        Object[] selectedElements = ((IStructuredSelection) viewer.getSelection()).toArray();
        if (selectedElements.length > 0) {
            IMemento selectionMem = inMemento.createChild(TAG_PARENT_SELECTION);
            saveNodes(selectionMem, selectedElements);
        }
    }

    /**
     * Stores the vertical position.
     */
    private void saveStateScrollPosition(IMemento inMemento) {
        ScrollBar bar = viewer.getTree().getVerticalBar();
        // A tree without a vertical bar stores 0.
        int position = (bar != null) ? bar.getSelection() : 0;
        inMemento.putString(TAG_VERTICAL_POSITION, String.valueOf(position));
    }

    /**
     * Stores the expanded nodes.
     */
    private void saveStateExpandedNodes(IMemento inMemento) {
        // Only visible expanded elements are saved, so expanded nodes under a collapsed parent are
        // not remembered.
        Object[] expandedElements = viewer.getVisibleExpandedElements();
        if (expandedElements.length > 0) {
            IMemento expandedMem = inMemento.createChild(TAG_PARENT_EXPANDED);
            saveNodes(expandedMem, expandedElements);
        }
    }

    /**
     * Each element gets one child, and every configuration's factory may write into it.
     * restoreChild later reads the node type that a factory stored under TAG_NODETYPE.
     */
    private void saveNodes(IMemento rootMem, Object[] elements) {
        IMemento ndvGroupMem = null;
        for (Object current : elements) {
            IMemento ndvElemMem = rootMem.createChild(TAG_PARENT_ELEMENT);
            NaturalServerViewChildrenConfiguration[] serverViewChildren = NdvView
                    .getNaturalServerViewChildrenConfigurations();
            for (NaturalServerViewChildrenConfiguration serverViewChildrenConfiguration : serverViewChildren) {
                IServerViewChildrenFactory childrenFactory = serverViewChildrenConfiguration.getChildrenFactory();
                childrenFactory.saveChild(ndvElemMem, TAG_NODETYPE, current);
            }
        }
    }

    // ---------------------------------------------------------
    class NameSorter extends ViewerSorter {
        public String getContributorId() {
            return NdvView.this.getSite().getId();
        }
    }

    /**
     * Create the main viewer of the view.
     */
    private TreeViewer createViewer(Composite parent) {

        // SWT.MULTI allows several selected nodes, which getStatusLineMessage then counts.
        TreeViewer treeViewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);

        // With hash lookup the viewer finds items by element through equals and hashCode. Node
        // objects rebuilt from the memento must therefore equal and hash like the nodes already in
        // the tree to be expanded or selected.
        treeViewer.setUseHashlookup(true);

        // The content provider must be set before createPartControl calls setInput, because JFace
        // asserts that a content provider is present at that point.
        initContentProvider(treeViewer);
        initLabelProvider(treeViewer);
        initFilters(treeViewer);
        initListeners(treeViewer);
        return treeViewer;
    }

    /**
     * Initialize the content provider.
     */
    private void initContentProvider(TreeViewer treeViewer) {
        contentProvider = new NdvViewContentProvider();
        // The deferred manager is also kept in a field so it can be re-attached after restoreState
        // detaches it.
        deferredTreeContentManager = new DeferredTreeContentManager(treeViewer, getSite());
        contentProvider.setDeferredContentManager(deferredTreeContentManager);
        treeViewer.setContentProvider(contentProvider);
    }

    /**
     * Initialize the label provider.
     */
    private void initLabelProvider(TreeViewer treeViewer) {
        IWorkbench workbench = getSite().getWorkbenchWindow().getWorkbench();
        // WorkbenchLabelProvider takes text and images from each element's workbench adapter, and
        // the decorator manager's label decorator adds decorations on top.
        treeViewer.setLabelProvider(new DecoratingLabelProvider(new WorkbenchLabelProvider(), workbench
                .getDecoratorManager().getLabelDecorator()));
    }

    /**
     * Hook for viewer filters; none are installed.
     */
    private void initFilters(TreeViewer treeViewer) {
    }

    /**
     * Initialize the listeners.
     */
    private void initListeners(TreeViewer treeViewer) {
        treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                handleSelectionChanged(event);
            }
        });
        treeViewer.addDoubleClickListener(new IDoubleClickListener() {
            @Override
            public void doubleClick(DoubleClickEvent event) {
                handleDoubleClick(event);
            }
        });
    }

    /**
     * Selection change: updates the status line.
     *
     * @param event
     *            event
     */
    protected void handleSelectionChanged(SelectionChangedEvent event) {
        IStructuredSelection sel = (IStructuredSelection) event.getSelection();
        updateStatusLine(sel);
    }

    /**
     * Double click action: The actions depends upon the kind of the tree item.
     *
     * @param event
     *            event
     */
    protected void handleDoubleClick(DoubleClickEvent event) {
        IStructuredSelection selection = (IStructuredSelection) event.getSelection();
        Object element = selection.getFirstElement();
        TreeViewer treeViewer = (TreeViewer) getViewer();
        // Expandable nodes only toggle. Only a double-click on a single, non-expandable INdvObject
        // opens anything, and profiler resources use the profiler command instead of the edit
        // command.
        if (treeViewer.isExpandable(element)) {
            treeViewer.setExpandedState(element, !treeViewer.getExpandedState(element));
        } else if ((selection.size() == 1) && (element instanceof INdvObject)) {
            // The viewer's current selection, not the event's, is passed to the command.
            IStructuredSelection structuredSelection = (IStructuredSelection) treeViewer.getSelection();
            INdvObject ndvObject = (INdvObject)element;
            if (ndvObject.isProfilerResource()) {
                openWithProfiler(structuredSelection);
            } else {
                open(structuredSelection);
            }
        }
    }

    /**
     * Executes the open command.
     *
     * @param selection
     *            selection
     */
    private void open(IStructuredSelection selection) {
        IWorkbench workbench = PlatformUI.getWorkbench();
        IWorkbenchWindow workbenchWindow = workbench.getActiveWorkbenchWindow();
        ICommandService commandService = workbenchWindow.getService(ICommandService.class);
        Command command = commandService.getCommand("com.zallador.naturalone.natural.ide.Edit");
        // Runs only when the command is enabled. Otherwise the double-click does nothing.
        if (command.isEnabled()) {
            try {
                // An evaluation context with the selection as default variable and the window's
                // shell lets the command's handler read both as if the command had been invoked
                // from the workbench UI.
                IEvaluationContext evaluationContext = new EvaluationContext(null, "selection");
                evaluationContext.addVariable(ISources.ACTIVE_CURRENT_SELECTION_NAME, selection);
                evaluationContext.addVariable(ISources.ACTIVE_SHELL_NAME, getSite().getWorkbenchWindow().getShell());

                // executeWithChecks checks again that the command is defined, enabled and handled.
                // Each kind of failure is logged and never shown to the user.
                command.executeWithChecks(new ExecutionEvent(null, new HashMap(), null, evaluationContext));
            } catch (ExecutionException e) {
                NaturalLog.logError(e);
            } catch (NotDefinedException e) {
                NaturalLog.logError(e);
            } catch (NotEnabledException e) {
                NaturalLog.logError(e);
            } catch (NotHandledException e) {
                NaturalLog.logError(e);
            }
        }
    }

    /**
     * Executes the open with profiler command.
     *
     * @param selection
     *            selection
     */
    private void openWithProfiler(IStructuredSelection selection) {
        IWorkbench workbench = PlatformUI.getWorkbench();
        IWorkbenchWindow workbenchWindow = workbench.getActiveWorkbenchWindow();
        ICommandService commandService = workbenchWindow.getService(ICommandService.class);
        Command command = commandService.getCommand("com.zallador.naturalone.natural.profiler.commands.OpenWithProfiler");
        // Same steps as open, but with the profiler command id.
        if (command.isEnabled()) {
            try {
                IEvaluationContext evaluationContext = new EvaluationContext(null, "selection");
                evaluationContext.addVariable(ISources.ACTIVE_CURRENT_SELECTION_NAME, selection);
                evaluationContext.addVariable(ISources.ACTIVE_SHELL_NAME, getSite().getWorkbenchWindow().getShell());

                command.executeWithChecks(new ExecutionEvent(null, new HashMap(), null, evaluationContext));
            } catch (ExecutionException e) {
                NaturalLog.logError(e);
            } catch (NotDefinedException e) {
                NaturalLog.logError(e);
            } catch (NotEnabledException e) {
                NaturalLog.logError(e);
            } catch (NotHandledException e) {
                NaturalLog.logError(e);
            }
        }
    }

    /**
     * Updates the status line.
     */
    protected void updateStatusLine(IStructuredSelection selection) {
        String msg = getStatusLineMessage(selection);
        getViewSite().getActionBars().getStatusLineManager().setMessage(msg);
    }

    protected String getStatusLineMessage(IStructuredSelection selection) {
        String out = "";
        // A single INdvBase gives its own status text, and a single other element gives an empty
        // message. Any other count, including 0, gives the count followed by
        // IdeMessages.NdvView_ItemsSelected, so 3 selected nodes give "3" plus that text.
        int size = selection.size();
        if (size == 1) {
            Object o = selection.getFirstElement();
            if (o instanceof INdvBase) {
                out = ((INdvBase) o).getStatusLineText();
            }
        } else {
            out = size + IdeMessages.NdvView_ItemsSelected;
        }
        return out;
    }

    /**
     * Initialize the context menu.
     */
    private void initContextMenu() {
        MenuManager menuMgr = new MenuManager("#PopupMenu");
        // Because the menu is emptied each time it is shown, fillContextMenu rebuilds it from
        // scratch for the current selection.
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {
            @Override
            public void menuAboutToShow(IMenuManager manager) {
                fillContextMenu(manager);
            }
        });
        Menu menu = menuMgr.createContextMenu(viewer.getTree());
        viewer.getTree().setMenu(menu);
        // Registering the menu with the site lets other plug-ins contribute entries into the
        // additions group that fillContextMenu adds.
        getSite().registerContextMenu(menuMgr, viewer);
    }

    /**
     * Fill the context menu.
     */
    protected void fillContextMenu(IMenuManager menu) {
        IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();

        menu.add(new GroupMarker("additions"));
        // Properties is offered only when exactly one node is selected.
        if (selection.size() == 1) {
            menu.add(new PropertyDialogAction(getSite(), getViewer()));
        }
    }

    @Override
    public void selectReveal(ISelection selection) {
    }

    @Override
    public StructuredViewer getViewer() {
        return viewer;
    }

    @Override
    public NdvConnectionModel getConnectionModel() {
        return this.connectionModel;
    }


    /**
     * Turns one server-side change into the tree node that needs refreshing and merges it into
     * refreshList. Entries are widened or dropped so that the list holds no node already covered
     * by another one. Calls accumulate until updateFinished or fullRefresh discards the list.
     */
    @Override
    public void addUpdateObject(IPalTypeSystemFile systemFile, String library, int type,
            INaturalServer palTransactions) {

        Object object = null;
        // By operator precedence this reads (library present and not SYSTEM) or kind != 6. The DDM
        // node is therefore built only when the library is null or SYSTEM and the kind equals 6.
        if ((library != null) && (!library.equals("SYSTEM")) || (systemFile.getKind() != 6)) {

            // Without a library, the whole system file is refreshed.
            if (library == null) {

                INdvSystemFile sysFileNode = new NdvViewSystemFileNode(null, NdvViewId.getSysFileString(systemFile),
                        systemFile, palTransactions);
                object = sysFileNode;

            } else if (type == 131072) {
                // A library node is built when type equals 131072.
                INdvLibrary libNode = new NdvViewLibraryNode(null, systemFile, library, palTransactions);

                object = libNode;

            } else {

                // Group nodes carry the library filter for this environment, with ".*" appended
                // for type 65536 and ".MSG" for type 32768. Other types use the filter as
                // returned.
                NdvViewFilterUtil filterUtil = new NdvViewFilterUtil();
                String filter = filterUtil.getLibraryFilter(palTransactions.getNdvConnection().getEnvironment(),
                        systemFile, library);
                INdvGroup groupNode = null;

                if (type == 65536) {
                    filter = filter + ".*";
                } else if (type == 32768) {
                    filter = filter + ".MSG";
                }

                // The group name comes from ObjectType's map from type id to group name, keyed by
                // type.
                groupNode = new NdvViewGroupNode(null, systemFile,
                        ObjectType.getInstanceIdGroupName().get(Integer.valueOf(type)),
                        library, filter, type, palTransactions, null);

                object = groupNode;

            }
        } else {

            INdvSystemFileDdm sysFileDdmNode = new NdvViewSystemFileDdmNode(null, IdeMessages.NdvViewId_DDMs,
                    systemFile, palTransactions);
            object = sysFileDdmNode;

        }

        // The first call of a batch starts a new list and adds its node without merging.
        if (refreshList == null) {

            refreshList = new ArrayList<Object>();
        } else {

            // after a removal the element now at currIndex is checked again
            for (int currIndex = 0; currIndex < refreshList.size(); currIndex++) {
                // An equal entry already covers this change, so nothing is added.
                if (object.equals(refreshList.get(currIndex))) {
                    return;
                }

                // A system file node replaces every pending entry on the same system file,
                // whatever its level.
                if (object instanceof NdvViewSystemFileNode) {
                    NdvViewSystemFileNode sFile = (NdvViewSystemFileNode) object;
                    if (refreshList.get(currIndex) instanceof INdvBase) {
                        INdvBase parent = (INdvBase) refreshList.get(currIndex);
                        if (sFile.getSystemFile().equals(parent.getSystemFile())) {

                            refreshList.remove(refreshList.get(currIndex));
                            currIndex--;
                            continue;
                        }
                    }

                } else if (object instanceof NdvViewLibraryNode) {
                    NdvViewLibraryNode lib = (NdvViewLibraryNode) object;

                    // A library is dropped when a pending system file node on the same file
                    // already covers it.
                    if (refreshList.get(currIndex) instanceof NdvViewSystemFileNode) {
                        NdvViewSystemFileNode sFile = (NdvViewSystemFileNode) refreshList.get(currIndex);
                        if (lib.getSystemFile().equals(sFile.getSystemFile())) {
                            return;
                        }
                    } else {
                        if (refreshList.get(currIndex) instanceof NdvViewLibraryNode) {
                            NdvViewLibraryNode lib2 = (NdvViewLibraryNode) refreshList.get(currIndex);
                            // Two libraries on the same system file merge into one system file
                            // node, and later iterations then test the wider node. For example, a
                            // pending LIB1 on F plus a new LIB2 on F leave a single node for F.
                            if (lib.getSystemFile().equals(lib2.getSystemFile())) {
                                refreshList.remove(refreshList.get(currIndex));
                                NdvViewSystemFileNode sysFileNode = new NdvViewSystemFileNode(null, NdvViewId
                                        .getSysFileString(systemFile), systemFile, palTransactions);
                                object = sysFileNode;

                                currIndex--;
                                continue;
                            }
                        } else if (refreshList.get(currIndex) instanceof NdvViewGroupNode) {
                            NdvViewGroupNode group = (NdvViewGroupNode) refreshList.get(currIndex);
                            // Pending groups of this library on the same file are absorbed by the
                            // library node.
                            if (lib.getLibrary().equals(group.getLibrary())
                                    && lib.getSystemFile().equals(group.getSystemFile())) {
                                refreshList.remove(refreshList.get(currIndex));

                                currIndex--;
                                continue;
                            }
                        }

                    }
                } else if (object instanceof NdvViewGroupNode) {
                    NdvViewGroupNode group = (NdvViewGroupNode) object;

                    if (refreshList.get(currIndex) instanceof NdvViewLibraryNode) {
                        NdvViewLibraryNode lib = (NdvViewLibraryNode) refreshList.get(currIndex);
                        // A group is dropped when its library on the same file is already pending.
                        if (lib.getLibrary().equals(group.getLibrary())
                                && lib.getSystemFile().equals(group.getSystemFile())) {
                            return;
                        }
                    } else if (refreshList.get(currIndex) instanceof NdvViewGroupNode) {
                        NdvViewGroupNode group2 = (NdvViewGroupNode) refreshList.get(currIndex);
                        // Two groups of the same library and file merge into a library node,
                        // whatever their types. For example, groups of type 65536 and 32768 for
                        // LIB1 on F become the node for LIB1 on F, and the loop then continues
                        // under the library rules.
                        if (group.getLibrary().equals(group2.getLibrary())
                                && group.getSystemFile().equals(group2.getSystemFile())) {
                            refreshList.remove(refreshList.get(currIndex));
                            NdvViewLibraryNode libNode = new NdvViewLibraryNode(null, group.getSystemFile(), group
                                    .getLibrary(), group.getNaturalServer());
                            object = libNode;
                            currIndex--;
                            continue;
                        }
                    }

                }
            }
        }

        // The node, possibly widened, is appended after every pending entry it covers has been
        // removed.
        refreshList.add(object);

    }

    @Override
    public void updateFinished(boolean bUpdateLabels, boolean bReselectCurrentNode) {
        // Without a pending batch there is no refresh and no property page update.
        if (refreshList == null) {
            return;
        }
        // Automatic refresh is controlled by a preference. When it is off, the collected nodes are
        // still discarded below.
        Boolean refreshAuto = NaturalPreferenceContext.getPreferenceStore().getBoolean("ndv.server.refresh.automatically");
        if (refreshAuto) {
            boolean bDisplayStatusMessage = true;
            try {
                IActionBars bars = getViewSite().getActionBars();
                IStatusLineManager statusLine = bars.getStatusLineManager();
                statusLine.setMessage(IdeMessages.NdvView_RefreshingServerView);
            } catch (SWTException e) {
                // When the status line cannot be set, the refresh job is told not to show status
                // messages either.
                bDisplayStatusMessage = false;
            }
            // The array is a copy, so clearing the list below does not affect the job.
            Object[] objects = refreshList.toArray();
            final UIJob refreshJob = new NdvViewRefreshJob(getSite().getShell().getDisplay(),
                            IdeMessages.NdvView_Refreshing, this, objects, bDisplayStatusMessage, bUpdateLabels, bReselectCurrentNode);
            refreshJob.setUser(true);
            refreshJob.schedule();
        }
        // The list is dropped even without automatic refresh, so the changes of this batch are not
        // carried into the next one.
        refreshList.clear();
        refreshList = null;

        // syncExec runs the property page refresh on the UI thread and blocks this caller until it
        // has finished.
        PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {

            @Override
            public void run() {
                // Update the property view when an object has been changed
                refreshPropertyPage();
            }
        });
    }

    @Override
    public void fullRefresh(boolean bUpdateLabels) {
        // Discards pending nodes, because the job below is given no object list instead of a
        // snapshot. Unlike updateFinished, this method does not refresh the property page.
        if (refreshList != null) {
            refreshList.clear();
            refreshList = null;
        }
        Boolean refreshAuto = NaturalPreferenceContext.getPreferenceStore().getBoolean("ndv.server.refresh.automatically");
        if (refreshAuto) {
            boolean bDisplayStatusMessage = true;
            try {
                IActionBars bars = getViewSite().getActionBars();
                IStatusLineManager statusLine = bars.getStatusLineManager();
                statusLine.setMessage(IdeMessages.NdvView_RefreshingServerView);
            } catch (SWTException e) {
                bDisplayStatusMessage = false;
            }
            final UIJob refreshJob = new NdvViewRefreshJob(getSite().getShell().getDisplay(),
                    IdeMessages.NdvView_Refreshing, this, null, bDisplayStatusMessage, bUpdateLabels);
            refreshJob.setUser(true);
            refreshJob.schedule();
        }

    }

    /**
     * Attaches a newly built node to a matching parent among the visible expanded elements. System
     * file and DDM nodes go under the root with an equal connection, libraries under the system
     * file node with equal connection and system file, and groups under the library with equal
     * connection, system file and library. The first match wins, and with no match the parent
     * stays unchanged.
     */
    @Override
    public void setParentForNode(INdvBase node) {

        // Only visible expanded nodes are searched, so a parent inside a collapsed branch is never
        // found.
        Object[] items = ((TreeViewer)getViewer()).getVisibleExpandedElements();

        for (Object item : items) {

            if (item instanceof INdvRoot) {
                if (node instanceof INdvSystemFile || node instanceof INdvSystemFileDdm) {
                    INdvRoot root = (INdvRoot) item;
                    if (node.getNaturalServer().getNdvConnection().equals(root.getNaturalServer().getNdvConnection())) {
                        ((AbstractNdvBase) node).setParent(root);
                        return;
                    }

                }

            } else if (item instanceof INdvSystemFile) {
                if (node instanceof INdvLibrary) {
                    INdvSystemFile systemFile = (INdvSystemFile) item;
                    if (node.getNaturalServer().getNdvConnection().equals(
                            systemFile.getNaturalServer().getNdvConnection())
                            && node.getSystemFile().equals(systemFile.getSystemFile())) {

                        ((AbstractNdvBase) node).setParent(systemFile);
                        return;
                    }
                }
            } else if (item instanceof INdvLibrary) {
                if (node instanceof INdvGroup) {
                    INdvLibrary library = (INdvLibrary) item;
                    if (node.getNaturalServer().getNdvConnection().equals(
                            library.getNaturalServer().getNdvConnection())
                            && node.getSystemFile().equals(library.getSystemFile())
                            && ((NdvViewGroupNode) node).getLibrary().equals(library.getLibrary())) {

                        ((AbstractNdvBase) node).setParent(library);
                        return;
                    }
                }
            }

        }

    }

}
