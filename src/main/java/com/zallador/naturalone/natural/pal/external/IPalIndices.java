/*
 * Exposes the bounds, dimension counts and flags of an index range, and lets callers add or adjust
 * a virtual dimension, replace ranges and read the current dynamic length. PalTypeDbgVarDesc
 * copies the lower and upper bounds, dimension count, virtual flag, index type and flags out of
 * it, and splits along the last of getAllNumberDimensions.
 */
package com.zallador.naturalone.natural.pal.external;

/**
 * The index ranges of an array variable (up to three dimensions and a virtual one for dynamic values).
 */
public interface IPalIndices {

	int[] getLower();

	int[] getUpper();

	int getNumberDimensions();

	int getIndexType();

	int getFlags();

	int getExpandDimension();

	void setExpandDimension(int expandDimension);

	int getVarDesc();

	void setVarDesc(int varDesc);

	boolean isMaterialized();

	boolean hasVirtualDimension();

	int getAllNumberDimensions();

	boolean isArray();

	boolean isArrayElement();

	boolean hasCompleteRange();

	boolean isVirtualArray();

	boolean isVirtualArrayElement();

	void addVirtualDimension(int length);

	void handleUpperBoundaryOfVirtualDimension(int length);

	int getCurrentDynamicLength();

	boolean hasDynamicLengthChanged();

	int getVirtualDimensionNumber();

	boolean replace(IPalIndices indices, boolean virtual);

	void resolveCompleteFlags(IPalIndices defined);

	String getIndex();
}
