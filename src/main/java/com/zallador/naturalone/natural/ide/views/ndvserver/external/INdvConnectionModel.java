package com.zallador.naturalone.natural.ide.views.ndvserver.external;

import com.zallador.naturalone.natural.common.interfaces.external.INdvBase;
import com.zallador.naturalone.natural.common.interfaces.external.INdvRoot;
import com.zallador.naturalone.natural.common.server.external.INdvConnection;
import com.zallador.naturalone.natural.ide.views.ndvserver.INdvConnectionListener;

/**
 * 
 * Provides access to the list of connections of the <code>NdvView</code>.
 * 
 */
public interface INdvConnectionModel {

    /**
     * Returns <code>INdvConnection[]</code> array. <code>INdvConnection</code> allows access to certain
     * graphical elements.
     * 
     * @return <code>INdvConnection[]</code> connection array
     */
    INdvConnection[] getNdvConnectionArray();

    /**
     * Adds a new connection. Reconnects if <code>connect</code> is <code>true</code>.
     * 
     * @param node
     * @param connect
     */
    void add(INdvRoot node, boolean connect);

    /**
     * Removes connection.
     * 
     * @param node
     */
    void remove(INdvRoot node);

    /**
     * Restores all connections.
     * 
     * @param reconnect
     * @return
     */
    boolean restore(boolean reconnect);

    /**
     * Populates the connection model from server connections.
     */
    void readServerConnections();

    /**
     * Saves state of the connection model.
     */
    void save();

    /**
     * Checks connection of given element.
     * 
     * @param element
     */
    void update(INdvBase element);

    /**
     * Registers model listener.
     * 
     * @param listener
     */
    void registerNdvConnectionListener(INdvConnectionListener listener);

    /**
     * Removes model listener.
     * 
     * @param listener
     */
    void unregisterNdvConnectionListener(INdvConnectionListener listener);

}
