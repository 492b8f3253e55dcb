/*
 * Holds the shared state of a coverage tree column: its layout, header name, label provider and a
 * pair of comparators. Which comparator is handed out depends on a toggleable sort direction. The
 * direction starts at SWT.DOWN, so getComparator returns the descending comparator until
 * switchSortdirection or setDefaultSortdirection changes it. Alignment is right, and the column
 * reports itself as resizable and movable unless a subclass overrides these.
 */
package com.zallador.naturalone.natural.coverage.view.columns;

import com.zallador.naturalone.natural.coverage.view.ICoverageColumn;
import com.zallador.naturalone.natural.coverage.view.layout.ICoverageLayout;
import com.zallador.naturalone.natural.coverage.view.model.ICoverageRoot;

import java.util.Comparator;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;

/**
 * Base class for all coverage columns
 * 
 */
public abstract class AbstractCoverageColumn implements ICoverageColumn {

    /**
     * Holds the current direction, not only the default: switchSortdirection overwrites it and
     * getSortdirection returns it.
     */
    private int defaultSortdirection = SWT.DOWN;

    private CellLabelProvider labelProvider;

    private ICoverageLayout layout;

    private String name;

    private TreeViewerColumn column;

    private Comparator<ICoverageRoot> comparatorAscending;

    private Comparator<ICoverageRoot> comparatorDescending;

    /**
     * Both comparators are stored as given; getComparator picks between them by the current sort
     * direction.
     */
    public AbstractCoverageColumn(final ICoverageLayout layout, final String name, final CellLabelProvider labelProvider,
        final Comparator<ICoverageRoot> comparatorAscending, final Comparator<ICoverageRoot> comparatorDescending) {
        super();
        this.layout = layout;
        this.name = name;
        this.labelProvider = labelProvider;
        this.comparatorAscending = comparatorAscending;
        this.comparatorDescending = comparatorDescending;
    }


    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.coverage.view.ICoverageColumn#getLayout()
     */
    public ICoverageLayout getLayout() {
        return this.layout;
    }


    public TreeViewerColumn getTreeColumn() {
        return this.column;
    }


    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.coverage.view.ICoverageColumn#getName()
     */
    @Override
    public String getName() {
        return this.name;
    }


    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.coverage.view.ICoverageColumn#getAlignment()
     */
    @Override
    public int getAlignment() {
        // Fixed for every column built on this class unless a subclass overrides it.
        return SWT.RIGHT;
    }


    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.coverage.view.ICoverageColumn#isResizable()
     */
    @Override
    public boolean isResizable() {
        return true;
    }


    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.coverage.view.ICoverageColumn#isMoveable()
     */
    @Override
    public boolean isMoveable() {
        return true;
    }


    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.coverage.view.ICoverageColumn#getLabelProvider()
     */
    @Override
    public CellLabelProvider getLabelProvider() {
        return this.labelProvider;
    }


    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.coverage.view.ICoverageColumn#getComparator()
     */
    @Override
    public Comparator<ICoverageRoot> getComparator() {
        // Any value other than SWT.UP selects the descending comparator; for example, the initial
        // SWT.DOWN yields comparatorDescending.
        return getSortdirection() == SWT.UP ? this.comparatorAscending : this.comparatorDescending;
    }


    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.coverage.view.ICoverageColumn#getSortdirection()
     */
    @Override
    public int getSortdirection() {
        return this.defaultSortdirection;
    }


    /**
     * Sets the default sortdirection for this column
     * 
     * @param sortdirection
     */
    protected void setDefaultSortdirection(final int sortdirection) {
        // Accepts any int; only SWT.UP selects the ascending comparator, and switchSortdirection
        // turns every other value into SWT.UP.
        this.defaultSortdirection = sortdirection;
    }


    /**
     * Toggles the sortdirection between up and down.
     */
    @Override
    public void switchSortdirection() {
        // Flips SWT.UP to SWT.DOWN and anything else to SWT.UP, so two calls starting from
        // SWT.DOWN return to SWT.DOWN.
        this.defaultSortdirection = this.defaultSortdirection == SWT.UP ? SWT.DOWN : SWT.UP;
    }


    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Returns the header name, so the column appears by name wherever it is turned into a
        // string.
        return getName();
    }
}
