/*
 * Exposes the coverage event behind a source statement entry.
 */
package com.zallador.naturalone.natural.coverage.view.model;

import com.zallador.naturalone.natural.coverage.model.internal.ICoverageEvent;

public interface ICoverageSourceStatementEvent
{
  public ICoverageEvent getEvent();
}
