/*
 * Declares the bounds of one array dimension together with flags for dynamic or variable bounds
 * and for dimensions taken from an enclosing group; implementations supply every value, nothing is
 * computed here.
 */
package com.zallador.naturalone.natural.parser.external;

/**
 * One dimension of an array definition.
 */
public interface IDimension {

	int getLowerBound();

	int getUpperBound();

	/** @return the number of occurrences, upper bound - lower bound + 1 */
	int getOccurences();

	/** @return whether the lower bound is * (X-array) */
	boolean isLowerBoundDynamic();

	/** @return whether the upper bound is * (X-array) */
	boolean isUpperBoundDynamic();

	/** @return whether the dimension comes from a group above the field */
	boolean isInherited();

	/** @return whether a bound is variable (V, parameter arrays) */
	boolean isVDimension();

	/** @return whether a bound is * (X-array) */
	boolean isXDimension();
}
