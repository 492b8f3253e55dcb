package com.zallador.naturalone.natural.profiler.monitor.manager;

import com.zallador.naturalone.natural.paltransactions.external.IPalTransactions;

import java.util.Map;

/**
 * This interface represents a connection to an ACX server.
 * 
 */
public interface IServerAccess {
    /**
     * This method returns a connection to an ACX (remote) server.
     * 
     * @return a connection to an ACX (remote) server
     */
    IPalTransactions getConnection();

    /**
     * This method returns the connection parameter for this connection.
     * 
     * @return the connection parameter for this connection
     */
    Map<String, String> getConnectionParameter();

    /**
     * This method returns a string representation of this object.
     * 
     * @return string representation of this object
     */
    String toString();
}
