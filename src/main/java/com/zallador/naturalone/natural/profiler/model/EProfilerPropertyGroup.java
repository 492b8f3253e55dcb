/*
 * Names the sections that EProfilerProperty constants are sorted into, each with an English
 * heading returned by getLabel.
 */
package com.zallador.naturalone.natural.profiler.model;

import java.io.Serializable;

/**
 * Profiler property groups.
 */
public enum EProfilerPropertyGroup implements Serializable
{
    GENERAL("General Info"), //$NON-NLS-1$
    RESOURCE("Profiler Resource File"), //$NON-NLS-1$
    MONITOR_SESSION("Monitor Session"), //$NON-NLS-1$
    TRACE_SESSION("Trace Session"), //$NON-NLS-1$
    DATA_PROCESSING("Data Processing"), //$NON-NLS-1$
    EVENT_TYPE_STATS("Event Type Statistics"), //$NON-NLS-1$
    MONITOR_PAUSE_STATS("Monitor Pause Statistics"), //$NON-NLS-1$
    FILTER_STATS("Filter Statistics"), //$NON-NLS-1$
    DATA_CONSOLIDATION("Data Consolidation"), //$NON-NLS-1$
    COVERAGE("Coverage"), //$NON-NLS-1$
    TRANSACTION("Transaction"); //$NON-NLS-1$

    /**
     * Fixed at construction; it is display text kept separate from the constant name.
     */
    private String label;

    EProfilerPropertyGroup(String label)
    {
        this.label = label;
    }

    public String getLabel()
    {
        return label;
    }
}
