/*
 * Starts a Natural program under the profiler on top of the debugger launch. It opens a monitor
 * connection, builds a profiler model for it and registers a session descriptor in the shared
 * session history. It then starts a monitor session that feeds the model through a ModelUpdater. A
 * trace session on a second connection reuses the monitor's session id and logs on to the launch
 * library. Only after all this succeeds is a termination listener registered, and the base launch
 * run. That listener stops both sessions when this launch ends and then removes itself from the
 * shared listener set.
 */
package com.zallador.naturalone.natural.profiler.launcher;

import com.zallador.natural.oidc.OIDCTokenType;
import com.zallador.naturalone.natural.common.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.common.security.internal.NaturalSecureStorage;
import com.zallador.naturalone.natural.common.server.external.INdvConnection;
import com.zallador.naturalone.natural.common.server.external.OIDCHandler;
import com.zallador.naturalone.natural.execdebug.core.launcher.internal.NatDebuggerLaunchDelegate;
import com.zallador.naturalone.natural.paltransactions.external.IPalTransactions;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;
import com.zallador.naturalone.natural.profiler.main.StatusUtil;
import com.zallador.naturalone.natural.profiler.model.ModelUpdater;
import com.zallador.naturalone.natural.profiler.model.internal.EEventType;
import com.zallador.naturalone.natural.profiler.model.internal.IProfilerModel;
import com.zallador.naturalone.natural.profiler.model.internal.ProfilerModelObjectFactory;
import com.zallador.naturalone.natural.profiler.monitor.manager.IMonitorSession;
import com.zallador.naturalone.natural.profiler.monitor.manager.IServerAccess;
import com.zallador.naturalone.natural.profiler.monitor.manager.ITraceSession;
import com.zallador.naturalone.natural.profiler.monitor.manager.MonitorOptions;
import com.zallador.naturalone.natural.profiler.monitor.manager.MonitorSession;
import com.zallador.naturalone.natural.profiler.monitor.manager.ServerAccess;
import com.zallador.naturalone.natural.profiler.monitor.manager.TraceSession;
import com.zallador.naturalone.natural.profiler.preferences.PreferenceAccess;
import com.zallador.naturalone.natural.profiler.preferences.ProfilerPreferences;
import com.zallador.naturalone.natural.profiler.ui.views.sessionview.ISessionDescriptor;
import com.zallador.naturalone.natural.profiler.ui.views.sessionview.ProfilerSessionHistory;
import com.zallador.naturalone.natural.profiler.ui.views.sessionview.TraceSessionDescriptor;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.ILaunchesListener2;

/**
 * Launch Delegate for nat profiler.
 */
public class NatProfilerLaunchDelegate extends NatDebuggerLaunchDelegate {

    /**
     * Each listener adds itself in its constructor and removes itself once its launch terminates,
     * so the set holds exactly the listeners still waiting.
     */
    private Set<LaunchTerminationListener> launchListeners = new HashSet<LaunchTerminationListener>();

    /**
     * Binds one launch to its monitor and trace sessions so they can be shut down when that
     * launch, and no other, terminates.
     */
    private final class LaunchTerminationListener implements ILaunchesListener2 {


        private ILaunch launch;
        private IMonitorSession monitorSession;
        private ITraceSession traceSession;

        public LaunchTerminationListener(ILaunch launch, IMonitorSession monitorSession,
                ITraceSession traceSession) {
            this.launch = launch;
            this.monitorSession = monitorSession;
            this.traceSession = traceSession;
            launchListeners.add(this);
        }

        public void launchesRemoved(ILaunch[] launches) {
        }

        public void launchesChanged(ILaunch[] launches) {
        }

        public void launchesAdded(ILaunch[] launches) {
        }

        /**
         * Only the first terminated launch equal to this listener's launch is handled: the
         * listener unregisters itself, stops the trace session and terminates the monitor session,
         * then breaks out of the loop.
         */
        public synchronized void launchesTerminated(ILaunch[] launches) {

            for (ILaunch currentLaunch : launches) {
                if (currentLaunch.equals(launch)) {
                    ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
                    launchManager.removeLaunchListener(this);

                    // The "natural.exec.lastmsg" preference decides whether stopping the trace
                    // session retrieves the last message.
                    boolean isRetrieveLastmsg = NaturalPreferenceContext.getPreferenceStore()
                            .getBoolean("natural.exec.lastmsg");

                    traceSession.stop(isRetrieveLastmsg, currentProject);

                    IServerAccess monitorSessionConnection = monitorSession.getConnection();
                    // Terminate is skipped when the monitor has no connection or the connection is
                    // no longer connected.
                    if (monitorSessionConnection != null
                            && monitorSessionConnection.getConnection().isConnected()) {
                        monitorSession.terminate(true, 3000);
                    }
                    launchListeners.remove(this);
                    break;
                }
            }
        }

    }

    /**
     * The specified sampling interval if it is enabled else <code>0</code> value will be set as
     * sampling interval which will disable the sampling in the monitor.
     * 
     * @return the sampling interval
     */
    private int getSamplingInterval() {
        int samplingInterval = 0;
        if (PreferenceAccess.isSamplingEnabled()) {
            samplingInterval = PreferenceAccess.getSamplingInterval();
        }
        return samplingInterval;
    }

    @Override
    protected void init(ILaunchConfigurationWorkingCopy configurationCopy) throws CoreException {
        super.init(configurationCopy);

    }

    @Override
    protected void launch(String mode, final ILaunch launch, String[] rtProxyArguments)
            throws CoreException {

        // Both connections made below use this NDV connection, the launch's library user and the
        // same trust store path and password.
        INdvConnection ndvConnection = currentProject.getConnection().getNdvConnection();
        String sslTrustStorePath = NaturalPreferenceContext.getPreferenceStore().getString(
                "natural.ssl.truststore");
        String sslTrustStorePwd = NaturalSecureStorage.getInstance().getTrustStorePassword();

        IServerAccess monitorConnection = new ServerAccess(ndvConnection,
                launchArguments.getLibraryFuser(), sslTrustStorePath, sslTrustStorePwd, true);
        ProfilerModelObjectFactory profilerModelObjectFactory = new ProfilerModelObjectFactory();
        IProfilerModel profilerModel = profilerModelObjectFactory.createProfilerModel(monitorConnection
                .getConnection());

        boolean traceEventEnabled = PreferenceAccess.isEventTraceEnabled();
        // With event tracing off, null is passed here and consolidation is switched on below, so
        // exactly one of the two modes is active.
        profilerModel.setTraceEventsToBeProcessed(traceEventEnabled ? PreferenceAccess.getTraceEvents()
                : null);

        // Every event type is consolidated.
        profilerModel.setConsolidatedEventsToBeProcessed(Arrays.asList(EEventType.values()));

        IMonitorSession monitorSession = new MonitorSession(monitorConnection);
        // The descriptor enters the history before the monitor starts, so it is already there if a
        // later step throws a CoreException.
        ISessionDescriptor sessionDescriptor = new TraceSessionDescriptor(monitorSession, profilerModel, launch,
                naturalObject);
        // Add new session to the session data.
        ProfilerSessionHistory.getInstance().addSession(sessionDescriptor);

        OIDCHandler oidcHandler = OIDCHandler.getInstance();
        // An OIDC ID token is used when OIDC is active and a provider exists; otherwise a password
        // is set only if a utility trace user is configured, and in any other case neither is set.
        if (ndvConnection.isOIDCActive() && oidcHandler != null && oidcHandler.getOIDCProvider() != null) {
            monitorSession.setNdvToken(oidcHandler.getOIDCProvider().getTokenStorage()
                    .retrieveToken(OIDCTokenType.ID));
        }
        else if (ndvConnection.getUtilityTraceUser() != null) {
            monitorSession.setNdvPassword(ndvConnection.getPwd());
        }

        try {
            MonitorOptions monitorOptions = new MonitorOptions(ProfilerPreferences.getInstance(),
                    getSamplingInterval());

            // For example, tracing enabled gives consolidation false, tracing disabled gives
            // consolidation true.
            monitorOptions.setConsolidation(!traceEventEnabled);
            monitorSession.start(monitorOptions, new ModelUpdater(profilerModel));
        } catch (Exception e) {
            // Any failure while building the options or starting the monitor aborts the launch
            // before a trace connection is opened.
            throw new CoreException(StatusUtil.newError("Unable to start the monitor session", e));
        }

        monitorSession.processRecords(false);

        // separate server connection for the trace session
        IServerAccess serverAccessTraceSession = new ServerAccess(currentProject.getConnection().getNdvConnection(),
            launchArguments.getLibraryFuser(), sslTrustStorePath, sslTrustStorePwd, true);
        // This second connection carries the trace session and the library logon, and becomes the
        // active server below.
        IPalTransactions palTransactionsTraceSession = serverAccessTraceSession.getConnection();

        TraceSession traceSession = new TraceSession();

        try {
            // use the monitor session id as trace session id!
            traceSession.start(serverAccessTraceSession, monitorSession.getSessionID(),
                    PreferenceAccess.getEventsForTraceSession(), PreferenceAccess.getRDCFlags());
        } catch (Exception e) {
            // A PalResultException flagged as a warning lets the launch continue; any other
            // exception aborts it with a CoreException.
            if (e instanceof PalResultException) {
                PalResultException result = (PalResultException) e;
                if (result.isWarning()) {
                    // it was just a warning, ignore it
                } else {
                    throw new CoreException(StatusUtil.newError("Unable to start the profiler session", e));
                }
            } else {
                throw new CoreException(StatusUtil.newError("Unable to start the profiler session", e));
            }
        }

        try {
            // On logon failure both sessions are stopped here, using the same calls the
            // termination listener would make, before the CoreException is thrown.
            palTransactionsTraceSession.logon(launchArguments.getLibrary());
        } catch (Exception e) {
            // No listener is registered yet, so the sessions are stopped here.
            traceSession.stop(false, currentProject);
            monitorSession.terminate(true, 3000);
            throw new CoreException(StatusUtil.newError("Unable to logon to library "
                    + launchArguments.getLibrary()));
        }

        setActiveNaturalServer(palTransactionsTraceSession);

        // fill launch listener set
        ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();

        // Registration happens before the base launch runs, so a termination reported during or
        // after it reaches this listener.
        launchManager.addLaunchListener(new LaunchTerminationListener(launch, monitorSession,
                traceSession));

        super.launch(mode, launch, rtProxyArguments);
    }


}
