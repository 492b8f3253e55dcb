package com.zallador.naturalone.natural.profiler.model;

import com.zallador.naturalone.natural.paltransactions.external.IPalTransactions;
import com.zallador.naturalone.natural.profiler.model.internal.EEventType;
import com.zallador.naturalone.natural.profiler.model.internal.IDataCollectModel;
import com.zallador.naturalone.natural.profiler.model.internal.IDataCollectingEvent;
import com.zallador.naturalone.natural.profiler.model.internal.IEnumerateEvents;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Data collect model. It allows to create, read and delete consolidated data entries.
 * </p>
 */
public
class DataCollectModel extends AbstractEventModel implements IDataCollectModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Empty by default. The collection is stored and returned as given, and this class does not
	 * filter with it itself.
	 */
	private Collection<EEventType> filterConsolidatedEvents = Collections.emptySet();

	/*
	 * Consolidated events in the order they were first added; the map yields
	 * the stored instance for an equal event.
	 */
	protected List<IDataCollectingEvent>			consolidatedEvents = new ArrayList<IDataCollectingEvent>();
	protected Map<IDataCollectingEvent,IDataCollectingEvent>	consolidationMap = new HashMap<IDataCollectingEvent, IDataCollectingEvent>();

	/**
	 * @param palTransactions The PAL records associated with this profiler data (may be <code>null</code>).
	 */
	public
	DataCollectModel(IPalTransactions palTransactions)
	{
		super(palTransactions);
	}

	public Object
	enumerateConsolidatedEvents(IEnumerateEvents callback)
	{
		// The lock is held for the whole enumeration, so concurrent adds and removes wait. A true
		// result from the callback stops early, and endEnumeration still runs.
		synchronized (consolidatedEvents)
		{
			callback.beginEnumeration(this, consolidatedEvents.size());

			for (IDataCollectingEvent event : consolidatedEvents)
			{
				if (callback.enumerateEvent(this, event))
					break;
			}

			return callback.endEnumeration(this);
		}
	}

	public boolean
	addEvent(IBaseEvent event)
	{
		// Returns true for any non-null event, including one merged into an existing entry. Other
		// event classes throw ClassCastException.
		return addConsolidatedEvent((IDataCollectingEvent)event) != null;
	}

	public boolean
	removeEvent(IBaseEvent event)
	{
		synchronized (consolidationMap)
		{
			// Replaced by the stored instance, which is the one held in the list and passed to
			// listeners.
			event = consolidationMap.remove(event);
			if (event == null)
				return false;
		}

		synchronized (consolidatedEvents)
		{
			// The locks are taken one after another here, while addConsolidatedEvent nests the
			// list lock inside the map lock. Both use the same order.
			if (!consolidatedEvents.remove(event))
				return false;

			firePropertyChange("EVENT", event, null);
			return true;
		}
	}

	public void
	setConsolidatedEventsToBeProcessed(Collection<EEventType> eventTypes)
	{
		this.filterConsolidatedEvents = eventTypes;
	}

	public Collection<EEventType>
	getConsolidatedEventsToBeProcessed()
	{
		return filterConsolidatedEvents;
	}

	public List<IDataCollectingEvent>
	getConsolidatedEvents()
	{
		// Returns the live list, not a copy. Callers that iterate should hold its lock, as
		// enumerateConsolidatedEvents does.
		return consolidatedEvents;
	}

	/**
	 * Adds the given event to the list of consolidated events and returns it.
	 * If an event with the same identity exists already, the event is consolidated
	 * with it and the <em>existing</em> event instance is returned.
	 * @param ev The event to add.
	 * @return The event that was added (an existing event if consolidation occurred).
	 */
	protected IDataCollectingEvent
	addConsolidatedEvent(IDataCollectingEvent ev)
	{
		synchronized (consolidationMap)
		{
			// Lookup uses equals and hashCode, which ignore count, time and CPU time. Events that
			// differ only in measured values therefore merge.
			IDataCollectingEvent	existing = consolidationMap.get(ev);
			if (existing == null)
			{
				consolidationMap.put(ev, ev);

				synchronized (consolidatedEvents)
				{
					consolidatedEvents.add(ev);
					((DataCollectingEvent)ev).setModel(this);
					// The model is set only on first add; a merged event keeps no model.
					firePropertyChange("CONSOLIDATED_EVENT", null, ev);
				}

				return ev;
			}

			// The argument is not stored. Only the existing entry's own setters fire changes, and
			// no CONSOLIDATED_EVENT is fired.
			existing.consolidate(ev);

			return existing;
		}
	}
}
