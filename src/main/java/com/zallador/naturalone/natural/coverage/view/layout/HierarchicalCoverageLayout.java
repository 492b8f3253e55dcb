/*
 * Builds a coverage layout that groups events under object nodes, copy-code nodes and statement
 * nodes, in that key order, with the same five columns and coverage sort column as the flat
 * layout.
 */
package com.zallador.naturalone.natural.coverage.view.layout;

import com.zallador.naturalone.natural.coverage.view.ICoverageSessionProvider;
import com.zallador.naturalone.natural.coverage.view.columns.CoveredColumn;
import com.zallador.naturalone.natural.coverage.view.columns.MissedColumn;
import com.zallador.naturalone.natural.coverage.view.columns.ObjectColumn;
import com.zallador.naturalone.natural.coverage.view.columns.RelativeColumn;
import com.zallador.naturalone.natural.coverage.view.columns.TotalColumn;
import com.zallador.naturalone.natural.coverage.view.model.CoverageCopyCodeNode;
import com.zallador.naturalone.natural.coverage.view.model.CoverageObjectNode;
import com.zallador.naturalone.natural.coverage.view.model.CoverageStatementsNode;

public class HierarchicalCoverageLayout extends AbstractCoverageLayout
{
    public HierarchicalCoverageLayout(ICoverageSessionProvider sessionProvider)
    {
        super(sessionProvider);
        // Three keys instead of the flat layout's two, giving object and copy-code levels above
        // the statements; their order is the order addChildren receives.
        addModelKey(CoverageObjectNode.class);
        addModelKey(CoverageCopyCodeNode.class);
        addModelKey(CoverageStatementsNode.class);
        addColumn(new ObjectColumn(this));
        RelativeColumn relativeColumn = new RelativeColumn(this);
        addColumn(relativeColumn);
        // The coverage column starts as the sort column, and its constructor sets its default
        // direction to SWT.UP.
        setSortColumn(relativeColumn);
        addColumn(new CoveredColumn(this));
        addColumn(new MissedColumn(this));
        addColumn(new TotalColumn(this));
    }

    @Override
    public String toString()
    {
        return "Hierarchical code coverage layout";
    }
}
