/*
 * Declares access to an array's dimension count and its list of IDimension entries.
 */
package com.zallador.naturalone.natural.parser.external;

import java.util.ArrayList;

/**
 * The dimensions of an array.
 */
public interface IArrayDimensionDefinition {

	/** @return the number of dimensions */
	int getDimension();

	ArrayList<IDimension> getDimensionList();
}
