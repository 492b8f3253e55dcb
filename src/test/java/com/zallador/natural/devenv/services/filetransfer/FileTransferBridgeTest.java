/*
 * Tests the mainframe and Unix file transfer bridges over two in-memory object pipes, one for each
 * direction. Each test calls connect first, then builds a bridge from the bridge-side streams. It
 * feeds byte arrays in as the proxy would and checks what get returns and what set sends back.
 */
package com.zallador.natural.devenv.services.filetransfer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The bridges pass the file transfer buffers between the runtime proxy's channel and the file
 * transfer module.
 */
class FileTransferBridgeTest {

	@TempDir
	Path folder;

	/** The proxy's side of the channel writes to the bridge's reader; the bridge's writer goes to the proxy's reader. */
	private ObjectOutputStream toBridge;
	private ObjectInputStream fromBridge;

	/**
	 * One-element arrays hold the bridge-side streams that connect creates.
	 */
	private ObjectInputStream[] bridgeReader = new ObjectInputStream[1];
	private ObjectOutputStream[] bridgeWriter = new ObjectOutputStream[1];

	private void connect() throws Exception {
		// A 64 KiB buffer lets the test write and then read on the same thread without the pipe
		// filling up.
		PipedInputStream bridgeIn = new PipedInputStream(64 * 1024);
		toBridge = new ObjectOutputStream(new PipedOutputStream(bridgeIn));
		// Flushing sends the stream header now. The ObjectInputStream constructor on the next line
		// reads that header and would otherwise wait for it.
		toBridge.flush();
		bridgeReader[0] = new ObjectInputStream(bridgeIn);
		PipedInputStream proxyIn = new PipedInputStream(64 * 1024);
		bridgeWriter[0] = new ObjectOutputStream(new PipedOutputStream(proxyIn));
		bridgeWriter[0].flush();
		fromBridge = new ObjectInputStream(proxyIn);
	}

	@Test
	void passesBuffersUntilTheEndMarker() throws Exception {
		connect();
		FileTransferBridgeMainframe bridge = new FileTransferBridgeMainframe(bridgeReader[0], bridgeWriter[0]);
		byte[] screen = "UXFT screen from the server".getBytes(StandardCharsets.UTF_8);
		toBridge.writeObject(screen);
		// A one-byte array marks the end. The next get after it returns null rather than the
		// marker.
		toBridge.writeObject(new byte[1]);
		toBridge.flush();
		assertArrayEquals(screen, bridge.get());
		bridge.set(new byte[] { 1, 2, 3 });
		assertArrayEquals(new byte[] { 1, 2, 3 }, (byte[]) fromBridge.readObject());
		assertNull(bridge.get());
		toBridge.close();
		// A closed channel also makes get return null instead of throwing.
		assertNull(bridge.get());
	}

	@Test
	void unixBridgeTracesBothDirections() throws Exception {
		connect();
		String tmp = System.getProperty("java.io.tmpdir");
		FileTransferBridgeUnix bridge;
		try {
			// The temporary-directory property is changed only while the bridge is built, so its
			// trace file lands in the test folder. The finally block restores it even if
			// construction fails.
			System.setProperty("java.io.tmpdir", folder.toString());
			// The trace checked below shows 913 as "9.1.3".
			bridge = new FileTransferBridgeUnix(bridgeReader[0], bridgeWriter[0], true, 913);
		}
		finally {
			System.setProperty("java.io.tmpdir", tmp);
		}
		toBridge.writeObject("UXFT00000001FROMHOST-DATA".getBytes(StandardCharsets.ISO_8859_1));
		toBridge.flush();
		bridge.get();
		bridge.set("UXFT00000002TOHOST-DATA".getBytes(StandardCharsets.ISO_8859_1));
		// The trace must hold the data from both get and set.
		String trace = new String(Files.readAllBytes(folder.resolve("UnixFileTransfer.TRC")), StandardCharsets.ISO_8859_1);
		assertTrue(trace.contains("FROMHOST-DATA") && trace.contains("TOHOST-DATA") && trace.contains("9.1.3"), trace);
	}
}
