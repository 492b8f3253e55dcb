/*
 * Node for one program in one library, labelled as the program followed by the library in
 * parentheses; for example, program MAIN in library APPS gives "MAIN (APPS)". Its hit count is the
 * number of program starts summed from its children. It also remembers whether any
 * NATURAL_STATEMENT event was routed through it.
 */
package com.zallador.naturalone.natural.profiler.model.hotspots.consolidated;

import com.zallador.naturalone.natural.profiler.model.internal.EEventType;
import com.zallador.naturalone.natural.profiler.model.internal.EProgramType;
import com.zallador.naturalone.natural.profiler.model.internal.IDataCollectingEvent;

import java.util.List;

public class HotSpotObject extends AbstractHotSpot implements IHotSpotObject
{
  private boolean isStatementEventRecognized = false;

  public HotSpotObject(IHotSpot parent, IDataCollectingEvent event, IHotSpotModel model, IHotSpotModelListener listener)
  {
    super(parent, event, model, listener);
    setLabel(getProgram() + " (" + getProgramLibrary() + ")"); //$NON-NLS-1$ //$NON-NLS-2$
  }

  @Override
  public IHotSpot addChildren(IDataCollectingEvent event, List<Class<? extends IHotSpot>> classes)
  {
    if (event.getType() == EEventType.NATURAL_STATEMENT)
    {
      // Set before delegating, so it holds even when the child nodes already existed; it is never
      // cleared.
      isStatementEventRecognized = true;
    }

    return super.addChildren(event, classes);
  }

  public String getProgramLibrary()
  {
    return getEvent().getProgramLibrary();
  }

  public String getProgram()
  {
    return getEvent().getCurrentProgram();
  }

  public EProgramType getType()
  {
    return getEvent().getProgramType();
  }

  @Override
  public long getHitCount()
  {
    return getProgramStarts();
  }

  @Override
  public boolean hasStatementEvents()
  {
    return isStatementEventRecognized;
  }

}
