package com.zallador.naturalone.natural.profiler.editor.hotspots;

import com.zallador.naturalone.natural.profiler.model.hotspots.consolidated.IHotSpot;

import java.util.Comparator;

import org.eclipse.jface.viewers.CellLabelProvider;

/**
 * Contracts for a column to be shown in the tree viewer.
 *
 */
public interface IHotSpotColumn {
    /**
     * @return The layout of the column.
     */
    IHotSpotLayout getLayout();

    /**
     * @return The name of the column.
     */
    String getName();

    /**
     * @return The alignment of the column.
     */
    int getAlignment();

    /**
     * @return whether the column is resizable or not.
     */

    boolean isResizable();

    /**
     * @return whether the column is moveable or not.
     */

    boolean isMoveable();

    /**
     * @return the label provider used for rendering.
     */

    CellLabelProvider getLabelProvider();

    /**
     * @return the comparator used for sorting the values.
     */
    Comparator<IHotSpot> getComparator();

    /**
     * @return the default sort direction (up or down).
     */
    int getDefaultSortdirection();
}
