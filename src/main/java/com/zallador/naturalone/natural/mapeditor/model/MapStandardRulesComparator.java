/*
 * Orders rules for execution at runtime: a lower rank comes first, and rules of equal rank are
 * ordered by the screen position of the data field hosting them, row before column. A rule whose
 * host is not a data field is treated as if it sat at row 0, column 0.
 */
package com.zallador.naturalone.natural.mapeditor.model;

import com.zallador.naturalone.natural.mapeditor.model.internal.IDataField;
import com.zallador.naturalone.natural.mapeditor.model.internal.IHierarchyObject;
import com.zallador.naturalone.natural.mapeditor.model.internal.IRule;

import java.io.Serializable;
import java.util.Comparator;

/**
 * This comparator is able to compare rules in a map model with respect to their execution order
 * at runtime.
 */
public class MapStandardRulesComparator implements Comparator< IRule >, Serializable {

	private static final long serialVersionUID = 1L;

	/** {@inheritDoc} */
	public int compare( final IRule rule1, final IRule rule2 ) {
		final int rank1 = rule1.getRank();
		final int rank2 = rule2.getRank();
		final IHierarchyObject parent1 = ( ( Rule )rule1 ).getHost();
		final IHierarchyObject parent2 = ( ( Rule )rule2 ).getHost();
		// Both positions default to 0. For example, two rules of rank 2 hosted at (3,10) and (3,4)
		// have equal rows, so the columns decide: 10 > 4 gives 1.
		int row1 = 0, col1 = 0, row2 = 0, col2 = 0;
		if ( parent1 instanceof IDataField ) {
			row1 = ( ( IDataField )parent1 ).getRow();
			col1 = ( ( IDataField )parent1 ).getCol();
		}
		if ( parent2 instanceof IDataField ) {
			row2 = ( ( IDataField )parent2 ).getRow();
			col2 = ( ( IDataField )parent2 ).getCol();
		}
		
		if ( rank1 == rank2 ) {
			if ( row1 < row2 ) {
				return -1;
			}
			if ( row1 > row2 ) {
				return 1;
			}
			if ( col1 < col2 ) {
				return -1;
			}
			if ( col1 > col2 ) {
				return 1;
			}
		} else {
			if ( rank1 < rank2 ) {
				return -1;
			}
			if ( rank1 > rank2 ) {
				return 1;
			}
		}

		return 0; 

	}
}
