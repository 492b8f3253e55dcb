/*
 * Pairs what a variable is declared as with how one reference indexes it. getDimensionDefinition
 * gives the declared dimensions and getDimensionReference the written indices; ArrayIndices
 * implements the nested interface.
 */
package com.zallador.naturalone.natural.parser.internal;

import com.zallador.naturalone.natural.parser.external.IArrayDimensionDefinition;
import java.util.ArrayList;

/**
 * The array definition of a referenced variable together with the indices of the reference.
 */
public interface IArrayInfo {

	/** The indices given with a reference. */
	interface IArrayIndices {

		/** @return the number of indices */
		int getDimension();

		/**
		 * One entry per written index, in written order.
		 */
		ArrayList<IDimensionReference> getDimensionList();
	}

	/** @return whether the referenced variable is an array */
	boolean isArray();

	/** @return whether an index is a range, such as 1:5 or * */
	boolean isRange();

	/** @return the indices as written, such as "1,#I" */
	String getDimensionsString();

	/** @return the dimensions of the definition */
	IArrayDimensionDefinition getDimensionDefinition();

	/** @return the indices of the reference */
	IArrayIndices getDimensionReference();
}
