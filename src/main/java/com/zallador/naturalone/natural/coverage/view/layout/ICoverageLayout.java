/*
 * Defines what columns and views need from a layout: its ordered columns, the sort column, event
 * intake and the session provider that gives access to the view model.
 */
package com.zallador.naturalone.natural.coverage.view.layout;

import com.zallador.naturalone.natural.coverage.model.internal.ICoverageEvent;
import com.zallador.naturalone.natural.coverage.view.ICoverageColumn;
import com.zallador.naturalone.natural.coverage.view.ICoverageSessionProvider;

import java.util.List;

public interface ICoverageLayout
{
    List<ICoverageColumn> getColumns();

    void addColumn(ICoverageColumn column);

    ICoverageColumn getSortColumn();

    void addEvent(ICoverageEvent event);

    ICoverageSessionProvider getSessionProvider();
}
