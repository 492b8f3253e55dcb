package com.zallador.naturalone.natural.profiler.model.internal;

import com.zallador.naturalone.natural.profiler.model.IBaseEvent;
import com.zallador.naturalone.natural.profiler.model.IEventModel;

/**
 * Interface to perform a generalized iteration over events of type {@link IBaseEvent}.
 * 
 */
public interface IEnumerateEvents {
    /**
     * Begins an enumeration.
     * @param eventModel
     * @param eventsToBeProcessed
     */
    public void beginEnumeration(IEventModel eventModel, int eventsToBeProcessed);

    /**
     * Processes an event by this operation.
     * @param eventModel
     * @param event
     * @return <code>true</code>for success, <code>false</code>for error
     */
    public boolean enumerateEvent(IEventModel eventModel, IBaseEvent event);

    /**
     * Ends this enumeration and returns the gathered event data.
     * @param eventModel
     * @return the gathered event data
     */
    public Object endEnumeration(IEventModel eventModel);
}
