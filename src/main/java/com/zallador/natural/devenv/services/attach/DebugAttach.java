/*
 * Connects to the Debug Attach Server with the host, port and TLS settings of the attach
 * environment, signs in, and starts a daemon worker thread. On each pass the worker first
 * registers any initial records that have been handed over, then waits up to 500 ms for a queued
 * record. A queued record is unregistered when it is of kind REMOVE and registered otherwise. When
 * nothing arrives, the worker blocks at the server until a program attaches and then hands that
 * program's record to actions.launch. uninstall interrupts the worker before it closes the
 * connection, so the error that the closing causes is not reported.
 */
package com.zallador.natural.devenv.services.attach;

import com.zallador.naturalone.natural.pal.EDasRecordKind;
import com.zallador.naturalone.natural.pal.PalTypeDbgaRecord;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgaRecord;
import com.zallador.naturalone.natural.paltransactions.external.IPalTransactions;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;
import com.zallador.naturalone.natural.paltransactions.external.PalTransactionsFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The debug attach client of one Natural project: it connects to the Debug Attach Server of the
 * environment, registers the initial breakpoint records and then, in its own thread, every record
 * that arrives in the queue; while none arrives it waits at the server for a program that attaches
 * and has the actions launch a debug session for its record. Two clients are equal when they have the same client id.
 */
public class DebugAttach implements IDebugAttach {

	private final IDebugAttachEnv attachEnv;
	private final String clientId;
	private final String projectName;
	/**
	 * Guarded by this object's lock: setInitialDasRecords replaces the list, and the worker swaps
	 * it for an empty one, so each record is registered once.
	 */
	private List<IPalTypeDbgaRecord> initialRecords = new ArrayList<IPalTypeDbgaRecord>();
	/**
	 * Stays null until install connects; uninstall skips the disconnect while it is null.
	 */
	private IPalTransactions palTransactions;
	/**
	 * Stays null until install; uninstall then has no thread to interrupt.
	 */
	private Thread worker;

	/**
	 * @param attachEnv the attach environment with the server and the client id
	 * @param projectName the name of the Natural project
	 */
	public DebugAttach(IDebugAttachEnv attachEnv, String projectName) {
		this.attachEnv = attachEnv;
		// The client id is read once here, so later changes in the environment do not affect this
		// client.
		this.clientId = attachEnv.getClientId();
		this.projectName = projectName;
	}

	/**
	 * A client that is only compared with the installed ones.
	 *
	 * @param clientId the client id
	 */
	public DebugAttach(String clientId) {
		// Has no environment, so the object is only fit for equals and hashCode, which use the
		// client id alone.
		this.attachEnv = null;
		this.clientId = clientId;
		this.projectName = null;
	}

	@Override
	public void install(final BQueue<IPalTypeDbgaRecord> queue, final IDebugAttachThreadActions actions)
			throws DebugAttachException {
		Map<String, String> connectParms = new HashMap<String, String>();
		connectParms.put("host", attachEnv.getDasHost()); //$NON-NLS-1$
		connectParms.put("port", attachEnv.getDasPort()); //$NON-NLS-1$
		connectParms.put("ssl/tls", String.valueOf(attachEnv.isTLSActive())); //$NON-NLS-1$
		connectParms.put("ssl truststore path", String.valueOf(attachEnv.getTLSTruststorePath())); //$NON-NLS-1$
		connectParms.put("ssl truststore password", String.valueOf(attachEnv.getTLSTruststorePwd())); //$NON-NLS-1$
		connectParms.put("ssl no authentication", String.valueOf(attachEnv.useTLSNoAuthentication())); //$NON-NLS-1$
		try {
			// If the connect or the sign-in fails, no worker is started and the caller gets one
			// DebugAttachException that names the host and port.
			palTransactions = PalTransactionsFactory.newInstance(null, null);
			palTransactions.dasConnect(connectParms, 3);
			palTransactions.dasSignIn();
		}
		catch (IOException | PalResultException | RuntimeException e) {
			throw new DebugAttachException("Connection to the Debug Attach Server " + attachEnv.getDasHost() + ":" //$NON-NLS-1$ //$NON-NLS-2$
					+ attachEnv.getDasPort() + " failed: " + e.getMessage(), e); //$NON-NLS-1$
		}
		worker = new Thread("DebugAttach " + projectName) { //$NON-NLS-1$
			@Override
			public void run() {
				try {
					while (!isInterrupted()) {
						// the initial records may be set after install: registered as they come
						List<IPalTypeDbgaRecord> records;
						// The list is swapped under the lock, so a setInitialDasRecords call made
						// during registration goes into a new list for the next pass and is not
						// lost.
						synchronized (DebugAttach.this) {
							records = initialRecords;
							initialRecords = new ArrayList<IPalTypeDbgaRecord>();
						}
						for (IPalTypeDbgaRecord initial : records) {
							palTransactions.dasRegisterDebugAttachRecord(initial);
						}
						// The 500 ms limit makes the loop check for new initial records and for an
						// interrupt at least that often while the queue is empty.
						IPalTypeDbgaRecord record = queue.poll(500);
						if (record == null) {
							// no record to pass on: wait at the server for a program that attaches
							palTransactions.dasWaitForAttach(clientId, actions::launch);
						}
						else if (record instanceof PalTypeDbgaRecord
								&& ((PalTypeDbgaRecord) record).getRecordKind() == EDasRecordKind.REMOVE) {
							// Records of kind REMOVE are taken off the server instead of being
							// added.
							palTransactions.dasUnregisterDebugAttachRecord(record, 0);
						}
						else {
							palTransactions.dasRegisterDebugAttachRecord(record);
						}
					}
				}
				catch (InterruptedException e) {
					// uninstalled
				}
				catch (PalResultException e) {
					// The interrupt flag tells a failure caused by uninstall closing the
					// connection apart from a real error, so only the real one is reported and the
					// client cleared.
					if (!isInterrupted()) { // else uninstall closed the connection
						actions.processException(e);
						actions.clear();
					}
				}
			}
		};
		// As a daemon, the worker does not keep the JVM alive if uninstall is never called.
		worker.setDaemon(true);
		worker.start();
	}

	@Override
	public synchronized void setInitialDasRecords(List<IPalTypeDbgaRecord> records) {
		initialRecords = new ArrayList<IPalTypeDbgaRecord>(records);
	}

	@Override
	public void uninstall() throws DebugAttachException {
		if (worker != null) {
			// The interrupt has to come before the disconnect, so the worker's catch block already
			// sees the flag when the closed connection makes a call fail.
			worker.interrupt();
		}
		if (palTransactions != null) {
			try {
				palTransactions.disconnect();
			}
			catch (IOException e) {
				throw new DebugAttachException("Disconnect from the Debug Attach Server failed", e); //$NON-NLS-1$
			}
		}
	}

	@Override
	public boolean equals(Object obj) {
		// Comparing only client ids lets a client made with the one-argument constructor find the
		// installed client in a collection; two null ids are equal.
		return obj instanceof DebugAttach && Objects.equals(clientId, ((DebugAttach) obj).clientId);
	}

	@Override
	public int hashCode() {
		// Uses the same field as equals, so equal clients have equal hash codes.
		return Objects.hashCode(clientId);
	}
}
