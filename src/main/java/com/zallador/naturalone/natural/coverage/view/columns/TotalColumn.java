/*
 * Supplies the "Total" column, which shows each node's number of executable statements as an
 * integer and sorts rows by that count. Both comparators subtract the two counts, cast the
 * difference to int and break ties with the nodes' own compareTo.
 */
package com.zallador.naturalone.natural.coverage.view.columns;

import com.zallador.naturalone.natural.coverage.view.ICoverageSessionProvider;
import com.zallador.naturalone.natural.coverage.view.layout.ICoverageLayout;
import com.zallador.naturalone.natural.coverage.view.model.ICoverageRoot;

import java.util.Comparator;

import org.eclipse.jface.viewers.ViewerCell;

/**
 *         The column showing the total executable statements
 */

public class TotalColumn extends AbstractCoverageColumn
{
    private static class TotalComparatorDescending implements
                                                   Comparator<ICoverageRoot>
    {
        @Override
        public int compare(ICoverageRoot coverageRoot1,
                ICoverageRoot coverageRoot2)
        {
            // Reversed subtraction for descending order: totals 40 and 25 give 25 - 40 = -15, so
            // the node with 40 statements comes first.
            int result =
                    (int) (coverageRoot2.getNumberOfStatements() -
                                                                 coverageRoot1.getNumberOfStatements());
            // Ties keep the ascending natural order even in the descending sort.
            if (result == 0)
            {
                result = coverageRoot1.compareTo(coverageRoot2);
            }
            return result;
        }
    }

    private static class TotalComparatorAscending implements
                                                  Comparator<ICoverageRoot>
    {
        @Override
        public int compare(ICoverageRoot coverageRoot1,
                ICoverageRoot coverageRoot2)
        {
            // Positive when the first node has more statements, so smaller totals sort first.
            int result =
                    (int) (coverageRoot1.getNumberOfStatements() -
                                                                 coverageRoot2.getNumberOfStatements());
            if (result == 0)
            {
                result = coverageRoot1.compareTo(coverageRoot2);
            }
            return result;
        }
    }

    private static class TotalLabelProvider extends AbstractCellLabelProvider
    {
        public TotalLabelProvider
                (ICoverageSessionProvider coverageSessionProvider)
        {
            super(coverageSessionProvider);
        }

        @Override
        protected void setText(ViewerCell cell, ICoverageRoot coverageRoot)
        {
            // The count is cast to int, so any fractional part is dropped before display.
            int totalStatemnts = (int) coverageRoot.getNumberOfStatements();
            cell.setText(Integer.toString(totalStatemnts));
        }
    }

    public TotalColumn(ICoverageLayout layout)
    {
        super(layout, "Total", new TotalLabelProvider(
                                                      layout.getSessionProvider()),
              new TotalComparatorAscending(),
              new TotalComparatorDescending());
    }
}
