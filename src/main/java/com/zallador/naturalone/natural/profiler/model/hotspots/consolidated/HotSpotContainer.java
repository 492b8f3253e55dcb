/*
 * Root node of the hot-spot tree; events whose current program or program library is blank after
 * trimming are refused with null and no children are built, and all other events are added like
 * any other node.
 */
package com.zallador.naturalone.natural.profiler.model.hotspots.consolidated;

import com.zallador.naturalone.natural.profiler.model.internal.IDataCollectingEvent;

import java.util.List;

/**
 * Container for all root-level hot spots.
 * 
 */
public class HotSpotContainer extends AbstractHotSpot implements IHotSpotContainer
{
  public HotSpotContainer(IHotSpot parent, IDataCollectingEvent event, IHotSpotModel model, IHotSpotModelListener listener)
  {
    super(parent, event, model, listener);
  }

  @Override
  public IHotSpot addChildren(IDataCollectingEvent event, List<Class<? extends IHotSpot>> classes)
  {
    return event.getCurrentProgram().trim().isEmpty() || event.getProgramLibrary().trim().isEmpty() ? null : super.addChildren(event, classes);
  }
}
