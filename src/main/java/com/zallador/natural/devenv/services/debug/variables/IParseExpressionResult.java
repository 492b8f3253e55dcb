/*
 * Declares what an expression lookup returns: the variable or an error text, its indices, two
 * boolean flags, and a result slot that a caller fills with setResult and reads back with
 * getResult.
 */
package com.zallador.natural.devenv.services.debug.variables;

import com.zallador.naturalone.natural.pal.external.IPalIndices;

/**
 * The outcome of parsing an expression and looking its variable up.
 */
public interface IParseExpressionResult {

	/**
	 * @return the variable found, or null
	 */
	Object getVariable();

	boolean isVArrayElement();

	boolean isXarray();

	/**
	 * @return the evaluation result set for the expression, or null
	 */
	Object getResult();

	void setResult(Object result);

	/**
	 * @return the indices of the expression, or null
	 */
	IPalIndices getIndexInfo();

	/**
	 * @return why no variable was found, or null
	 */
	String getError();
}
