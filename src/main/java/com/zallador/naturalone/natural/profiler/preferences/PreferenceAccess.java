/*
 * Gives static read and write access to the profiler settings in one lazily fetched preference
 * store. Each event type has a boolean key "natural.profiler." plus the event's string, and
 * getEventsForTraceSession merges the selected trace events (when event trace is on), the hot-spot
 * events and the session start and end events into one set. Three timer options share a single int
 * flags key as separate bits, and their setters read, change and write that int. Most settings
 * come with a store-default getter, a current getter and a setter.
 */
package com.zallador.naturalone.natural.profiler.preferences;

import com.zallador.naturalone.natural.common.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.profiler.model.internal.EEventType;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Utility class to access the preferences and configure the trace session accordingly.
 */
public class PreferenceAccess {

    /**
     * Each constant is a distinct single bit (64, 128, 512) in the stored flags int, so each can
     * be tested or toggled without touching the others.
     */
    private static final int RDCFLAG_NO_ELAPSED   = 64;
    private static final int RDCFLAG_NO_CPUTIMER  = 128;
    private static final int RDCFLAG_CPU_TIMEADJ  = 512;
    
    /**
     * Cached after the first lookup, so later calls return the same store.
     */
    private static IPreferenceStore preferenceStore;

    private PreferenceAccess() {}

    /**
     * Retrieve preference store.
     * 
     * @return the natural profiler preference store
     */
    public static IPreferenceStore getPreferenceStore() {
        if (preferenceStore == null) {
            preferenceStore = NaturalPreferenceContext.getPreferenceStore();
        }

        return preferenceStore;
    }

    /**
     * Retrieve event types for trace session.
     * 
     * @return the hot spots events combined with the chosen events (in case the
     *         event trace is enabled)
     */
    public static Set<EEventType> getEventsForTraceSession() {
        // A set, so events that are both selected and needed for hot spots appear only once.
        Set<EEventType> combinedEvents = new HashSet<EEventType>();
        if (isEventTraceEnabled()) {
            combinedEvents.addAll(getTraceEvents());
        }
        combinedEvents.addAll(getHotSpotsEvents());
        
        // always include session init / termination
        combinedEvents.add(EEventType.SESSION_INITIALIZATION);
        combinedEvents.add(EEventType.SESSION_TERMINATION);
        
        return combinedEvents;
    }

    /**
     * Retrieve selected event traces.
     * 
     * @return the set of selected event traces
     */
    public static Set<EEventType> getTraceEvents() {
        Set<EEventType> storedEvents = new HashSet<EEventType>();

        for (EEventType event : EEventType.values()) {
            // A key that was never stored reads as false, so such an event is left out.
            if (getPreferenceStore().getBoolean("natural.profiler." + event.toString())) { //$NON-NLS-1$
                storedEvents.add(event);
            }
        }
        
        return storedEvents;
    }

    
    /**
     * Retrieve eventTypes needed for the hot spots.
     * @param bStatements if <code>true</code> the statements will be profiled
     * @param bFNat if <code>true</code> FNAT events will be profiled
     * @return the eventTypes
     */
    public static Set<EEventType> getHotSpotsEvents(boolean bStatements, boolean bFNat) {
        Set<EEventType> storedEvents = new HashSet<EEventType>();

        // These five events always go in; only statements and FNAT depend on the arguments.
        storedEvents.add(EEventType.PROGRAM_LOAD);
        storedEvents.add(EEventType.PROGRAM_START);
        storedEvents.add(EEventType.PROGRAM_TERMINATION);
        storedEvents.add(EEventType.PROGRAM_RESUME);
        storedEvents.add(EEventType.MONITOR_PAUSE);
        if (bStatements) {
            storedEvents.add(EEventType.NATURAL_STATEMENT);
        }

        if (bFNat) {
            storedEvents.add(EEventType.FNAT);
        }

        return storedEvents;
        
    }
    
    /**
     * Retrieve event types needed for the hot spots of this session.
     * 
     * @param bStatements if <code>true</code> the statements will be profiled
     * @return the event types
     */
    public static Set<EEventType> getHotSpotsEvents(boolean bStatements) {
        // Takes the FNAT choice from the stored preference.
        return getHotSpotsEvents(bStatements, isFNatTraceEnabled());
    }
    
    
    /**
     * Retrieve event types needed for the hot spots of this session.
     * @return the event types
     */
    public static Set<EEventType> getHotSpotsEvents() {
        // Reads the statements preference, and the chained overload then reads the FNAT
        // preference.
        return getHotSpotsEvents(isHotSpotsStatementsEnabled());
    }

    /**
     * Retrieve default event types.
     * 
     * @return default event types (all defined events, but EEventType.UNKNOWN)
     */
    public static Set<EEventType> getDefaultEvents() {
        Set<EEventType> events = new HashSet<EEventType>();

        for (EEventType event : EEventType.values()) {
            // UNKNOWN is the only value left out.
            if (event != EEventType.UNKNOWN) {
                events.add(event);
            }
        }

        return events;
    }

    /**
     * Returns false whenever event trace is disabled, even if the event's own key is true.
     */
    public static boolean isTraceEventActive(EEventType event) {
        boolean active = false;
        
        if (isEventTraceEnabled()) {
            for (EEventType current : getTraceEvents()) {
                if (current == event) {
                    active = true;
                    break;
                }
            }
        }
        
        return active;
    }
    
    /**
     * Sets every event key: first all are set to false, so events missing from eventTypes end up
     * off, then the given ones are set to true.
     */
    public static void enableEventTypes(final Collection<EEventType> eventTypes, boolean init) {
        for (EEventType eventType : EEventType.values()) {
            getPreferenceStore().setValue("natural.profiler." + eventType.toString(), false); //$NON-NLS-1$
        }

        for (EEventType eventType : eventTypes) {
            getPreferenceStore().setValue("natural.profiler." + eventType.toString(), true); //$NON-NLS-1$
        }
        
        // Set STMT default value
        if (init) {
            // Runs after the loop, so with init true NATURAL_STATEMENT ends up false even if
            // eventTypes contains it.
            getPreferenceStore().setValue("natural.profiler." + EEventType.NATURAL_STATEMENT.toString(), false); //$NON-NLS-1$
        }
    }
        
    /**
     * Reads the store's default value rather than the current one, which lets a preference page
     * restore defaults.
     */
    public static boolean isDefaultEventTraceEnabled(){
        return getPreferenceStore().getDefaultBoolean("natural.profiler.eventtrace.enable"); //$NON-NLS-1$
    }

    public static boolean isEventTraceEnabled() {
        return getPreferenceStore().getBoolean("natural.profiler.eventtrace.enable"); //$NON-NLS-1$
    }

    public static void setEventTraceEnabled(boolean isEventTraceEnabled) {
        getPreferenceStore().setValue("natural.profiler.eventtrace.enable", isEventTraceEnabled); //$NON-NLS-1$
    }
    
    public static boolean isDefaultFNatTraceEnabled(){
        return getPreferenceStore().getDefaultBoolean("natural.profiler.hotspots.fnat.enable"); //$NON-NLS-1$
    }
    
    public static boolean isFNatTraceEnabled() {
        return getPreferenceStore().getBoolean("natural.profiler.hotspots.fnat.enable"); //$NON-NLS-1$
    }

    public static void setFNatTraceEnabled(boolean isFNatTraceEnabled) {
        getPreferenceStore().setValue("natural.profiler.hotspots.fnat.enable", isFNatTraceEnabled); //$NON-NLS-1$
    }

    public static boolean isDefaultHotSpotsStatementsEnabled(){
        return getPreferenceStore().getDefaultBoolean("natural.profiler.hotspots.statements.enable"); //$NON-NLS-1$
    }
    
    public static boolean isHotSpotsStatementsEnabled() {
        return getPreferenceStore().getBoolean("natural.profiler.hotspots.statements.enable"); //$NON-NLS-1$
    }

    public static void setStatementTraceEnabled(boolean isStatementTraceEnabled) {
        getPreferenceStore().setValue("natural.profiler.hotspots.statements.enable", isStatementTraceEnabled); //$NON-NLS-1$
    }

    public static int getDefaultRDCFlags(){
        return getPreferenceStore().getDefaultInt("natural.profiler.hotspots.rdc.flags"); //$NON-NLS-1$
    }

    public static int getRDCFlags(){
        return getPreferenceStore().getInt("natural.profiler.hotspots.rdc.flags"); //$NON-NLS-1$
    }

    public static void setRDCFlags(int flags){
        getPreferenceStore().setValue("natural.profiler.hotspots.rdc.flags", flags); //$NON-NLS-1$
    }
    
    /**
     * Tests the bit in the default flags, not in the current ones.
     */
    public static boolean isDefaultNoElapsedTimer(){
        return (getDefaultRDCFlags() & RDCFLAG_NO_ELAPSED) != 0;
    }
    
    public static boolean isNoElapsedTimer(){
        return (getRDCFlags() & RDCFLAG_NO_ELAPSED) != 0;
    }

    /**
     * Changes only this bit: for stored flags 576 (64 + 512), passing false gives 576 & ~64 = 512,
     * and passing true on 512 gives 576.
     */
    public static void setNoElapsedTimer(boolean isNoElapsedTimer){
        int flags = getRDCFlags();
        if (isNoElapsedTimer){
            flags |= RDCFLAG_NO_ELAPSED;
        }else{
            flags &= ~RDCFLAG_NO_ELAPSED;
        }
        setRDCFlags(flags);
    }

    public static boolean isDefaultNoCPUTimer(){
        return (getDefaultRDCFlags() & RDCFLAG_NO_CPUTIMER) != 0;
    }
    
    public static boolean isNoCPUTimer(){
        return (getRDCFlags() & RDCFLAG_NO_CPUTIMER) != 0;
    }

    /**
     * Same read-change-write as setNoElapsedTimer, on bit 128.
     */
    public static void setNoCPUTimer(boolean isNoCPUTimer){
        int flags = getRDCFlags();
        if (isNoCPUTimer){
            flags |= RDCFLAG_NO_CPUTIMER;
        }else{
            flags &= ~RDCFLAG_NO_CPUTIMER;
        }
        setRDCFlags(flags);
    }

    public static boolean isDefaultCPUAdjustEnabled(){
        return (getDefaultRDCFlags() & RDCFLAG_CPU_TIMEADJ) != 0;
    }
    
    public static boolean isCPUAdjustEnabled(){
        return (getRDCFlags() & RDCFLAG_CPU_TIMEADJ) != 0;
    }

    /**
     * Same read-change-write, on bit 512; for stored flags 0, passing true stores 512.
     */
    public static void setCPUAdjustEnabled(boolean isCPUAdjustEnabled){
        int flags = getRDCFlags();
        if (isCPUAdjustEnabled){
            flags |= RDCFLAG_CPU_TIMEADJ;
        }else{
            flags &= ~RDCFLAG_CPU_TIMEADJ;
        }
        setRDCFlags(flags);
    }

    public static int getDefaultSamplingInterval(){
        return getPreferenceStore().getDefaultInt("natural.profiler.hotspots.statements.samplingIntervall"); //$NON-NLS-1$
    }
    
    public static int getSamplingInterval(){
        return getPreferenceStore().getInt("natural.profiler.hotspots.statements.samplingIntervall"); //$NON-NLS-1$
    }

    public static void setSamplingInterval(int interval){
        getPreferenceStore().setValue("natural.profiler.hotspots.statements.samplingIntervall", interval); //$NON-NLS-1$
    }

    public static boolean isDefaultSamplingEnabled(){
        return getPreferenceStore().getDefaultBoolean("natural.profiler.hotspots.statements.samplingEnable"); //$NON-NLS-1$
    }
    
    public static boolean isSamplingEnabled(){
        return getPreferenceStore().getBoolean("natural.profiler.hotspots.statements.samplingEnable"); //$NON-NLS-1$
    }

    public static void setSamplingEnabled(boolean isSamplingEnabled){
        getPreferenceStore().setValue("natural.profiler.hotspots.statements.samplingEnable", isSamplingEnabled); //$NON-NLS-1$
    }

    public static int getDefaultMaxObjects(){
        return getPreferenceStore().getDefaultInt("natural.profiler.hotspots.displaylimits.maxobjects"); //$NON-NLS-1$
    }
    
    public static int getMaxObjects(){
        return getPreferenceStore().getInt("natural.profiler.hotspots.displaylimits.maxobjects"); //$NON-NLS-1$
    }

    public static void setMaxObjects(int maxObjects){
        getPreferenceStore().setValue("natural.profiler.hotspots.displaylimits.maxobjects", maxObjects); //$NON-NLS-1$
    }

    public static String getDefaultDefLayout(){
        return getPreferenceStore().getDefaultString("natural.profiler.hotspots.displaylimits.deflayout"); //$NON-NLS-1$
    }
    
    public static String getDefLayout(){
        return getPreferenceStore().getString("natural.profiler.hotspots.displaylimits.deflayout"); //$NON-NLS-1$
    }

    public static void setDefLayout(String defLayout){
        getPreferenceStore().setValue("natural.profiler.hotspots.displaylimits.deflayout", defLayout); //$NON-NLS-1$
    }
    
}
