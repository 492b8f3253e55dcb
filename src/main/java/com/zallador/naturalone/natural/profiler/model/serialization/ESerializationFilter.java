package com.zallador.naturalone.natural.profiler.model.serialization;

/**
 * possible filters during serialization
 */
public enum ESerializationFilter {
	/**
	 * no filter
	 */
	NONE,
	/**
	 * filter time information
	 */
	TIME,
	/**
	 * filter count information
	 */
	COUNT,
	
	/**
	 * filter database statements before the program load statement
	 */
	DBDA_BEFORE_PL
	
}
