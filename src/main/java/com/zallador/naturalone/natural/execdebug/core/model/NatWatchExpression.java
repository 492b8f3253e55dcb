/*
 * Wraps a workbench watch expression and its variable in the inherited implementation and adds
 * only a type in this package.
 */
package com.zallador.naturalone.natural.execdebug.core.model;

import org.eclipse.debug.core.model.IExpression;

/**
 * A watch expression of the Natural debugger with its variable.
 */
public class NatWatchExpression extends com.zallador.natural.devenv.services.debug.variables.NatWatchExpression {

	public NatWatchExpression(IExpression expression, Object variable) {
		super(expression, variable);
	}
}
