/*
 * Supplies the equality rule the base expression pool uses: an entry matches when, cast to an
 * Eclipse IExpression, its expression text equals the given string exactly, case included.
 */
package com.zallador.naturalone.natural.execdebug.core.variables;

import com.zallador.natural.devenv.services.debug.variables.AbstractExpressionPool;

import org.eclipse.debug.core.model.IExpression;

/**
 * Pool of expressions
 */
public class NatExpressionPool extends AbstractExpressionPool {
  /**
   * @see com.zallador.natural.devenv.services.debug.variables.AbstractExpressionPool#isEqual(java.lang.Object,
   *      java.lang.String)
   */
  protected boolean isEqual(Object expression, String strExpression) {
    IExpression natExpression = (IExpression) expression;
    return natExpression.getExpressionText().equals(strExpression);
  }
}
