package com.zallador.naturalone.natural.profiler.monitor.manager;

import com.zallador.naturalone.natural.profiler.utilityprotocol.IEventProcessor;
import com.zallador.naturalone.natural.profiler.utilityprotocol.IUtilityDispatcher;

import java.util.Date;

/**
 * This interface represents a monitor session.
 * 
 */
public interface IMonitorSession {

    /**
     * This method returns dispatcher for the monitor session.
     * 
     * @return dispatcher for the monitor session
     */
    IUtilityDispatcher getDispatcher();

    /**
     * This method starts a monitor session.
     * 
     * @param options monitor session options
     * @param eventProcessor the event processor
     * @throws Exception if the session could not be started
     */
    void start(final IMonitorOptions options, final IEventProcessor eventProcessor) throws Exception;

    /**
     * This method stops a monitor session.
     * 
     * @param waitForCompletion indicates if the method waits for completion
     * @param timeout amount of time to wait for retrieve thread completion
     */
    void terminate(final boolean waitForCompletion, final int timeout);

    /**
     * This method cancels a monitor session.
     * 
     * @param waitForCompletion indicates if the method waits for completion
     */
    void cancel(final boolean waitForCompletion);

    /**
     * This method returns indicator if is cancel in progress.
     * 
     * @return indicator if is cancel in progress
     */
    boolean isCancelInProgress();

    /**
     * This method returns id for the monitor session.
     * 
     * @return id for the monitor session
     */
    String getSessionID();

    /**
     * This method returns {@link IServerAccess} representing the server.
     * 
     * @return {@link IServerAccess} representing the server
     */
    IServerAccess getConnection();

    /**
     * This method starts the retrieval for a monitor session and the execution of the event processor.
     * 
     * @param waitForCompletion indicates if submit or execute method of the ExecutorService should be used
     */
    void processRecords(final boolean waitForCompletion);

    /**
     * This method returns the starting time of the monitor session.
     * 
     * @return the starting time of the monitor session
     */
    Date getStartingTime();

    /**
     * This method sets password to be used for connecting to monitored server.
     * 
     * @param ndvPassword password to be used to access the monitored
     */
    void setNdvPassword(final String ndvPassword);

    /**
     * This method sets token to be used for connecting to monitored server.
     * 
     * @param ndvToken token to be used to access the monitored
     */
    void setNdvToken(char[] ndvToken);

	/**
     * This method performs cleanup of resources used by monitor session.
     */
    void cleanup();
}
