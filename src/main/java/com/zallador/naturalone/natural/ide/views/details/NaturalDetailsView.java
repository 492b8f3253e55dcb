/*
 * Shows, in a sortable table, the children of the container last selected in the Natural navigator
 * or the Project Explorer. One selection listener, registered with the window's selection service,
 * rebuilds the table: it sets a new DetailsViewItem as viewer input, hides the unused columns,
 * resets sorting and updates the title label. Double-clicking a row opens a file in an editor, or
 * passes a container back into that same listener to drill down. A pinned flag stops the listener
 * from replacing the content. An auto-refresh flag decides whether the current item's change
 * monitor re-feeds the viewer on the UI thread. Column order, sorting, selected rows, the pinned
 * node and the column options are written to a memento in saveState and read back by restoreState
 * at the end of createPartControl.
 */
package com.zallador.naturalone.natural.ide.views.details;

import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigator;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorContainer;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorResource;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.common.tools.internal.WaitCursor;
import com.zallador.naturalone.natural.ide.main.internal.NaturalLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistable;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.part.ViewPart;

public class NaturalDetailsView extends ViewPart implements IPersistable, INaturalDetailsView {

    /**
     * Context id activated on this view's site in activateContext.
     */
    public static final String DEFAULT_CONTEXT_ID = "com.zallador.naturalone.natural.ide.detailsview.defaultContext";
    private static final String DETAILS_VIEW_DEFAULT_TITLE = Messages.NaturalDetailsView_DefaultTitle;
    private static final String DETAILS_VIEW_SELECTION_TITLE_FORMAT = Messages.NaturalDetailsView_ShowDetails;
    /**
     * The two VIEW_ID constants are the workbench view ids looked up with findView; the two PART
     * constants below are the short tokens stored in the memento and mapped back to these ids in
     * selectNavigatorNode.
     */
    private static final String VIEW_ID_PROJECT_EXPLORER = "org.eclipse.ui.navigator.ProjectExplorer";
    private static final String VIEW_ID_NATURAL_NAVIGATOR = "com.zallador.naturalone.natural.navigator";
    private static final String PART_PROJECT_EXPLORER = "ProjectExplorer";
    private static final String PART_NATURAL_NAVIGATOR = "NaturalNavigator";

    private static final String TAG_DETAILSVIEW = "detailsView";
    private static final String TAG_PART = "part";

    private static final String TAG_SORT_DIRECTION = "sortDirection";
    private static final String TAG_ORDER = "columnOrder";
    /**
     * Arrays are saved as a trailing-separator list, for example {2,5} becomes "2,5,".
     */
    private static final String INT_SEPARATOR = ",";
    private static final String TAG_ROWS = "selectedRows";
    private static final String TAG_SORT_COLUMN = "sortColumn";
    private static final String TAG_PINNED_STATE = "pinned";
    private static final String TAG_PINNED_NODE = "pinnedNode";
    private static final String TAG_AUTO_REFRESH = "autoRefresh";
    private static final String TAG_SHOW_MODE = "showMode";
    private static final String TAG_SHOW_ENCODING = "showEncoding";

    private Label label;
    private TableViewer tableViewer;
    private Table table;
    /**
     * Current viewer input. It is null while no container is shown, and the change monitor is
     * attached only to it.
     */
    private IDetailsViewItem detailsViewItem = null;
    private DetailsViewComparator detailsViewComparator = null;
    /**
     * When true, the selection listener returns early, so the table keeps its content.
     */
    private boolean pinned = false;
    private boolean autoRefresh = true;

    /**
     * Kept from init, because the state can be restored only after the table exists in
     * createPartControl.
     */
    protected IMemento memento;
    /**
     * The selected… fields below are scratch copies shared by saveState and restoreState.
     */
    private int[] selectedRows;
    private int[] selectedColumnOrder;
    private int selectedSortColumn;
    private int selectedSortDirection;
    private String selectedFromPart;
    private Boolean pinnedState;
    /**
     * Selection whose first element's path is saved as the pinned node; restored by
     * selectNavigatorNode.
     */
    ISelection pinnedSelection;
    /**
     * Last structured selection the listener accepted; setPinned(true) copies it into
     * pinnedSelection.
     */
    ISelection currentSelection;
    private Boolean autoRefreshState;

    private ISelectionListener selectionListener = null;
    /**
     * Pending changed items keyed by embedded object name; a newer change for the same name
     * overwrites the older entry before the UI runnable reads it.
     */
    private Map<String, IDetailsViewItem> changedDetailsViewItems = new HashMap<String, IDetailsViewItem>();

    /**
     * Builds the label text. For a Natural project, the first word of the type keeps its case and
     * the rest are lowercased (a type "Abc Def" gives "Abc def"). Any other container's type is
     * lowercased whole. A null container gives the default title.
     */
    private String getTitle(IContainer container) {
        String ret;
        if (container != null) {
            String type = EDetailsViewColumn.getType(container);
            if (container instanceof IProject && NaturalProject.getNaturalProject((IProject) container) != null) {
                String[] values = type.split(" ");
                if (values.length > 0) {
                    type = values[0];
                    for (int index = 1; index < values.length; index++) {
                        type += " " + values[index].toLowerCase();
                    }
                }
            } else {
                type = type.toLowerCase();
            }
            // The format receives the adjusted type first and the container's full workspace path,
            // in OS form, second.
            ret = String.format(DETAILS_VIEW_SELECTION_TITLE_FORMAT, type, container.getFullPath().toOSString());
        } else {
            ret = DETAILS_VIEW_DEFAULT_TITLE;
        }
        return ret;
    }

    /**
     * One lazily created comparator is shared by header clicks, the per-selection sort reset and
     * restoreState, so all three change the same sorting state.
     */
    private DetailsViewComparator getDetailsViewComparator() {
        if (detailsViewComparator == null) {
            detailsViewComparator = new DetailsViewComparator();
        }
        return detailsViewComparator;
    }

    @Override
    public void init(IViewSite site, IMemento mementoIn) throws PartInitException {
        super.init(site, mementoIn);
        this.memento = mementoIn;
    }

    @Override
    public void createPartControl(Composite parent) {

        // Use one column layout.
        Composite composite = new Composite(parent, SWT.NONE);

        GridLayout layout = new GridLayout();
        // The label sits above the table in a single column; only the table grabs extra vertical
        // space.
        layout.numColumns = 1;
        composite.setLayout(layout);

        label = new Label(composite, SWT.NONE);
        label.setText(getTitle(null));
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        label.setLayoutData(gridData);

        // Create the table viewer.
        tableViewer = new TableViewer(composite, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
        table = tableViewer.getTable();
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        // Initial height request in pixels for the table.
        gridData.heightHint = 700;
        table.setLayoutData(gridData);
        table.setLayout(new GridLayout());
        tableViewer.setContentProvider(new DetailsViewContentProvider());
        tableViewer.setLabelProvider(new DetailsViewLabelProvider());
        tableViewer.setComparator(getDetailsViewComparator());

        // Add the columns in the table.
        EDetailsViewColumn[] columns = EDetailsViewColumn.getColumns();
        // Table columns are created in the order getColumns returns them, and later code looks
        // them up by the enum ordinal, so the column at index i must belong to the constant with
        // ordinal i.
        for (int index = 0; index < columns.length; index++) {
            TableColumn column = new TableColumn(table, columns[index].getAlignment());
            column.setText(columns[index].getTitle());
            // Each column starts hidden (zero width, not resizable); the selection listener widens
            // only the columns reported as used.
            column.setWidth(0);
            column.setResizable(false);
            column.setData(columns[index]);
            column.setMoveable(true);
            // The column index is captured so that a header click makes the comparator sort on
            // this column.
            column.addSelectionListener(getSelectionAdapter(column, index));
        }
        tableViewer.setInput(null);

        // Publishing the table viewer as the site's selection provider makes the selected rows
        // visible to other parts and to the registered context menu.
        getSite().setSelectionProvider(tableViewer);
        // Registered on the whole window, so the listener hears every part's selection and filters
        // by part itself.
        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService().addSelectionListener(getSelectionListener());

        // On double click, open a file in an editor or show the details of a container.

        tableViewer.addDoubleClickListener(new IDoubleClickListener() {

            @Override
            public void doubleClick(DoubleClickEvent event) {

                // Take the selected element
                IStructuredSelection thisSelection = (IStructuredSelection) event.getSelection();

                // Only the first element counts, even when several rows are selected.
                Object selectedNode = thisSelection.getFirstElement();

                // First, retrieve underlying resource

                if (!(selectedNode instanceof IDetailsViewItem)) {
                    return;
                }

                IResource resource = (IResource) ((IDetailsViewItem) selectedNode).getAdapter(IResource.class);
                if (resource == null) {
                    return;
                }

                // A file opens in its default editor, activated; a failure to open is only logged.
                if (resource instanceof IFile) {
                    IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
                    try {
                        IDE.openEditor(page, (IFile) resource, true);
                    } catch (PartInitException e) {
                        NaturalLog.logError(e);
                    }
                }
                // A container is shown by calling the listener directly with a null part. This is
                // ignored while pinned, and it records the Project Explorer token as the source
                // part, because partToString maps null to it.
                if (resource instanceof IContainer) {

                    IStructuredSelection selection = null;

                    // Prefer the Natural Navigator resource of the item, if there is one
                    INaturalNavigatorResource naturalNavigatorResource = (INaturalNavigatorResource) ((IDetailsViewItem) selectedNode)
                            .getAdapter(INaturalNavigatorResource.class);
                    if (naturalNavigatorResource != null) {
                        // The navigator resource is wrapped so that the listener adapts it to
                        // IContainer exactly as it would a navigator selection.
                        INaturalNavigatorResource[] naturalNavigatorContainers = new INaturalNavigatorResource[] {
                                naturalNavigatorResource
                        };
                        selection = new StructuredSelection(naturalNavigatorContainers);
                    }
                    // Otherwise use the plain resource
                    else {
                        IResource[] containers = new IResource[] {
                                resource
                        };
                        selection = new StructuredSelection(containers);

                    }
                    if (selection == null) {
                        return;
                    }

                    if (selectionListener == null) {
                        return;
                    }

                    selectionListener.selectionChanged(null, selection);
                }

            }
        });

        // restoreState runs last because it needs the table, its columns, the comparator and the
        // registered listener.
        createContextMenu();
        createToolbar();
        activateContext();
        restoreState();

        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.zallador.naturalone.natural.doc.core.90087");
    }

    @Override
    public ISelectionListener getSelectionListener() {

        if (selectionListener == null) {
            selectionListener = new ISelectionListener() {

                @Override
                public void selectionChanged(IWorkbenchPart part, ISelection selection) {

                    // Guards against selection events that arrive after the view's widgets have
                    // been disposed.
                    if (label.isDisposed()) {
                        return;
                    }

                    // A null part is accepted. The double-click handler calls this listener
                    // directly with null to drill into a container. Project Explorer is recognised
                    // by its view id, and every other non-null part is ignored.
                    if (part instanceof INaturalNavigator || part instanceof CommonNavigator && VIEW_ID_PROJECT_EXPLORER.equals(part.getSite().getId())) {
                        // Selection from a supported navigator
                    } else if (part != null) {
                        return;
                    }

                    // Selections that are not structured, for example from text editors, leave the
                    // table unchanged.
                    if (!(selection instanceof IStructuredSelection)) {
                        return;
                    }
                    if (pinned) {
                        return;
                    }

                    EDetailsViewColumn.resetResourceLibrary();

                    // Recorded before the container check, so pinning right after a non-container
                    // selection pins that selection.
                    currentSelection = selection;

                    selectedFromPart = partToString(part);

                    // The wait cursor and the disabled redraw cover the rebuild below and are
                    // undone near the end of this method.
                    WaitCursor.show(true);

                    table.setRedraw(false);

                    // Columns are marked unused before the new input is built; the loops below
                    // then hide every column still unused and size each one reported as used.
                    EDetailsViewColumn.setColumnsUnused();

                    // Detaches the monitor from the outgoing item before detailsViewItem is
                    // replaced.
                    setChangeMonitor(false);

                    detailsViewItem = null;
                    IContainer container = null;

                    if (showDetails(selection)) {

                        Object object = ((IStructuredSelection) selection).getFirstElement();

                        // The first selected element is wrapped in a new item, which becomes both
                        // the viewer input and the monitored item.
                        tableViewer.setInput((detailsViewItem = new DetailsViewItem(object)));

                        // The monitor is reattached only when auto-refresh is on.
                        setChangeMonitor(isAutoRefresh());

                        container = ((IAdaptable) object).getAdapter(IContainer.class);

                    } else {
                        tableViewer.setInput(null);
                    }

                    // A used column is given the default width and then packed to its content; an
                    // unused column is collapsed to zero width and locked.
                    for (EDetailsViewColumn detailsViewColumn : EDetailsViewColumn.getUnusedColumns()) {
                        TableColumn column = tableViewer.getTable().getColumn(detailsViewColumn.ordinal());
                        column.setWidth(0);
                        column.setResizable(false);
                    }
                    for (EDetailsViewColumn detailsViewColumn : EDetailsViewColumn.getUsedColumns()) {
                        TableColumn column = tableViewer.getTable().getColumn(detailsViewColumn.ordinal());
                        column.setWidth(EDetailsViewColumn.DEFAULT_COLUMN_WIDTH);
                        column.setResizable(true);
                        column.pack();
                    }

                    // Every new selection resets sorting to the first column, ascending,
                    // discarding any header sort the user chose.
                    DetailsViewComparator comparator = getDetailsViewComparator();
                    comparator.setColumn(0);
                    comparator.setDirection(SWT.UP);
                    table.setSortDirection(SWT.UP);
                    TableColumn sortColumn = table.getColumn(0);
                    table.setSortColumn(sortColumn);

                    table.setRedraw(true);

                    WaitCursor.show(false);

                    // Update label
                    label.setText(getTitle(container));
                    // With no container the tooltip is emptied; otherwise it repeats the title so
                    // that a long, cut-off path can still be read.
                    if (container == null) {
                        label.setToolTipText("");
                    } else {
                        label.setToolTipText(getTitle(container));
                    }
                }

                // True only when the first element adapts to IContainer. A selected file, for
                // example, returns false, which clears the table and restores the default title.
                private boolean showDetails(ISelection selection) {

                    Object object = ((IStructuredSelection) selection).getFirstElement();

                    if (!(object instanceof IAdaptable)) {
                        return false;
                    }

                    IContainer container = ((IAdaptable) object).getAdapter(IContainer.class);
                    if (container == null) {
                        return false;
                    }

                    return true;
                }

            };
        }

        return selectionListener;
    }

    /**
     * Maps a part to its memento token; anything that is not the Natural navigator, including the
     * null part used by double-click, becomes the Project Explorer token.
     */
    private String partToString(IWorkbenchPart part) {

        String partString;

        if (part instanceof INaturalNavigator) {
            partString = PART_NATURAL_NAVIGATOR;
        } else {
            partString = PART_PROJECT_EXPLORER;
        }

        return partString;
    }

    // Creates the context menu for the table.
    private void createContextMenu() {
        // With remove-all-when-shown set, the menu is emptied and rebuilt through fillContextMenu
        // each time it opens.
        MenuManager menuMgr = new MenuManager("#PopupMenu");
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {

            @Override
            public void menuAboutToShow(IMenuManager manager) {
                fillContextMenu(manager);
            }
        });

        if (tableViewer == null) {
            return;
        }

        Menu menu = menuMgr.createContextMenu(tableViewer.getControl());
        tableViewer.getControl().setMenu(menu);
        // Registering with the site lets other plug-ins add entries against the table viewer's
        // selection.
        getSite().registerContextMenu(menuMgr, tableViewer);
    }

    // Fills pop-up with menu items and sub-menus
    private void fillContextMenu(IMenuManager manager) {
        // Named group markers give contributions fixed insertion points.
        manager.add(new Separator("additions"));
        manager.add(new Separator("enddetails"));
    }

    private void createToolbar() {
        IToolBarManager toolbarManager = getViewSite().getActionBars().getToolBarManager();
        // The named separator serves as an anchor for toolbar contributions.
        toolbarManager.add(new Separator("firstpart"));
        toolbarManager.add(new Separator());
    }

    private void activateContext() {
        // A context activated through the part site's service is active only while this view is
        // the active part.
        IContextService contextService = getSite().getService(IContextService.class);
        contextService.activateContext(NaturalDetailsView.DEFAULT_CONTEXT_ID);
    }

    @Override
    public void setFocus() {
        tableViewer.getControl().setFocus();
    }

    /**
     * Activates the part the current content came from without changing its selection (an empty
     * node means no selection is set). Nothing happens while selectedFromPart is still null.
     */
    @Override
    public void refresh() {

        selectNavigatorNode(selectedFromPart, "");

    }

    @Override
    public void setChangeMonitor(boolean activate) {
        if (detailsViewItem == null) {
            return;
        }
        if (!activate) {
            detailsViewItem.monitorChanges(null);
        } else {
            detailsViewItem.monitorChanges(new IDetailsViewItemChangeMonitor() {

                @Override
                public void itemChanged(final IDetailsViewItem detailsViewItemIn) {

                    // The item is stored under its name, and the viewer update is posted to the UI
                    // thread with asyncExec, since widgets may only be touched there.
                    String embeddedObjectName = detailsViewItemIn.getEmbeddedObjectName();
                    changedDetailsViewItems.put(embeddedObjectName, detailsViewItemIn);
                    Display.getDefault().asyncExec(new Runnable() {

                        @Override
                        public void run() {

                            // The first runnable that runs for a name applies the newest item
                            // stored under it and then removes the entry; a runnable that finds
                            // the map empty does nothing.
                            if (changedDetailsViewItems.isEmpty()) {
                                return;
                            }

                            IDetailsViewItem currentItem = changedDetailsViewItems.get(detailsViewItemIn.getEmbeddedObjectName());

                            tableViewer.setInput(currentItem);

                            changedDetailsViewItems.remove(detailsViewItemIn.getEmbeddedObjectName());

                        }
                    });

                }

            });
        }
    }

    /**
     * After setColumn, the direction is read back from the comparator, so the header arrow shows
     * whatever direction the comparator chose; refresh then re-sorts the rows.
     */
    private SelectionAdapter getSelectionAdapter(final TableColumn column, final int index) {
        SelectionAdapter selectionAdapter = new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                getDetailsViewComparator().setColumn(index);
                int dir = getDetailsViewComparator().getDirection();
                tableViewer.getTable().setSortDirection(dir);
                tableViewer.getTable().setSortColumn(column);
                tableViewer.refresh();
            }
        };
        return selectionAdapter;
    }

    @Override
    public void saveState(IMemento mementoIn) {

        // Retrieve some values for later use

        selectedRows = table.getSelectionIndices();
        StringBuffer selectedRowsBuffer = new StringBuffer();
        for (int i = 0; i < selectedRows.length; i++) {
            selectedRowsBuffer.append(Integer.toString(selectedRows[i]) + INT_SEPARATOR);
        }
        String selectedRowsString = selectedRowsBuffer.toString();

        selectedColumnOrder = table.getColumnOrder();

        StringBuffer columnOrder = new StringBuffer();
        for (int i = 0; i < selectedColumnOrder.length; i++) {
            columnOrder.append(Integer.toString(selectedColumnOrder[i]) + INT_SEPARATOR);
        }
        String columnOrderString = columnOrder.toString();

        // Retrieve the selected column

        selectedSortColumn = -1;
        TableColumn sortColumn = table.getSortColumn();

        if (sortColumn != null) {
            for (int i = 0; i < table.getColumnCount(); i++) {
                if (table.getColumn(i).equals(sortColumn)) {
                    selectedSortColumn = i;
                    break;
                }
            }
        }

        selectedSortDirection = table.getSortDirection();

        // The pinned flag is saved together with the path of the pinned selection's first element.
        pinnedState = pinned;

        // Retrieve last selection

        Object selectedObject;
        if (pinnedSelection != null) {
            selectedObject = ((StructuredSelection) pinnedSelection).getFirstElement();
        } else {
            selectedObject = null;
        }

        // A non-resource element or a missing pinned selection gives an empty node.
        String pinnedNode = selectedObject != null ? getPathFromResource(selectedObject) : "";
        if (pinnedNode == null) {
            pinnedNode = "";
        }

        // A pin without a resolvable node cannot be restored, so it is dropped both in the memento
        // and in the live view.
        if (pinnedState && pinnedNode.isEmpty()) {
            pinned = false;
            pinnedState = false;
        }

        // Now save the state to a memento

        IMemento childMemento = mementoIn.createChild(TAG_DETAILSVIEW);
        childMemento.putString(TAG_PART, selectedFromPart);
        childMemento.putString(TAG_ROWS, selectedRowsString);
        childMemento.putString(TAG_ORDER, columnOrderString);
        childMemento.putInteger(TAG_SORT_COLUMN, selectedSortColumn);
        childMemento.putInteger(TAG_SORT_DIRECTION, selectedSortDirection);
        childMemento.putBoolean(TAG_PINNED_STATE, pinnedState);
        childMemento.putString(TAG_PINNED_NODE, pinnedNode);
        childMemento.putBoolean(TAG_AUTO_REFRESH, autoRefresh);
        // The two column-visibility options are stored globally on EDetailsViewColumn, not per
        // view.
        childMemento.putBoolean(TAG_SHOW_ENCODING, EDetailsViewColumn.getShowServerEncodingColumn());
        childMemento.putBoolean(TAG_SHOW_MODE, EDetailsViewColumn.getShowModeColumn());
        super.saveState(mementoIn);
    }

    // Restores state received from memento (table layout, sorting, selection and navigator node).
    private void restoreState() {

        if (memento == null) {
            return;
        }

        IMemento childMemento = memento.getChild(TAG_DETAILSVIEW);
        if (childMemento == null) {
            return;
        }

        TableColumn sortColumn = null;

        // Bring state attributes from the memento

        String selectedPart = childMemento.getString(TAG_PART);

        String selectedRowsString = childMemento.getString(TAG_ROWS);
        if (selectedRowsString != null) {
            // split drops the trailing empty string, so "2,5," gives rows {2,5}. An empty saved
            // string splits to one empty token, which fails to parse and becomes row 0.
            String[] selectedRowsArray = selectedRowsString.split(INT_SEPARATOR);
            selectedRows = new int[selectedRowsArray.length];
            for (int i = 0; i < selectedRowsArray.length; i++) {
                try {
                    selectedRows[i] = Integer.parseInt(selectedRowsArray[i]);
                } catch (NumberFormatException numberFormatException) {
                    selectedRows[i] = 0;
                }
            }
        }

        String columnOrderString = childMemento.getString(TAG_ORDER);
        if (columnOrderString != null) {
            String[] columnOrderArray = columnOrderString.split(INT_SEPARATOR);
            selectedColumnOrder = new int[columnOrderArray.length];
            for (int i = 0; i < columnOrderArray.length; i++) {
                try {
                    selectedColumnOrder[i] = Integer.parseInt(columnOrderArray[i]);
                } catch (NumberFormatException numberFormatException) {
                    // An unparsable column-order entry falls back to its own index, so that
                    // position keeps the default column.
                    selectedColumnOrder[i] = i;
                }
            }
        }

        selectedSortColumn = childMemento.getInteger(TAG_SORT_COLUMN).intValue();
        if (selectedSortColumn >= 0) {
            // A saved -1 leaves sortColumn null, so the table shows no sort indicator.
            sortColumn = table.getColumn(selectedSortColumn);
        }

        selectedSortDirection = childMemento.getInteger(TAG_SORT_DIRECTION).intValue();

        // Boolean values may be absent (null); the pinned and auto-refresh flags are applied only
        // when present.
        pinnedState = childMemento.getBoolean(TAG_PINNED_STATE);

        String pinnedNode = childMemento.getString(TAG_PINNED_NODE);

        autoRefreshState = childMemento.getBoolean(TAG_AUTO_REFRESH);

        Boolean showServerEncodingColumn = childMemento.getBoolean(TAG_SHOW_ENCODING);
        if (showServerEncodingColumn != null) {
            EDetailsViewColumn.setShowServerEncodingColumn(showServerEncodingColumn);
        }

        Boolean showModeColumn = childMemento.getBoolean(TAG_SHOW_MODE);
        if (showModeColumn != null) {
            EDetailsViewColumn.setShowModeColumn(showModeColumn);
        }

        // Runs while pinned is still false (it is set near the end), so the selection the
        // navigator reports can still fill the table.
        selectNavigatorNode(selectedPart, pinnedNode);

        // Now apply the values to the table

        table.setRedraw(false);
        if (selectedColumnOrder != null) {
            // SWT requires the saved order to be a permutation covering exactly the current number
            // of columns.
            table.setColumnOrder(selectedColumnOrder);
        }
        DetailsViewComparator comparator = getDetailsViewComparator();
        comparator.setColumn(selectedSortColumn);
        comparator.setDirection(selectedSortDirection);
        table.setSortDirection(selectedSortDirection);
        table.setSortColumn(sortColumn);
        table.setRedraw(true);
        // Re-sorts the rows with the restored comparator before the saved row indices are
        // selected.
        tableViewer.refresh();
        if (selectedRows != null) {
            // Indices that are out of range for the current row count are ignored by the table.
            table.setSelection(selectedRows);
        }

        if (pinnedState != null) {
            pinned = pinnedState;
        }

        if (autoRefreshState != null) {
            autoRefresh = autoRefreshState;
        }

    }

    // Activates the navigator part and selects the given node in it, if any.

    private void selectNavigatorNode(String selectedPart, String selectedNode) {

        if (selectedPart == null) {
            return;
        }

        IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        IWorkbenchPage page = workbenchWindow.getActivePage();
        IViewPart viewPart;

        if (selectedPart.equals(PART_PROJECT_EXPLORER)) {
            viewPart = page.findView(VIEW_ID_PROJECT_EXPLORER);
        } else {
            viewPart = page.findView(VIEW_ID_NATURAL_NAVIGATOR);
        }

        // The navigator view may not be open
        if (viewPart == null) {
            return;
        }

        IViewSite viewSite = viewPart.getViewSite();
        ISelectionProvider selectionProvider = viewSite.getSelectionProvider();

        ArrayList<Object> selectedElements = new ArrayList<Object>();
        Object selectedObject = ((selectedNode != null && (selectedNode.length() > 0)) ? getResourceFromPath(new Path(selectedNode)) : null);

        if (selectedObject != null) {
            selectedElements.add(selectedObject);
            pinnedSelection = new StructuredSelection(selectedElements);
            selectionProvider.setSelection(pinnedSelection);
        }

        // Activating the part makes it the active part for the rest of the workbench.
        page.activate(viewPart);
    }

    /**
     * Returns the workspace-relative full path, such as "/Proj/Lib", or null for objects that are
     * neither kind.
     */
    private String getPathFromResource(Object object) {
        IPath path;
        if (object instanceof INaturalNavigatorResource) {
            path = ((INaturalNavigatorResource) object).getResource().getFullPath();
        } else if (object instanceof IResource) {
            path = ((IResource) object).getFullPath();
        } else {
            return null;
        }
        return path.toString();
    }

    /**
     * Returns the existing member at the path. Otherwise it walks up from the path to the nearest
     * existing ancestor, then derives folder handles below it from the trailing segments. Handles
     * are not created on disk. When no ancestor exists, including a one-segment path, the result
     * is null.
     */
    private IResource getResourceFromPath(IPath path) {

        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        IWorkspaceRoot container = workspace.getRoot();
        IResource resource = null;

        if (container != null) {

            resource = container.findMember(path);

            if (resource == null) {

                int segments = path.segmentCount();

                IResource parent = null;
                IFolder folder = null;
                IProject project = null;

                int up;
                int down;
                for (up = 1; up < segments; up++) {
                    parent = container.findMember(path.removeLastSegments(up));
                    if (parent != null) {
                        break;
                    }
                }

                for (down = up; down > 0; down--) {
                    if (parent instanceof IFolder) {
                        folder = (IFolder) parent;
                        folder = folder.getFolder(path.removeFirstSegments(segments - down));
                        parent = folder;
                    } else if (parent instanceof IProject) {
                        project = (IProject) parent;
                        folder = project.getFolder(path.removeFirstSegments(segments - down));
                        parent = folder;
                    }
                }

                resource = (IResource) folder;
            }
        }

        return (resource);
    }

    @Override
    public boolean isPinned() {
        return (pinned);
    }

    @Override
    public void setPinned(boolean pinned) {
        this.pinned = pinned;
        if (pinned) {
            pinnedSelection = this.currentSelection;
        } else {
            pinnedSelection = null;
        }
    }

    @Override
    public boolean isAutoRefresh() {
        return (autoRefresh);
    }

    @Override
    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
        setChangeMonitor(autoRefresh);
    }

    @Override
    public ISelection getSelection() {
        // Null until createPartControl has created the viewer.
        if (tableViewer == null) {
            return null;
        }
        return tableViewer.getSelection();
    }

    /**
     * Scans the rows until getElementAt returns null past the end, comparing the object with each
     * row's adapter of the matching kind. The first match is added to the table selection, and
     * only navigator containers and IContainers can match.
     */
    public void selectItem(Object object) {
        Object item = null;
        for (int index = 0; (item = tableViewer.getElementAt(index)) != null; index++) {
            if (object instanceof INaturalNavigatorContainer) {
                INaturalNavigatorContainer naturalNavigatorContainer = (INaturalNavigatorContainer) ((IDetailsViewItem) item)
                        .getAdapter(INaturalNavigatorContainer.class);
                if (object.equals(naturalNavigatorContainer)) {
                    tableViewer.getTable().select(index);
                    return;
                }
            } else if (object instanceof IContainer) {
                IContainer container = (IContainer) ((IDetailsViewItem) item).getAdapter(IContainer.class);
                if (object.equals(container)) {
                    tableViewer.getTable().select(index);
                    return;
                }
            }
        }
    }

}
