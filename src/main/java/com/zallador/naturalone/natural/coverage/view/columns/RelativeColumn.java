/*
 * Supplies the "Coverage" column, which shows each node's share of executed statements as a
 * percentage and sorts rows by that ratio. The comparators and the label provider each divide
 * executed by total statements in double arithmetic, so a node with zero statements yields NaN or
 * infinity rather than an exception. The constructor sets the column's default sort direction to
 * SWT.UP.
 */
package com.zallador.naturalone.natural.coverage.view.columns;

import com.zallador.naturalone.natural.coverage.view.ICoverageSessionProvider;
import com.zallador.naturalone.natural.coverage.view.layout.ICoverageLayout;
import com.zallador.naturalone.natural.coverage.view.model.ICoverageRoot;

import java.util.Comparator;

import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;

public class RelativeColumn extends AbstractCoverageColumn
{
    private static class RelativeComparatorAscending
                                                    implements
                                                    Comparator<ICoverageRoot>
    {
        @Override
        public int compare(ICoverageRoot coverageRoot1,
                ICoverageRoot coverageRoot2)
        {
            // Ratio of executed to total statements; for example 3 executed of 8 gives 0.375, and
            // Double.compare orders these ratios with NaN above every number.
            double val1 =
                    (double) coverageRoot1.getExecutedStatementsCount()
                            / coverageRoot1.getNumberOfStatements();
            double val2 =
                    (double) coverageRoot2.getExecutedStatementsCount()
                            / coverageRoot2.getNumberOfStatements();
            int result = Double.compare(val1, val2);
            if (result != 0)
            {
                return result;
            }
            // Equal ratios fall back to the nodes' own ordering.
            return coverageRoot1.compareTo(coverageRoot2);
        }
    }

    private static class RelativeComparatorDescending
                                                     implements
                                                     Comparator<ICoverageRoot>
    {
        @Override
        public int compare(ICoverageRoot coverageRoot1,
                ICoverageRoot coverageRoot2)
        {
            double val1 =
                    (double) coverageRoot1.getExecutedStatementsCount()
                            / coverageRoot1.getNumberOfStatements();
            double val2 =
                    (double) coverageRoot2.getExecutedStatementsCount()
                            / coverageRoot2.getNumberOfStatements();
            // Arguments are swapped to reverse the ratio order, while the tie-break below stays
            // ascending so equal ratios keep the same order in both directions.
            int result = Double.compare(val2, val1);
            if (result != 0)
            {
                return result;
            }
            return coverageRoot1.compareTo(coverageRoot2);
        }
    }

    private static class RelativeLabelProvider extends AbstractCellLabelProvider
    {
        public RelativeLabelProvider
                (ICoverageSessionProvider coverageSessionProvider)
        {
            super(coverageSessionProvider);
        }

        @Override
        protected void setText(ViewerCell cell, ICoverageRoot coverageRoot)
        {
            double executedStatemnts = coverageRoot.getExecutedStatementsCount();
            double allStatements = coverageRoot.getNumberOfStatements();
            // Computed before the zero check, but with zero total statements it is never shown
            // because that case prints "-".
            double relativestatements = executedStatemnts / allStatements;
            String text;
            // Formats with width 5 and one decimal: 3 of 8 gives " 37.5%", zero executed gives "
            // 0.0%", and a nonzero ratio under a tenth of a percent, such as 1 of 2000 (0.05%),
            // shows "<  0.1%" so it never reads as zero.
            if (allStatements > 0)
            {
                if (executedStatemnts == 0)
                {
                    text = String.format("%5.1f%%", 0.0);
                }
                else if (relativestatements * 100 < 0.1)
                {
                    text = String.format("<%5.1f%%", 0.1);
                }
                else
                {
                    text =
                            String.format("%5.1f%%", relativestatements * 100);
                }
            }
            else
            {
                text = "-";
            }
            cell.setText(text);
        }
    }

    public RelativeColumn(ICoverageLayout layout)
    {
        super(layout, "Coverage",
              new RelativeLabelProvider(
                                        layout.getSessionProvider()),
              new RelativeComparatorAscending(),
              new RelativeComparatorDescending());
        setDefaultSortdirection(SWT.UP);
    }
}
