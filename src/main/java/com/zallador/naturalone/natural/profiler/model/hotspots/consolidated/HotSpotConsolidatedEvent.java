/*
 * Node bound to one collected event: its time, CPU time and hit count are read directly from that
 * event instead of being summed from children. Equality and hashing follow the identity of the
 * event, so each distinct event object gets its own node under a parent. The node listens for
 * property changes on the events passed through it and re-fires them as hot-spot changes, which
 * clears the cached totals of its ancestors; cleanup unregisters all of these listeners.
 */
package com.zallador.naturalone.natural.profiler.model.hotspots.consolidated;

import com.zallador.naturalone.natural.profiler.model.internal.EEventType;
import com.zallador.naturalone.natural.profiler.model.internal.IDataCollectingEvent;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

public class HotSpotConsolidatedEvent extends AbstractHotSpot implements IHotSpotConsolidatedEvent, PropertyChangeListener
{
  /**
   * Identity-based set, so events that are equal but are distinct objects are each tracked and
   * subscribed once.
   */
  private final Set<IDataCollectingEvent> subscribedEvents = Collections.newSetFromMap(new IdentityHashMap<IDataCollectingEvent, Boolean>());

  public HotSpotConsolidatedEvent(IHotSpot parent, IDataCollectingEvent event, IHotSpotModel model, IHotSpotModelListener listener)
  {
    super(parent, event, model, listener);
  }

  @Override
  public int hashCode()
  {
    final int prime = 31;
    int result = 1;

    result = prime * result + getEvent().hashCode();

    return result;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }

    if (obj == null)
    {
      return false;
    }

    if (getClass() != obj.getClass())
    {
      return false;
    }

    final HotSpotConsolidatedEvent other = (HotSpotConsolidatedEvent) obj;

    if (getEvent() != other.getEvent())
    {
      return false;
    }

    return true;
  }

  @Override
  public long getTime()
  {
    return getEvent().getTime();
  }

  @Override
  public long getCpuTime()
  {
    return getEvent().getCpuTime();
  }

  @Override
  public long getHitCount()
  {
    return getEvent().getCount();
  }

  @Override
  public long getStatementCount()
  {
    // Counts as statements only for NATURAL_STATEMENT events; for example, an event with count 5
    // gives 5 statements, and an event of any other type gives 0.
    return getEvent().getType() == EEventType.NATURAL_STATEMENT ? getHitCount() : 0L;
  }

  @Override
  public long getProgramStarts()
  {
    return getEvent().getType() == EEventType.PROGRAM_START ? getHitCount() : 0L;
  }

  @Override
  public IHotSpot addChildren(IDataCollectingEvent event, List<Class<? extends IHotSpot>> classes)
  {
    // Subscribes before delegating, so a call with an empty remaining class list still registers
    // the listener; add returns false for an event already present, which prevents a second
    // registration.
    if (subscribedEvents.add(event))
    {
      event.addPropertyChangeListener(this);
    }
    return super.addChildren(event, classes);
  }

  @Override
  protected void cleanup()
  {
    // The bound event is unsubscribed first and skipped in the loop, so it is not removed twice.
    getEvent().removePropertyChangeListener(this);
    for (IDataCollectingEvent subscribed : subscribedEvents)
    {
      if (subscribed != getEvent())
      {
        subscribed.removePropertyChangeListener(this);
      }
    }
    subscribedEvents.clear();
    super.cleanup();
  }

  public void propertyChange(PropertyChangeEvent evt)
  {
    firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
  }

}
