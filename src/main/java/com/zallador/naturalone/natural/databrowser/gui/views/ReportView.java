/*
 * Shows each data browser report in its own closable tab, with the report's rows as a tree table
 * and subrows as their children. Each tab has a blank leading column followed by one sortable,
 * movable column per report header. Tooltips, double-click expansion and a rebuilt-on-open context
 * menu are added per tab. Selections from every tab's viewer, and tab switches, are funnelled into
 * one shared SelectionProvider registered with the site, which drives the tabbed property sheet
 * this view contributes. createPartControl must run before addReport, because it creates both the
 * folder and the selection provider.
 */
package com.zallador.naturalone.natural.databrowser.gui.views;

import com.zallador.naturalone.natural.databrowser.DataBrowserUtil;
import com.zallador.naturalone.natural.databrowser.action.ReportCopySelection;
import com.zallador.naturalone.natural.databrowser.model.IContent;
import com.zallador.naturalone.natural.databrowser.model.treeelements.report.Report;
import com.zallador.naturalone.natural.databrowser.model.treeelements.report.ReportFieldHeader;
import com.zallador.naturalone.natural.databrowser.model.treeelements.report.Row;
import com.zallador.naturalone.natural.databrowser.model.treeelements.report.SubRow;

import java.text.DateFormat;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public class ReportView extends ViewPart implements ITabbedPropertySheetPageContributor, IAdaptable {
    public static final String viewID = "com.zallador.naturalone.natural.databrowser.views.reportview"; //$NON-NLS-1$

    public static final String MB_SAVETOFILE = "Save Report"; //$NON-NLS-1$

    /**
     * Name of the separator group that starts the context menu, so contributed items can be placed
     * relative to it.
     */
    public static final String MB_EXPAND = "Expand";

    private CTabFolder folder;

    /**
     * A single provider is shared by all tabs, so the property sheet follows whichever tab was
     * last selected or clicked.
     */
    private SelectionProvider selectionprovider;

    /**
     * Written by currentDateTime immediately before addNewReport reads them, so they hold the
     * stamp of the most recently added report.
     */
    private String currentdate;

    private String currenttime;

    /**
     * Some locales' time formats emit this character. currentDateTime swaps it for an ordinary
     * space before the time is used in names.
     */
    private static final char NARROW_NON_BREAKING_SPACE = '\u202F';

    /**
     * A comparator bound to one header column. Each click on that header moves the viewer through
     * ascending, descending and unsorted for the column. Only Row elements are ordered; any other
     * pair compares equal.
     */
    private static class ColumnViewerSorter extends ViewerComparator {

        public static final int ASC = 1;

        public static final int NONE = 0;

        public static final int DESC = -1;

        /**
         * Multiplier applied to the string comparison: 1 keeps natural order, -1 reverses it.
         */
        private int direction = NONE;

        private TreeColumn column;

        private TreeViewer viewer;

        public ColumnViewerSorter(TreeViewer viewer, TreeColumn column) {

            this.column = column;

            this.viewer = viewer;

            // Registering on the SWT column in the constructor is what activates the sorter, which
            // is why the caller keeps no reference to it.
            this.column.addSelectionListener(new SelectionAdapter() {

                @Override
                public void widgetSelected(SelectionEvent e) {

                    // If no comparator is set, or another column's is set, this column starts
                    // ascending. If this sorter is already active, ascending turns to descending
                    // and descending turns to unsorted. Example: clicking column B three times
                    // gives ascending, then descending, then no sort. Clicking C while B is active
                    // switches to C ascending.
                    if (ColumnViewerSorter.this.viewer.getComparator() != null) {

                        if (ColumnViewerSorter.this.viewer.getComparator() == ColumnViewerSorter.this) {

                            int tdirection = ColumnViewerSorter.this.direction;

                            if (tdirection == ASC) {

                                setSorter(ColumnViewerSorter.this, DESC);

                            } else if (tdirection == DESC) {

                                setSorter(ColumnViewerSorter.this, NONE);

                            }

                        } else {

                            setSorter(ColumnViewerSorter.this, ASC);

                        }

                    } else {

                        setSorter(ColumnViewerSorter.this, ASC);

                    }

                }

            });

        }

        @Override
        public int compare(Viewer viewer, Object e1, Object e2) {
            // Example: with direction -1 and values "A" and "B", compareTo gives -1, which becomes
            // 1, so B is placed first.
            if (e1 instanceof Row) {
                return this.direction * doCompare((Row) e1, (Row) e2);
            }

            return 0;
        }

        private int doCompare(Row e1, Row e2) {
            // Plain String comparison, so numbers sort by character: "10" comes before "9".
            return getValue(e1).compareTo(getValue(e2));
        }

        private String getValue(Row row) {
            // Tree.indexOf gives the column's creation index, not its displayed position, so
            // dragging columns does not change which value is read. The -1 skips the blank leading
            // column.
            return row.getValue(this.viewer.getTree().indexOf(this.column) - 1);
        }

        /**
         * Updates the header arrow and the viewer together. NONE clears the arrow and removes the
         * comparator but leaves direction untouched, so the next click restarts at ascending
         * through the null-comparator branch. Ascending shows SWT.DOWN and descending shows
         * SWT.UP.
         */
        public void setSorter(ColumnViewerSorter sorter, int direction) {

            if (direction == NONE) {

                column.getParent().setSortColumn(null);

                column.getParent().setSortDirection(SWT.NONE);

                viewer.setComparator(null);

            } else {

                column.getParent().setSortColumn(column);

                // The direction must be stored before refresh or setComparator, because both
                // re-sort using it.
                sorter.direction = direction;

                if (direction == ASC) {
                    column.getParent().setSortDirection(SWT.DOWN);
                } else {
                    column.getParent().setSortDirection(SWT.UP);
                }

                // If this sorter is already installed, only its direction changed, so refresh
                // re-sorts. Otherwise setComparator installs it.
                if (viewer.getComparator() == sorter) {
                    viewer.refresh();
                } else {
                    viewer.setComparator(sorter);
                }

            }
        }
    }

    /**
     * Feeds the tree from IContent elements. The report input supplies the top-level elements, and
     * each content element supplies its own children. getParent returns null, so the viewer cannot
     * reach an element by walking up from a child.
     */
    private static class TableContentProvider implements ITreeContentProvider {

        public TableContentProvider(Report report) {
        }

        @Override
        public void dispose() {
        }

        @Override
        public Object[] getChildren(Object parentElement) {
            if (parentElement instanceof IContent) {
                return ((IContent) parentElement).getChildren();
            }

            // Returns null for elements that are not IContent; hasChildren reports false for the
            // same elements.
            return null;
        }

        @Override
        public Object[] getElements(Object inputElement) {
            if (inputElement instanceof IContent) {
                return ((IContent) inputElement).getChildren();
            }
            // An input that is not IContent shows an empty tree instead of failing.
            return new Object[0];
        }

        @Override
        public Object getParent(Object element) {
            return null;
        }

        @Override
        public boolean hasChildren(Object element) {
            if (element instanceof IContent) {
                return ((IContent) element).hasChildren();
            }

            return false;
        }

        @Override
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }
    }

    /**
     * Labels one column. columnindex is the column's creation index, and data column n reads value
     * index n - 1. Column 0 gets no text.
     */
    private static class ReportCellLabelProvider extends CellLabelProvider {
        private int columnindex;

        public ReportCellLabelProvider(int columnindex) {
            this.columnindex = columnindex;
        }

        @Override
        public String getToolTipText(Object element) {
            // A multi-line tooltip is built only for a data column of a Row whose first child is a
            // SubRow with text in this column. It starts with the row's value, then adds each
            // non-null subrow text on its own line, reading the first getMaxSubRows children.
            // Example: value "A" with subrow texts "B", null and "C" gives "A\nB\nC". In every
            // other case the default tooltip is used.
            if (this.columnindex > 0) {
                if (element instanceof Row) {
                    Row row = (Row) element;
                    if (row.getChildren() != null && row.getChildren()[0] instanceof SubRow) {
                        if (((SubRow) row.getChildren()[0]).getText(this.columnindex - 1) != null) {
                            StringBuffer tooltiptext = new StringBuffer();
                            tooltiptext.append(row.getValue(this.columnindex - 1));
                            for (int i = 0; i < row.getReport().getMaxSubRows(); i++) {
                                SubRow subrow = (SubRow) row.getChildren()[i];
                                if (subrow.getText(this.columnindex - 1) != null) {
                                    tooltiptext.append("\n"); //$NON-NLS-1$
                                    tooltiptext.append(subrow.getText(this.columnindex - 1));
                                }
                            }
                            return tooltiptext.toString();
                        }
                    }
                }
            }

            return super.getToolTipText(element);
        }

        @Override
        public void update(ViewerCell cell) {
            // Rows and subrows both use getText at columnIndex - 1, which keeps them aligned under
            // the same header.
            if (cell.getColumnIndex() != 0) {
                Object element = cell.getElement();
                if (element instanceof Row) {
                    Row row = (Row) element;
                    cell.setText(row.getText(cell.getColumnIndex() - 1));
                }
                if (element instanceof SubRow) {
                    SubRow subrow = (SubRow) element;
                    cell.setText(subrow.getText(cell.getColumnIndex() - 1));
                }
            }
        }
    }

    /**
     * Builds one closable tab: a composite holding a TreeViewer whose text direction follows
     * orientation, with an unrecognized orientation using the platform default. It then adds the
     * columns and listeners, loads the report, packs the columns and publishes an initial
     * selection. The tab text and the report name both become the given name, a space and the
     * formatted current time.
     */
    private void addNewReport(Report report, String name, int orientation) {
        CTabItem item = new CTabItem(this.folder, SWT.CLOSE);
        Composite parent = new Composite(this.folder, SWT.NONE);
        parent.setLayout(new FillLayout());
        parent.setLayoutData(new GridData(GridData.FILL_BOTH));
        // Taking date and time from one call keeps the tab title and the report's date-time stamp
        // on the same instant.
        currentDateTime();
        name = name + " " + this.currenttime; //$NON-NLS-1$
        item.setText(name);
        // Keeps the model name equal to the tab text. The observer added at the end carries later
        // renames back to the tab.
        report.setName(name);

        report.setDatetime(this.currentdate + " " + this.currenttime); //$NON-NLS-1$

        TreeViewer viewer;
        switch (orientation) {
            case DataBrowserUtil.ORIENTATION_LTR:
                viewer = new TreeViewer(parent, SWT.FULL_SELECTION | SWT.MULTI | SWT.LEFT_TO_RIGHT);
                break;
            case DataBrowserUtil.ORIENTATION_RTL:
                viewer = new TreeViewer(parent, SWT.FULL_SELECTION | SWT.MULTI | SWT.RIGHT_TO_LEFT);
                break;
            default:
                viewer = new TreeViewer(parent, SWT.FULL_SELECTION | SWT.MULTI);
                break;
        }
        // Storing the viewer on the tab lets the tab-switch listener find it from the selected
        // item.
        item.setData(viewer);

        viewer.setContentProvider(new TableContentProvider(report));

        // Without this, the label provider's per-cell tooltips would not be shown.
        ColumnViewerToolTipSupport.enableFor(viewer);

        item.setControl(parent);

        viewer.getTree().setHeaderVisible(true);
        viewer.getTree().setLinesVisible(true);

        // Counts columns in creation order. Each value becomes a label provider's columnindex, so
        // the first header's column gets 1 and reads value index 0.
        int index = 0;

        // Blank leading column, with no header text and no sorter; its label provider gets index 0
        // and sets no text.
        TreeColumn temp = new TreeColumn(viewer.getTree(), SWT.NONE);
        TreeViewerColumn col = new TreeViewerColumn(viewer, temp);
        col.setLabelProvider(new ReportCellLabelProvider(index++));

        for (ReportFieldHeader s : report.getHeaders()) {
            temp = new TreeColumn(viewer.getTree(), SWT.NONE);
            temp.setText(s.getName());
            temp.setToolTipText(s.getName());
            temp.setMoveable(true);
            temp.setResizable(true);

            @SuppressWarnings("unused")
            ColumnViewerSorter sorter = new ColumnViewerSorter(viewer, temp);

            col = new TreeViewerColumn(viewer, temp);
            col.setLabelProvider(new ReportCellLabelProvider(index++));
        }

        // Double-clicking a row toggles its expansion. Double-clicking a subrow collapses its
        // parent row, which hides the subrows.
        viewer.addDoubleClickListener(new IDoubleClickListener() {

            public void doubleClick(DoubleClickEvent event) {
                if (!event.getSelection().isEmpty() && event.getViewer() instanceof TreeViewer) {
                    TreeViewer viewer = (TreeViewer) event.getViewer();
                    final Object dblClickSelection = ((IStructuredSelection) viewer.getSelection()).getFirstElement();
                    if (dblClickSelection instanceof SubRow) {
                        viewer.setExpandedState(((SubRow) dblClickSelection).getParentRow(), false);
                    } else if (viewer.getExpandedState(dblClickSelection)) {
                        viewer.setExpandedState(dblClickSelection, false);
                    } else {
                        viewer.setExpandedState(dblClickSelection, true);
                    }
                }
            }
        });

        // Empty selections are not forwarded, so the property sheet keeps showing the last
        // element.
        viewer.addSelectionChangedListener(new ISelectionChangedListener() {

            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                if (!event.getSelection().isEmpty()) {
                    ReportView.this.selectionprovider.selectionChanged(event);
                }
            }
        });

        // The input is set only after all columns and listeners exist, so the first rendering
        // already uses the label providers.
        viewer.setInput(report);
        viewer.refresh();

        // Packing after the input is loaded sizes each column to its header and the loaded cell
        // texts.
        for (TreeColumn c : viewer.getTree().getColumns()) {
            c.pack();
        }

        this.folder.setSelection(item);

        // Selecting the first row publishes it through the listener above. For a report with no
        // rows, the report itself is published directly so the property sheet can still show it.
        if (report.getRows().length != 0) {
            viewer.setSelection(new StructuredSelection(report.getRows()[0]));
        } else {
            this.selectionprovider.selectionChanged(viewer, new StructuredSelection(report));
        }
        createContextMenu(viewer);

        // Copies the report's name to this tab's text whenever the report notifies its observers.
        report.addObserver(new Observer() {
            CTabItem i = item;

            public void update(Observable o, Object arg) {
                if (o instanceof Report) {
                    this.i.setText(((Report) o).getName());
                }
            }
        });
    }

    /**
     * Rejects a null report with the localized message before any widget is created.
     */
    public void addReport(Report report, String name, int orientation) {
        if (report == null) {
            throw new IllegalArgumentException(Messages.ReportView_InvalidReport);
        }
        addNewReport(report, name, orientation);
    }

    private void createContextMenu(final TreeViewer viewer) {
        MenuManager menuMgr = new MenuManager();
        // The menu is emptied on every opening and refilled by fillContextMenu, so its entries
        // match the selection at that moment.
        menuMgr.setRemoveAllWhenShown(true);

        menuMgr.addMenuListener(new IMenuListener() {

            public void menuAboutToShow(IMenuManager manager) {
                ReportView.this.fillContextMenu(manager, viewer);
            }
        });

        Menu contextmenu = menuMgr.createContextMenu(viewer.getControl());
        viewer.getControl().setMenu(contextmenu);
        // Registering the menu with the site allows other contributions to be added to it, using
        // this viewer as their selection provider.
        getSite().registerContextMenu(menuMgr, viewer);
    }

    private void createFolderComposite(Composite parent) {
        this.folder = new CTabFolder(parent, SWT.NONE);

        // Attaches a help context ID to the tab folder so context help opens the matching
        // documentation.
        getSite().getWorkbenchWindow().getWorkbench().getHelpSystem().setHelp(this.folder, "com.zallador.naturalone.natural.doc.core.90126"); //$NON-NLS-1$

        this.folder.addSelectionListener(createTabChangedListener());
    }

    /**
     * @return SelectionListener
     */
    private SelectionListener createTabChangedListener() {
        return new SelectionListener() {

            public void widgetDefaultSelected(SelectionEvent e) {
            }

            // Republishes the newly selected tab's selection. If nothing is selected there, the
            // tab's report input is published instead. This overload fires even when the selection
            // object is unchanged.
            public void widgetSelected(SelectionEvent e) {

                TreeViewer viewer = (TreeViewer) ReportView.this.folder.getSelection().getData();

                ISelection selection = viewer.getSelection();
                if (selection.isEmpty()) {
                    selection = new StructuredSelection(viewer.getInput());
                }
                ReportView.this.selectionprovider.selectionChanged(viewer, selection);

            }
        };
    }

    @Override
    public void createPartControl(Composite parent) {
        createFolderComposite(parent);
        // Created after the folder and before any report can be added. Registering it with the
        // site lets the workbench and the property sheet hear its events.
        this.selectionprovider = new SelectionProvider();
        getSite().setSelectionProvider(this.selectionprovider);

    }

    private void fillContextMenu(IMenuManager m, final TreeViewer viewer) {

        m.add(new Separator(MB_EXPAND));

        boolean isAllExpandable = false;

        // Expand all and collapse all are offered only when the first selected element is a
        // subrow, or a row the viewer reports as expandable. Both actions affect the whole tree,
        // not just the selection.
        if (((IStructuredSelection) viewer.getSelection()).getFirstElement() instanceof SubRow) {
            isAllExpandable = true;
        } else {
            isAllExpandable = viewer.isExpandable(((IStructuredSelection) viewer.getSelection()).getFirstElement());
        }

        if (isAllExpandable) {
            m.add(new Action(Messages.ReportView_ContextExpandAll) {
                @Override
                public void run() {
                    viewer.expandAll();
                }
            });

            m.add(new Action(Messages.ReportView_ContextCollapseAll) {
                @Override
                public void run() {
                    viewer.collapseAll();
                }
            });
        }

    }

    /**
     * Formats a single Date with the default locale's long date and medium time styles, then
     * replaces any narrow non-breaking space in the time with a plain space.
     */
    private void currentDateTime() {

        DateFormat dateoutform = DateFormat.getDateInstance(DateFormat.LONG);
        DateFormat timeoutform = DateFormat.getTimeInstance(DateFormat.MEDIUM);

        Date date = new Date();

        this.currentdate = dateoutform.format(date);

        this.currenttime = timeoutform.format(date);

        this.currenttime = this.currenttime.replace(NARROW_NON_BREAKING_SPACE, ' ');
    }

    @Override
    public void setFocus() {
        this.folder.setFocus();
    }

    @Override
    public String getContributorId() {
        return getSite().getId();
    }

    @SuppressWarnings({})
    @Override
    public Object getAdapter(Class adapter) {
        // Each request gets a new tabbed property page with this view as its contributor. Other
        // adapters are resolved by the superclass.
        if (adapter == IPropertySheetPage.class) {
            return new TabbedPropertySheetPage(this);
        }
        return super.getAdapter(adapter);
    }

    @Override
    public void dispose() {
        ReportCopySelection.dispose();
        super.dispose();
    }
}
