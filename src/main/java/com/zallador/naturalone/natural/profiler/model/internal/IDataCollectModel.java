package com.zallador.naturalone.natural.profiler.model.internal;

import com.zallador.naturalone.natural.profiler.model.IEventModel;

import java.util.Collection;
import java.util.List;

/**
 * Interface for data collection model.
 */
public interface IDataCollectModel extends IEventModel {
    /*
     * (non-Javadoc)
     * @see IEventModel#enumerateConsolidatedEvents(IEnumerateEvents)
     */
    @Override
    public Object enumerateConsolidatedEvents(IEnumerateEvents operation);

    /**
     * Sets the event types to be processed.
     * @param eventTypes
     */
    public void setConsolidatedEventsToBeProcessed(Collection<EEventType> eventTypes);

    /**
     * @return event types to be processed
     */
    public Collection<EEventType> getConsolidatedEventsToBeProcessed();

    /**
     * @return list of consolidated events
     */
    public List<IDataCollectingEvent> getConsolidatedEvents();
}
