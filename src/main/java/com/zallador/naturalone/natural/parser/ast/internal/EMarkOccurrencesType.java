package com.zallador.naturalone.natural.parser.ast.internal;

/**
 * What the editor marks the occurrences of.
 */
public enum EMarkOccurrencesType {
	/** the variable at the offset */
	VARIABLES,
	/** the object called at the offset */
	CALLED_OBJECTS;
}
