/*
 * Runs one monitor session over an IServerAccess connection. start applies any stored credentials,
 * connects with the connection parameters, builds a UtilityHandler and UtilityDispatcher around
 * the options and event processor, then either opens the resource with retries or initializes a
 * buffer pool, and finally records the session id. processRecords, terminate, cancel and cleanup
 * all work through the dispatcher that start creates. They therefore need a prior start; before it
 * getDispatcher returns null and these calls throw NullPointerException. cleanup falls back to
 * closing the connection directly when cancel throws.
 */
package com.zallador.naturalone.natural.profiler.monitor.manager;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.NaturalPluginTrace;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.paltransactions.external.IPalTransactions;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;
import com.zallador.naturalone.natural.profiler.main.NaturalProfilerPlugin;
import com.zallador.naturalone.natural.profiler.utilityprotocol.CancelMonitorRunnable;
import com.zallador.naturalone.natural.profiler.utilityprotocol.EProtocoltype;
import com.zallador.naturalone.natural.profiler.utilityprotocol.IEventProcessor;
import com.zallador.naturalone.natural.profiler.utilityprotocol.IUtilityDispatcher;
import com.zallador.naturalone.natural.profiler.utilityprotocol.IUtilityHandler;
import com.zallador.naturalone.natural.profiler.utilityprotocol.TerminateMonitorRunnable;
import com.zallador.naturalone.natural.profiler.utilityprotocol.UtilityDispatcher;
import com.zallador.naturalone.natural.profiler.utilityprotocol.UtilityHandler;
import com.zallador.naturalone.natural.profiler.utilityprotocol.UtilityProtocolException;

import java.io.IOException;
import java.util.Date;

/**
 * This class represents a monitor session.
 * 
 */
public class MonitorSession implements IMonitorSession {

    /**
     * Stores the credentials of the server.
     */
    public String serverCredentials = "";

    /**
     * Indicates if a monitor session is active.
     */
    public boolean serverMonitorActive = false;

    /**
     * Stays empty until start completes, because it is assigned only as the last step of start. A
     * start that throws leaves it unchanged.
     */
    private String serverMonitorSessionID = "";
    private IServerAccess monitorSessionConnection;
    private IUtilityDispatcher dispatcher;
    /**
     * Set on the first start only, so later start calls keep the original time.
     */
    private Date startTime;
    /**
     * Set by cancel and never reset in this class.
     */
    private boolean isCancelInProgress = false;

    /**
     * PROFILER unless the second constructor overrides it. The value is passed to the terminate
     * runnable and to record retrieval.
     */
    private EProtocoltype protocoltype = EProtocoltype.PROFILER;

    private String ndvPassword;

    private char[] ndvToken;

    private void setMonitorSessionID(final String serverMonitorSessionID) {
        this.serverMonitorSessionID = serverMonitorSessionID;
    }

    private void setStartTime() {
        if (startTime == null) {
            startTime = new Date(System.currentTimeMillis());
        }
    }

    /**
     * This constructor creates a new monitor session object.
     * 
     * @param server provided {@link IServerAccess} used for this monitor session
     */
    public MonitorSession(final IServerAccess server) {
        monitorSessionConnection = server;
    }

    /**
     * This constructor creates a new monitor session object.
     * 
     * @param server provided {@link IServerAccess} used for this monitor session
     * @param protocoltype used {@link EProtocoltype}
     */
    public MonitorSession(final IServerAccess server, final EProtocoltype protocoltype) {
        this(server);
        this.protocoltype = protocoltype;
    }

    @Override
    public IUtilityDispatcher getDispatcher() {
        return dispatcher;
    }

    @Override
    public void start(final IMonitorOptions options, final IEventProcessor eventProcessor) throws Exception {
        setStartTime();

        IPalTransactions palTransaction = monitorSessionConnection.getConnection();

        // A password takes precedence over a token. When neither was set, the credentials already
        // on the connection stay, such as those ServerAccess applies in its constructor.
        if (ndvPassword != null) {
            palTransaction.setNdvPassword(ndvPassword);
        } else if (ndvToken != null) {
            palTransaction.setNdvToken(ndvToken);
        }

        // Must come before the handler is built and the session id is read, since both use this
        // connection.
        palTransaction.connect(monitorSessionConnection.getConnectionParameter());

        IUtilityHandler utilityHandler = new UtilityHandler(options,
                                                            monitorSessionConnection.getConnection(),
                                                            eventProcessor);

        dispatcher = new UtilityDispatcher(utilityHandler);

        String sessionIdFromPal = monitorSessionConnection.getConnection().getSessionId();

        IResourceLocator resourceLocator = options.getResourceLocator();
        if (resourceLocator != null) {
            int retries = resourceLocator.getRetries();
            // The count means extra attempts. For example, retries = 2 gives attempts at 2, 1 and
            // 0: three tries with two sleeps, then the third failure is rethrown. Only
            // UtilityProtocolException is retried; any other exception ends start at once.
            while (retries >= 0) {
                try {
                    utilityHandler.openResource();
                    break;
                } catch (UtilityProtocolException e) {
                    if (retries == 0) {
                        throw e;
                    }
                    // Thread.sleep takes milliseconds. An interrupt leaves start with
                    // InterruptedException.
                    Thread.sleep(resourceLocator.getRetryDelay());
                    retries--;
                }
            }
        } else {
            utilityHandler.initBufferPool();
        }

        if (NaturalProfilerPlugin.DEBUG_INFO) {
            NaturalPluginTrace.write("com.zallador.naturalone.natural.profiler",
                                     String.format("Starting monitor session %s on server %s",
                                            sessionIdFromPal, monitorSessionConnection));
        }

        // Assigned only after the resource or buffer pool setup succeeded.
        setMonitorSessionID(sessionIdFromPal);
    }

    @Override
    public void terminate(final boolean waitForCompletion, final int timeout) {
        Runnable runnable = new TerminateMonitorRunnable(dispatcher,
                                                         protocoltype,
                                                         monitorSessionConnection.getConnection(),
                                                         timeout);

        // True passes the flag to submit; false hands the runnable to execute and returns at once.
        // The timeout travels inside the runnable.
        if (waitForCompletion) {
            dispatcher.submit(runnable, waitForCompletion);
        } else {
            dispatcher.execute(runnable);
        }
    }

    @Override
    public void cancel(final boolean waitForCompletion) {
        // Set before the cancel runnable is even queued, so isCancelInProgress reports true as
        // soon as cancel is entered.
        isCancelInProgress = true;
        if (NaturalProfilerPlugin.DEBUG_MONITOR_CANCEL) {
            NaturalPluginTrace.write("com.zallador.naturalone.natural.profiler",
                                     "---- cancel Monitorsession:: MonitorSessionStore - cancel()");
        }
        Runnable runnable = new CancelMonitorRunnable(dispatcher, monitorSessionConnection.getConnection());

        if (waitForCompletion) {
            dispatcher.submit(runnable, waitForCompletion);
        } else {
            dispatcher.execute(runnable);
        }
    }

    @Override
    public String getSessionID() {
        return serverMonitorSessionID;
    }

    @Override
    public IServerAccess getConnection() {
        return monitorSessionConnection;
    }

    @Override
    public void processRecords(final boolean waitForCompletion) {
        // The dispatcher comes from start, so this must follow a successful start.
        getDispatcher().startRetrieveRecords(waitForCompletion, protocoltype);
    }

    @Override
    public void cleanup() {
        // A dispatcher that is already shut down needs no cancel, so nothing is done.
        if (!getDispatcher().isShutDown()) {
            IServerAccess naturalServer = getConnection();
            if (naturalServer != null) {

                // Remains true only if cancel throws. The finally block then closes the
                // connection, and the original exception still propagates, since nothing catches
                // it.
                boolean exception = true;
                try {
                    cancel(true);
                    exception = false;
                } finally {
                    // close the connection directly if cancelling failed
                    if (exception) {
                        if (naturalServer != null &&  naturalServer.getConnection().isConnected()) {
                            try {
                                naturalServer.getConnection().close();
                            } catch (IOException | PalResultException e) {
                                // Close failures are only logged, so they never replace the
                                // exception from cancel.
                                NaturalLog.logError(e);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public Date getStartingTime() {
        return startTime;
    }

    @Override
    public boolean isCancelInProgress() {
        return isCancelInProgress;
    }

    @Override
    public void setNdvPassword(final String ndvPassword) {
        // Only stored here; it takes effect on the next start call.
        this.ndvPassword = ndvPassword;
    }

    @Override
    public void setNdvToken(char[] ndvToken) {
        // Keeps the caller's array reference without copying it.
        this.ndvToken = ndvToken;
    }    
}
