/*
 * Holds the single shared list of Natural development server connections and their tree root
 * nodes, and passes add, update and remove events on to the registered listeners. Connections live
 * in a static NdvConnectionPool, and root nodes live in ndvRootPool. restore reads the saved
 * connections from the plugin's dialog settings into the pool, builds a root node for each one,
 * can connect each node, and notifies listeners. The constructor registers the model as a
 * workbench listener, so preShutdown calls save, which writes each connection property as a string
 * array in pool order. save does nothing until restore has run, and the stored section is then
 * left as it was.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver.external;

import com.zallador.naturalone.natural.common.interfaces.external.INdvBase;
import com.zallador.naturalone.natural.common.interfaces.external.INdvRoot;
import com.zallador.naturalone.natural.common.main.internal.NaturalDevelopmentServer;
import com.zallador.naturalone.natural.common.server.external.EConnectionResult;
import com.zallador.naturalone.natural.common.server.external.INaturalServer;
import com.zallador.naturalone.natural.common.server.external.INdvConnection;
import com.zallador.naturalone.natural.common.server.external.NaturalServerFactory;
import com.zallador.naturalone.natural.common.server.external.NdvConnectionFactory;
import com.zallador.naturalone.natural.common.server.internal.NdvConnectionPool;
import com.zallador.naturalone.natural.ide.main.internal.NaturalIdePlugin;
import com.zallador.naturalone.natural.ide.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.ide.views.ndvserver.INdvConnectionListener;
import com.zallador.naturalone.natural.ide.views.ndvserver.internal.NdvViewRootNode;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.PlatformUI;

public final class NdvConnectionModel implements INdvConnectionModel, IWorkbenchListener {
    /**
     * Name of the dialog settings section that holds every saved connection array.
     */
    private static final String SECTION_NAME = "com.zallador.naturalone.natural.common.server.mappings";
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static NdvConnectionModel INSTANCE = null;
    /**
     * Each TAG_ key below names one string array in the settings section. Index i of every array
     * describes the same connection, in the order of the connection pool.
     */
    private static final String TAG_ENVIRONMENTNAME = "envname";
    private static final String TAG_HOST = "host";
    private static final String TAG_PORT = "port";
    private static final String TAG_PARMS = "parms";
    private static final String TAG_UID = "uid";
    private static final String TAG_FSECDBID = "fsecdbid";
    private static final String TAG_FSECFNR = "fsecfnr";
    private static final String TAG_USESSL = "usessl";
    private static final String TAG_NOSSLAUTHENT = "nosslauthentication";
    private static final String TAG_OIDC = "oidc";
	  
	/**
	 * Set by the first restore call. It stops restore from running twice, and save writes only
	 * once it is true.
	 */
	private boolean isRestored = false;

    /**
     * Listeners are called in registration order.
     */
    private final ArrayList<INdvConnectionListener> listeners = new ArrayList<INdvConnectionListener>(); // to add/update/remove connections
    /**
     * Shared connection pool. readServerConnections fills it without creating root nodes, and the
     * assemble methods read it when saving.
     */
    private static final NdvConnectionPool ndvConnectionPool = NdvConnectionPool.getInstance();
    /**
     * Root nodes in the order they were added. rootNodeEnabled searches this list.
     */
    private final ArrayList<INdvRoot> ndvRootPool = new ArrayList<INdvRoot>(); // to add/update/remove connections

    private NdvConnectionModel() {

        // Registering here is what makes preShutdown, and so save, run when the workbench closes.
        // The workbench must already exist when getInstance is first called.
        PlatformUI.getWorkbench().addWorkbenchListener(this);

    }

    /**
     * Returns the lazily created singleton. The constructor is private, so this is the only way to
     * get the model.
     */
    public static NdvConnectionModel getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new NdvConnectionModel();
        }
        return INSTANCE;
    }

    /**
     * Only forwards the node to every listener. The model keeps no state of its own for updates.
     */
    @Override
    public void update(final INdvBase ndvViewNode) {
        // update all listeners
        for (INdvConnectionListener connectionListener : this.listeners) {
            connectionListener.update(ndvViewNode);
        }
    }

    /**
     * Puts the node's connection into the shared pool, then adds the node through addToPool. Pool
     * order is the order in which save writes connections.
     */
    @Override
    public void add(final INdvRoot ndvViewRootNode, final boolean synchronous) {
        // add connection to its connection pool
        ndvConnectionPool.add(ndvViewRootNode.getNaturalServer().getNdvConnection());
        addToPool(ndvViewRootNode, synchronous);
    }

    /**
     * Adds the node and notifies listeners without touching the connection pool. restore uses this
     * because readServerConnections has already pooled the connection.
     */
    private void addToPool(final INdvRoot ndvViewRootNode, final boolean synchronous) {
        // add node to its pool
        this.ndvRootPool.add(ndvViewRootNode);
        // notify all listeners that we have a new root node + connection
        for (INdvConnectionListener connectionListener : this.listeners) {
            connectionListener.add(ndvViewRootNode, synchronous);
        }
    }

    /**
     * Reverses add: removes the connection from the pool and the node from ndvRootPool, then tells
     * every listener.
     */
    @Override
    public void remove(final INdvRoot ndvViewRootNode) {
        // remove connection from its connection pool
        ndvConnectionPool.remove(ndvViewRootNode.getNaturalServer().getNdvConnection());
        this.ndvRootPool.remove(ndvViewRootNode);
        // notify all listeners that the root node was removed
        for (INdvConnectionListener connectionListener : this.listeners) {
            connectionListener.remove(ndvViewRootNode);
        }
    }

    @Override
    public void registerNdvConnectionListener(final INdvConnectionListener connectioListener) {
        this.listeners.add(connectioListener);
    }

    @Override
    public void unregisterNdvConnectionListener(final INdvConnectionListener connectioListener) {
        this.listeners.remove(connectioListener);
    }

    /**
     * Returns the pooled connections as an array. save builds every stored array from this.
     */
    @Override
    public INdvConnection[] getNdvConnectionArray() {
        return ndvConnectionPool.toArray(new INdvConnection[0]);
    }

    /**
     * @param ndvConnection
     * @return ndv root toolbar icon state
     */
    public boolean rootNodeEnabled(final INdvConnection ndvConnection) {
        boolean isEnabled = true;

        // loop through all nodes and search for the requested environment
        for (INdvRoot current : this.ndvRootPool) {
            if (current.getNaturalServer1().getNdvConnection().getEnvironment().equals(ndvConnection.getEnvironment())) {
                // when node is disabled, connection was NOT successful.
                isEnabled = (current.getConnectionResult() != EConnectionResult.ERROR);
            }
        }
        return isEnabled;
    }

    public ArrayList<INdvRoot> getNdvRootPool() {
        return this.ndvRootPool;
    }

    /**
     * Loads the saved connections into the pool only, with no root nodes and no listener events.
     * The environment array drives the loop. The host, port, parms and uid arrays must have an
     * entry at each index. The other arrays are optional and default to false or 0 when their key
     * is absent. If the section is missing, nothing is added.
     */
    @Override
    public void readServerConnections() {
        final IDialogSettings main = NaturalIdePlugin.getDefault().getDialogSettings();
        final IDialogSettings settings = main.getSection(SECTION_NAME);
        if (settings != null) {
            final String[] envs = settings.getArray(TAG_ENVIRONMENTNAME);

            final String[] host = settings.getArray(TAG_HOST);
            final String[] port = settings.getArray(TAG_PORT);
            final String[] parms = settings.getArray(TAG_PARMS);
            final String[] uid = settings.getArray(TAG_UID);
            final String[] fsecDbId = settings.getArray(TAG_FSECDBID);
            final String[] fsecFnr = settings.getArray(TAG_FSECFNR);

            final String[] usessl = settings.getArray(TAG_USESSL);
            final String[] nosslAuth = settings.getArray(TAG_NOSSLAUTHENT);

            final String[] oidc = settings.getArray(TAG_OIDC);
                        
            // One index shared by all the parallel arrays, so entry i of each array builds
            // connection i.
            int i=0;
            for (String current : envs) {
                final boolean isUseSSL = (usessl != null) ? Boolean.parseBoolean(usessl[i]) : false;
                final boolean isNoSSLAuth = (nosslAuth != null) ? Boolean.parseBoolean(nosslAuth[i]) : false;
                final boolean isOIDC = (oidc != null) ? Boolean.parseBoolean(oidc[i]) : false;
                // The password argument is always the empty string, so no password is read from
                // settings. Ports and FSEC numbers are parsed back from the decimal strings that
                // save writes.
                final INdvConnection ndvConnection = NdvConnectionFactory.newInstance(host[i], Integer.parseInt(port[i]),
                        current, uid[i], "", parms[i], false, (fsecDbId != null) ? Integer.parseInt(fsecDbId[i]) : 0, (fsecFnr != null) ? Integer.parseInt(fsecFnr[i]) : 0, isUseSSL, isNoSSLAuth, isOIDC);
                ndvConnectionPool.add(ndvConnection);
                i++;
            }
        }
    }

    @Override
    public boolean restore(final boolean performConnect) {
    	boolean connectionOk = true;
    	if (!this.isRestored) {
    		this.isRestored = true;
    		// the connections that save() kept in the dialog settings
    		readServerConnections();
    		// Walks every pooled connection, so connections that were already in the pool also get
    		// a root node here.
    		final Iterator<INdvConnection> ndvConnectionIterator = ndvConnectionPool.iterator();

    		while (ndvConnectionIterator.hasNext()) {
    			final INdvConnection current = ndvConnectionIterator.next();

    			// A connection to a host other than the installed local server needs no wait. A
    			// connection to the local server waits, if that server is started, for up to the
    			// "ndv.server.timeout1" preference value before the node is built. If the local
    			// server is not installed, neither branch applies.
    			if (NaturalDevelopmentServer.get().isInstalled() && !isLocalServer(current.getHost(), current.getPort())) {
    				// nop
    			} else if (NaturalDevelopmentServer.get().isInstalled() && NaturalDevelopmentServer.get().isStarted()) {
    				NaturalDevelopmentServer.get().waitForStarted(NaturalPreferenceContext.getPreferenceStore().getInt("ndv.server.timeout1"));
    			}

    			// create the server
    			final INaturalServer naturalServer = NaturalServerFactory.newInstance(current);
    			// create the tree root node
    			final INdvRoot ndvViewRootNode = new NdvViewRootNode(current.getEnvironment(), naturalServer);
    			// The node takes its SSL flag from the stored connection.
    			ndvViewRootNode.setSslConnection(current.isSslActive());
    			// establish connection to the server
    			if (performConnect) {
    				ndvViewRootNode.connect(true);
    				final EConnectionResult connectionResult = ndvViewRootNode.getConnectionResult();
    				// Once a failure is seen, connectionOk stays false. The loop still goes on, so
    				// every connection gets a node whether or not it connected.
    				if (connectionOk && connectionResult != EConnectionResult.OK && connectionResult != EConnectionResult.WARNING_SSLNOTAUTHENTICATED) {
    					connectionOk = false;
    				}
    			}
    			// add the item to the model
    			this.addToPool(ndvViewRootNode, true);
    		}
    	}
    	return connectionOk;
    }

    @Override
    public void save() {
    	// Skipped before restore, so the stored section survives a session in which the model was
    	// never restored.
    	if (this.isRestored) {
    		IDialogSettings sect = null;
    		final IDialogSettings main = NaturalIdePlugin.getDefault().getDialogSettings();
    		// Writes a fresh section under SECTION_NAME and fills it with one array per key.
    		sect = main.addNewSection(SECTION_NAME);
    		// Each assemble call takes its own snapshot of the pool. The arrays line up index by
    		// index only while the pool does not change during save.
    		sect.put(TAG_ENVIRONMENTNAME, this.assembleEnvironment());
    		sect.put(TAG_HOST, this.assembleHost());
    		sect.put(TAG_PORT, this.assemblePort());
    		sect.put(TAG_PARMS, this.assembleParms());
    		sect.put(TAG_UID, this.assembleUid());

    		sect.put(TAG_FSECDBID, this.assembleFsecDbId());
    		sect.put(TAG_FSECFNR, this.assembleFsecFnr());
    		sect.put(TAG_USESSL, this.assembleUseSsl());
    		sect.put(TAG_NOSSLAUTHENT, this.assembleNoSslAuthentication());
    		sect.put(TAG_OIDC, this.assembleUseOIDC());
    	}
    }


    @Override
    public void postShutdown(final IWorkbench aWorkbench) {
    }

    /**
     * Saves the connections and returns true, so this listener never vetoes shutdown.
     */
    @Override
    public boolean preShutdown(final IWorkbench aWorkbench, final boolean forced) {
        // save the server connections before shutdown
        save();
        return true;
    }

    /**
     * Returns true if the host and the port provided identify the local Natural Development Server.
     * 
     * @param host
     *            of the Component to be checked
     * @param port
     *            of the Component to be checked
     * @return boolean true if the host and port do identify the local server, false otherwise
     */
    private static boolean isLocalServer(final String host, final int port) {
        InetSocketAddress addrServer = new InetSocketAddress(host, port);
        InetSocketAddress addrLocalServer = new InetSocketAddress(NaturalDevelopmentServer.get().getHostName(), NaturalDevelopmentServer.get().getPortNumber());
        return addrServer.equals(addrLocalServer);
    }

    /**
     * Each assemble method returns one array with one entry per pooled connection, in pool order.
     * For example, a pool of 3 connections gives 3 entries. The array is sized from one snapshot
     * and filled from a second.
     */
    private String[] assembleEnvironment() {
        String[] result = new String[this.getNdvConnectionArray().length];
        int i = 0;
        final INdvConnection[] array = this.getNdvConnectionArray();
        for (INdvConnection current : array) {
            result[i++] = current.getEnvironment();
        }
        return result;
    }

    private String[] assembleHost() {
        String[] result = new String[this.getNdvConnectionArray().length];
        int i = 0;
        final INdvConnection[] array = this.getNdvConnectionArray();
        for (INdvConnection current : array) {
            result[i++] = current.getHost();
        }
        return result;
    }

    /**
     * Ports are written as decimal strings, which readServerConnections turns back into numbers
     * with Integer.parseInt.
     */
    private String[] assemblePort() {
        String[] result = new String[this.getNdvConnectionArray().length];
        int i = 0;
        final INdvConnection[] array = this.getNdvConnectionArray();
        for (INdvConnection current : array) {
            result[i++] = Integer.toString(current.getPort());
        }
        return result;
    }

    private String[] assembleParms() {
        String[] result = new String[this.getNdvConnectionArray().length];
        int i = 0;
        final INdvConnection[] array = this.getNdvConnectionArray();
        for (INdvConnection current : array) {
            result[i++] = current.getSessionParameter();
        }
        return result;
    }

    private String[] assembleFsecDbId() {
        String[] result = new String[this.getNdvConnectionArray().length];
        int i = 0;
        final INdvConnection[] array = this.getNdvConnectionArray();
        for (INdvConnection current : array) {
            result[i++] = Integer.toString(current.getFsecDbId());
        }
        return result;
    }

    private String[] assembleFsecFnr() {
        final String[] result = new String[this.getNdvConnectionArray().length];
        int i = 0;
        final INdvConnection[] array = getNdvConnectionArray();
        for (INdvConnection current : array) {
            result[i++] = Integer.toString(current.getFsecFnr());
        }
        return result;
    }

    /**
     * Boolean.toString writes "true" or "false", which Boolean.parseBoolean reads back when the
     * settings are loaded.
     */
    private String[] assembleUseSsl() {
        final String[] result = new String[this.getNdvConnectionArray().length];
        int i = 0;
        final INdvConnection[] array = getNdvConnectionArray();
        for (INdvConnection current : array) {
            result[i++] = Boolean.toString(current.isSslActive());
        }
        return result;
    }

    private String[] assembleNoSslAuthentication() {
        final String[] result = new String[this.getNdvConnectionArray().length];
        int i = 0;
        final INdvConnection[] array = getNdvConnectionArray();
        for (INdvConnection current : array) {
            result[i++] = Boolean.toString(current.isSslNoAuthentication());
        }
        return result;
    }
    
    private String[] assembleUseOIDC() {
        final String[] result = new String[this.getNdvConnectionArray().length];
        int i = 0;
        final INdvConnection[] array = getNdvConnectionArray();
        for (INdvConnection current : array) {
            result[i++] = Boolean.toString(current.isOIDCActive());
        }
        return result;
    }

    
    
    private String[] assembleUid() {
        String[] result = new String[this.getNdvConnectionArray().length];
        int i = 0;
        final INdvConnection[] array = this.getNdvConnectionArray();
        for (INdvConnection current : array) {
            result[i++] = current.getUid();
        }
        return result;
    }
}
