/*
 * Checks the comparator of the flat coverage layout's initial sort column. Stub nodes report fixed
 * executed and total statement counts. A node without statements has to sort after the nodes that
 * have coverage.
 */
package com.zallador.naturalone.natural.coverage.view.columns;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.zallador.naturalone.natural.coverage.model.internal.ICoverageModel;
import com.zallador.naturalone.natural.coverage.view.ICoverageSessionProvider;
import com.zallador.naturalone.natural.coverage.view.layout.FlatCoverageLayout;
import com.zallador.naturalone.natural.coverage.view.model.AbstractCoverage;
import com.zallador.naturalone.natural.coverage.view.model.CoverageViewModel;
import com.zallador.naturalone.natural.coverage.view.model.ICoverageRoot;
import com.zallador.naturalone.natural.coverage.view.model.ICoverageViewModel;

class RelativeColumnTest {

	/**
	 * Only the two counts are overridden. The constructor arguments are null, and setLabel gives
	 * the name used in the assertion.
	 */
	private static ICoverageRoot node(String label, long executed, long statements) {
		AbstractCoverage node = new AbstractCoverage(null, null, null, null) {
			@Override
			public long getExecutedStatementsCount() {
				return executed;
			}

			@Override
			public long getNumberOfStatements() {
				return statements;
			}
		};
		node.setLabel(label);
		return node;
	}

	@Test
	void sortsAnObjectWithoutStatementsAfterTheCoveredOnes() {
		// The ratios are A 1/2 = 50 % and C 1/4 = 25 %, while B has 0 statements. Sorted ascending
		// this gives C, then A, with B last.
		List<ICoverageRoot> nodes = new ArrayList<>(List.of(node("A", 1, 2), node("B", 0, 0), node("C", 1, 4)));
		// the coverage view's initial sort: the Coverage column, ascending
		ICoverageSessionProvider session = new ICoverageSessionProvider() {
			// The session supplies only a view model, and getCoverageModel returns null.
			private final CoverageViewModel model = new CoverageViewModel();

			public ICoverageModel getCoverageModel() {
				return null;
			}

			public ICoverageViewModel getCoverageViewModel() {
				return model;
			}
		};
		nodes.sort(new FlatCoverageLayout(session).getSortColumn().getComparator());
		assertEquals(List.of("C", "A", "B"), nodes.stream().map(ICoverageRoot::getLabel).collect(Collectors.toList()));
	}
}
