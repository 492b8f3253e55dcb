/*
 * Node labelled "Session" whose hit count is fixed at 1; since every session shares that label,
 * one such node forms per parent, and its other totals are summed from its children.
 */
package com.zallador.naturalone.natural.profiler.model.hotspots.consolidated;

import com.zallador.naturalone.natural.profiler.model.internal.IDataCollectingEvent;

public class HotSpotSession extends AbstractHotSpot implements IHotSpotSession
{
  public HotSpotSession(IHotSpot parent, IDataCollectingEvent event, IHotSpotModel model, IHotSpotModelListener listener)
  {
    super(parent, event, model, listener);
    setLabel("Session"); //$NON-NLS-1$
  }

  @Override
  public long getHitCount()
  {
    return 1;
  }

}
