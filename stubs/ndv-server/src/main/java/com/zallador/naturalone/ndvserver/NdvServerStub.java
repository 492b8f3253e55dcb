/*
 * Accepts TCP connections and gives each one its own daemon Session thread. All the sessions share
 * the one Store built from the folder, so a lock taken on one connection is seen by the others.
 * Call start() to serve in the background or serve() to block, and close() to end the accept loop.
 */
package com.zallador.naturalone.ndvserver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * A stand-in for the Natural Development Server, which is a host program that cannot be had here.
 * It listens on a port and answers the JSON-lines transactions of the PAL client (one request line,
 * one reply line) from a folder: each system file is a folder KIND_dbid_fnr (FNAT_10_1, FUSER_10_2,
 * FDDM_10_3 ...), each library a folder in it and each object a file NAME.EXT in that. Listing,
 * reading, writing, deleting, renaming, copying, moving, locking and searching work on those files
 * for real. What only a real Natural can do gets a plain answer that lets the client run (see
 * {@link Session}): a check finds only a missing END statement, a catalog records the object as
 * cataloged, a run shows one screen, a debug session stops at the first statement of the stored
 * source and steps through its lines, the data browser's utility reads records from a data file
 * beside each DDM ({@link DataBrowserUtility}), other utilities answer that they are not available.
 *
 * Usage: java com.zallador.naturalone.ndvserver.NdvServerStub PORT FOLDER [BIND-ADDRESS]
 */
public final class NdvServerStub {

	private final ServerSocket serverSocket;
	private final Store store;

	public NdvServerStub(int port, Path folder, InetAddress bindAddress) throws IOException {
		this.serverSocket = new ServerSocket(port, 50, bindAddress);
		this.store = new Store(folder);
	}

	/** @return the port it listens on (useful when 0 was asked for) */
	public int getPort() {
		return serverSocket.getLocalPort();
	}

	/** Accepts connections until the server is closed; each has its own session thread. */
	public void serve() {
		while (!serverSocket.isClosed()) {
			try {
				Socket socket = serverSocket.accept();
				Thread thread = new Thread(new Session(socket, store), "ndv-session-" + socket.getPort());
				thread.setDaemon(true);
				thread.start();
			} catch (IOException e) {
				if (!serverSocket.isClosed()) {
					System.err.println("accept failed: " + e.getMessage());
				}
			}
		}
	}

	/** Starts serving in a daemon thread. */
	public NdvServerStub start() {
		Thread thread = new Thread(this::serve, "ndv-server");
		thread.setDaemon(true);
		thread.start();
		return this;
	}

	public void close() throws IOException {
		serverSocket.close();
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 2) {
			System.err.println("usage: NdvServerStub PORT FOLDER [BIND-ADDRESS]");
			System.exit(2);
		}
		InetAddress bind = InetAddress.getByName(args.length > 2 ? args[2] : "localhost");
		NdvServerStub server = new NdvServerStub(Integer.parseInt(args[0]), Paths.get(args[1]), bind);
		System.out.println("NDV server stand-in on " + bind.getHostAddress() + ":" + server.getPort() + " serving "
				+ Paths.get(args[1]).toAbsolutePath());
		server.serve();
	}
}
