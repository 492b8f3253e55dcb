/*
 * Adds a column titled Covered that shows each coverage root's executed statement count as an
 * integer. Rows are sorted by that count, with ties broken by the roots' own compareTo ordering.
 */
package com.zallador.naturalone.natural.coverage.view.columns;

import com.zallador.naturalone.natural.coverage.view.ICoverageSessionProvider;
import com.zallador.naturalone.natural.coverage.view.layout.ICoverageLayout;
import com.zallador.naturalone.natural.coverage.view.model.ICoverageRoot;

import java.util.Comparator;

import org.eclipse.jface.viewers.ViewerCell;

public class CoveredColumn extends AbstractCoverageColumn {


	/**
	 * Comparator to sort the column descending
	 * 
	 */
	private static class CoveredComparatorDescending implements Comparator<ICoverageRoot> {

		@Override
		public int compare(ICoverageRoot coverageRoot1, ICoverageRoot coverageRoot2) {
			// Larger executed counts sort first: counts 7 and 3 give 3 - 7 = -4, placing the root
			// with 7 ahead; columns start at SWT.DOWN, so this is the default.
			int result = (int) (coverageRoot2.getExecutedStatementsCount() - coverageRoot1.getExecutedStatementsCount());
			if (result == 0) {
				// Equal counts fall back to the roots' own ordering, so ties keep a fixed order.
				result = coverageRoot1.compareTo(coverageRoot2);
			}
			return result;
		}
	}

	/**
	 * Comparator to sort the column ascending
	 * 
	 */
	private static class CoveredComparatorAscending implements Comparator<ICoverageRoot> {

		@Override
		public int compare(ICoverageRoot coverageRoot1, ICoverageRoot coverageRoot2) {
			// Smaller executed counts sort first: counts 7 and 3 give 7 - 3 = 4, placing the root
			// with 3 ahead; this one is chosen when the direction is SWT.UP.
			int result = (int) (coverageRoot1.getExecutedStatementsCount() - coverageRoot2.getExecutedStatementsCount());
			if (result == 0) {
				result = coverageRoot1.compareTo(coverageRoot2);
			}
			return result;
		}
	}

	/**
	 * Used to control the content of the cell.
	 * 
	 */
	private static class CoveredLabelProvider extends AbstractCellLabelProvider {

		public CoveredLabelProvider(final ICoverageSessionProvider coverageSessionProvider) {
			super(coverageSessionProvider);
		}

		@Override
		protected void setText(ViewerCell cell, final ICoverageRoot coverageRoot) {
			// The long count is cast to int before it is turned into cell text.
			int executedStatements = (int) coverageRoot.getExecutedStatementsCount();
			cell.setText(Integer.toString(executedStatements));
		}
	}

	/**
	 * @param layout
	 */
	public CoveredColumn(final ICoverageLayout layout) {
		super(layout, "Covered", new CoveredLabelProvider(layout.getSessionProvider()),
				new CoveredComparatorAscending(), new CoveredComparatorDescending());
	}
}
