/*
 * Feeds a coverage view with live data for one server-side object by opening a coverage monitor
 * session against that object's server. retrieve stores the view. openWithCoverage then builds a
 * monitor connection from the object's NDV connection and the SSL trust store settings, creates a
 * coverage model on it, and hands that model to the view. It then starts the session with a
 * ModelUpdater that writes incoming events into the same model. Failures while starting are
 * wrapped as CoreException, which retrieve prints. After a successful start the instance registers
 * as a workbench listener, so the session is cleaned up once the workbench has shut down.
 */
package com.zallador.naturalone.natural.coverage.view;

import com.zallador.natural.oidc.OIDCTokenType;
import com.zallador.naturalone.natural.common.interfaces.external.INdvObject;
import com.zallador.naturalone.natural.common.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.common.security.internal.NaturalSecureStorage;
import com.zallador.naturalone.natural.common.server.external.INdvConnection;
import com.zallador.naturalone.natural.common.server.external.OIDCHandler;
import com.zallador.naturalone.natural.coverage.model.internal.CoverageModelObjectFactory;
import com.zallador.naturalone.natural.coverage.model.internal.ICoverageModel;
import com.zallador.naturalone.natural.profiler.main.StatusUtil;
import com.zallador.naturalone.natural.profiler.model.ModelUpdater;
import com.zallador.naturalone.natural.profiler.monitor.manager.IMonitorSession;
import com.zallador.naturalone.natural.profiler.monitor.manager.IResourceLocator;
import com.zallador.naturalone.natural.profiler.monitor.manager.IServerAccess;
import com.zallador.naturalone.natural.profiler.monitor.manager.MonitorOptions;
import com.zallador.naturalone.natural.profiler.monitor.manager.MonitorSession;
import com.zallador.naturalone.natural.profiler.monitor.manager.ResourceLocator;
import com.zallador.naturalone.natural.profiler.monitor.manager.ServerAccess;
import com.zallador.naturalone.natural.profiler.preferences.ProfilerPreferences;
import com.zallador.naturalone.natural.profiler.utilityprotocol.EProtocoltype;
import com.zallador.naturalone.natural.profiler.utilityprotocol.UtilityProtocolException;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.PlatformUI;

public class CoverageViewNdvInput extends AbstractCoverageViewInput implements ICoverageViewNdvInput, IWorkbenchListener {


    /**
     * Set in retrieve before openWithCoverage runs; openWithCoverage calls setup on it, so it must
     * be assigned by then.
     */
    private ICoverageView coverageView = null;

    private INdvObject ndvObject;


    /**
     * Created in openWithCoverage; postShutdown calls cleanup on it, and that listener is
     * registered only after start returns normally.
     */
    private IMonitorSession monitorSession;



    /**
     * Static set shared by every instance; an instance is added while openWithCoverage runs,
     * removed when it returns normally, and removed again in postShutdown.
     */
    private static Set<CoverageViewNdvInput> listeners = new HashSet<CoverageViewNdvInput>();

    public CoverageViewNdvInput(final INdvObject ndvObject) {
        super();
        this.ndvObject = ndvObject;
    }


    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.coverage.view.AbstractCoverageViewInput#retrieve(
     * com.zallador.naturalone.natural.coverage.view.ICoverageView)
     */
    @Override
    protected void retrieve(final ICoverageView covView) {
        // Must be stored before openWithCoverage, which passes the new model to this view through
        // setup.
        this.coverageView = covView;
        try {
            listeners.add(this);
            // A CoreException from here is printed rather than rethrown, so callers of retrieve
            // see no failure.
            openWithCoverage(ndvObject);
            listeners.remove(this);
        }
        catch (CoreException e) {
            e.printStackTrace();
        }
    }


    /**
     * Sets up the coverage model and starts a coverage monitor session for the given object.
     */
    private void openWithCoverage(final INdvObject ndvObj) throws CoreException {
        String baseError = "Unable to start monitor session";
        // The object's NDV connection is reused both to build the monitor connection and to decide
        // below whether an OIDC token or a password is sent.
        INdvConnection ndvConnection = ndvObj.getNaturalServer().getNdvConnection();
        String sslTrustStorePath =
            NaturalPreferenceContext.getPreferenceStore().getString("natural.ssl.truststore");
        String sslTrustStorePwd = NaturalSecureStorage.getInstance().getTrustStorePassword();
        // The trust store path comes from the preference store and its password from secure
        // storage; both go into the monitor connection.
        IServerAccess monitorConnection = new ServerAccess(ndvConnection, sslTrustStorePath, sslTrustStorePwd, true);
        ICoverageModel coverageModel =
            new CoverageModelObjectFactory().createCoverageModel(monitorConnection.getConnection());
        this.coverageView.setup(coverageModel);
        this.monitorSession = new MonitorSession(monitorConnection, EProtocoltype.COVERAGE);
        IResourceLocator resourceLocator =
            new ResourceLocator(ndvObj.getObjectName(), ndvObj.getLibrary(), Math.max(ndvObj.getDbid(), 0),
                Math.max(ndvObj.getFnr(), 0));
        try {
            ModelUpdater eventProcessor = new ModelUpdater(coverageModel);
            // Resource names ending in .ncvf, compared case-insensitively (PROG.NCVF matches as
            // well), switch the updater into consolidation mode.
            boolean isCoverageFile = resourceLocator.getResourceName().toLowerCase().endsWith(".ncvf");
            eventProcessor.setConsolidation(isCoverageFile);
            OIDCHandler oidcHandler = OIDCHandler.getInstance();
            // An ID token is sent only when OIDC is active on the connection and both the handler
            // and its provider exist. Otherwise the connection password is sent when a utility
            // trace user is set; if neither holds, no credential is set on the session.
            if (ndvConnection.isOIDCActive() && oidcHandler != null && oidcHandler.getOIDCProvider() != null) {
                this.monitorSession.setNdvToken(
                    oidcHandler.getOIDCProvider().getTokenStorage().retrieveToken(OIDCTokenType.ID));
            }
            else if (ndvConnection.getUtilityTraceUser() != null) {
                this.monitorSession.setNdvPassword(ndvConnection.getPwd());
            }
            // The options combine the profiler preferences with the resource locator, and
            // eventProcessor receives the session's events and updates coverageModel.
            this.monitorSession.start(new MonitorOptions(ProfilerPreferences.getInstance(), resourceLocator), eventProcessor);
        }
        catch (UtilityProtocolException e) {
            StringBuffer message = new StringBuffer(String.format("%s (%s)", baseError, e.getMessage()));
            // Response code 2 adds a hint to upgrade the NDV server; any other code keeps only the
            // base message plus the exception text.
            if (e.getResponseCode() == 2) {
                message
                    .append("\n\nPlease upgrade your NDV server to a newer version that supports this functionality.");
            }
            IStatus status = StatusUtil.newError(message.toString(), e);
            throw new CoreException(status);
        }
        catch (Exception e) {
            IStatus status = StatusUtil.newError(baseError, e);
            throw new CoreException(status);
        }

        // Reached only when start returned normally, so postShutdown can rely on monitorSession
        // being set.
        PlatformUI.getWorkbench().addWorkbenchListener(this);

        // Runs after the workbench listener is registered, so postShutdown still calls cleanup on
        // this session later.
        this.monitorSession.terminate(true, 0);
    }


    /*
     * (non-Javadoc)
     * @see com.zallador.naturalone.natural.coverage.view.ICoverageViewNdvInput#getNdvObject()
     */
    @Override
    public INdvObject getNdvObject() {
        return this.ndvObject;
    }


    /*
     * (non-Javadoc)
     * @see
     * org.eclipse.ui.IWorkbenchListener#preShutdown(org.eclipse.ui.IWorkbench,
     * boolean)
     */
    @Override
    public boolean preShutdown(IWorkbench workbench, boolean forced) {
        // Always lets the workbench shut down; the session cleanup is left to postShutdown.
        return true;
    }


    /*
     * (non-Javadoc)
     * @see
     * org.eclipse.ui.IWorkbenchListener#postShutdown(org.eclipse.ui.IWorkbench
     * )
     */
    @Override
    public void postShutdown(IWorkbench workbench) {
        // Cleans up the session and drops this instance from the shared set once the workbench has
        // shut down.
        this.monitorSession.cleanup();
        listeners.remove(this);
    }
}
