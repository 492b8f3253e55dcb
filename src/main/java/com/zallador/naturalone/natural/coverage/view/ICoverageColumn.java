/*
 * Describes one column of the coverage tree: its header, alignment, resize and move flags, the
 * label provider that fills its cells, and a comparator that follows a switchable sort direction.
 */
package com.zallador.naturalone.natural.coverage.view;

import com.zallador.naturalone.natural.coverage.view.layout.ICoverageLayout;
import com.zallador.naturalone.natural.coverage.view.model.ICoverageRoot;

import java.util.Comparator;

import org.eclipse.jface.viewers.CellLabelProvider;

public interface ICoverageColumn {

    ICoverageLayout getLayout();

    String getName();

    int getAlignment();

    boolean isResizable();

    boolean isMoveable();

    CellLabelProvider getLabelProvider();

    Comparator<ICoverageRoot> getComparator();

    int getSortdirection();

    void switchSortdirection();

}
