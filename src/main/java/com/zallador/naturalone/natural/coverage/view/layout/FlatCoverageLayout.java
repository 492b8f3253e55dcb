/*
 * Builds a coverage layout keyed on source nodes and their statement nodes, with five columns in
 * display order Object, Coverage, Covered, Missed and Total. The coverage column is made the sort
 * column.
 */
package com.zallador.naturalone.natural.coverage.view.layout;

import com.zallador.naturalone.natural.coverage.view.ICoverageSessionProvider;
import com.zallador.naturalone.natural.coverage.view.columns.CoveredColumn;
import com.zallador.naturalone.natural.coverage.view.columns.MissedColumn;
import com.zallador.naturalone.natural.coverage.view.columns.ObjectColumn;
import com.zallador.naturalone.natural.coverage.view.columns.RelativeColumn;
import com.zallador.naturalone.natural.coverage.view.columns.TotalColumn;
import com.zallador.naturalone.natural.coverage.view.model.CoverageSourceNode;
import com.zallador.naturalone.natural.coverage.view.model.CoverageSourceStatementsNode;

public class FlatCoverageLayout extends AbstractCoverageLayout
{
    public FlatCoverageLayout(ICoverageSessionProvider sessionProvider)
    {
        super(sessionProvider);
        // Key order is handed to the view model as is: source node before its statements node.
        addModelKey(CoverageSourceNode.class);
        addModelKey(CoverageSourceStatementsNode.class);
        addColumn(new ObjectColumn(this));
        RelativeColumn relativeColumn = new RelativeColumn(this);
        addColumn(relativeColumn);
        // The same instance that was added as a column, so sorting acts on the displayed coverage
        // column.
        setSortColumn(relativeColumn);
        addColumn(new CoveredColumn(this));
        addColumn(new MissedColumn(this));
        addColumn(new TotalColumn(this));
    }

    @Override
    public String toString()
    {
        return "Flat code coverage layout";
    }
}
