/*
 * Keeps a reference's indices in the order added and prints them back as one comma list.
 */
package com.zallador.naturalone.natural.parser.internal;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The indices given with a reference.
 */
public class ArrayIndices implements IArrayInfo.IArrayIndices, Serializable {

	private static final long serialVersionUID = 1L;

	private final ArrayList<IDimensionReference> indices = new ArrayList<IDimensionReference>();

	public void add(final IDimensionReference index) {
		indices.add(index);
	}

	@Override
	public int getDimension() {
		return indices.size();
	}

	@Override
	public ArrayList<IDimensionReference> getDimensionList() {
		// Returns the list itself, not a copy.
		return indices;
	}

	/** @return the indices as written, separated by commas */
	@Override
	public String toString() {
		final StringBuilder text = new StringBuilder();
		for (IDimensionReference index : indices) {
			if (text.length() > 0) {
				text.append(',');
			}
			text.append(index);
		}
		return text.toString();
	}
}
