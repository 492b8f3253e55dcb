/*
 * The outcome of a variable lookup at an offset. The enum tells whether the offset hit a
 * reference, a definition or nothing, and getSymbolNode gives the definition found.
 */
package com.zallador.naturalone.natural.parser.ast.internal;

/**
 * What the variable at an offset of the source is.
 */
public interface INaturalASTVariableLookupResult {

	/** Where the offset lies. */
	enum EVariableLookupResultType {
		/** on a reference to a variable */
		REFERENCE,
		/** on the definition of a variable */
		DEFINITION,
		/** on no variable */
		NONE
	}

	EVariableLookupResultType getVariableLookupResultType();

	/** @return the definition of the variable, or null */
	INaturalASTSymbolBaseNode getSymbolNode();
}
