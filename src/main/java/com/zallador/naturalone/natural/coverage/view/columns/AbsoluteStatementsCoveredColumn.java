/*
 * Defines a column titled Covered that displays each root's executed statement count and sorts
 * rows by it, falling back to compareTo on equal counts. Its comparator pairing is the reverse of
 * CoveredColumn's: the one returned for SWT.UP puts larger counts first.
 */
package com.zallador.naturalone.natural.coverage.view.columns;

import com.zallador.naturalone.natural.coverage.view.ICoverageSessionProvider;
import com.zallador.naturalone.natural.coverage.view.layout.ICoverageLayout;
import com.zallador.naturalone.natural.coverage.view.model.ICoverageRoot;

import java.util.Comparator;

import org.eclipse.jface.viewers.ViewerCell;

/**
 * Coverage Column with the number of executed statements.
 * 
 */
public class AbsoluteStatementsCoveredColumn extends AbstractCoverageColumn {


	/**
	 * Comparator to sort the column ascending
	 * 
	 */
	private static class AbsoluteStatementsCoveredComparatorAscending implements Comparator<ICoverageRoot> {

		@Override
		public int compare(final ICoverageRoot coverageRoot1, final ICoverageRoot coverageRoot2) {
			// Puts larger counts first: counts 7 and 3 give 3 - 7 = -4, so the root with 7 comes
			// first; getComparator returns this one when the direction is SWT.UP.
			int result = (int) (coverageRoot2.getExecutedStatementsCount() - coverageRoot1.getExecutedStatementsCount());
			if (result == 0) {
				// Equal counts defer to the roots' own ordering, so ties still get a fixed order.
				result = coverageRoot1.compareTo(coverageRoot2);
			}
			return result;
		}
	}

	/**
	 * Comparator to sort the column descending
	 * 
	 */
	private static class AbsoluteStatementsCoveredComparatorDescending implements Comparator<ICoverageRoot> {

		@Override
		public int compare(final ICoverageRoot coverageRoot1, final ICoverageRoot coverageRoot2) {
			// Puts smaller counts first: counts 7 and 3 give 7 - 3 = 4, so the root with 3 comes
			// first; columns start at SWT.DOWN, so this is the default.
			int result = (int) (coverageRoot1.getExecutedStatementsCount() - coverageRoot2.getExecutedStatementsCount());
			if (result == 0) {
				result = coverageRoot1.compareTo(coverageRoot2);
			}
			return result;
		}
	}

	/**
	 * LabelProvider to show the column content
	 * 
	 */
	private static class AbsoluteStatementsCoveredLabelProvider extends AbstractCellLabelProvider {

		/**
		 * @param coverageSessionProvider
		 */
		public AbsoluteStatementsCoveredLabelProvider(final ICoverageSessionProvider coverageSessionProvider) {
			super(coverageSessionProvider);
		}

		/*
		 * (non-Javadoc)
		 * @see com.zallador.naturalone.natural.coverage.view.columns.AbstractCellLabelProvider#setText(org.eclipse.jface
		 * .viewers .ViewerCell, com.zallador.naturalone.natural.coverage.view.model.ICoverageRoot)
		 */
		@Override
		protected void setText(final ViewerCell cell, final ICoverageRoot coverageRoot) {
			// Shows the raw count after casting it from long to int.
			int executedStatemnts = (int) coverageRoot.getExecutedStatementsCount();
			cell.setText(Integer.toString(executedStatemnts));
		}
	}

	/**
	 * @param layout
	 */
	public AbsoluteStatementsCoveredColumn(final ICoverageLayout layout) {
		super(layout, "Covered", new AbsoluteStatementsCoveredLabelProvider(layout.getSessionProvider()),
				new AbsoluteStatementsCoveredComparatorAscending(),
				new AbsoluteStatementsCoveredComparatorDescending());
	}
}
