/*
 * Watch result holding the expression text, value, error messages and a debug exception. The
 * errors array is copied when stored and again on every read, so callers cannot change the stored
 * messages.
 */
package com.zallador.naturalone.natural.execdebug.core.model;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IWatchExpressionResult;

public class NatWatchExpressionResult implements IWatchExpressionResult
{
  private String expression;
  private IValue value;
  private String[] errors;
  private DebugException debugException;

  public NatWatchExpressionResult(String expression, IValue value, String[] errors,
                                  Exception exception)
  {
    this.expression = expression;
    this.value = value;
    // The exception argument must be null or a DebugException, because it is cast without a check.
    this.debugException = (DebugException) exception;

    if (errors != null)
    {
      this.errors = errors.clone();
    }
  }

  public String[] getErrorMessages()
  {
    return errors != null ? errors.clone() : null;
  }

  public DebugException getException()
  {
    return debugException;
  }

  public String getExpressionText()
  {
    return expression;
  }

  public IValue getValue()
  {
    return value;
  }

  /**
   * Returns false both for a null errors array and for an empty one.
   */
  public boolean hasErrors()
  {
    return (errors != null && errors.length > 0);
  }
}
