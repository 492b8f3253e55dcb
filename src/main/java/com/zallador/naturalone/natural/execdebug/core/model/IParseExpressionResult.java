/*
 * Result of parsing a watch expression: the variable found, the isVArrayElement and isXarray
 * flags, its index information, and a watch result that can be replaced.
 */
package com.zallador.naturalone.natural.execdebug.core.model;

import com.zallador.naturalone.natural.execdebug.core.model.internal.NatDebugVariable;
import com.zallador.naturalone.natural.pal.external.IPalIndices;

import org.eclipse.debug.core.model.IWatchExpressionResult;

public interface IParseExpressionResult
{

  public NatDebugVariable getVariable();
  
  public boolean isVArrayElement();
  
  public boolean isXarray();

  public IWatchExpressionResult getResult();

  public void setResult(IWatchExpressionResult result);

  public IPalIndices getIndexInfo();
}
