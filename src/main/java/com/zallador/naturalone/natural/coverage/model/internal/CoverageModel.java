package com.zallador.naturalone.natural.coverage.model.internal;

import com.zallador.naturalone.natural.paltransactions.external.IPalTransactions;
import com.zallador.naturalone.natural.profiler.model.AbstractEventModel;
import com.zallador.naturalone.natural.profiler.model.IBaseEvent;
import com.zallador.naturalone.natural.profiler.model.internal.EEventType;
import com.zallador.naturalone.natural.profiler.model.internal.IEnumerateEvents;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The coverage event model handles the events from loaded log files or from the
 * PAL-transactions which are the resulting events from a launch. All coverage events are kept
 * in memory.
 */
public class CoverageModel extends AbstractEventModel implements ICoverageModel {

    private static final long serialVersionUID = 1L;

    /**
     * The events by category i.e. the list of events of a category.
     */
    protected List<?>[] eventsByCategory = new ArrayList[EEventType.NUM_EVENT_TYPES];

    /**
     * The list of the recorded code coverage events.
     */
    protected List<ICoverageEvent> coverageEvents = new ArrayList<ICoverageEvent>();

    /**
     * Map of the coverage events that maps each code coverage event to itself.
     */
    protected Map<ICoverageEvent, ICoverageEvent> coverageMap = new HashMap<ICoverageEvent, ICoverageEvent>();

    /**
     * The standard constructor for a default event model.
     * 
     * @param palTransactions
     *            the PAL-transactions record
     */
    public CoverageModel(IPalTransactions palTransactions) {
        super(palTransactions);
    }

    /**
     * The optimized {@code enumerateConsolidatedEvents} method. The provided {@code callback} handles the enumeration
     * of the consolidated coverage events.
     * 
     * @param callback
     *            the callback method handling the enumeration of events.
     * @return the result of the enumeration.
     */
    @Override
    public Object enumerateConsolidatedEvents(final IEnumerateEvents callback) {
        // The lock is held for the whole enumeration, so adds and removals wait for the callback.
        // A true from enumerateEvent stops early, but endEnumeration still runs.
        synchronized (coverageEvents) {
            callback.beginEnumeration(this, coverageEvents.size());
            for (ICoverageEvent event : coverageEvents) {
                if (callback.enumerateEvent(this, event)) {
                    break;
                }
            }
            return callback.endEnumeration(this);
        }
    }

    @Override
    public boolean addEvent(IBaseEvent event) {
        // addCoverageEvent returns either the existing or the new event, never null, so this is
        // true even for duplicates. Non-ICoverageEvent arguments throw ClassCastException.
        return addCoverageEvent((ICoverageEvent) event) != null;
    }

    @Override
    public boolean removeEvent(IBaseEvent event) {
        // The map lock is released before the list lock is taken. removeEvent never holds both,
        // while addCoverageEvent nests map then list.
        synchronized (coverageMap) {
            // Removal is by equality. The stored instance, not the argument, is then removed from
            // the list and reported as the old value.
            event = coverageMap.remove(event);
            if (event == null) {
                return false;
            }
        }
        synchronized (coverageEvents) {
            if (!coverageEvents.remove(event)) {
                return false;
            }
            // Notify of removal
            firePropertyChange("EVENT", event, null);
            return true;
        }
    }

    /**
     * Add the provided profiler event to the coverage map. If there exists already such an event, no new event will
     * be added, but the found original will be returned. If the provided event is not in the map, the provided event
     * itself will be returned. In that case, the provided event will be appended to the event list.
     *
     * @param event the profiler event that shall be added or checked.
     * @return the existing coverage event or the provided event, if it was not in the map.
     */
    protected ICoverageEvent addCoverageEvent(final ICoverageEvent event) {
        // Lookup uses equals/hashCode, so an event equal to a stored one is not added again. The
        // list keeps each distinct event once, in insertion order. Changing an equality field
        // after adding makes later lookups miss it.
        synchronized (coverageMap) {
            final ICoverageEvent existing = coverageMap.get(event);
            if (existing == null) {
                coverageMap.put(event, event);
                synchronized (coverageEvents) {
                    coverageEvents.add(event);
                    // The model is set and the change is fired only for newly added events.
                    event.setModel(this);
                    firePropertyChange("PROP_COVERAGE", null, event);
                }
                return event;
            }
            return existing;
        }
    }


}
