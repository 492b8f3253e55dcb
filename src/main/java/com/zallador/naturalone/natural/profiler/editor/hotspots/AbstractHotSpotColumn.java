/*
 * Holds the fixed description of one hot-spot tree column and exposes it through the
 * IHotSpotColumn getters. The layout, name, label provider and comparator are given at
 * construction. The column is right aligned, resizable and movable, and has a default sort
 * direction. Subclasses such as the time columns supply the comparator and the label provider.
 */
package com.zallador.naturalone.natural.profiler.editor.hotspots;

import com.zallador.naturalone.natural.profiler.model.hotspots.consolidated.IHotSpot;

import java.util.Comparator;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;

public abstract class AbstractHotSpotColumn implements IHotSpotColumn {

    private CellLabelProvider labelProvider;

    private IHotSpotLayout layout;

    private String name;

    private TreeViewerColumn column;

    private Comparator<IHotSpot> comparator;

    /**
     * Starts as SWT.DOWN unless a subclass calls setDefaultSortdirection.
     */
    private int defaultSortdirection = SWT.DOWN;

    public AbstractHotSpotColumn(IHotSpotLayout layout, String name, CellLabelProvider labelProvider, Comparator<IHotSpot> comparator) {
        this.layout = layout;
        this.name = name;
        this.labelProvider = labelProvider;
        this.comparator = comparator;
    }

    @Override
    public IHotSpotLayout getLayout() {
        return layout;
    }

    public TreeViewerColumn getTreeColumn() {
        return column;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public CellLabelProvider getLabelProvider() {
        return labelProvider;
    }

    @Override
    public int getAlignment() {

        // Every column built on this base is right aligned unless a subclass overrides
        // getAlignment, which suits the numeric cells shown by the time columns.
        return SWT.RIGHT;
    }

    @Override
    public boolean isResizable() {
        return true;
    }

    @Override
    public boolean isMoveable() {
        return true;
    }

    @Override
    public Comparator<IHotSpot> getComparator() {
        // The time-column comparators compare the second argument against the first, so sorting
        // with them as given puts the largest values first.
        return comparator;
    }

    @Override
    public int getDefaultSortdirection() {
        return defaultSortdirection;
    }


    protected void setDefaultSortdirection(int defaultSortdirection) {
        this.defaultSortdirection = defaultSortdirection;
    }

    @Override
    public String toString() {
        // Printing a column yields its name.
        return getName();
    }

}
