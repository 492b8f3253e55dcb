/*
 * Holds up to four index dimensions as parallel lower and upper bound arrays, plus an optional
 * virtual dimension stored in the slot right after the real ones. Queries classify the indices as
 * array, array element or virtual array, and getIndex renders them as text. addVirtualDimension
 * and handleUpperBoundaryOfVirtualDimension update the virtual slot and record whether its dynamic
 * length changed. replace and resolveCompleteFlags rewrite the bounds and the complete-range bit
 * from other indices.
 */
package com.zallador.naturalone.natural.pal;

import com.zallador.naturalone.natural.pal.external.IPalIndices;

import java.io.Serializable;
import java.util.Arrays;

/**
 * The record behind {@link IPalIndices}: its fields are what the server sends and receives.
 */
public class PalIndices implements IPalIndices, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Always four slots: both constructors and replace pad or cut the given arrays to length 4, so
	 * missing slots read as 0. Slots 0 to numberDimensions-1 hold the real dimensions, and slot
	 * numberDimensions holds the virtual one.
	 */
	private int[] lower;
	private int[] upper;
	private int numberDimensions;
	private boolean virtualDimension;
	private int indexType;
	private int flags;
	private int expandDimension;
	private int varDesc;
	private boolean materialized;
	private int dynamicLength;
	private boolean dynamicLengthChanged;

	/**
	 * The changed flag reflects only the latest call. For example, setting 5 then 5 gives false,
	 * while setting 5 then 7 gives true.
	 */
	private void setDynamicLength(int length) {
		dynamicLengthChanged = length != dynamicLength;
		dynamicLength = length;
	}

	public PalIndices() {
		// Starts with zero dimensions, zero bounds and no virtual dimension.
		this(new int[4], new int[4], 0, false, 0, 0);
	}

	public PalIndices(int[] lower, int[] upper, int numberDimensions, boolean virtualDimension, int indexType, int flags) {
		this.lower = Arrays.copyOf(lower, 4);
		this.upper = Arrays.copyOf(upper, 4);
		this.numberDimensions = numberDimensions;
		this.virtualDimension = virtualDimension;
		this.indexType = indexType;
		this.flags = flags;
	}

	@Override
	public int[] getLower() {
		// Returns the internal array, not a copy, so a caller writing into it changes these
		// indices.
		return lower;
	}

	@Override
	public int[] getUpper() {
		return upper;
	}

	@Override
	public int getNumberDimensions() {
		return numberDimensions;
	}

	@Override
	public int getIndexType() {
		return indexType;
	}

	@Override
	public int getFlags() {
		return flags;
	}

	@Override
	public int getExpandDimension() {
		return expandDimension;
	}

	@Override
	public void setExpandDimension(int expandDimension) {
		this.expandDimension = expandDimension;
	}

	@Override
	public int getVarDesc() {
		return varDesc;
	}

	@Override
	public void setVarDesc(int varDesc) {
		this.varDesc = varDesc;
	}

	@Override
	public boolean isMaterialized() {
		return materialized;
	}

	@Override
	public boolean hasVirtualDimension() {
		return virtualDimension;
	}

	@Override
	public int getAllNumberDimensions() {
		// The virtual dimension counts as one more; for example, 2 real dimensions with a virtual
		// one give 3.
		return virtualDimension ? numberDimensions + 1 : numberDimensions;
	}

	@Override
	public boolean isArray() {
		// True when there is at least one dimension and not every dimension is a single position.
		// For example, (1:10) and (2,1:5) are arrays, but (3) is not.
		return numberDimensions > 0 && !isArrayElement();
	}

	@Override
	public boolean isArrayElement() {
		// Any dimension whose lower bound differs from its upper bound is a range, so the indices
		// are no element. For example, (2,3) is an element and (2,1:3) is not. With zero
		// dimensions the loop is skipped and the result is false.
		for (int i = 0; i < numberDimensions; i++) {
			if (lower[i] != upper[i]) {
				return false;
			}
		}
		return numberDimensions > 0;
	}

	@Override
	public boolean hasCompleteRange() {
		// Reads the bit that resolveCompleteFlags sets or clears.
		return (flags & 0x40) != 0;
	}

	@Override
	public boolean isVirtualArray() {
		// Only the virtual slot is compared; the real dimensions do not matter.
		return virtualDimension && lower[numberDimensions] != upper[numberDimensions];
	}

	@Override
	public boolean isVirtualArrayElement() {
		return virtualDimension && lower[numberDimensions] == upper[numberDimensions];
	}

	@Override
	public void addVirtualDimension(int length) {
		// The virtual range always runs from 1 to length, in the slot after the real dimensions.
		lower[numberDimensions] = 1;
		upper[numberDimensions] = length;
		virtualDimension = true;
		setDynamicLength(length);
	}

	@Override
	public void handleUpperBoundaryOfVirtualDimension(int length) {
		// Only the upper bound moves; the lower bound set by addVirtualDimension stays.
		upper[numberDimensions] = length;
		setDynamicLength(length);
	}

	@Override
	public int getCurrentDynamicLength() {
		return dynamicLength;
	}

	@Override
	public boolean hasDynamicLengthChanged() {
		return dynamicLengthChanged;
	}

	@Override
	public int getVirtualDimensionNumber() {
		// Example: count 250 with chunk 100 gives (250 + 99) / 100 = 3 groups. Count 80 stays 80,
		// and count 100 also stays 100, because only counts above the chunk size are grouped. A
		// chunk size of 0 or less, or no virtual dimension, disables grouping; without a virtual
		// dimension the count is 0.
		int count = virtualDimension ? upper[numberDimensions] - lower[numberDimensions] + 1 : 0;
		int chunk = PalTypeDbgVarDesc.getVariablesViewChunkSize();
		return chunk > 0 && count > chunk ? (count + chunk - 1) / chunk : count;
	}

	@Override
	public boolean replace(IPalIndices indices, boolean virtual) {
		// Bounds are compared after padding the other side to four slots. Equal bounds leave
		// everything unchanged and return false, even when numberDimensions or the virtual flag
		// differ. A null argument also returns false.
		if (indices == null || (Arrays.equals(lower, Arrays.copyOf(indices.getLower(), 4)) && Arrays.equals(upper, Arrays.copyOf(indices.getUpper(), 4)))) {
			return false;
		}
		lower = Arrays.copyOf(indices.getLower(), 4);
		upper = Arrays.copyOf(indices.getUpper(), 4);
		// indexType and flags are not taken from the other indices.
		numberDimensions = indices.getNumberDimensions();
		// The virtual dimension is kept only if the caller allows it and the other indices have
		// one.
		virtualDimension = virtual && indices.hasVirtualDimension();
		return true;
	}

	@Override
	public void resolveCompleteFlags(IPalIndices defined) {
		// Complete means every real dimension has the same bounds as the defined indices, and a
		// null definition clears the bit. For example, (1:10) against a definition of (1:10) sets
		// it, while (1:5) clears it. With zero dimensions and a non-null definition the loop is
		// skipped and the bit is set. Other flag bits are kept.
		boolean complete = defined != null;
		for (int i = 0; complete && i < numberDimensions; i++) {
			complete = lower[i] == defined.getLower()[i] && upper[i] == defined.getUpper()[i];
		}
		flags = complete ? flags | 0x40 : flags & ~0x40;
	}

	@Override
	public String getIndex() {
		StringBuilder index = new StringBuilder();
		for (int i = 0; i < numberDimensions; i++) {
			// Example: lower {1,3} and upper {10,3} with two dimensions give "(1:10,3)". Single
			// positions omit the colon part, and the virtual dimension is never printed.
			index.append(i == 0 ? "(" : ",").append(lower[i]);
			if (upper[i] != lower[i]) {
				index.append(":").append(upper[i]);
			}
		}
		// No dimensions give an empty string, not "()".
		return numberDimensions > 0 ? index.append(")").toString() : "";
	}
}
