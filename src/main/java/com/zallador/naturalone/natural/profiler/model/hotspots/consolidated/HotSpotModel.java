/*
 * Owns the root container of the hot-spot tree and relays change events to its registered
 * listeners. The root is created lazily on the first addChildren call, with this model as both its
 * model and its listener, so every node built under it reports changes here. clear disposes the
 * tree, so the next call starts a new one. The model also records whether any NATURAL_STATEMENT
 * event has arrived.
 */
package com.zallador.naturalone.natural.profiler.model.hotspots.consolidated;

import com.zallador.naturalone.natural.profiler.model.internal.EEventType;
import com.zallador.naturalone.natural.profiler.model.internal.IDataCollectingEvent;
import com.zallador.naturalone.natural.profiler.model.internal.IProfilerModel;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

public class HotSpotModel implements IHotSpotModel, IHotSpotModelListener
{
  private List<IHotSpotModelListener> listeners = new ArrayList<IHotSpotModelListener>();

  private HotSpotContainer hotSpotContainer;

  private IProfilerModel profilerModel;

  private boolean isStatementsEnabled;

  private boolean statementsAvailable = false;

  /**
   * @return whether at least one statement was recorded.
   */
  public boolean isStatementsAvailable()
  {
    return statementsAvailable;
  }

  public HotSpotModel(boolean isStatementsEnabled)
  {
    super();
    this.isStatementsEnabled = isStatementsEnabled;
  }

  public IHotSpotContainer getHotSpotContainer()
  {
    return hotSpotContainer;
  }

  public void clear()
  {
    if (hotSpotContainer != null)
    {
      // Disposing first lets the nodes unsubscribe from their events before the root is dropped.
      hotSpotContainer.dispose();
      hotSpotContainer = null;
    }
  }

  public void addListener(IHotSpotModelListener listener)
  {
    // Duplicates are kept, so a listener added twice is notified twice; removeListener drops one
    // occurrence.
    listeners.add(listener);
  }

  public void removeListener(IHotSpotModelListener listener)
  {
    listeners.remove(listener);
  }

  public void modelChanged(PropertyChangeEvent evt)
  {
    for (IHotSpotModelListener listener : listeners)
    {
      listener.modelChanged(evt);
    }
  }

  @Override
  public String toString()
  {
    return "HotSpotModel"; //$NON-NLS-1$
  }

  public void setProfilerModel(IProfilerModel profilerModel)
  {
    this.profilerModel = profilerModel;
  }

  public IProfilerModel getProfilerModel()
  {
    return profilerModel;
  }

  public boolean isStatementsEnabled()
  {
    return isStatementsEnabled;
  }

  public IHotSpot addChildren(IDataCollectingEvent eventType, List<Class<? extends IHotSpot>> classes)
  {
    // Once set, the flag stays true, including across clear.
    if (!statementsAvailable && eventType.getType() == EEventType.NATURAL_STATEMENT)
    {
      statementsAvailable = true;
    }

    if (hotSpotContainer == null)
    {
      // The first event passed in becomes the container's own event.
      hotSpotContainer = new HotSpotContainer(null, eventType, this, this);
      modelChanged(new PropertyChangeEvent(this, "HOT_SPOT", null, hotSpotContainer)); //$NON-NLS-1$
    }

    hotSpotContainer.addChildren(eventType, classes);
    // Always returns null, whether or not nodes were created.
    return null;
  }
}
