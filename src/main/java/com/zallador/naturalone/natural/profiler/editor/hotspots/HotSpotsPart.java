/*
 * Shows a session's consolidated profiler hot spots in a sortable, filtered tree whose columns and
 * event handling come from the current layout. initModel clears the hot spot model and replays the
 * session's consolidated events through the same listener that takes live events. That listener
 * passes them to the current layout's addEvent. The model's change listener then refreshes or
 * updates tree items through a DelayedTreeViewerManipulator. The session must be set through
 * setProfilerModel and a current layout chosen before createPartControl runs, because both are
 * used there without a null check.
 */
package com.zallador.naturalone.natural.profiler.editor.hotspots;

import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.profiler.editor.AbstractProfilerPart;
import com.zallador.naturalone.natural.profiler.editor.ISessionProvider;
import com.zallador.naturalone.natural.profiler.editor.PackColumnsOnExpandListener;
import com.zallador.naturalone.natural.profiler.model.IBaseEvent;
import com.zallador.naturalone.natural.profiler.model.IEventModel;
import com.zallador.naturalone.natural.profiler.model.hotspots.consolidated.HotSpotModel;
import com.zallador.naturalone.natural.profiler.model.hotspots.consolidated.IHotSpot;
import com.zallador.naturalone.natural.profiler.model.hotspots.consolidated.IHotSpotContainer;
import com.zallador.naturalone.natural.profiler.model.hotspots.consolidated.IHotSpotModel;
import com.zallador.naturalone.natural.profiler.model.hotspots.consolidated.IHotSpotModelListener;
import com.zallador.naturalone.natural.profiler.model.hotspots.consolidated.IHotSpotObject;
import com.zallador.naturalone.natural.profiler.model.hotspots.consolidated.IHotSpotSession;
import com.zallador.naturalone.natural.profiler.model.hotspots.consolidated.IHotSpotStatementLine;
import com.zallador.naturalone.natural.profiler.model.internal.IDataCollectModel;
import com.zallador.naturalone.natural.profiler.model.internal.IDataCollectingEvent;
import com.zallador.naturalone.natural.profiler.model.internal.IEnumerateEvents;
import com.zallador.naturalone.natural.profiler.model.internal.IProfilerModel;
import com.zallador.naturalone.natural.profiler.preferences.PreferenceAccess;
import com.zallador.naturalone.natural.profiler.preferences.ProfilerPreferences;
import com.zallador.naturalone.natural.profiler.ui.DelayedTreeViewerManipulator;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.contexts.IContextService;

/**
 * Implements the view with the hot spots.
 *
 */
public class HotSpotsPart extends AbstractProfilerPart implements IHotSpotsPart {
	/**
     * Tags a hot spot as expanded or collapsed and refreshes its tree item.
     */
    public static final class UpdateElementOnExpandListener implements ITreeViewerListener {
        @Override
        public void treeExpanded(TreeExpansionEvent event) {
            // The cast assumes every expandable tree element is an IHotSpot; any other element
            // type would throw ClassCastException here.
            IHotSpot hotSpot = (IHotSpot) event.getElement();
            hotSpot.setTag(EXPANDED_TAG, true);
            updateElement(event);
        }

        /**
         * The update is posted with asyncExec, so it runs after the expansion event has been
         * handled; the null property array makes the viewer re-evaluate every label of the
         * element, so label providers see the new tag.
         */
        protected void updateElement(TreeExpansionEvent event) {
            final AbstractTreeViewer treeViewer = event.getTreeViewer();
            treeViewer.getControl().getDisplay().asyncExec(new Runnable() {
                public void run() {
                    treeViewer.update(event.getElement(), (String[]) null);
                }
            });
        }

        @Override
        public void treeCollapsed(TreeExpansionEvent event) {
            IHotSpot hotSpot = (IHotSpot) event.getElement();
            hotSpot.setTag(EXPANDED_TAG, false);
            updateElement(event);
        }
    }

    /**
     * Tag key shared by this listener and the layout combo handler, which tags the session node
     * itself before expanding it from code.
     */
    static final String EXPANDED_TAG = "EXPANDED";

    /**
     * One id serves both as the context activated in createPartControl and as the id under which
     * the popup menu is registered.
     */
    public static final String PRFLR_HS_CONTEXT_MENU_ID = "com.zallador.naturalone.natural.profiler.editor.hotspot";

    public static final String OPEN_SOURCE_EDITOR_ID = "com.zallador.naturalone.natural.profiler.commands.opensourceeditor";

    /**
     * Null until createPartControl runs; the preference listener and sort use it without a check.
     */
    private TreeViewer viewer;

    /**
     * Also null until createPartControl, which is why the model listener checks it before
     * forwarding changes; earlier changes still reach the model but are not pushed to the tree.
     */
    private   DelayedTreeViewerManipulator delayedManipulator;

    /**
     * The statements preference is read once, when the part is built; later changes to it do not
     * affect this model instance.
     */
    private IHotSpotModel hotSpotModel = new HotSpotModel(PreferenceAccess
            .isHotSpotsStatementsEnabled());

    /**
     * Only stored by the overridden setProfilerModel; initModel calls enumerateConsolidatedEvents
     * on it, so it must be non-null before the tree is created or a layout is switched.
     */
    private IDataCollectModel session;

    /**
     * Stays null when no layout's name matches the default-layout preference; the session
     * listener, createColumns and the combo all dereference it.
     */
    private IHotSpotLayout currentLayout;

    private List<IHotSpotLayout> layouts;

    /**
     * Only consolidated IDataCollectingEvents are handed to the current layout; events of any
     * other type, or not consolidated, are ignored here.
     */
    private PropertyChangeListener listener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent event) {
            Object profilerEvent = event.getNewValue();
            if (profilerEvent instanceof IDataCollectingEvent) {
                IDataCollectingEvent collectingEvent = (IDataCollectingEvent) profilerEvent;
                if (collectingEvent.isConsolidated()) {
                    IHotSpotLayout layout = getCurrentLayout();
                    layout.addEvent((IDataCollectingEvent) profilerEvent);
                }
            }
        }
    };

    /**
     * One comparator instance is used both as the viewer's sorter and inside every Filter, so sort
     * swaps the element comparator without replacing either.
     */
    private final HotSpotComparator comparator = new HotSpotComparator();

    /**
     * Builds four layouts in fixed order, two of each kind, told apart by the boolean flag and the
     * name; the names are what the default-layout preference is matched against, and the order is
     * the combo's order.
     */
    public static List<IHotSpotLayout> getHotSpotLayouts(ISessionProvider sessionProvider) {
        List<IHotSpotLayout> layouts = new ArrayList<IHotSpotLayout>();
        layouts.add(new RelativeExecutionTimeLayout(sessionProvider, true, ""));
        layouts.add(new RelativeExecutionTimeLayout(sessionProvider, false, "Relative"));
        layouts.add(new AbsoluteExecutionTimeLayout(sessionProvider, true,
                "AbsoluteByStatementType"));
        layouts.add(new AbsoluteExecutionTimeLayout(sessionProvider, false, "Absolute"));
        return layouts;
    }

    /**
     * Added only to columns that supply a comparator; a header click re-sorts by that column in
     * its default direction and then repacks all columns.
     */
    private class ColumnSelectionListener extends SelectionAdapter {

        private IHotSpotColumn hotSpotColumn;

        private TreeColumn treeColumn;

        public ColumnSelectionListener(IHotSpotColumn hotSpotColumn, TreeColumn treeColumn) {
            this.hotSpotColumn = hotSpotColumn;
            this.treeColumn = treeColumn;
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
            sort(hotSpotColumn, treeColumn);
            packColumns();
        }
    }

    /**
     * Rebuilds the single filter when the max-objects preference changes, reusing the shared
     * comparator; it reads the viewer field, which is set only once the control exists.
     */
    private IPropertyChangeListener preferenceListener = new IPropertyChangeListener() {
        public void propertyChange(org.eclipse.jface.util.PropertyChangeEvent event) {
            if (event.getProperty().equals(
                    "natural.profiler.hotspots.displaylimits.maxobjects")) {
                viewer.setFilters(new ViewerFilter[] {
                        new Filter(comparator, PreferenceAccess.getMaxObjects()) });
            }
        }
    };

    /**
     * Creates a new <code>HotSpotsPart</code>.
     * 
     * @param profilerModel
     */
    public HotSpotsPart(IProfilerModel profilerModel) {
        // Registered here and removed in dispose, so the listener lives as long as the part.
        PreferenceAccess.getPreferenceStore().addPropertyChangeListener(preferenceListener);

        // Picks the first layout whose name equals the stored default; the loop stops at the first
        // match.
        layouts = getHotSpotLayouts(this);
        String defLayout = PreferenceAccess.getDefLayout();
        for (IHotSpotLayout layout : layouts) {
            if (layout.getName().equals(defLayout)) {
                setCurrentLayout(layout);
                break;
            }
        }
        hotSpotModel.setProfilerModel(profilerModel);

        // Relative layouts refresh the whole model on any change, since every relative percentage
        // is divided by an overall total that each event may change.
        hotSpotModel.addListener(new IHotSpotModelListener() {
            public void modelChanged(PropertyChangeEvent evt) {
                if (delayedManipulator != null) {
                    if (getCurrentLayout() instanceof RelativeExecutionTimeLayout) {
                        delayedManipulator.refresh(hotSpotModel);
                    } else {
                        // Otherwise a "HOT_SPOT" property means a structural change and triggers a
                        // refresh: of the container's model, or else of the source. Any other
                        // property only updates the source's labels.
                        Object source = evt.getSource();
                        if (evt.getPropertyName().equals("HOT_SPOT")) {
                            if (source instanceof IHotSpotContainer) {
                                delayedManipulator.refresh(((IHotSpotContainer) source)
                                        .getHotSpotModel());
                            } else {
                                delayedManipulator.refresh(source);
                            }
                        } else {
                            delayedManipulator.update(source);
                        }
                        // Walks up the parent chain updating each ancestor; for example a change
                        // on a statement line also updates its parent and that parent's parent,
                        // stopping when getParent returns null.
                        while (source instanceof IHotSpot) {
                            source = ((IHotSpot) source).getParent();
                            if (source != null) {
                                delayedManipulator.update(source);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * {@inheritDoc}
     * 
     * @see IEditorPart#isDirty()
     */
    public boolean isDirty() {
        return false;
    }

    /**
     * {@inheritDoc}
     * 
     * @see IWorkbenchPart#createPartControl(Composite)
     */
    public void createPartControl(Composite parent) {
        Composite contentComposite = null;

        // The layout combo is built only when the test-layout-switching preference is on;
        // otherwise the tree's composite goes straight into the parent.
        if (ProfilerPreferences.getInstance().isTestLayoutSwitching()) {
            Composite hotSpotComposite = new Composite(parent, SWT.NONE);
            GridLayout gridLayout = new GridLayout();
            gridLayout.numColumns = 1;
            hotSpotComposite.setLayout(gridLayout);
            hotSpotComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

            Composite layoutComposite = new Composite(hotSpotComposite, SWT.NONE);
            gridLayout = new GridLayout();
            gridLayout.marginHeight = 0;
            gridLayout.marginWidth = 0;
            layoutComposite.setLayout(gridLayout);
            layoutComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

            final Combo layoutCombo = new Combo(layoutComposite, SWT.READ_ONLY);
            layoutCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

            for (IHotSpotLayout layout : layouts) {
                layoutCombo.add(layout.toString());
            }
            // Entries and the matching in the selection handler both use toString, not getName, so
            // the two must stay consistent.
            layoutCombo.setText(getCurrentLayout().toString());

            layoutCombo.addSelectionListener(new SelectionListener() {

                // Order matters: the layout is switched first, then the model is rebuilt from the
                // session, then the old columns are replaced with the new layout's columns, which
                // also applies its sort.
                public void widgetSelected(SelectionEvent e) {
                    String text = ((Combo) e.widget).getText();
                    for (IHotSpotLayout layout : layouts) {
                        if (layout.toString().equals(text)) {
                            setCurrentLayout(layout);
                            initModel();
                            createColumns();
                            TreeViewer viewer = (TreeViewer) getViewer();
                            IHotSpotContainer hotSpotContainer = getHotSpotModel()
                                    .getHotSpotContainer();
                            if (hotSpotContainer != null) {
                                Iterator<?> iterator = hotSpotContainer.getChildren().iterator();
                                if (iterator.hasNext()) {
                                    IHotSpot hotSpot = (IHotSpot) iterator.next();
                                    // Only when the container's first child is a session is that
                                    // node tagged expanded and the tree opened two levels deep.
                                    if (hotSpot instanceof IHotSpotSession) {
                                        hotSpot.setTag(EXPANDED_TAG, true);
                                        viewer.expandToLevel(2);
                                    }
                                }
                            }
                            viewer.refresh();
                            break;
                        }
                    }
                }

                public void widgetDefaultSelected(SelectionEvent e) {
                    widgetSelected(e);
                }
            });
            // Placed below the combo inside the grid-laid composite.
            contentComposite = new Composite(hotSpotComposite, SWT.NONE);
        } else {
            contentComposite = new Composite(parent, SWT.NONE);
        }

        // GridData takes effect only in the test branch, whose parent composite has a GridLayout.
        contentComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // The viewer must exist before columns are created and packed, and before it is registered
        // as the site's selection provider.
        createTreeViewer(contentComposite);
        createColumns();
        packColumns();
        getSite().setSelectionProvider(viewer);

        // Activates the context with the same id the popup menu is registered under.
        IContextService contextService = getSite().getService(
                IContextService.class);
        contextService.activateContext(PRFLR_HS_CONTEXT_MENU_ID);

        createContextMenu();
    }

    private void createTreeViewer(Composite parent) {
        // FillLayout lets the single tree take the whole composite.
        parent.setLayout(new FillLayout());
        viewer = new TreeViewer(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
        viewer.setContentProvider(new HotSpotContentProviderConsolidated());
        // Model-change refreshes and updates go through this manipulator rather than straight to
        // the viewer.
        delayedManipulator = new DelayedTreeViewerManipulator(viewer, 500);
        Tree tree = viewer.getTree();
        tree.setHeaderVisible(true);

        // Hash lookup speeds mapping elements to tree items; it relies on the hot spot elements
        // having consistent equals and hashCode.
        viewer.setUseHashlookup(true);

        // Comparator and filter are installed before setInput, so the first population is already
        // sorted and limited.
        viewer.setComparator(comparator);
        viewer.setFilters(new ViewerFilter[] {
                new Filter(comparator, PreferenceAccess.getMaxObjects()) });

        // Input is the model itself; the content provider derives the tree from it.
        viewer.setInput(hotSpotModel);
        initListeners(viewer);

        // Runs after the input and listeners are in place, so replayed events show up in the tree
        // through the model listener.
        initModel();
        // RECREATE makes tooltips be rebuilt each time one is shown, so label providers' tooltip
        // text for the cell under the mouse is used.
        ColumnViewerToolTipSupport.enableFor(viewer, ToolTip.RECREATE);
    }

    @Override
    public void dispose() {
        PreferenceAccess.getPreferenceStore().removePropertyChangeListener(preferenceListener);
        super.dispose();
    }

    private void initModel() {
        // The superclass's session is cleared first and set again only in beginEnumeration, so it
        // stays null if enumeration never begins.
        superSetProfilerModel(null);
        hotSpotModel.clear();
        session.enumerateConsolidatedEvents(new IEnumerateEvents() {

            @Override
            public void beginEnumeration(IEventModel session, int count) {
                superSetProfilerModel((IDataCollectModel) session);
            }

            @Override
            public boolean enumerateEvent(IEventModel session, IBaseEvent event) {
                // Each stored event is wrapped as an "EVENT" property change whose new value is
                // the event and sent through the same listener that handles live events, so both
                // paths update the model alike.
                getSessionListener().propertyChange(
                        new PropertyChangeEvent(session, "EVENT", null, event));
                return false;
            }

            @Override
            public Object endEnumeration(IEventModel session) {
                return null;
            }
        });
    }

    /**
     * Disposes old columns from the last index down so the indexes still to be visited stay valid,
     * then adds one viewer column per layout column in the layout's order.
     */
    protected void createColumns() {
        Tree tree = viewer.getTree();
        for (int i = tree.getColumnCount() - 1; i >= 0; --i) {
            TreeColumn column = tree.getColumn(i);
            column.dispose();
        }
        IHotSpotLayout layout = getCurrentLayout();
        for (final IHotSpotColumn hotSpotColumn : layout.getColumns()) {
            TreeViewerColumn column = new TreeViewerColumn(viewer, SWT.NONE);
            column.setLabelProvider(hotSpotColumn.getLabelProvider());
            TreeColumn treeColumn = column.getColumn();
            treeColumn.setText(hotSpotColumn.getName());
            treeColumn.setAlignment(hotSpotColumn.getAlignment());
            treeColumn.setResizable(hotSpotColumn.isResizable());
            treeColumn.setMoveable(hotSpotColumn.isMoveable());
            // Sorting is applied when the layout's sort column is reached, which also refreshes
            // the viewer.
            if (hotSpotColumn == layout.getSortColumn()) {
                sort(hotSpotColumn, treeColumn);
            }
            if (hotSpotColumn.getComparator() != null) {
                treeColumn.addSelectionListener(new ColumnSelectionListener(hotSpotColumn, treeColumn));
            }
        }
    }

    /**
     * Sizes every column to its header and current contents; called again after each header-click
     * sort.
     */
    protected void packColumns() {
        final Tree tree = viewer.getTree();
        for (int i = tree.getColumnCount() - 1; i >= 0; --i) {
            TreeColumn column = tree.getColumn(i);
            column.pack();
        }
    }

    public void sort(final IHotSpotColumn hotSpotColumn, final TreeColumn treeColumn) {
        ((HotSpotComparator) viewer.getComparator())
                .setElementComparator(hotSpotColumn.getComparator());
        final Tree tree = viewer.getTree();
        // The direction always comes from the column's default, so clicking the same header again
        // does not reverse the order.
        tree.setSortDirection(hotSpotColumn.getDefaultSortdirection());
        tree.setSortColumn(treeColumn);
        viewer.refresh();
    }

    /**
     * {@inheritDoc}
     * 
     * @see AbstractProfilerPart#getViewer()
     */
    @Override
    protected Viewer getViewer() {
        return viewer;
    }

    /**
     * {@inheritDoc}
     * 
     * @see AbstractProfilerPart#getSessionListener()
     */
    @Override
    protected PropertyChangeListener getSessionListener() {
        return listener;
    }

    /**
     * {@inheritDoc}
     * 
     * @see AbstractProfilerPart#setProfilerModel(IDataCollectModel)
     */
    @Override
    protected void setProfilerModel(IDataCollectModel session) {
        // Only stores the session here; the superclass setter is reached solely through
        // superSetProfilerModel during initModel.
        this.session = session;
    }

    /**
     * Calls the superclass implementation directly, skipping the override above.
     */
    private void superSetProfilerModel(IDataCollectModel session) {
        super.setProfilerModel(session);
    }

    private void initListeners(TreeViewer viewer) {
        // Columns are repacked and the expanded tag is updated on every expand and collapse.
        viewer.addTreeListener(new PackColumnsOnExpandListener());
        viewer.addTreeListener(new UpdateElementOnExpandListener());

        viewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
            }
        });

        viewer.addDoubleClickListener(new IDoubleClickListener() {
            public void doubleClick(DoubleClickEvent event) {
                handleDoubleClick(event);
            }
        });
    }

    /**
     * Handles the double click on a line.
     * 
     * An expandable line is expanded or collapsed. A single selected statement
     * line (except the initialization line) or object is opened in the source
     * editor.
     * 
     * @param event
     *            The <code>DoubleClickEvent</code>.
     */
    protected void handleDoubleClick(DoubleClickEvent event) {
        IStructuredSelection selection = (IStructuredSelection) event.getSelection();

        Object element = selection.getFirstElement();

        TreeViewer viewer = (TreeViewer) getViewer();

        // Expandable elements are toggled whatever the selection size; setExpandedState does not
        // change the hot spot's expanded tag, and updateElement only redraws its labels.
        if (viewer.isExpandable(element)) {
            viewer.setExpandedState(element, !viewer.getExpandedState(element));
            updateElement(element);
        } else if (selection.size() == 1) {
            if (element instanceof IHotSpotStatementLine) {
                IHotSpotStatementLine line = (IHotSpotStatementLine) element;
                if (!line.getLabel().equals("Initialization")) {
                    // Opens the viewer's current selection rather than the selection carried by
                    // the event.
                    open((IStructuredSelection) viewer.getSelection());
                }
            } else if (element instanceof IHotSpotObject) {
                open((IStructuredSelection) viewer.getSelection());
            }
        }
    }

    /**
     * Calls the open editor command for the given selection.
     * 
     * @param selection
     *            the selection to open in the editor
     */
    private void open(IStructuredSelection selection) {

        IWorkbench workbench = PlatformUI.getWorkbench();
        // The command comes from the active workbench window's command service; when the command
        // is disabled nothing happens and nothing is logged.
        IWorkbenchWindow workbenchWindow = workbench.getActiveWorkbenchWindow();
        ICommandService commandService = workbenchWindow
                .getService(ICommandService.class);
        Command command = commandService.getCommand(OPEN_SOURCE_EDITOR_ID);
        if (command.isEnabled()) {
            try {
                // The context's default variable is the selection, and "selection" and
                // "activeShell" are also added as variables, so the command's handler receives
                // them.
                IEvaluationContext evaluationContext = new EvaluationContext(null, "selection");
                evaluationContext.addVariable("selection", selection);
                evaluationContext.addVariable("activeShell", getSite().getWorkbenchWindow()
                        .getShell());
                command.executeWithChecks(new ExecutionEvent(null, new HashMap(), null,
                        evaluationContext));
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

    private void createContextMenu() {
        MenuManager menuMgr = new MenuManager("#PopupMenu");
        // With remove-all-when-shown the menu is emptied and refilled on every showing, and
        // contributions registered for the context menu id are placed at the "additions" group.
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager m) {
                fillContextMenu(m);
            }
        });
        Control control = getViewer().getControl();
        Menu menu = menuMgr.createContextMenu(control);
        control.setMenu(menu);
        getSite().registerContextMenu(PRFLR_HS_CONTEXT_MENU_ID, menuMgr, getViewer());
    }

    private void fillContextMenu(IMenuManager menuMgr) {
        menuMgr.add(new Separator("additions"));

    }

    protected void updateElement(final Object treeElement) {
        // Posted asynchronously to the display thread, so the element's labels are refreshed after
        // the current event, such as a double-click toggle, finishes.
        viewer.getControl().getDisplay().asyncExec(new Runnable() {
            public void run() {
                viewer.update(treeElement, (String[]) null);
            }
        });
    }

    /**
     * {@inheritDoc}
     * 
     * @see IHotSpotsPart#getCurrentLayout()
     */
    public IHotSpotLayout getCurrentLayout() {
        return currentLayout;
    }

    /**
     * {@inheritDoc}
     * 
     * @see IHotSpotsPart#setCurrentLayout(IHotSpotLayout)
     */
    public void setCurrentLayout(IHotSpotLayout layout) {
        // Only replaces the field; callers must rebuild the model and columns themselves, as the
        // combo handler does.
        currentLayout = layout;
    }

    /**
     * @return The hot spot model.
     */
    public IHotSpotModel getHotSpotModel() {
        return hotSpotModel;
    }
}
