/*
 * Keeps one process-wide registry of Natural server environments, keyed by environment name, with
 * at most one of them active, and runs commands on the active server. Activating, mapping and
 * unmapping never edit that state directly. They fire ChangedEvent objects on an internal
 * Observable, and this instance registers itself as an observer in its constructor. So update()
 * does the map edits, switches the active entry, disconnects and reconnects servers and updates
 * the view model, all inside the fireEvent call. Command execution is asynchronous: execute()
 * starts a run with this instance as listener and polls a flag that terminated() sets. It then
 * checks the connection state and whether the logon library changed. An environment must be active
 * before execute() or unmap() is called.
 */
package com.zallador.naturalone.natural.ide.permanentconnection.external;

import com.zallador.naturalone.natural.common.interfaces.external.INdvRoot;
import com.zallador.naturalone.natural.common.server.external.ConnectionException;
import com.zallador.naturalone.natural.common.server.external.EConnect;
import com.zallador.naturalone.natural.common.server.external.EConnectionResult;
import com.zallador.naturalone.natural.common.server.external.INaturalServer;
import com.zallador.naturalone.natural.common.server.external.INdvConnection;
import com.zallador.naturalone.natural.common.server.external.NaturalServerFactory;
import com.zallador.naturalone.natural.ide.execution.external.INaturalExecution;
import com.zallador.naturalone.natural.ide.execution.external.INaturalExecutionListener;
import com.zallador.naturalone.natural.ide.execution.external.NaturalExecuteException;
import com.zallador.naturalone.natural.ide.execution.external.NaturalExecutionFactory;
import com.zallador.naturalone.natural.ide.execution.internal.NaturalClientIdentificationFactory;
import com.zallador.naturalone.natural.ide.main.internal.NaturalLog;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.NdvConnectionModel;
import com.zallador.naturalone.natural.ide.views.ndvserver.internal.NdvViewRootNode;
import com.zallador.naturalone.natural.paltransactions.external.IPalProperties;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.io.IOException;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

/**
 * Single-element enum that acts as a singleton. It is the execution listener for every command it
 * starts and the observer of its own change events.
 */
public enum PermanentConnection implements IPermanentConnection, INaturalExecutionListener, Observer {
    INSTANCE;
    
    /**
     * Servers that have been mapped
     */
    private HashMap<String, IPermanentEnvironment> serverMap;
    
    /**
     * Current active server
     */
    private IPermanentEnvironment active;
        
    /**
     * Cleared at the start of each execute() and set by terminated(); execute() busy-waits until
     * it becomes true.
     */
    private boolean executionTerminated;
    
    /**
     * Error handed over by the last terminated() callback. It is null when the run ended without
     * one, and it is reset at the start of each execute().
     */
    private NaturalExecuteException executeException;

    /**
     * Every state change passes through this Observable; other observers may subscribe to it
     * through getObservable() to follow the same events.
     */
    private PermanentConnectionObservable permanentConnectionObservable;


    /**
     * Registering this instance here guarantees that each fired event is applied to serverMap and
     * active by update().
     */
    PermanentConnection() {
        serverMap = new HashMap<String, IPermanentEnvironment>();
        permanentConnectionObservable = new PermanentConnectionObservable();
        permanentConnectionObservable.addObserver(this);
    }

    @Override
    public PermanentConnectionObservable getObservable() {
        return permanentConnectionObservable;
    }
    
    /**
     * setChanged() is needed because notifyObservers does nothing unless the changed flag is set;
     * observers run synchronously on the thread that fires the event.
     */
    public static final class PermanentConnectionObservable extends Observable {
        public void fireEvent(Object event) {
            setChanged();
            notifyObservers(event);
        }
    }
    
    /**
     * Pairs a server with the logon library as tracked on this side. The library starts empty, so
     * the first non-empty logon request always differs from it.
     */
    private static final class ActiveEnvironment implements IPermanentEnvironment {
        
        private INaturalServer naturalServer;
        private String logonLib;
        
        private ActiveEnvironment(INaturalServer naturalServer) {
            logonLib = "";
            this.naturalServer = naturalServer;
        }
        
        @Override
        public INaturalServer getServer() {
            return naturalServer;
        }

        @Override
        public String getLogonLibrary() {
            return logonLib;
        }
        
        /**
         * Only update() calls this, through a cast of getActive(), so every active entry must be
         * an ActiveEnvironment.
         */
        private void setLogonLibrary(String logonLibrary) {
            this.logonLib = logonLibrary;
        }
    }
    
    /**
     * Carries one of three kinds of event: a library event (library set), a server event (server
     * and state set) or a command-state event (commandState RESUME or SUSPEND).
     */
    public static final class ChangedEvent implements IActiveEnvironmentChangedEvent {
        
        private INaturalServer naturalServer;
        private String library;
        private Set<EServerState> serverState;
        private EServerState commandState;

        /**
         * Library event: the INIT states make isExecuting, isExecutionFinished and the
         * server-state checks all false, so update() treats it only as a library change.
         */
        public ChangedEvent(String library) {
            this.library = library;
            this.serverState = EnumSet.of(EServerState.INIT);
        	this.commandState = EServerState.INIT;
        }

        /**
         * Server event: library stays null, so isLibraryChanged is false, and commandState stays
         * null, so it is not taken as a command event; the state set is stored as given.
         */
        public ChangedEvent(INaturalServer naturalServer, Set<EServerState> serverState) {
            this.naturalServer = naturalServer;
            this.serverState = serverState;
        }

        /**
         * Delegates to the library constructor with null, so library stays null and only the
         * command state distinguishes this event.
         */
        public ChangedEvent(EServerState commandState) {
        	this((String)null);
            this.commandState = commandState;
        }
        
        /**
         * @return active library of server
         */
        public String getLibrary() {
            return library;
        }
        
        /**
         * @return server the event refers to
         */
        public INaturalServer getServer() {
            return naturalServer;
        }
        
        public boolean isServerMapped() {
            return serverState.contains(EServerState.MAPPED);
        }

        public boolean isServerWarning() {
            return serverState.contains(EServerState.WARNING);
        }
        
        public boolean isServerRemoved() {
            return serverState.contains(EServerState.REMOVED);
        }
        
        public boolean isServerChanged() {
            return serverState.contains(EServerState.CHANGED);
        }
        
        public boolean isServerAdded() {
            return serverState.contains(EServerState.ADDED);
        }
        
        public boolean isExecuting() {
        	return commandState == EServerState.RESUME;
        }
        
        public boolean isExecutionFinished() {
        	return commandState == EServerState.SUSPEND;
        }
        
        /**
         * A non-null library marks a library event; an empty string still counts as a change.
         */
        public boolean isLibraryChanged() {
            return getLibrary() != null;
        }
    }
    
    /**
     * An empty name stands in for "nothing active", so the switch event fires unless the requested
     * environment is already active, e.g. active "PROD" and new "TEST" fires CHANGED for the
     * mapped TEST server.
     */
    private void activateExistingEnvironment(INdvConnection ndvConnection, String library) throws ActiveEnvironmenException {
        String envActive = getActive()!=null ? getActive().getServer().getNdvConnection().getEnvironment() : "";
        String envNew = ndvConnection.getEnvironment();
        if (!envActive.equals(envNew)) {
            // server is already mapped, switch to it
            getObservable().fireEvent(new ChangedEvent(getServerMap().get(ndvConnection.getEnvironment()).getServer(), EnumSet.of(EServerState.CHANGED)));
        }
        // Runs after the switch so that handleLogon compares against the library of the newly
        // active entry.
        handleLogon(library);
    }

    /**
     * Connects a new server and, when it is usable, announces it with the given states so that
     * update() registers it and makes it active. serverState may be modified here.
     */
    private void activateNewEnvironment(INdvConnection ndvConnection, String library, Set<EServerState> serverState) throws ActiveEnvironmenException {
        INaturalServer server = NaturalServerFactory.newInstance(ndvConnection, NaturalClientIdentificationFactory.create());
        String env = ndvConnection.getEnvironment();
        ActiveEnvironmenException activeEnvironmenException = null;
        boolean isSuccess = false;
        try {
            // Asks for errors and warnings to be thrown as ConnectionException rather than
            // returned quietly.
            isSuccess = server.connect(EnumSet.of(EConnect.INTERACTIVE_MAPPING, EConnect.THROW_ERROR_EXCEPTION, EConnect.THROW_WARNING_EXCEPTION));
        }
        catch (ConnectionException e) {
            activeEnvironmenException = new ActiveEnvironmenException("The environment " + env + " could not be activated", e);
            // A warning still leaves the server usable; WARNING is added to the caller's set, so
            // update() later flags the view node with a warning result.
            if (e.isWarning()) {
                serverState.add(EServerState.WARNING);
                isSuccess = true;
            }            
        } finally {
            // All further checks run in finally, so they apply both after a clean connect and
            // after a warning.
            if (isSuccess) {
                String logonLibrary = library;
                IPalProperties properties = server.getPalProperties();
                // Only servers reporting NDV type 1 are accepted here; the error is thrown before
                // any event, so nothing is registered.
                if (properties.getNdvType() != 1) {
                    throw new ActiveEnvironmenException("The MAP command is only applicable to Mainframe servers", null);
                }
                // An empty library request falls back to the server's own logon library.
                if (logonLibrary.length() == 0) {
                    logonLibrary = properties.getLogonLibrary();
                }
                // A server without Web I/O support is closed, and close failures are only logged,
                // before the activation is rejected.
                if (!properties.isWebIOServer()) {
                    isSuccess = false;
                    try {
                        server.close();
                    } catch (PalResultException e) {
                        NaturalLog.logError(e);
                    } catch (IOException e) {
                        NaturalLog.logError(e);
                    }
                    throw new ActiveEnvironmenException("The environment " + env + " is not configured to run with the Natural Web I/O Interface", null);
                }
                // This event must come before handleLogon, because update() sets the active entry
                // that handleLogon reads.
                getObservable().fireEvent(new ChangedEvent(server, serverState));
                handleLogon(logonLibrary);
            } else {
                // Prefers the wrapped ConnectionException so the cause is kept; a connect that
                // returned false without throwing gets a generic message.
                throw activeEnvironmenException != null ? activeEnvironmenException : new ActiveEnvironmenException("The environment " + env + " could not be activated", null);
            }
        }
    }

    /**
     * Only NDV type 1 servers are disconnected; for other types this does nothing.
     */
    private void disconnect(IPermanentEnvironment permanentEnvironment) {
        if (permanentEnvironment != null) {
            IPalProperties properties = permanentEnvironment.getServer().getPalProperties();
            if (properties.getNdvType() == 1) {
                try {
                    permanentEnvironment.getServer().disconnect();
                } catch (IOException e) {
                    NaturalLog.logError(e);
                }
            }
        }
    }

    /**
     * Sends the "LOGON <library>" command. On failure the error recorded by terminated() is
     * preferred over the one execute() threw, since it comes from the run itself.
     */
    private void executeLogon(String logonLibrary) throws ActiveEnvironmenException {
        try {
            execute("LOGON " + logonLibrary);
        } catch (NaturalExecuteException e) {
            NaturalExecuteException cause = getExecuteException() != null ? getExecuteException() : e;
            throw new ActiveEnvironmenException(cause.getMessage(), cause);
        }
    }

    /**
     * Merges the listener's error with the server state. For example, listener message "X" with a
     * lost connection gives "X [connection to Ndv server ... broken]". If the server is connected
     * and the session is live, the listener's exception, possibly null, is returned unchanged.
     */
    private NaturalExecuteException constructExecuteException() {
        NaturalExecuteException execException = getExecuteException();
        String execMessage = null;
        INaturalServer naturalServer = getActive().getServer();
        if (!naturalServer.isConnected()) {
            execMessage = "connection to Ndv server " + getActive().getServer().getNdvConnection() + " broken";
        } else if (naturalServer.isSessionTerminated()) {
            execMessage = "The Ndv session " + getActive().getServer().getNdvConnection() + " has been terminated";
        } 
        if (execMessage != null) {
            if (execException != null) {
                execMessage = execException.getMessage() + " [" + execMessage + "]";
            }
            execException = new NaturalExecuteException(execMessage);
        }
        return execException;
    }

    /**
     * Matches on the environment name of each server's connection, not on the map key; the values
     * are copied to an array before the loop.
     */
    private INaturalServer findServer(String environment) {
        INaturalServer server = null;
        Collection<IPermanentEnvironment> c = getServerMap().values();
        IPermanentEnvironment[] permanentEnvironments = c.toArray(new IPermanentEnvironment[c.size()]);
        for (IPermanentEnvironment current : permanentEnvironments) {
            if (current.getServer().getNdvConnection().getEnvironment().equals(environment)) {
                server = current.getServer();
                break;
            }
        }
        return server;
    }
    
    private NaturalExecuteException getExecuteException() {
        return executeException;
    }
    
    private HashMap<String, IPermanentEnvironment> getServerMap() {
        return serverMap;
    }
    
    /**
     * A non-empty library that differs, ignoring case, from the tracked one triggers a LOGON; for
     * example, tracked "SYSTEM" and request "system" do nothing. A null or empty request instead
     * fires a library event carrying the current library, so observers learn it without a command.
     */
    private void handleLogon(String library) throws ActiveEnvironmenException {
        if (library != null && library.length() > 0) {
            if (!getActive().getLogonLibrary().equalsIgnoreCase(library)) {
                executeLogon(library);
            }
        } else {
            getObservable().fireEvent(new ChangedEvent(getActive().getLogonLibrary()));
        }
    }

    private boolean isExecutionTerminated() {
        return executionTerminated;
    }

    /**
     * Counterpart of disconnect(): only NDV type 1 servers are reconnected, and failures are
     * logged rather than thrown.
     */
    private void reconnect(IPermanentEnvironment permanentEnvironment) {
        if (permanentEnvironment != null) {
            IPalProperties properties = permanentEnvironment.getServer().getPalProperties();
            if (properties.getNdvType() == 1) {
                try {
                    permanentEnvironment.getServer().reconnect();
                } catch (IOException e) {
                    NaturalLog.logError(e);
                } catch (PalResultException e) {
                    NaturalLog.logError(e);
                }
            }
        }
    }
    
    private void setActive(IPermanentEnvironment active) {
        this.active = active;
    }

    private void setExecutionTerminated(boolean logonExecutionTerminated) {
        this.executionTerminated = logonExecutionTerminated;
    }
    
    private void setExecuteException(NaturalExecuteException executeException) {
        this.executeException = executeException;
    }


    /**
     * Synchronized so that concurrent activations do not interleave their events. A null
     * connection leaves everything unchanged and returns the current active entry.
     */
    @Override
    public synchronized IPermanentEnvironment  activate(INdvConnection ndvConnection, String library) throws ActiveEnvironmenException {
        if (ndvConnection != null) {
            String env = ndvConnection.getEnvironment();
            if (getServerMap().containsKey(env)) {
                activateExistingEnvironment(ndvConnection, library);
            } else {
                // server has not been mapped yet
                activateNewEnvironment(ndvConnection, library, EnumSet.of(EServerState.ADDED));
            }
        }
        return getActive();
    }

    @Override
    public boolean displayError() {
        return false;
    }

    /**
     * Closes every registered server, logging failures so that the rest are still closed. Inactive
     * servers were disconnected when another one became active, so they are reconnected before
     * close. The map itself is not cleared.
     */
    @Override
    public void dispose() {
        Collection<IPermanentEnvironment> c = getServerMap().values();
        IPermanentEnvironment[] permanentEnvironments = c.toArray(new IPermanentEnvironment[c.size()]);
        for (IPermanentEnvironment current : permanentEnvironments) {
            try {
                if (current != getActive()) {
                    // Reconnect the server before closing it
                    reconnect(current);
                }
                current.getServer().close();
            } catch (PalResultException e) {
                NaturalLog.logError(e);
            } catch (IOException e) {
                NaturalLog.logError(e);
            }
        }
    }

    @Override
    public void execute(String command) throws NaturalExecuteException {
        // Both are reset before the run starts, so a flag or error left by an earlier command
        // cannot end this wait early.
        setExecutionTerminated(false);
        setExecuteException(null);
        INaturalExecution naturalExecution = NaturalExecutionFactory.create();
        try {
            // With the connection already gone, the error is built first, while the server state
            // is still readable, then the active environment is unmapped and the error is thrown.
            if (!getActive().getServer().isConnected()) {
                NaturalExecuteException connectException = constructExecuteException();
                try {
                    // An empty name targets the active environment; the catch cannot trigger
                    // because an active environment exists at this point.
                    unmap("");
                } catch (ActiveEnvironmenException e) {
                    // Method can only be called when active environment != null
                }
                throw connectException;
            }
            // Passing this instance as listener makes terminated() the signal that ends the wait
            // below.
            naturalExecution.execute(command, this);
            // Polls every 100 ms with no timeout; an interrupt ends the wait through the
            // InterruptedException handler.
            while (!isExecutionTerminated()) {
                Thread.sleep(100);
            }
            INaturalServer naturalServer = getActive().getServer();
            NaturalExecuteException execException = null;
            // Non-null when the run reported an error or the connection or session was lost during
            // it; only the loss cases also unmap the environment.
            execException = constructExecuteException();
            if (execException != null) {
                if (!naturalServer.isConnected() || naturalServer.isSessionTerminated()) {
                    try {
                        unmap("");
                    } catch (ActiveEnvironmenException e) {
                        // Method can only be called when active environment != null
                    }
                }
                throw execException;
            }
            // A LOGON or any other command may have changed the server's library; firing a library
            // event makes update() store the new value. This is how a successful executeLogon
            // updates the tracked library.
            String currentLibrary = getActive().getLogonLibrary();
            String serverLibrary = getActive().getServer().getLogonLibrary();
            if (!serverLibrary.equalsIgnoreCase(currentLibrary)) {
                // active library has changed
                getObservable().fireEvent(new ChangedEvent(serverLibrary));
            }
        } catch (InterruptedException e) {
            throw new NaturalExecuteException(e.getMessage(), e);
        } catch (IOException e) {
            throw new NaturalExecuteException("connection to environment " + getActive().getServer().getNdvConnection().getEnvironment() + " broken", e);
        } catch (PalResultException e) {
            throw new NaturalExecuteException(e.getMessage(), e);
        } catch (IllegalStateException e) {
        	NaturalLog.logError(e);
        }
    }

    @Override
    public IPermanentEnvironment getActive() {
        return active;
    }

    /**
     * Passing an empty library makes the server's own logon library apply; MAPPED additionally
     * adds the server to the connection view model.
     */
    @Override
    public void map(INdvConnection ndvConnection) throws ActiveEnvironmenException {
        activateNewEnvironment(ndvConnection, "", EnumSet.of(EServerState.ADDED, EServerState.MAPPED));
    }

    /**
     * Sets the flag before storing the error; execute() reads the error only after it sees the
     * flag.
     */
    @Override
    public void terminated(NaturalExecuteException execuException) {
        setExecutionTerminated(true);
        setExecuteException(execuException);
    }

    /**
     * Fires a REMOVED event for the named environment, or for the active one when the name is
     * empty. If the active one was removed, it then picks a replacement from the remaining
     * entries.
     */
    @Override
    public void unmap(String environment) throws ActiveEnvironmenException {
        if (getActive() == null) {
            throw new ActiveEnvironmenException("The UNMAP command can only be applied inside an active environment ", null);
        }
        INaturalServer unmapServer = null;
        boolean unmapActive = false;
        if (environment.length() == 0) {
            unmapActive = true;
            unmapServer = getActive().getServer();
        } else {
            unmapServer = findServer(environment);
            // Check if server to be unmapped acts as active server:
            if (unmapServer != null && getActive().getServer().getNdvConnection().getEnvironment().equals(environment)) {
                unmapActive = true;
            }
        }
        if (unmapServer == null) {
            throw new ActiveEnvironmenException("The server " + environment + " is not mapped ", null);
        }
        // update() closes the server if needed, removes it from the map and may clear the active
        // entry.
        getObservable().fireEvent(new ChangedEvent(unmapServer, EnumSet.of(EServerState.REMOVED)));
        // The replacement is the first remaining map value, and HashMap iteration order is
        // unspecified. With no entries left, no further event fires.
        if (unmapActive) {
            Collection<IPermanentEnvironment> c = getServerMap().values();
            IPermanentEnvironment[] activeEnvironments = c.toArray(new IPermanentEnvironment[c.size()]);
            if (activeEnvironments.length > 0) {
                // CHANGED makes update() disconnect the current active entry (a null one is
                // skipped) and reconnect and activate the replacement. The library event that
                // follows lets other observers learn the replacement's library.
                getObservable().fireEvent(new ChangedEvent(activeEnvironments[0].getServer(), EnumSet.of(EServerState.CHANGED)));
                getObservable().fireEvent(new ChangedEvent(activeEnvironments[0].getLogonLibrary()));
            }
        }
    }
    
    
    /*
     * (non-Javadoc)
     * 
     * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
     */
    @Override
    public void update(Observable o, Object arg) {
        // Applies the state change that each event describes; events from other Observables and
        // other argument types are ignored.
        if (o instanceof PermanentConnectionObservable) {
            if (arg instanceof IActiveEnvironmentChangedEvent) {
                IActiveEnvironmentChangedEvent changedEvent = (IActiveEnvironmentChangedEvent) arg;
                
                // Do not perform anything if a command is currently being executed:
                if (changedEvent.isExecuting() || changedEvent.isExecutionFinished()) {
                	return;
                }
                
                // Library events only update the tracked library of the active entry, which must
                // exist at that point.
                if (changedEvent.isLibraryChanged()) {
                    ((ActiveEnvironment) getActive()).setLogonLibrary(changedEvent.getLibrary());
                } else {
                    INaturalServer naturalServer = changedEvent.getServer();
                    String environmentName = naturalServer.getNdvConnection().getEnvironment();
                    IPermanentEnvironment activeEnvironment = null;
                    // Switching disconnects the old active entry before the new one is
                    // reconnected, so at most one of them is connected.
                    if (changedEvent.isServerChanged()) {
                        disconnect(getActive());
                        activeEnvironment = getServerMap().get(environmentName);
                        setActive(activeEnvironment);
                        reconnect(activeEnvironment);
                    } else if (changedEvent.isServerAdded()) {
                        disconnect(getActive());
                        activeEnvironment = new ActiveEnvironment(naturalServer);
                        getServerMap().put(environmentName, activeEnvironment);
                        setActive(activeEnvironment);
                        if (changedEvent.isServerMapped()) {
                            INdvRoot ndvRoot = new NdvViewRootNode(environmentName, naturalServer);
                            if (changedEvent.isServerWarning()) {
                                ndvRoot.setConnectionResult(EConnectionResult.WARNING);
                            }
                            ndvRoot.setSslConnection(naturalServer.getNdvConnection().isSslActive());
                            NdvConnectionModel.getInstance().add(ndvRoot, false);
                        }
                    } else if (changedEvent.isServerRemoved()) {
                        // Servers in neither state are only dropped from the map. A disconnected
                        // one is reconnected before it is closed, while a connected one was the
                        // active one, so the active entry is cleared. Tree removal and close are
                        // skipped once the session has terminated.
                        if (naturalServer.isConnected() || naturalServer.isDisconnected()) {
                            if ((naturalServer.isConnected() || naturalServer.isDisconnected()) && !naturalServer.isSessionTerminated()) {
                                INdvRoot ndvRoot = new NdvViewRootNode(environmentName, naturalServer);
                                NdvConnectionModel.getInstance().remove(ndvRoot);
                            }
                            if (naturalServer.isDisconnected()) {
                                activeEnvironment = getServerMap().get(environmentName);
                                reconnect(activeEnvironment);
                            } else {
                                setActive(null);
                            }
                            if (!naturalServer.isSessionTerminated()) {
                                try {
                                    naturalServer.close();
                                } catch (PalResultException e) {
                                    NaturalLog.logError(e);
                                } catch (IOException e) {
                                    NaturalLog.logError(e);
                                } 
                            }
                        }
                        getServerMap().remove(environmentName);
                    }
                }
            }
        }
    }
}
