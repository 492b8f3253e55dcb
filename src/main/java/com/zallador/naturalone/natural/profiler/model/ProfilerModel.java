package com.zallador.naturalone.natural.profiler.model;

import com.zallador.naturalone.natural.paltransactions.external.IPalTransactions;
import com.zallador.naturalone.natural.profiler.model.internal.EEventType;
import com.zallador.naturalone.natural.profiler.model.internal.IDataCollectingEvent;
import com.zallador.naturalone.natural.profiler.model.internal.IEnumerateEvents;
import com.zallador.naturalone.natural.profiler.model.internal.IProfilerModel;
import com.zallador.naturalone.natural.profiler.model.internal.ITraceEvent;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * The model class which contains the trace events of the profiler.
 * 
 */
public class ProfilerModel extends DataCollectModel implements IProfilerModel {

	/**
	 * A constant that identifies the serializable status of this class and its subclasses.
	 */
	private static final long serialVersionUID = 1L;

	/** The trace events hold by the model, in their original (reception) order. */
	private List<ITraceEvent> events = new ArrayList<ITraceEvent>();
	/**
	 * This is the last ordinal handed out. It starts at 0, so the first trace event gets ordinal
	 * 1, and it never decreases on removal, so ordinals are not reused.
	 */
	private int serial;

	/**
	 * This holds the consolidated entry returned for the previous event. It is credited with the
	 * time that passes until the next event arrives.
	 */
	private IDataCollectingEvent lastEvent;
	/**
	 * These are the raw times of the previous consolidated event, saved before that event's own
	 * times were zeroed.
	 */
	private long lastTime;
	private long lastCpuTime;

	/** The user ID of the database to be selected by the profiler model. */
	private String initUserID = EMPTY_STRING;

	/**
	 * The default enables every type. Arrays.asList returns a fixed-size list backed by the values
	 * array.
	 */
	private Collection<EEventType> filterTraceEvents = Arrays.asList(EEventType.values());

	// One day in microseconds.
	private static final long USEC_PER_DAY = 86400000000L;

	/**
	 * Reattaches the deserialized trace events to this model.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// Trace events need their back-reference to this model after reading, just as
		// addTraceEvent sets it.
		for (ITraceEvent event : events) {
			((TraceEvent) event).setModel(this);
		}
	}

	/**
	 * Two lists are generated. The one list contains the traces entries ordered by their appearance during the
	 * datacollecting session. The other list contains the traces sorted by their types. Thus this method places the
	 * event into both Lists and sets other properties.
	 * 
	 * @param event
	 *            The trace event for which we are adding.
	 * @return return true if the trace event was added
	 */
	private boolean addTraceEvent(ITraceEvent event) {
		// events and eventsByCategory use separate locks. Between the two blocks a reader can see
		// the event in the ordered list but not yet in its category.
		synchronized (events) {
			if (!events.add(event))
				return false;
		}
		synchronized (eventsByCategory) {
			@SuppressWarnings("unchecked")
			List<ITraceEvent> categoryEvents = (List<ITraceEvent>) eventsByCategory[event.getType().ordinal()];
			if (categoryEvents == null)
				categoryEvents = new ArrayList<ITraceEvent>();
			if (!categoryEvents.add(event))
				return false;
		}
		// The ordinal and model are assigned only after both lists accepted the event. Listeners
		// are notified last, with old value null to mark an addition.
		event.setOrdinal(++serial);
		((TraceEvent) event).setModel(this);

		firePropertyChange(PROP_EVENT, null, event);
		return true;

	}

	/**
	 * Checks if the event type is among the trace events to be processed.
	 * 
	 * @param e
	 *            The trace event to check.
	 * @return <code>true</code> if the event should be added as trace event.
	 */
	private boolean isEnableTraceEvent(ITraceEvent e) {
		Collection<EEventType> traceEvents = getTraceEventsToBeProcessed();
		// A null filter disables all trace events; it does not mean "all types".
		if (traceEvents == null) {
			return false;
		}
		return traceEvents.contains(e.getType());
	}

	/**
	 * Checks if the event type is among the consolidated events to be processed.
	 * 
	 * @param e
	 *            The trace event to check.
	 * @return <code>true</code> if the event should be added as consolidated event.
	 */
	private boolean isEnableConsolidatedEvent(ITraceEvent e) {
		Collection<EEventType> consolidatedEvents = getConsolidatedEventsToBeProcessed();
		if (consolidatedEvents == null) {
			return false;
		}
		return consolidatedEvents.contains(e.getType());
	}

	/**
	 * Gets the list of trace events hold by the model, in their original (reception) order. Note that modifying the list
	 * returned by this method has no effect on the model.
	 * 
	 * 
	 * @return The trace events hold by the model, in their original (reception) order. The list cannot be
	 *         <code>null</code>.
	 */
	@Override
	public List<ITraceEvent> getEvents() {
		synchronized (events) {
			return new ArrayList<ITraceEvent>(events);
		}
	}

	/**
	 * A list named event by category is defined. The length is of Event types. The ordinal values of the event types
	 * position the particular traces type in the list.
	 */
	protected List<?>[] eventsByCategory = new ArrayList<?>[EEventType.NUM_EVENT_TYPES];

	public ProfilerModel(IPalTransactions palTransactions) {
		super(palTransactions);

		// Every slot is filled, so lookups by type ordinal find a list. Every EEventType ordinal
		// must be below NUM_EVENT_TYPES, or indexing throws.
		for (int i = 0; i < EEventType.NUM_EVENT_TYPES; i++) {
			eventsByCategory[i] = new ArrayList<ITraceEvent>();
		}
	}

	/**
	 * Enumerates all trace event of this model and notes each occurred event.
	 * 
	 * @param callback
	 *            The interface which defines the needed methods for enumeration.
	 * 
	 * @return Result of the enumeration.
	 */
	public Object enumerateEvents(IEnumerateEvents callback) {
		// The lock is held for the whole enumeration, so adding or removing trace events blocks
		// while callbacks run. A callback returning true stops early, but endEnumeration is still
		// called.
		synchronized (events) {
			callback.beginEnumeration(this, events.size());
			for (ITraceEvent event : events) {
				if (callback.enumerateEvent(this, event)) {
					break;
				}
			}
			return callback.endEnumeration(this);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean addEvent(IBaseEvent event) {
		// Events already marked consolidated bypass both filters and go straight to the
		// superclass.
		if (event.isConsolidated()) {
			return super.addEvent(event);
		} else if (event instanceof ITraceEvent) {
			ITraceEvent e = (ITraceEvent) event;
			boolean isEnableConsolidatedEvent = isEnableConsolidatedEvent(e);
			boolean isEnableTraceEvent = isEnableTraceEvent(e);
			// An event whose type is enabled for neither list is rejected.
			if (!isEnableConsolidatedEvent && !isEnableTraceEvent)
				return false;
			if (isEnableTraceEvent) {
				if (!addTraceEvent(e))
					return false;
			}
			if (isEnableConsolidatedEvent) {
				// Modify this trace event and copy it before it is
				// added as consolidated event as it is added as single
				// trace event as well and thus may be used in multiple
				// places.
				if (isEnableTraceEvent(e)) {
					e = (ITraceEvent) e.clone();
				}
				// Synchronize the time between current and previous
				// event.
				if (lastEvent != null) {
					// The elapsed time wraps at one day. For example, a previous time of
					// 86,399,000,000 and a current time of 1,000,000 give (86,400,000,000 +
					// 1,000,000 − 86,399,000,000) % 86,400,000,000 = 2,000,000. Adding
					// USEC_PER_DAY keeps the dividend non-negative.
					lastEvent.setTime(lastEvent.getTime() + ((ProfilerModel.USEC_PER_DAY + e.getTime() - lastTime) % ProfilerModel.USEC_PER_DAY));
					// CPU time has no wrap-around, so its difference is added unchanged.
					lastEvent.setCpuTime(lastEvent.getCpuTime() + (e.getCpuTime() - lastCpuTime));
				}

				// The raw times must be saved here, before they are reset to zero below.
				lastTime = e.getTime();
				lastCpuTime = e.getCpuTime();

				// Reset the call duration of the event to be consolidated.
				e.setTime(0);
				e.setCpuTime(0);

				// At this point, we have a consolidated event for
				// sure.
				e.setCount(1);
				e.setConsolidated(true);
				// The returned entry, not e, receives the next event's time difference.
				lastEvent = addConsolidatedEvent(e);
			}
			return true;
		} else
			return false;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean removeEvent(IBaseEvent event) {
		if (event.isConsolidated()) {
			return super.removeEvent(event);
		} else if (event instanceof ITraceEvent) {
			// Removal runs in reverse order of addition. If the category list has the event but
			// the ordered list does not, it stays removed from its category and false is returned.
			synchronized (eventsByCategory) {
				@SuppressWarnings("unchecked")
				List<ITraceEvent> categoryEvents = (List<ITraceEvent>) eventsByCategory[event.getType().ordinal()];
				if (categoryEvents == null)
					return false;
				// List.remove matches by equals, which these events define by content. An equal
				// but different instance may be the one removed.
				if (!categoryEvents.remove(event))
					return false;
			}

			synchronized (events) {
				if (!events.remove(event))
					return false;
			}

			firePropertyChange(PROP_EVENT, event, null);
			return true;
		}
		return false;
	}

	/**
	 * Gets the user ID of the database to be selected by the model.
	 * 
	 * @return The user ID of the database to be selected by the model.
	 */
	public String getInitUserID() {
		return initUserID;
	}

	/**
	 * Sets the user ID of the database to be selected by the model.
	 * 
	 * @param initUserID
	 *            New user ID.
	 * @return This object to allow chained method calls.
	 */
	public IProfilerModel setInitUserID(String initUserID) {
		String oldInitUserID = this.initUserID;
		// The comparison uses the trimmed value, but the untrimmed argument is what gets stored
		// and reported. A null argument throws NullPointerException.
		if (!initUserID.trim().equals(oldInitUserID)) {
			this.initUserID = initUserID;
			firePropertyChange(PROP_INIT_USER_ID, oldInitUserID, initUserID);
		}
		return this;
	}

	/**
	 * Gets the a collection of trace events to be processed.
	 * 
	 * @return The a collection of trace events to be processed.
	 */
	public Collection<EEventType> getTraceEventsToBeProcessed() {
		return filterTraceEvents;
	}

	/**
	 * Sets the a collection of trace events to be processed
	 * 
	 * @param traceEvents
	 *            The a collection of trace events to be processed.
	 */
	public void setTraceEventsToBeProcessed(Collection<EEventType> traceEvents) {
		// The collection is stored by reference, not copied. Null disables trace-event storage for
		// later additions.
		filterTraceEvents = traceEvents;

	}

	@Override
	public ITraceEvent getEvent(int index) {
		synchronized (events) {
			// An index out of range yields null instead of an exception.
			return index >= 0 && index < events.size() ? events.get(index) : null;
		}
	}

}
