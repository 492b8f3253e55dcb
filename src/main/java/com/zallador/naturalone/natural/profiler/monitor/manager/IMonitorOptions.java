package com.zallador.naturalone.natural.profiler.monitor.manager;

/**
 * This interface represents the option set for a monitor session.
 * Valid values are defined with the respective getter and setter methods.
 */
public interface IMonitorOptions {
    /**
     * Returns the interface test level for this monitor session.
     * @return the interface test level
     */
    int getInterfaceTestLevel();

    /**
     * Sets the interface test level for this monitor session.
     * @param interfaceTestLevel the interface test level
     */
    void setInterfaceTestLevel(final int interfaceTestLevel);

    /**
     * Returns the buffer trace level for the buffer trace.
     * @return the buffer trace level
     */
    int getTraceLevel();

    /**
     * Sets the buffer trace level for the buffer trace.
     * @param traceLevel the buffer trace level
     */
    void setTraceLevel(final int traceLevel);

    /**
     * Returns the library for the buffer trace (only used with Windows).
     * @return the library for the buffer trace (only Windows)
     */
    String getTraceLibrary();

    /**
     *  Sets the library for the buffer trace (only used with Windows).
     * @param traceLibrary library for the buffer trace (only Windows)
     */
    void setTraceLibrary(final String traceLibrary);

    /**
     * Returns the name of the buffer trace file.
     * @return the name of the buffer trace file
     */
    String getTraceName();

    /**
     * Sets the name of the buffer trace file. Without extension - one of the following extensions
     * are added to the trace name: .NTR (buffer trace), .NTE (event trace),
     * .NTX (resource utilization)
     * @param traceName the name of the buffer trace file
     */
    void setTraceName(final String traceName);

    /**
     * Returns the additional info for the buffer trace
     * (using level 5 or 9 the resource buffer is written to disk with the
     * additional info as a memo record within the buffer trace).
     * @return the additional info for the buffer trace
     */
    String getTraceInfo();

    /**
     * Sets the additional info for the buffer trace
     * (using level 5 or 9 the resource buffer is written to disk with the
     * additional info as a memo record within the buffer trace).
     * @param traceInfo the additional info for the buffer trace
     */
    void setTraceInfo(final String traceInfo);

    /**
     * Returns the interval for the sampling (used with consolidated tracing)
     * @return sampling interval in milliseconds, 0 = no sampling
     */
    int getSamplingInterval();

    /**
     * Sets the interval for the sampling (used with consolidated tracing).
     * @param samplingInterval sampling interval in milliseconds, 0 = no sampling - all events are traced
     */
    void setSamplingInterval(final int samplingInterval);

    /**
     * Returns if consolidation is active or not.
     * @return <code>true</code> if consolidation is active,
     * <code>false</code> otherwise
     */
    boolean isConsolidation();

    /**
     * Sets if consolidation is active or not.
     * @param consolidation <code>true</code> if consolidation is active,
     * <code>false</code> otherwise
     */
    void setConsolidation(final boolean consolidation);

    /**
     * Returns the count of events that after being fired trigger the
     * consolidation data transfer. The counter starts at the buffer size,
     * so at the start of the monitor session and each time the buffer is
     * filled the consolidation data is transferred to the Profiler.
     * @return the count of events that triggers sending consolidated trace data
     */
    int getConsolidationInterval();

    /**
     * Sets the count of events that after being fired trigger the
     * consolidation data transfer. The counter starts at the buffer size,
     * so at the start of the monitor session and each time the buffer is
     * filled the consolidation data is transferred to the Profiler.
     * @param consolidationInterval the count of events that triggers sending consolidated trace data
     */
    void setConsolidationInterval(final int consolidationInterval);

    /**
     * Sets IResourceLocator object for this monitor session.
     * @param resourceLocator IResourceLocator object
     */
    void setResourceLocator(final IResourceLocator resourceLocator);

    /**
     * Returns IResourceLocator object for this monitor session.
     * @return IResourceLocator object
     */
    IResourceLocator getResourceLocator();

    /**
     * Returns if resource tracing is active or not.
     * @return <code>true</code> if resource trace is active,
     * <code>false</code> otherwise
     */
    boolean isTraceResource();

    /**
     * Sets if resource tracing is active or not.
     * @param status <code>true</code> if resource trace is active,
     * <code>false</code> otherwise
     */
    void setTraceResource(final boolean status);

    /**
     * Returns if resource tracing info is replaced when a monitor session starts or not.
     * @return <code>true</code> if resource trace info is replaced,
     * <code>false</code> otherwise
     */
    boolean isTraceResourceReplace();

    /**
     * Sets if resource tracing info is replaced when a monitor session starts or not.
     * @param status <code>true</code> if resource trace info is replaced,
     * <code>false</code> otherwise
     */
    void setTraceResourceReplace(final boolean status);

    /**
     * Returns how much space is allocated on Natural server to store resource tracing info.
     * @return size of allocated space for resource tracing info
     */
    int getTraceResourceSize();

    /**
     * Sets how much space is allocated on Natural server to store resource tracing info.
     * @param size size of allocated space for resource tracing info
     */
    void setTraceResourceSize(final int size);

    /**
     * Returns if event tracing is active or not.
     * @return <code>true</code> if event tracing is active,
     * <code>false</code> otherwise
     */
    boolean isTraceEvent();

    /**
     * Sets if event tracing is active or not.
     * @param trace <code>true</code> if event tracing is active,
     * <code>false</code> otherwise
     */
    void setTraceEvent(final boolean trace);

    /**
     * Returns a load module name to filter the tracing.
     * Tracing only applies for specified load module, thereby reducing the amount of data collected.
     * @return a load module name
     */
    String getTraceResourceName();

    /**
     * Sets a load module name to filter the tracing.
     * Tracing only applies for specified load module, thereby reducing the amount of data collected.
     * @param name a load modul name
     */
    void setTraceResourceName(final String name);
}
