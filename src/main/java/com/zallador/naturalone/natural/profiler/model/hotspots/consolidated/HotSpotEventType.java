/*
 * Node labelled with its event's type label, so under one parent all events of the same type merge
 * into one node whose totals are summed from its children.
 */
package com.zallador.naturalone.natural.profiler.model.hotspots.consolidated;

import com.zallador.naturalone.natural.profiler.model.internal.EEventType;
import com.zallador.naturalone.natural.profiler.model.internal.IDataCollectingEvent;

public class HotSpotEventType extends AbstractHotSpot implements IHotSpotEventType
{
  public HotSpotEventType(IHotSpot parent, IDataCollectingEvent event, IHotSpotModel model, IHotSpotModelListener listener)
  {
    super(parent, event, model, listener);
    setLabel(getEventType().getLabel());
  }

  public EEventType getEventType()
  {
    return getEvent().getType();
  }
}
