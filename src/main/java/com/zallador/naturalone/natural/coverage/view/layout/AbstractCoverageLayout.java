/*
 * Base for coverage layouts: holds the session provider, the ordered columns, the sort column and
 * the list of node classes that decide how events become tree nodes. Subclass constructors
 * register keys and columns; addEvent then passes each accepted event with those keys to the
 * session's view model.
 */
package com.zallador.naturalone.natural.coverage.view.layout;

import com.zallador.naturalone.natural.coverage.model.internal.ICoverageEvent;
import com.zallador.naturalone.natural.coverage.view.ICoverageColumn;
import com.zallador.naturalone.natural.coverage.view.ICoverageSessionProvider;
import com.zallador.naturalone.natural.coverage.view.model.ICoverageRoot;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractCoverageLayout implements ICoverageLayout
{
    /**
     * Node classes in registration order, passed whole to addChildren for every event, so the
     * order set by subclass constructors is the order the view model receives.
     */
    private List<Class<? extends ICoverageRoot>> keys =
            new ArrayList<Class<? extends ICoverageRoot>>();
    private List<ICoverageColumn> columns = new ArrayList<ICoverageColumn>();
    /**
     * Stays null until a subclass calls setSortColumn.
     */
    private ICoverageColumn sortcolumn;
    private ICoverageSessionProvider sessionProvider;
    
    public AbstractCoverageLayout(ICoverageSessionProvider sessionProvider)
    {
        this.sessionProvider = sessionProvider;
    }

    protected void addModelKey(Class<? extends ICoverageRoot> modelKey)
    {
        keys.add(modelKey);
    }

    public List<ICoverageColumn> getColumns()
    {
        return columns;
    }

    public void addColumn(ICoverageColumn column)
    {
        columns.add(column);
    }

    public ICoverageColumn getSortColumn()
    {
        return sortcolumn;
    }

    /**
     * The default accepts every event; subclasses return true to drop an event before it reaches
     * the view model.
     */
    protected boolean filterEvent(ICoverageEvent event)
    {
        return false;
    }
    
    @Override
    public ICoverageSessionProvider getSessionProvider()
    {
        return sessionProvider;
    }
    
    /**
     * Add a coverage event
     * 
     * @param event
     *            the event
     */
    public void addEvent(ICoverageEvent event)
    {
        if(!filterEvent(event))
        {
            // The view model is looked up through the session provider on each event, so whichever
            // model the provider currently returns gets the new children.
            getSessionProvider().getCoverageViewModel()
                    .addChildren(event, keys);
        }
    }

    public void setSortColumn(ICoverageColumn sortcolumn)
    {
        this.sortcolumn = sortcolumn;
    }
}
