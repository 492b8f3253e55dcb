/*
 * Node labelled with its event's statement text, so statements with the same text under one parent
 * merge. Its hit count is the program-start total for the "Initialization" label and the statement
 * total otherwise.
 */
package com.zallador.naturalone.natural.profiler.model.hotspots.consolidated;

import com.zallador.naturalone.natural.profiler.model.internal.IDataCollectingEvent;

public class HotSpotStatement extends AbstractHotSpot implements IHotSpotStatement
{
  public HotSpotStatement(IHotSpot parent, IDataCollectingEvent event, IHotSpotModel model, IHotSpotModelListener listener)
  {
    super(parent, event, model, listener);
    setLabel(getStatement());
  }

  public String getStatement()
  {
    return getEvent().getStatement();
  }

  @Override
  public long getHitCount()
  {
    return getLabel().equals("Initialization") ? getProgramStarts() : getStatementCount(); //$NON-NLS-1$
  }
}
