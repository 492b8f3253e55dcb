package com.zallador.naturalone.natural.profiler.monitor.manager;

import com.zallador.naturalone.natural.profiler.model.internal.EEventType;

import java.util.Set;

/**
 * A trace session represents a trace operation in the Natural server.
 * The data collected by the trace session will be available to the profiler for later analysis.
 * 
 */
public interface ITraceSession {
    /**
     * Starts a trace session with given {@link IServerAccess} and the filtered events provided as a {@link Set}.
     * 
     * @param server the {@link IServerAccess} to be used for this trace session
     * @param natPanel the panel to be used at the Natural server
     * @param filter the events to be used for the event filtering
     * @param noRuns the number of runs
     * @throws Exception if something went wrong, especially connecting to the remote server
     * 
     * @see ITraceSession#start(IServerAccess, String, Set)
     */
    void start(final IServerAccess server, final String natPanel, final Set<EEventType> filter, int noRuns) throws Exception;

    /**
     * Starts a trace session with given {@link IServerAccess} and the filtered events provided as a {@link Set}.
     * 
     * @param server the {@link IServerAccess} to be used for this trace session
     * @param natPanel the panel to be used at the Natural server
     * @param events the filtered events to be used for the event filtering
     * @throws Exception if something went wrong, especially connecting to the remote server
     * 
     * @see ITraceSession#start(IServerAccess, String, Set, int)
     */
    void start(final IServerAccess server, final String natPanel, final Set<EEventType> events) throws Exception;

    /**
     * Stops a trace session while synchronizing waits for termination of already executed calls to the UMS when parameter 'wait' 
     * is set to 'true' or doesn't wait for termination of already executed calls to the UMS when the parameter is set to 'false'.<br><br>
     * 
     * The Job sends a Stop request which actually stops the tracing. Also the recorded trace data will be 
     * sent by the UMS to the Profiler if there is event tracing active. When closing the file, UMS sends a
     * SetResourceReply to the Profiler Job indicating the number of trace records and the file length.
     * 
     * @param wait flag indicating whether we should wait for reply from server, true, or not, false,
     * if true, run in monitor thread, if false, run in ui thread
     * @param context for asynchronous execution this marks the context where this action is stopped
     * @see ITraceSession#disconnect()
     */
    void stop(final boolean wait, final Object context);

    /**
     * Disconnects the connection of the trace session.
     */
    void disconnect();

    /**
     * Returns an string representation of the session id.
     * 
     * @return the id of the session
    */
    String getSessionId();
    
}
