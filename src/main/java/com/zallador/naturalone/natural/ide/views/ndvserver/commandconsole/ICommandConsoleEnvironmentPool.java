package com.zallador.naturalone.natural.ide.views.ndvserver.commandconsole;

import com.zallador.naturalone.natural.common.server.external.INdvConnection;

import java.util.HashMap;

/**
 * The Interface ICommandConsoleEnvironmentPool.
 */
public interface ICommandConsoleEnvironmentPool {

	/**
	 * Adds the.
	 *
	 * @param connection the connection
	 */
	void add(INdvConnection connection);

	/**
	 * Removes the.
	 *
	 * @param connection the connection
	 */
	void remove(INdvConnection connection);

	/**
	 * Gets the connections.
	 *
	 * @return the connections
	 */
	HashMap<String, INdvConnection> getConnections();

	/**
	 * Reset.
	 */
	void reset();
}
