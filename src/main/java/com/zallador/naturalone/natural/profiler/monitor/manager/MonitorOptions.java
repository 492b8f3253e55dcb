/*
 * Holds the mutable option values that a monitor session reads when it starts: interface test and
 * trace levels, trace file naming, event and resource tracing switches, consolidation and sampling
 * settings, and an optional resource locator. Every constructor ends up in the two-argument one,
 * which copies the preference values when preferences are given and then sets the sampling
 * interval, which preferences never supply. The setters store values exactly as given, with no
 * range checks. MonitorSession.start reads the resource locator to choose between opening a
 * resource and initializing a buffer pool.
 */
package com.zallador.naturalone.natural.profiler.monitor.manager;

import com.zallador.naturalone.natural.profiler.preferences.ProfilerPreferences;

/**
 * This class represents the option set for a monitor session.
 * Valid values are defined with the respective getter and setter methods.
 */
public class MonitorOptions implements IMonitorOptions {

    /**
     * These initializers are the values that stay in effect when the constructor receives null
     * preferences.
     */
    private int interfaceTestLevel = 0;
    private int traceLevel = 0;
    private String traceLibrary = "";
    private String traceName = "";
    private boolean traceEvent = false;
    private boolean traceResource = false;
    private String traceResourceName = "";
    /**
     * 16 * 1024 * 1024 = 16,777,216, the default resource tracing space kept when no preferences
     * are supplied.
     */
    private int traceResourceSize = 16 * 1024 * 1024;
    private String traceInfo = "";
    private boolean traceResourceReplace = false;
    private boolean consolidation = false;
    private int consolidationInterval = 0;
    /**
     * No initializer is needed, because every constructor path assigns the sampling interval
     * explicitly.
     */
    private int samplingInterval;
    /**
     * Stays null unless the three-argument constructor or setResourceLocator supplies one.
     * MonitorSession.start then calls initBufferPool instead of opening a resource with retries.
     */
    private IResourceLocator resourceLocator;

    /**
     * Initializes a new instance with default values.
     * 
     */
    public MonitorOptions() {
        // Null preferences leave every field at its initializer, and the sampling interval becomes
        // 0.
        this(null, 0);
    }

    /**
     * This constructor creates a new monitor session option set based on
     * the values from the local Profiler preferences.
     * 
     * @param prefs ProfilerPreferences object used to get monitor session options
     * @param samplingInterval the interval between samples
     */
    public MonitorOptions(final ProfilerPreferences prefs, final int samplingInterval) {
        // With null preferences the copy is skipped entirely, so a partial copy never happens.
        if (prefs != null) {
            setInterfaceTestLevel(prefs.getInterfaceTestLevel());
            setTraceLevel(prefs.getTraceLevel());
            setTraceLibrary(prefs.getTraceLibrary());
            setTraceName(prefs.getTraceName());
            setTraceEvent(prefs.isTraceEvent());
            setTraceResource(prefs.isTraceResource());
            setTraceResourceName(prefs.getTraceResourceName());
            setTraceResourceReplace(prefs.isTraceResourceReplace());
            setTraceResourceSize(prefs.getTraceResourceSize());
            setTraceInfo(prefs.getTraceInfo());
            setConsolidation(prefs.isConsolidation());
            setConsolidationInterval(prefs.getConsolidationInterval());
        }
        // Runs outside the null check, so the caller's interval applies whether or not preferences
        // were given.
        setSamplingInterval(samplingInterval);
    }

    /**
     * This constructor creates a new monitor session option set based on the
     * values from the local Profiler preferences.
     * 
     * @param prefs ProfilerPreferences object used to get monitor session options
     * @param resourceLocator IResourceLocator object used to get the resource properties
     * 
     */
    public MonitorOptions(final ProfilerPreferences prefs, final IResourceLocator resourceLocator) {
        // Passing 0 means a session configured with a resource locator always starts with a
        // sampling interval of 0.
        this(prefs, 0);
        // Runs after the preference copy, because that copy never touches the locator.
        setResourceLocator(resourceLocator);
    }

    @Override
    public int getInterfaceTestLevel() {
        return interfaceTestLevel;
    }

    @Override
    public void setInterfaceTestLevel(final int interfaceTestLevel) {
        this.interfaceTestLevel = interfaceTestLevel;
    }

    @Override
    public int getTraceLevel() {
        return traceLevel;
    }

    @Override
    public void setTraceLevel(final int traceLevel) {
        this.traceLevel = traceLevel;
    }

    @Override
    public String getTraceLibrary() {
        return traceLibrary;
    }

    @Override
    public void setTraceLibrary(final String traceLibrary) {
        this.traceLibrary = traceLibrary;
    }

    @Override
    public String getTraceName() {
        return traceName;
    }

    @Override
    public void setTraceName(final String traceName) {
        this.traceName = traceName;
    }

    @Override
    public int getSamplingInterval() {
        return samplingInterval;
    }

    @Override
    public void setSamplingInterval(final int samplingInterval) {
        this.samplingInterval = samplingInterval;
    }

    @Override
    public boolean isTraceResource() {
        return traceResource;
    }

    @Override
    public void setTraceResource(final boolean status) {
        traceResource = status;
    }

    @Override
    public boolean isTraceResourceReplace() {
        return traceResourceReplace;
    }

    @Override
    public void setTraceResourceReplace(final boolean status) {
        traceResourceReplace = status;
    }

    @Override
    public int getTraceResourceSize() {
        return traceResourceSize;
    }
    
    @Override
    public void setTraceResourceSize(final int size) {
        traceResourceSize = size;
    }

    @Override
    public boolean isTraceEvent() {
        return traceEvent;
    }

    @Override
    public void setTraceEvent(final boolean status) {
        traceEvent = status;
    }

    @Override
    public String getTraceResourceName() {
        return traceResourceName;
    }

    @Override
    public void setTraceResourceName(final String name) {
        traceResourceName = name;
    }
    
    @Override
    public String getTraceInfo() {
        return traceInfo;
    }

    @Override
    public void setTraceInfo(final String info) {
        traceInfo = info;
    }
    
    @Override
    public boolean isConsolidation() {
        return consolidation;
    }
    
    @Override
    public void setConsolidation(final boolean status) {
        consolidation = status;
    }
    
    @Override
    public int getConsolidationInterval() {
        return consolidationInterval;
    }
    
    @Override
    public void setConsolidationInterval(final int count) {
        consolidationInterval = count;
    }
       
    @Override
    public void setResourceLocator(final IResourceLocator resourceLocator) {
        // Stores the caller's reference rather than a copy, so later changes to that locator are
        // seen by any session that reads these options.
        this.resourceLocator = resourceLocator;
    }

    @Override
    public IResourceLocator getResourceLocator() {
        return resourceLocator;
    }
   
}
