/*
 * Shows a table of the system files reported by a SYSPROF source for a selected root node, in a
 * tabbed property section. setInput fetches the connection's PAL properties and the SYSPROF data
 * and builds an array of Systemfile rows, and refresh later hands that array to the table viewer.
 * SYSPROFTableLabelProvider turns each row into the name, DBID and FNR columns plus a status icon.
 * Each column gets its own TableColumnSorter, and clicking a header cycles that column through
 * ascending, descending and unsorted.
 */
package com.zallador.naturalone.natural.ide.properties;

import com.zallador.naturalone.natural.common.interfaces.external.INdvRoot;
import com.zallador.naturalone.natural.common.main.external.NaturalCommonPlugin;
import com.zallador.naturalone.natural.common.server.external.ConnectionException;
import com.zallador.naturalone.natural.common.server.external.ISysProf;
import com.zallador.naturalone.natural.paltransactions.external.IPalProperties;

import java.math.BigInteger;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * Property tab for SYSPROF.
 * 
 */
public class SysprofPropertyTab extends AbstractPropertySection {

    /**
     * The root node from the current selection, replaced on every setInput call.
     */
    private INdvRoot     ndvViewRootNode;

    private IPalProperties palProperties;
    private ISysProf sysProfProperties;
		/**
		 * True only when the PAL properties were read without a hard error and a non-null SYSPROF
		 * object was obtained; otherwise the table gets no rows.
		 */
		private boolean origConnected;

		/**
		 * Rows built by setInput and shown by refresh; null when not connected or when the
		 * reported count is zero or less.
		 */
		private Systemfile[] allSystemfile = null;

    private Table table;
    private TableViewer tableViewer;

		/**
		 * Values above 8000 make setInput print the SYSPROF data to standard output.
		 */
		private int debugLevel;	

    public void aboutToBeHidden() {
        super.aboutToBeHidden();
    }

    public void aboutToBeShown() {
        super.aboutToBeShown();
    }
    
    /**
     * Builds a one-column form layout holding a caption and the table. Sorting and labels are
     * wired here, so the table has no content until refresh supplies input.
     */
    public void createControls(Composite parent,
                               TabbedPropertySheetPage tabbedPropertySheetPage) {
        super.createControls(parent, tabbedPropertySheetPage);

        Composite composite = getWidgetFactory().createFlatFormComposite(parent);

        TableWrapLayout layout = new TableWrapLayout();
        layout.numColumns = 1;
        composite.setLayout(layout);

        CLabel labelProduct =
            getWidgetFactory().createCLabel(composite, "All system files");
        TableWrapData td = new TableWrapData(TableWrapData.LEFT);
        labelProduct.setLayoutData(td);

        tableViewer = new TableViewer(getWidgetFactory().createTable(composite,
                                                                     SWT.H_SCROLL | SWT.FULL_SELECTION));
        table = tableViewer.getTable();
        table.setHeaderVisible(true);
        table.setLinesVisible(true);

        td = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL);
        // The table fills the width but never grows beyond 250 pixels.
        td.maxWidth = 250;
        table.setLayoutData(td);

        // The position of each entry is the column index that SYSPROFTableLabelProvider and the
        // sorter use: 0 is the name, 1 is the DBID and 2 is the FNR.
        String[] columnName = new String[] {"File Name", "DBID", "FNR"};
        int[] columnWidth = new int[] {180, 60, 60};
        int[] columnAlignment = new int[] {SWT.LEFT, SWT.CENTER, SWT.CENTER};

        for (int i = 0; i < columnName.length; i++) {
            TableColumn tableColumn = new TableColumn(table, columnAlignment[i]);
            tableColumn.setText(columnName[i]);
            tableColumn.setWidth(columnWidth[i]);
            tableColumn.setMoveable(true);
            TableColumnSorter cSorter =
                new TableColumnSorter(tableViewer, tableColumn, i);
            // Starting with NONE clears the viewer comparator, so rows first appear in array
            // order.
            cSorter.setSorter(cSorter, TableColumnSorter.NONE);
        }
        tableViewer.setLabelProvider(new SYSPROFTableLabelProvider());
        tableViewer.setContentProvider(new ArrayContentProvider());

    }

    /**
     * Shows whatever array the last setInput built, so setInput must run first for new data to
     * appear.
     */
    public void refresh() {
        tableViewer.setInput(allSystemfile);
        super.refresh();
    }

    public void setInput(IWorkbenchPart part, ISelection selection) {
        super.setInput(part, selection);

        // The section accepts only a structured selection whose first element is an INdvRoot, and
        // the assertions fail on anything else.
        Assert.isTrue(selection instanceof IStructuredSelection);
        Object input = ((IStructuredSelection)selection).getFirstElement();

        Assert.isTrue(input instanceof INdvRoot);
        ndvViewRootNode = (INdvRoot)input;
        boolean isSuccess = true;
				origConnected = false;
        // A ConnectionException flagged as a warning still counts as success. Only a non-warning
        // exception clears isSuccess, so the finally block then leaves origConnected false.
        try {
            palProperties = ndvViewRootNode.getPalProperties();
        } catch (ConnectionException e) {
            if (! e.isWarning()) {
                e.printStackTrace();
                isSuccess = false;
            }
        } finally {
            if (isSuccess)
                origConnected = true;
        }

        if (origConnected) {
            sysProfProperties = null;
            // SYSPROF data is read only from roots that also implement INdvUtilities; any other
            // root ends up not connected.
            if (ndvViewRootNode instanceof INdvUtilities) {
                sysProfProperties =
                    ((INdvUtilities)ndvViewRootNode).getSysProf();
            }
            if (sysProfProperties == null)
                origConnected = false;
        }

        int numSystemFiles;
				String[] sysprofData = null;
        // Cleared up front so that a failed or unconnected selection never shows the previous
        // node's rows.
        allSystemfile = null;

        if (origConnected) {
						debugLevel = sysProfProperties.getDebugLevel();
            numSystemFiles = sysProfProperties.getNumberSystemFiles();

						if (debugLevel > 8000) {
								System.out.println(">>> Start Test SYSPROF (in SysprofPropertyTab.java) <<<)");
								System.out.println("Number of system files found: " + numSystemFiles);
            }

            // A count of zero or less leaves the table empty.
            if (numSystemFiles > 0) {
                allSystemfile = new Systemfile[numSystemFiles];

                // Each index gets a description row. Only rows with exactly six fields become a
                // Systemfile, so an index whose row has any other length gets no entry.
                for (int i = 0; i < numSystemFiles; i++) {
                    sysprofData = sysProfProperties.getSYSPROFDesc(i);
                    if (sysprofData.length == 6) {
												if (debugLevel > 8000) {
														System.out.println(sysprofData[0] + " " +
																							 sysprofData[1] + " " +
																							 sysprofData[2] + " " +
																							 sysprofData[3] + " " +
																							 sysprofData[4] + " " +
																							 sysprofData[5]);
                        }
                        // Fields 0, 1, 2 and 4 are the logical number, DBID, FNR and file name.
                        // Fields 3 and 5 appear only in the debug output.
                        allSystemfile[i] = new Systemfile(sysprofData[0],
                                                          sysprofData[1],
                                                          sysprofData[2],
                                                          sysprofData[4]);
                    }
                }
							}
        }
    }

    /**
     * Text and image provider for the three columns. Anything that is not a Systemfile gets empty
     * text and no image.
     */
    private static class SYSPROFTableLabelProvider extends LabelProvider implements ITableLabelProvider {
		    public Image getColumnImage(Object element, int index) {
            if (element instanceof Systemfile) {
                Systemfile systemfile = (Systemfile)element;
                switch (index) {
                // Only the name column carries an icon, looked up in the plugin's image registry.
                case 0:
                    //
                    // Choose the right system file node icon to display according
                    // to the value of the logical number
                    //
                    if (systemfile.fileLogicalNumber.equals(""))
                        return NaturalCommonPlugin.getDefault().getImageRegistry().get("INACTIVESYSTEMFILE");
                    else
                        return NaturalCommonPlugin.getDefault().getImageRegistry().get("ACTIVESYSTEMFILES");
                }
            }
            return null;
        }

        public String getColumnText(Object element, int index) {
            if (element instanceof Systemfile) {
                Systemfile systemfile = (Systemfile)element;

                switch (index) {
                case 0:
                    return systemfile.fileFileName;
                case 1:
                    return systemfile.fileDBID;
                // Any index other than 0 or 1 falls through to the FNR, which covers column 2.
                default:
                    return systemfile.fileFNR;
                }
            } else
                return "";
        }
    }

    /**
     * One table row. Its fields are read directly by the label provider within the enclosing
     * class.
     */
    private static class Systemfile {
        private String fileLogicalNumber;
        private String fileDBID;
        private String fileFNR;
        private String fileFileName;

        private Systemfile(String fileLogicalNumber, String fileDBID,
                           String fileFNR, String fileFileName) {
            this.fileLogicalNumber = fileLogicalNumber;
            this.fileDBID = fileDBID;
            this.fileFNR = fileFNR;
            this.fileFileName = fileFileName;
        }
    }

    /**
     * A per-column comparator whose direction is multiplied into a reversed comparison of the
     * displayed column texts.
     */
    private static class TableColumnSorter extends ViewerComparator {
        /**
         * ACS is -1 because doCompare compares the second text against the first, so multiplying
         * by -1 yields ascending order.
         */
        public static final int      ACS = -1;
        public static final int      DESC = 1;
        public static final int      NONE = 0;
        private int                  direction = NONE;
        private TableColumn          column;
        private TableViewer          viewer;
        private int                  columnIndex;

        /**
         * Registers a header click listener. With no comparator, or with another column's sorter
         * installed, a click switches to ascending. If this sorter is already installed, ascending
         * goes to descending and descending goes to unsorted.
         */
        private TableColumnSorter(TableViewer viewer, TableColumn column,
                                  int columnIndex) {
            this.column = column;
            this.viewer = viewer;
            this.columnIndex = columnIndex;
            this.column.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    if (TableColumnSorter.this.viewer.getComparator() != null) {
                        if (TableColumnSorter.this.viewer.getComparator() ==
                            TableColumnSorter.this) {
                            int tdirection = TableColumnSorter.this.direction;

                            if (tdirection == ACS)
                                TableColumnSorter.this.setSorter(TableColumnSorter.this,
                                                                 DESC);
                            else if (tdirection == DESC)
                                TableColumnSorter.this.setSorter(TableColumnSorter.this,
                                                                 NONE);
                        } else {
                            TableColumnSorter.this.setSorter(TableColumnSorter.this,
                                                             TableColumnSorter.ACS);
                        }
                    } else {
                        TableColumnSorter.this.setSorter(TableColumnSorter.this,
                                                         TableColumnSorter.ACS);
                    }
                }
            });

        }

        /**
         * NONE clears the header sort indicator and removes the comparator. Any other direction
         * marks this column, shows an up arrow for ascending or a down arrow for descending, and
         * re-sorts the rows.
         */
        private void setSorter(TableColumnSorter sorter, int direction) {
            if (direction == NONE) {
                column.getParent().setSortColumn(null);
                column.getParent().setSortDirection(SWT.NONE);
                viewer.setComparator(null);
            } else {
                column.getParent().setSortColumn(column);
                sorter.direction = direction;

                if (direction == ACS)
                    column.getParent().setSortDirection(SWT.UP);
                else
                    column.getParent().setSortDirection(SWT.DOWN);
                // If this sorter is already the comparator, refresh re-sorts the rows with the new
                // direction; otherwise installing the sorter triggers the sort.
                if (viewer.getComparator() == sorter)
                    viewer.refresh();
                else
                    viewer.setComparator(sorter);
            }
        }

        public int compare(Viewer viewer, Object e1, Object e2) {
            return direction * doCompare(viewer, e1, e2);
        }

        /**
         * Compares the label texts of the sorter's own column, taken from the viewer captured at
         * construction rather than from the argument.
         */
        protected int doCompare(Viewer v, Object e1, Object e2) {
            ITableLabelProvider lp =
                (ITableLabelProvider)viewer.getLabelProvider();
            String text1 = lp.getColumnText(e1, columnIndex);
            String text2 = lp.getColumnText(e2, columnIndex);

            // If either text is empty the comparison is plain text, which puts empty cells first
            // when ascending. For example, text1 "" and text2 "A" give a positive result, and
            // multiplying by ACS makes it negative.
            if (text1.equals("") || text2.equals(""))
                return text2.compareTo(text1);

            // numeric columns may be padded with leading blanks
            if (text1.matches(" *[0-9]+") && text2.matches(" *[0-9]+")) {
                // BigInteger handles digit strings of any length without overflow. For example,
                // "9" against "10" gives -1, and multiplied by ACS that becomes 1, so 10 sorts
                // after 9.
                return new BigInteger(text2.trim()).compareTo(new BigInteger(text1.trim()));
            }

            return text2.compareTo(text1);
        }
    }
}
