package com.zallador.naturalone.natural.profiler.monitor.manager;

import com.zallador.naturalone.natural.profiler.launcher.ILaunchConfigurationConstants;
import com.zallador.naturalone.natural.profiler.model.internal.EEventType;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * The TraceEventFilter defines a filter helper for trace calls to the Natural server.
 * 
 * Use this class to set a filter for events reported by the Natural server.
 * 
 */
public class TraceEventFilter implements ILaunchConfigurationConstants {

    /**
     * As a set, adding an event twice has no effect, and the iteration order is unspecified.
     */
    private Set<EEventType> events = new HashSet<>();

    /**
     * Initializes this filter as empty filter.
     */
    public TraceEventFilter() {
    }


    /**
     * Initializes a new instance using provided values and the current Profiler preference store.
     * Enables and disables the various event types according to the values of the Profiler preference store.
     * 
     * @param preferenceStore to be used for initialization values
     * @param combine not evaluated
     */
    public TraceEventFilter(IPreferenceStore preferenceStore, boolean combine) {
        // When event tracing is off, the per-event keys are never read and only the defaults below
        // apply.
        boolean eventTraceActive = preferenceStore.getBoolean("natural.profiler.eventtrace.enable");

        if (eventTraceActive) {
            for (EEventType event : EEventType.values()) {
                // The key is "natural.profiler." plus the event's toString(). A missing key reads
                // as false and removes the event.
                boolean doProfile = preferenceStore.getBoolean("natural.profiler." + event.toString());
                profileEvent(event, doProfile);
            }
        }
        // These follow the loop, so these three events stay enabled even when their own
        // preferences are false.
        profileEvent(EEventType.PROGRAM_LOAD, true); // enable LOAD event by default
        profileEvent(EEventType.PROGRAM_START, true); // enable PROGRAM_START event by default
        profileEvent(EEventType.PROGRAM_TERMINATION, true); // enable PROGRAM_TERMINATION event by default

        // This only adds the event. If statement tracing is off, NATURAL_STATEMENT remains when
        // the loop enabled it.
        boolean statementTraceActive = preferenceStore.getBoolean("natural.profiler.hotspots.statements.enable");
        if (statementTraceActive) {
            profileEvent(EEventType.NATURAL_STATEMENT, true);
        }
    }

    /**
     * Adds or removes the flag so that specified event is filtered or not.
     * 
     * @param event the {@link EEventType} to change the flag for
     * @param status true to add the event to the filter, false to remove it
     */
    public void profileEvent(EEventType event, boolean status) {
        if (status) {
            // event was set to TRUE -> add it to the filter
            events.add(event);
        } else {
            // event was set to FALSE -> remove it from filter list
            events.remove(event);
        }
    }

    /**
     * Checks if specified event is defined.
     * 
     * @param event specified {@link EEventType}
     * @return true if the checked event is defined, false otherwise
     */
    public boolean isActive(EEventType event) {
        return events.contains(event);
    }

    /**
     * Provides the events defined in this filter.
     * 
     * @return a set of defined {@link EEventType} instances 
     */
    public Set<EEventType> getActiveEvents() {
        // This returns the live set, so changes made through it alter this filter.
        return events;
    }

}
