/*
 * Turns parallel bound arrays into an ArrayDimensionDefinition, with one Dimension for each index
 * below dimension.
 */
package com.zallador.naturalone.natural.parser.internal;

import com.zallador.naturalone.natural.parser.external.IArrayDimensionDefinition;

/**
 * Creates array definitions from their bounds.
 */
public final class ArrayDimensionFactory {

	private ArrayDimensionFactory() {
	}

	/**
	 * @param dimension the number of dimensions
	 * @param lowerBounds the lower bound of each dimension
	 * @param upperBounds the upper bound of each dimension
	 * @param lowerBoundsX whether the lower bound of each dimension is *
	 * @param upperBoundsX whether the upper bound of each dimension is *
	 */
	public static IArrayDimensionDefinition create(final int dimension, final int[] lowerBounds,
			final int[] upperBounds, final boolean[] lowerBoundsX, final boolean[] upperBoundsX) {
		final ArrayDimensionDefinition definition = new ArrayDimensionDefinition();
		// Each array must hold at least dimension entries, and a null flag array means no bound is
		// *. For dimension 2, lower {1,1} and upper {10,5}, this gives 1:10 and 1:5, with
		// inherited and vDimension false.
		for (int i = 0; i < dimension; i++) {
			definition.add(new Dimension(lowerBounds[i], upperBounds[i], lowerBoundsX != null && lowerBoundsX[i],
					upperBoundsX != null && upperBoundsX[i], false, false));
		}
		return definition;
	}
}
