/*
 * Pairs a watch expression, fixed for the object's life, with the variable last found for it. The
 * variable may be null and can be replaced with setVariable.
 */
package com.zallador.natural.devenv.services.debug.variables;

import org.eclipse.debug.core.model.IExpression;

/**
 * A watch expression of the expressions view with the debug variable it was last evaluated to.
 */
public class NatWatchExpression {

	private final IExpression expression;

	/**
	 * Not final, so the same entry is kept and only its variable is swapped.
	 */
	private Object variable;

	/**
	 * @param expression the watch expression
	 * @param variable its variable, may be null
	 */
	public NatWatchExpression(IExpression expression, Object variable) {
		this.expression = expression;
		this.variable = variable;
	}

	public IExpression getExpression() {
		return expression;
	}

	public Object getVariable() {
		return variable;
	}

	public void setVariable(Object variable) {
		this.variable = variable;
	}
}
