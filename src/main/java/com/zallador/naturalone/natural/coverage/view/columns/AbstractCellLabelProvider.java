package com.zallador.naturalone.natural.coverage.view.columns;

import com.zallador.naturalone.natural.coverage.view.ICoverageSessionProvider;
import com.zallador.naturalone.natural.coverage.view.model.ICoverageRoot;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;

/**
 * Base class for labelprovider for coverage tree.
 * 
 */
public abstract class AbstractCellLabelProvider extends CellLabelProvider {


    /**
     * Kept for subclasses through getSessionProvider; no method here reads it.
     */
    private ICoverageSessionProvider sessionProvider;


    /**
     * 
     * @param coverageSessionProvider
     */
    public AbstractCellLabelProvider(final ICoverageSessionProvider coverageSessionProvider) {
        sessionProvider = coverageSessionProvider;
    }


    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.viewers.CellLabelProvider#update(org.eclipse.jface.viewers. ViewerCell)
     */
    @Override
    public void update(final ViewerCell cell) {
        // The element is cast to ICoverageRoot, so the tree must hold only ICoverageRoot elements;
        // any other type throws ClassCastException.
        final Object element = cell.getElement();
        setText(cell, toCoverageRoot(element));
    }


    /**
     * Convert object element (from TreeViewer) to a CoverageRoot.
     * 
     * @param element
     * @return
     */
    protected ICoverageRoot toCoverageRoot(final Object element) {
        // A null element passes the cast as null, and setText then receives null.
        return (ICoverageRoot) element;
    }


    /**
     * Each column may add a text (into the cell) for a specific coveragerootelement
     */
    protected abstract void setText(ViewerCell cell, final ICoverageRoot coverageRoot);

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.viewers.CellLabelProvider# getToolTipText(java.lang.Object)
     */
    @Override
    public String getToolTipText(final Object element) {
        final ICoverageRoot coverageRoot = toCoverageRoot(element);
        // The tooltip is the root's toString; a null element throws NullPointerException here.
        return coverageRoot.toString();
    }

    /**
     * @return the sessionProvider
     */
    public ICoverageSessionProvider getSessionProvider() {
        return this.sessionProvider;
    }
}
