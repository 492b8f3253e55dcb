/*
 * Keeps one shared pool of INaturalServer connections for view operations such as paste. Each
 * server is stored with the outcome of its last connect attempt and any error message. getServer
 * looks up an entry whose NdvConnection is equal to the one given, or creates, connects and stores
 * a new server. getErrorMessage and getConnectionResult answer from the same list. A static flag
 * marks the pool as in use: setUsePool sets it, and clearPool closes every stored server and
 * resets it.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver.internal;

import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.server.external.ConnectionException;
import com.zallador.naturalone.natural.common.server.external.EConnect;
import com.zallador.naturalone.natural.common.server.external.EConnectionResult;
import com.zallador.naturalone.natural.common.server.external.INaturalServer;
import com.zallador.naturalone.natural.common.server.external.INdvConnection;
import com.zallador.naturalone.natural.common.server.external.NaturalServerFactory;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

/**
 * Manages the connections from ndv view server actions such as paste. Using a
 * pool of connections may speed up the task.
 */
public class NdvViewConnectedServerPool {

    /**
     * Starts as OK with no message, and addServer lowers the result to WARNING or ERROR if the
     * connect fails.
     */
    private class ConnectionData {

        ConnectionData(INaturalServer server) {
            setServer(server);
            setConnectionResult(EConnectionResult.OK);
            setErrorMessage(null);
        }

        private INaturalServer server;
        private EConnectionResult connectionResult;
        private String errorMessage;

        public INaturalServer getServer() {
            return server;
        }

        public EConnectionResult getConnectionResult() {
            return connectionResult;
        }

        public void setConnectionResult(EConnectionResult connectionResult) {
            this.connectionResult = connectionResult;
        }

        public void setServer(INaturalServer server) {
            this.server = server;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        public void setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
        }
    }

    private static final NdvViewConnectedServerPool INSTANCE = new NdvViewConnectedServerPool();
    /**
     * Each single add or clear is synchronized, but the for-each loops in this class iterate the
     * list directly.
     */
    private final List<ConnectionData> connectedServers = Collections.synchronizedList(new ArrayList<ConnectionData>());
    /**
     * The flag is static, so it is shared through the single instance. Nothing in addServer or
     * getServer reads it.
     */
    private static boolean usePool = false;

    private NdvViewConnectedServerPool() {
    }

    public static NdvViewConnectedServerPool getInstance() {
        return INSTANCE;
    }

    public boolean isPoolActive() {
        return usePool;
    }

    public void setUsePool() {
        usePool = true;
    }

    public EConnectionResult addServer(INaturalServer server) {
        ConnectionData connectionData = new ConnectionData(server);
        // The entry is stored before connecting, so a failed server stays in the pool. A later
        // getServer for the same connection returns it without connecting again.
        connectedServers.add(connectionData);
        boolean isConnected = false;
        try {
            // These flags ask connect to throw ConnectionException for errors and warnings, which
            // the catch below sorts by isWarning.
            isConnected = server.connect(EnumSet.of(EConnect.THROW_ERROR_EXCEPTION,
                                                    EConnect.THROW_WARNING_EXCEPTION, EConnect.PRE_LOAD));
            if (isConnected) {
                // The system files are loaded right after a successful connect, and the returned
                // value is not kept here.
                server.getSystemFiles();
            } else {
                // If connect returns false without throwing, the result is ERROR and the message
                // stays null.
                connectionData.setConnectionResult(EConnectionResult.ERROR);
            }
        } catch (ConnectionException e) {
            // The cause's message is preferred because it is usually more specific than the
            // wrapper's.
            Throwable throwable = e.getCause();
            if (throwable != null) {
                connectionData.setErrorMessage(throwable.getMessage());
            } else {
                connectionData.setErrorMessage(e.getMessage());
            }

            // On a warning the server is left open and stays usable, with result WARNING.
            if (e.isWarning()) {
                connectionData.setConnectionResult(EConnectionResult.WARNING);
            } else {
                connectionData.setConnectionResult(EConnectionResult.ERROR);
                // On a real error the server is closed. Failures while closing are only logged, so
                // addServer still returns ERROR.
                try {
                    server.close();
                } catch (PalResultException e1) {
                    NaturalLog.logError(e1);
                } catch (IOException e1) {
                    NaturalLog.logError(e1);
                }
            }
        } catch (IOException e) {
            connectionData.setErrorMessage(e.getMessage());
            connectionData.setConnectionResult(EConnectionResult.ERROR);
        } catch (PalResultException e) {
            connectionData.setErrorMessage(e.getMessage());
            connectionData.setConnectionResult(EConnectionResult.ERROR);
        }
        // Returns OK, WARNING or ERROR for this attempt. The same value can be read later through
        // getConnectionResult.
        return connectionData.getConnectionResult();
    }

    /**
     * clear pool and close connection to server
     */
    public void clearPool() {
        // Does nothing while the flag is unset, even if addServer or getServer has added servers.
        if (usePool) {
            for (ConnectionData current : connectedServers) {
                try {
                    // Close failures are ignored so that every remaining server still gets closed.
                    current.getServer().close();
                } catch (Exception e) {
                    // Nothing to do - can be ignored

                }
            }
            connectedServers.clear();
            usePool = false;
        }
    }

    public INaturalServer getServer(INdvConnection ndvConnection) {
        INaturalServer server = null;
        for (ConnectionData current : connectedServers) {
            // The first entry with an equal NdvConnection wins. Each stored server must return a
            // non-null connection for equals to be called on it.
            if (current.getServer().getNdvConnection().equals(ndvConnection)) {
                server = current.getServer();
                break;
            }
        }
        if (server == null) {
            // The result of addServer is dropped here. A caller can still get the stored outcome
            // through getConnectionResult, because the new server is returned even if connecting
            // failed.
            server = NaturalServerFactory.newInstance(ndvConnection);
            addServer(server);
        }
        return server;
    }

    public String getErrorMessage(INdvConnection ndvConnection) {
        for (ConnectionData current : connectedServers) {
            if (current.getServer().getNdvConnection().equals(ndvConnection)) {
                return current.getErrorMessage();
            }
        }
        // Returns null when no entry matches, which is different from an entry whose message is
        // null.
        return null;
    }

    public EConnectionResult getConnectionResult(INdvConnection ndvConnection) {
        for (ConnectionData current : connectedServers) {
            if (current.getServer().getNdvConnection().equals(ndvConnection)) {
                return current.getConnectionResult();
            }
        }
        // Returns null when the connection is not pooled, so callers must tell that case apart
        // from OK.
        return null;
    }
}
