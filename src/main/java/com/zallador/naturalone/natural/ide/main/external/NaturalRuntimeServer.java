package com.zallador.naturalone.natural.ide.main.external;

import com.zallador.naturalone.natural.common.main.internal.NaturalDevelopmentServer;
import com.zallador.naturalone.natural.common.main.internal.NaturalRPCServer;
import com.zallador.naturalone.natural.ide.main.internal.NaturalIdePlugin;

/**
 * Provides access to the servers of the Natural Runtime, which can be
 * started and stopped.
 *  
 */
public class NaturalRuntimeServer {
	
	/**
	 * Starts the Natural Runtime servers, that are needed to deploy
	 * the Natural applications on an application server and running them.
	 * 
	 * @return True if Natural Runtime Servers successfully started.
	 */
	public static boolean startRuntimeServers() {
		// Start and stop are passed straight to the plugin, which holds the server lifecycle.
		return NaturalIdePlugin.startRuntimeServers();
	}

	/**
	 * Stops the Natural Runtime servers, that are needed to deploy
	 * the Natural applications on an application server and running them.
	 * 
	 * @return True if Natural Runtime Server successfully stopped.
	 */
	public static boolean stopRuntimeServers() {
		return NaturalIdePlugin.stopRuntimeServers();
	}
	
	/**
	 * Returns the port number of the socket where the NDV server listens
	 * for input.
	 * 
	 * @return the port number of the NDV server, or 0 if the RPC server is not started
	 */
	public static int getNDVServerPortNumber() {
		// The NDV port depends on the RPC server's state, not on the development server's own
		// state, so 0 comes back whenever RPC is down.
		if (!isRPCServerStarted()) {
			return 0;
		}
		return NaturalDevelopmentServer.get().getPortNumber();
	}

	/**
	 * Obtain status of the internal RPC server.
	 * 
	 * @return true if the RPC server is started, otherwise false
	 */
	public static boolean isRPCServerStarted() {
		return NaturalRPCServer.get().isStarted();
	}

	/**
	 * Returns the server name of the internal connection; the server name is
	 * used to open connection to the server.
	 * 
	 * @return the server name, or an empty string if the RPC server is not started
	 */
	public static String getRPCServerName() {
		// Same rule as the port: without a running RPC server the caller gets "" and no lookup is
		// made.
		if (!isRPCServerStarted()) {
			return "";
		}
		return NaturalRPCServer.get().getServerName();
	}
}
