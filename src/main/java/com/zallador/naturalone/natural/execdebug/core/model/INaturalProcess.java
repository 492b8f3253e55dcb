/*
 * A debug platform process that also accepts an IPalTransactions instance through a setter.
 */
package com.zallador.naturalone.natural.execdebug.core.model;

import com.zallador.naturalone.natural.paltransactions.external.IPalTransactions;

import org.eclipse.debug.core.model.IProcess;

public interface INaturalProcess extends IProcess
{
  public void setPalTransactions(IPalTransactions palTransactions);
}
