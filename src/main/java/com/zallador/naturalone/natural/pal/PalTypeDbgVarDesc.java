/*
 * Describes one debugged variable for a read: name and level from a symbol table entry, index
 * ranges, a range and a hex flag. setIndices always stores its own PalIndices, and getAllIndices
 * cuts those ranges into parts sized by one chunk size that all instances share.
 */
package com.zallador.naturalone.natural.pal;

import com.zallador.naturalone.natural.pal.external.IPalIndices;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgSyt;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgVarDesc;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The record behind {@link IPalTypeDbgVarDesc}. The chunk size of the variables view says how many
 * array elements one request reads; 0 means all at once.
 */
public class PalTypeDbgVarDesc implements IPalTypeDbgVarDesc, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Static, so setVariablesViewChunkSize changes the split for every descriptor at once,
	 * including ones already built.
	 */
	private static int variablesViewChunkSize = 0;

	private String name;
	private int level;
	private int startOffset;
	private int range;
	private boolean hex;
	private PalIndices indices;

	public PalTypeDbgVarDesc() {
	}

	/**
	 * A null syt leaves name null and level 0, and null indices become an empty PalIndices through
	 * setIndices.
	 */
	public PalTypeDbgVarDesc(IPalTypeDbgSyt syt, IPalIndices indices, int range) {
		if (syt != null) {
			this.name = syt.getName();
			this.level = syt.getLevel();
		}
		setIndices(indices);
		this.range = range;
	}

	public static int getVariablesViewChunkSize() {
		return variablesViewChunkSize;
	}

	public static void setVariablesViewChunkSize(int chunkSize) {
		variablesViewChunkSize = chunkSize;
	}

	@Override
	public void setVariable(String name) {
		this.name = name;
	}

	@Override
	public IPalIndices getIndices() {
		return indices;
	}

	@Override
	public void setIndices(IPalIndices indices) {
		// Builds a new PalIndices from the argument's values rather than keeping the caller's
		// object.
		this.indices = indices == null ? new PalIndices()
				: new PalIndices(indices.getLower(), indices.getUpper(), indices.getNumberDimensions(),
						indices.hasVirtualDimension(), indices.getIndexType(), indices.getFlags());
	}

	@Override
	public IPalIndices[] getAllIndices(boolean split) {
		// Only a descriptor from the no-argument constructor that never got setIndices reaches
		// this empty result.
		if (indices == null) {
			return new IPalIndices[0];
		}
		int dimension = indices.getAllNumberDimensions() - 1;
		int chunk = variablesViewChunkSize;
		// One part when no split is asked for, the chunk is 0 or less, there is no dimension, or
		// the last dimension is narrower than a chunk: bounds 1 to 4 with chunk 4 give 4 - 1 = 3 <
		// 4, so no split.
		if (!split || chunk <= 0 || dimension < 0
				|| indices.getUpper()[dimension] - indices.getLower()[dimension] < chunk) {
			return new IPalIndices[] { indices };
		}
		List<IPalIndices> parts = new ArrayList<IPalIndices>();
		// Steps the last dimension by chunk and clones all bounds so each part owns its arrays:
		// bounds 1 to 10 with chunk 4 give 1-4, 5-8 and 9-10, the last cut at the upper bound.
		for (int from = indices.getLower()[dimension]; from <= indices.getUpper()[dimension]; from += chunk) {
			int[] lower = indices.getLower().clone();
			int[] upper = indices.getUpper().clone();
			lower[dimension] = from;
			upper[dimension] = Math.min(from + chunk - 1, indices.getUpper()[dimension]);
			parts.add(new PalIndices(lower, upper, indices.getNumberDimensions(), indices.hasVirtualDimension(),
					indices.getIndexType(), indices.getFlags()));
		}
		return parts.toArray(new IPalIndices[parts.size()]);
	}

	@Override
	public IPalTypeDbgVarDesc getInstance(IPalTypeDbgSyt syt) {
		// Uses none of this instance's state and starts range at 0.
		return new PalTypeDbgVarDesc(syt, syt == null ? null : syt.getIndices(), 0);
	}

	@Override
	public int getRange() {
		return range;
	}

	@Override
	public void adaptRange(int range) {
		this.range = range;
	}

	@Override
	public int getStartOffset() {
		return startOffset;
	}

	@Override
	public boolean isHex() {
		return hex;
	}

	@Override
	public void setHex(boolean hex) {
		this.hex = hex;
	}
}
