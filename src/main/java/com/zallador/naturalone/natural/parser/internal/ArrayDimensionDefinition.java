/*
 * Holds the dimensions of an array in the order add receives them, and the count is the list size.
 */
package com.zallador.naturalone.natural.parser.internal;

import com.zallador.naturalone.natural.parser.external.IArrayDimensionDefinition;
import com.zallador.naturalone.natural.parser.external.IDimension;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The dimensions of an array definition.
 */
public class ArrayDimensionDefinition implements IArrayDimensionDefinition, Serializable {

	private static final long serialVersionUID = 1L;

	private final ArrayList<IDimension> dimensions = new ArrayList<IDimension>();

	public void add(final IDimension dimension) {
		dimensions.add(dimension);
	}

	@Override
	public int getDimension() {
		return dimensions.size();
	}

	@Override
	public ArrayList<IDimension> getDimensionList() {
		// The list itself is returned, not a copy, so changes through it change this definition.
		return dimensions;
	}
}
