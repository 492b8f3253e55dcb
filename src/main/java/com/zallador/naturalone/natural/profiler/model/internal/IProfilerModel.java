package com.zallador.naturalone.natural.profiler.model.internal;

import java.util.Collection;
import java.util.List;

/**
 * Interface for profiler model.
 */
public interface IProfilerModel extends IDataCollectModel {
    /**
     * @return events
     */
    public List<ITraceEvent> getEvents();

    /**
     * @return event from given index
     */
    public ITraceEvent getEvent(int index);

    /**
     * Enumerates events by given enumerate operation.
     * @param enumerate operation
     */
    public Object enumerateEvents(IEnumerateEvents operation);

    /**
     * @return initial user ID
     */
    public String getInitUserID();

    /**
     * Sets initial user ID.
     * @param initial user ID
     * @return this
     */
    public IProfilerModel setInitUserID(String initUserId);
	
    /**
     * @return the trace event types to be processed
     */
    public Collection<EEventType> getTraceEventsToBeProcessed();

    /**
     * Sets the trace event types to be processed.
     * @param traceEvents
     */
    public void setTraceEventsToBeProcessed(Collection<EEventType> traceEvents);
   

}
