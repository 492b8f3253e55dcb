package com.zallador.naturalone.natural.ide.views.ndvserver.commandconsole;

import com.zallador.naturalone.natural.common.server.external.INdvConnection;

import java.util.HashMap;

/**
 * All instances share one static map keyed by environment name, so every pool sees the same
 * connections.
 */
public class CommandConsoleEnvironmentPool implements ICommandConsoleEnvironmentPool {

  private static HashMap<String, INdvConnection> connectionMap = 
                                new HashMap<String, INdvConnection>();

  /**
   * Constructs one CommandConsoleEnvironmentPool-Object.
   * 
   */
  public CommandConsoleEnvironmentPool() {
    super();
  }

  /**
   * Adds a connection to the connection pool. If the environment name of the connection
   * already exists in the connection pool, the connection is not added.
   * 
   * @param  ndvConnection  is added to the connection pool.
   */
  public void add(INdvConnection ndvConnection) {
    if (ndvConnection != null) {
      String environment = ndvConnection.getEnvironment();
      // The first connection for an environment name wins; a later one with the same name is
      // ignored, not replacing it.
      if (connectionMap.get(environment) == null) {
        connectionMap.put(environment, ndvConnection);
      }
    }
  }

  /**
   * Removes a connection from the connection pool. If the environment name of the 
   * connection does not exist in the connection pool, nothing happens.
   * 
   * @param  ndvConnection  is removed from the connection pool.
   */
  public void remove(INdvConnection ndvConnection) {
    if (ndvConnection != null) {
      String environment = ndvConnection.getEnvironment();
      // Removal goes by environment name only, so it also removes a different connection stored
      // under that name.
      if (connectionMap.get(environment) != null) {
        connectionMap.remove(environment);
      }
    }
  }

  /**
   * Returns all connections of the connection pool.
   * 
   * @return All connections of the connection pool
   */
  public HashMap<String, INdvConnection> getConnections() {
    // Returns the shared live map, so changes made by the caller change the pool itself.
    return connectionMap;
  }

  /**
   * Resets the connection pool.
   * After this, the connection pool is empty.
   */
  public void reset() {
    if (!connectionMap.isEmpty()) {
      connectionMap.clear();
    }
  }
}
