/*
 * Adds a Missed column that shows, for each coverage root, the number of statements not executed,
 * computed as total statements minus executed statements. Rows are sorted by that difference, with
 * compareTo on the roots as the tie-breaker.
 */
package com.zallador.naturalone.natural.coverage.view.columns;

import com.zallador.naturalone.natural.coverage.view.ICoverageSessionProvider;
import com.zallador.naturalone.natural.coverage.view.layout.ICoverageLayout;
import com.zallador.naturalone.natural.coverage.view.model.ICoverageRoot;

import java.util.Comparator;

import org.eclipse.jface.viewers.ViewerCell;

/**
 * Column adding #statements -#covered statements to CoverageView.
 * 
 */
public class MissedColumn extends AbstractCoverageColumn {


	/**
	 * Comparator to sort the column descending
	 * 
	 */
	private static class MissedComparatorDescending implements Comparator<ICoverageRoot> {

		@Override
		public int compare(ICoverageRoot coverageRoot1, ICoverageRoot coverageRoot2) {
			// Larger missed counts sort first. A root with 10 statements and 4 executed (6 missed)
			// against one with 10 and 9 executed (1 missed) gives 1 - 6 = -5, so the root with 6
			// missed leads. Columns start at SWT.DOWN, so this is the default.
			int notexecutedStatements1 = (int) coverageRoot1.getNumberOfStatements()
					- (int) coverageRoot1.getExecutedStatementsCount();
			int notexecutedStatements2 = (int) coverageRoot2.getNumberOfStatements()
					- (int) coverageRoot2.getExecutedStatementsCount();

			int result = notexecutedStatements2 - notexecutedStatements1;
			if (result == 0) {
				result = coverageRoot1.compareTo(coverageRoot2);
			}
			return result;
		}
	}

	/**
	 * Comparator to sort the column ascending
	 * 
	 */
	private static class MissedComparatorAscending implements Comparator<ICoverageRoot> {

		@Override
		public int compare(ICoverageRoot coverageRoot1, ICoverageRoot coverageRoot2) {

			// Each total and executed count is cast to int separately before subtracting.
			int notexecutedStatements1 = (int) coverageRoot1.getNumberOfStatements()
					- (int) coverageRoot1.getExecutedStatementsCount();
			int notexecutedStatements2 = (int) coverageRoot2.getNumberOfStatements()
					- (int) coverageRoot2.getExecutedStatementsCount();

			// Smaller missed counts sort first: the same two roots give 6 - 1 = 5, putting the
			// root with 1 missed ahead.
			int result = notexecutedStatements1 - notexecutedStatements2;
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
	private static class MissedLabelProvider extends AbstractCellLabelProvider {

		/**
		 * @param coverageSessionProvider
		 */
		public MissedLabelProvider(ICoverageSessionProvider coverageSessionProvider) {
			super(coverageSessionProvider);
		}

		@Override
		protected void setText(ViewerCell cell, ICoverageRoot coverageRoot) {
			// Both counts are cast to int before subtracting; for example, 12 statements with 12
			// executed shows 0.
			int notexecutedStatements = (int) coverageRoot.getNumberOfStatements()
					- (int) coverageRoot.getExecutedStatementsCount();
			cell.setText(Integer.toString(notexecutedStatements));
		}
	}

	/**
	 * @param layout
	 */
	public MissedColumn(ICoverageLayout layout) {
		super(layout, "Missed", new MissedLabelProvider(layout.getSessionProvider()), new MissedComparatorAscending(),
				new MissedComparatorDescending());
	}
}
