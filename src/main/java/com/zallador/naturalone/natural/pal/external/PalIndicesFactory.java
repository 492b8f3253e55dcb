/*
 * Lets callers of this package use only the IPalIndices interface. Both methods return a new
 * PalIndices: one through its no-argument constructor, the other with the bounds, dimension count,
 * virtual-dimension flag, index type and flags passed through unchanged.
 */
package com.zallador.naturalone.natural.pal.external;

import com.zallador.naturalone.natural.pal.PalIndices;

/**
 * Creates {@link IPalIndices} records.
 */
public final class PalIndicesFactory {

	private PalIndicesFactory() {
	}

	public static IPalIndices newInstance() {
		return new PalIndices();
	}

	public static IPalIndices newInstance(int[] lower, int[] upper, int numberDimensions, boolean virtualDimension,
			int indexType, int flags) {
		return new PalIndices(lower, upper, numberDimensions, virtualDimension, indexType, flags);
	}
}
