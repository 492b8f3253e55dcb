package com.zallador.naturalone.natural.ide.properties;

import java.math.BigInteger;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Sorts a property table by the clicked column.
 *  
 */
public final class PropertyTableColumnSorter extends ViewerComparator {
    /** Sort direction - ascending */
    public static final int ACS = -1;
    /** Sort direction - descending */
    public static final int DESC = 1;
    /** Sort direction - none */
    public static final int NONE = 0;
    /**
     * The sort direction to use: {@link #ACS}, {@link #DESC} or {@link #NONE}
     */
    private int             direction = NONE;
    private TableColumn     column;
    private TableViewer     viewer;
    private int             columnIndex;

    /**
     * Sorting by clicking on columns for property table
     * 
     * @param viewer
     *            table viewer to sort
     * @param column
     *            the column whose header toggles sorting
     * @param columnIndex
     *            index of the column whose text is compared
     */
    public PropertyTableColumnSorter(TableViewer viewer, TableColumn column, int columnIndex) {
        this.column = column;
        this.viewer = viewer;
        this.columnIndex = columnIndex;
        this.column.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Clicks cycle ascending, descending, unsorted. A click while no comparator or
                // another column's sorter is installed starts at ascending.
                if (PropertyTableColumnSorter.this.viewer.getComparator() != null) {
                    if (PropertyTableColumnSorter.this.viewer.getComparator() == PropertyTableColumnSorter.this) {
                        int tdirection = direction;

                        if (tdirection == ACS) {
                            setSorter( PropertyTableColumnSorter.this, DESC);
                        } else if (tdirection == DESC) {
                            setSorter(PropertyTableColumnSorter.this, NONE);
                        }
                    } else {
                        setSorter(PropertyTableColumnSorter.this, ACS);
                    }
                } else {
                    setSorter(PropertyTableColumnSorter.this, ACS);
                }
            }
        });
    }

    public void setSorter(PropertyTableColumnSorter sorter, int direction) {
        if (direction == NONE) {
            column.getParent().setSortColumn(null);
            column.getParent().setSortDirection(SWT.NONE);
            viewer.setComparator(null);
        } else {
            column.getParent().setSortColumn(column);
            // Set before refresh or setComparator so the re-sort uses the new direction. NONE
            // leaves the old value here, but removing the comparator makes it irrelevant.
            sorter.direction = direction;

            if (direction == ACS) {
                column.getParent().setSortDirection(SWT.UP);
            } else {
                column.getParent().setSortDirection(SWT.DOWN);
            }

            // The same instance is already installed, so only a refresh re-sorts with the new
            // direction.
            if (viewer.getComparator() == sorter) {
                viewer.refresh();
            } else {
                viewer.setComparator(sorter);
            }

        }
    }

    @Override
    public int compare(Viewer viewer, Object e1, Object e2) {
        // doCompare returns the reversed order, and ACS (-1) flips it to ascending. For "2" and
        // "10" doCompare is positive, and times -1 it puts "2" first.
        return direction * doCompare(viewer, e1, e2);
    }

    /**
     * Compares two elements based on the selected item. You can override this
     * method to provide a different comparison mechanism than
     * <code>String.compareTo()</code>
     * 
     * @param v
     *            the viewer
     * @param e1
     *            the first element
     * @param e2
     *            the second element
     * @return negative if the first element is less than the second element;
     *         the value <code>0</code> if the first element is equal to the
     *         second element; and positive if the first element is greater than
     *         the second element
     */
    protected int doCompare(Viewer v, Object e1, Object e2) {
        // Uses the viewer given to the constructor, not the parameter v.
        ITableLabelProvider lp = ((ITableLabelProvider) viewer.getLabelProvider());
        String str1 = lp.getColumnText(e1, columnIndex);
        String str2 = lp.getColumnText(e2, columnIndex);

        // When either cell is empty the texts compare as strings, so in ascending order empty
        // cells sort before any other text.
        if (str1.equals("") || str2.equals(""))
            return str2.compareTo(str1);
        // Cells are compared as numbers only when both are digits with optional leading spaces, so
        // "9" precedes "10". Trailing spaces or a mix with text fall back to string order.
        if (str1.matches(" *[0-9]+") && str2.matches(" *[0-9]+")) {
            // BigInteger accepts digit strings of any length.
            BigInteger int1 = new BigInteger(str1.trim());
            BigInteger int2 = new BigInteger(str2.trim());

            return int2.compareTo(int1);
        }
        return str2.compareTo(str1);

    }

}
