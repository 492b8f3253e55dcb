/*
 * Reads key=value launch arguments, then runs a whole proxy session inside a private constructor,
 * so creating the object is the session. The constructor waits for the connection, sets up the
 * engine and connects to the server in one of three ways: it reuses a given transaction object,
 * goes through the Debug Attach Server, or opens a new connection. Once connected, it gives the
 * transaction to the proxy job and then either starts the debugger and dispatches events or starts
 * the application. The field ndv is shared by the constructor and both start helpers, which rely
 * on the constructor having set it first.
 */
package com.zallador.natural.devenv.services.runtimeproxy;

import com.zallador.naturalone.natural.pal.external.PalTrace;
import com.zallador.naturalone.natural.paltransactions.external.IPalTransactions;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.io.IOException;

public class NdvMain {

	/**
	 * Set once in the constructor; startUpApplication and startUpDebuggerAndDispatch use it
	 * without a null check, so they may only run after it is assigned.
	 */
	NdvCommunication ndv = null;

	/**
	 * constructor
	 * 
	 * @param isDebugMode
	 *            launch mode
	 * @param inNdvReqPort
	 *            request socket port address
	 * @param inNdvEvtPort
	 *            event socket port address
	 * @param inNdvFileTransferPort
	 *            file transfer port address
	 * @param inNdvHost
	 *            host name of the NDV server
	 * @param inNdvPort
	 *            port number of the NDV server
	 * @param inNdvUser
	 *            user on the NDV server
	 * @param inNdvCmdLine
	 *            command line for the NDV server
	 * @param inNdvLibrary
	 *            Natural library
	 * @param inNdvLibraryFuser
	 *            library FUSER
	 * @param inNdvObject
	 *            natural object file name
	 * @param inNdvPgmParameter
	 *            program parameter
	 * @param inScreenPort
	 *            screen (A4SCreen) port address
	 * @param inScreenPortTimeout
	 *            timeout for screen port
	 * @param isRichGui
	 * @param inConsolePort
	 *            console port number
	 * @param activePalTransactions
	 * @param naturalProxyJob
	 * @param subType
	 * @param launchTrace
	 * @param isDebugAttachActive
	 * @param debugAttachClientId
	 * @param retrieveLastMsg
	 * @param isOneForFree
	 */
	private NdvMain(boolean isDebugMode, int inNdvReqPort, int inNdvEvtPort, int inNdvFileTransferPort, String inNdvHost,
			int inNdvPort, String inNdvUser, String inNdvCmdLine, String inNdvLibrary, String inNdvLibraryFuser, String inNdvObject,
			String inNdvPgmParameter, int inScreenPort, int inScreenPortTimeout, boolean isRichGui, int inConsolePort,
			IPalTransactions activePalTransactions, INaturalProxyBase naturalProxyJob, int subType, boolean launchTrace,
			boolean isDebugAttachActive, String debugAttachClientId, boolean retrieveLastMsg, boolean isOneForFree,
			boolean isUseSsl, boolean noSslAuthen, String sslTrustStorePath, String sslTrustStorePwd,
			boolean isDAP, boolean useToken, String passwordKey) {

		// Controls whether anything is started at all. If no branch below sets it, the constructor
		// goes straight to the finally block.
		boolean isConnected = false;

		// start tracing
		try {

			// startRuntimeProxy passes the caller's flag here, and main always passes true, so a
			// standalone launch always opens tracing.
			if (launchTrace) {
				PalTrace.open(true);
			}

			ndv = new NdvCommunication(inNdvReqPort, inNdvEvtPort, inNdvFileTransferPort, inConsolePort, retrieveLastMsg, isDAP);
			// Waits for the connection before the engine is set up and before any console output
			// is sent. The steps below keep that order.
			ndv.waitForConnection();

			ndv.setupEngine();

			ndv.consoleOut(22, "Natural Runtime proxy started");
			ndv.setScreenPort(inScreenPort, inScreenPortTimeout);

			// A transaction object handed in by the caller takes priority over both connect
			// routes. It is marked as an existing connection and counts as connected without any
			// connect call.
			if (activePalTransactions != null) {
				isConnected = true;
				ndv.setPalTransaction(activePalTransactions);
				ndv.addPalTransactionCallbacks();
				ndv.setExistingConnection(true);
				ndv.initServer();

				ndv.consoleOut(25,
						"use active " + activePalTransactions + " (id=" + activePalTransactions.hashCode() + ")");

			} else if (isDebugAttachActive) {
				// The result of dasConnect decides isConnected. Host, port, library, object,
				// client id and the SSL settings go to the attach server.
				isConnected = ndv.dasConnect(inNdvHost, inNdvPort, isUseSsl, inNdvLibrary, inNdvObject, debugAttachClientId,
						sslTrustStorePath, sslTrustStorePwd, noSslAuthen);

				if (isConnected) {
					ndv.consoleOut(25,
							"new connection to Debug Attach Server (" + inNdvHost + " - " + inNdvPort + ") established");
				}
			} else {
				// Opens a new server connection with the user, command line, token and SSL
				// options. Its return value alone decides isConnected.
				isConnected = ndv.connect(inNdvHost, inNdvPort, inNdvUser, inNdvCmdLine, isRichGui, inNdvLibrary, inNdvLibraryFuser,
						isOneForFree, isUseSsl, noSslAuthen, sslTrustStorePath, sslTrustStorePwd, useToken, passwordKey);

				if (isConnected) {
					// Builds the connection label. For example, isUseSsl=true with
					// noSslAuthen=false gives "authenticated SSL/TLS ", and without SSL the label
					// stays empty.
					String add = "";
					if (isUseSsl) {
						if (noSslAuthen) {
							add = add + "unauthenticated SSL/TLS ";
						} else {
							add = add + "authenticated SSL/TLS ";
						}
					}

					ndv.consoleOut(25, "new connection to " + add + "Ndv Server (" + inNdvHost + " - " + inNdvPort
							+ " id=" + ndv.getPalTransaction().hashCode() + ") established");
					
					if (isOneForFree) {
						ndv.consoleOut(25, "NaturalONE is for free");
					}
				}
			}

			if (isConnected) {
				// give naturalProxyJob the possibility to work with PalTransaction object of NDVProxy object
				if (naturalProxyJob != null) {
					// Shares the live transaction so the proxy job can use the same connection.
					naturalProxyJob.setPalTransactions(ndv.getPalTransaction());
				}

				// isDebugMode defaults to true in startRuntimeProxy, so only MODE=false reaches
				// the application path.
				if (isDebugMode) {
					ndv.setDebugMode(true);
					ndv.consoleOut(25, "Debugger starting...");
					startUpDebuggerAndDispatch(inNdvLibrary, inNdvObject, inNdvPgmParameter, isDebugAttachActive);
				} else {
					ndv.setDebugMode(false);
					ndv.consoleOut(25, "Application starting...");
					startUpApplication(inNdvLibrary, inNdvObject, inNdvPgmParameter, subType);
				}
			}
		} catch (NdvException ex) {

			// The failure is sent to the client as event 7, and the code then waits for a reply
			// with getEvent. A reply of 8 leads to no further action.
			ndv.sendEvent(new NatDebugEvent(7), ex);
			NatDebugEvent event = ndv.getEvent();
			if (event.getEvent() == 8) {
				// ignore
			}

		} catch (PalResultException ex) {
			// Server result errors are handled the same way as NdvException: event 7, then one
			// reply is read.
			ndv.sendEvent(new NatDebugEvent(7), ex);
			NatDebugEvent event = ndv.getEvent();
			if (event.getEvent() == 8) {
				// ignore
			}

		} catch (IOException io) {
			// ignore
		} finally {
			// Runs after success, after a handled error and after an IOException, so the
			// termination text and the final console output follow every completed run.
			ndv.consoleOut(22, "Natural Runtime proxy terminated");
			ndv.consoleOut(24);

		}
	}

	/**
	 * start up the application
	 * 
	 * @param inNdvLibrary
	 *            program library
	 * @param inNdvObject
	 *            program object
	 * @param inProgramParameter
	 *            program parameter
	 * @throws PalResultException
	 */
	private void startUpApplication(String inNdvLibrary, String inNdvObject, String inProgramParameter, int subType)
			throws PalResultException {

		ndv.startApplication(inNdvLibrary, inNdvObject, inProgramParameter, subType);

	}

	/**
	 * start up debugger and dispatch
	 * 
	 * @param inNdvLibrary
	 *            program library
	 * @param inNdvObject
	 *            program object
	 * @param inputParms
	 *            program parameter
	 * @throws PalResultException
	 */
	private void startUpDebuggerAndDispatch(String inNdvLibrary, String inNdvObject, String inputParms,
			boolean isDebugAttachActive) throws PalResultException {

		boolean mainframeErrorScreen;
		try {

			// A true result means startDebugger produced a mainframe error screen. In that case no
			// start events are sent and dispatch is not entered.
			mainframeErrorScreen = ndv.startDebugger(inNdvLibrary, inNdvObject, inputParms, isDebugAttachActive);

			if (!mainframeErrorScreen) {

				// Event 1 is sent before event 6, and both go out before dispatch begins.
				ndv.sendEvent(new NatDebugEvent(1));

				ndv.sendEvent(new NatDebugEvent(6, 4));

				ndv.consoleOut(25, "Debugger running");
				// Control stays in dispatch. This method returns when dispatch does.
				ndv.dispatch();

			}

		} catch (NdvException nex) {
			// A debugger start failure is written to the console and swallowed here. The
			// constructor's NdvException handler therefore never sends event 7 for it.
			ndv.consoleOut(23, nex.getMessage());
			return;
		}

	}

	/**
	 * main
	 * 
	 * @param args
	 *            ...
	 */
	public static void main(String args[]) {
		// Passing null for the transaction and the proxy job means the constructor connects
		// through the Debug Attach Server or a new connection.
		startRuntimeProxy(args, null, null, true);
		try {
			// Writes out buffered trace output before exit. A flush failure is only printed.
			PalTrace.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The process exits with status 0 whatever the session outcome.
		System.exit(0);
	}

	/**
	 * Start NDV Runtime proxy.
	 * 
	 * @param args
	 * @param activePalTransactions
	 * @param naturalProxyJob
	 * @param launchTrace
	 */
	public static void startRuntimeProxy(String args[], IPalTransactions activePalTransactions,
			INaturalProxyBase naturalProxyJob, boolean launchTrace) {

		boolean isRichGui = false;
		boolean isDebugAttachActive = false;
		String debugAttachClientId = "";
		int inNdvReqPort = 0;
		int inNdvEvtPort = 0;
		int inNdvFileTransferPort = 0;
		int inConsolePort = 0;
		int inNdvPort = 0;
		int inScreenPort = 0;
		int inScreenPortTimeout = 0;

		int subType = 0;
		int index = 0;
		String inNdvUser = "";
		String inNdvCmdLine = "";
		String inNdvLibrary = "";
		String inNdvLibraryFuser = "";
		String inNdvObject = "";
		String inNdvPgmParameter = "";
		String inNdvHost = "";

		// SSL/TLS properties
		String sslTrustStorePath = "";
		String sslTrustStorePwd = "";

		boolean isDebugMode = true; // default mode is debug
		boolean isRetrieveLastMsg = false;
		boolean isOneForFree = false;
		boolean isUsesl = false;
		boolean noSslAuthen = false;
		boolean useToken = false;
		String passwordKey = "";
		boolean isDAP = false;

		// extract parameters
		for (int i = 0; i < args.length; i++) {
			// If an argument has no '=', index is -1 and substring(index + 1) returns the whole
			// argument, for example "MODE" becomes the value "MODE".
			index = args[i].indexOf('=');

			// Keys are matched by prefix in the order below. Unknown keys are ignored, and a
			// repeated key keeps its last value.
			if (args[i].startsWith("MODE")) { //$NON-NLS-1$

				// Boolean.valueOf yields true only for "true", ignoring case. Any other text, such
				// as "yes", gives false.
				isDebugMode = Boolean.valueOf(args[i].substring(index + 1));
			} else if (args[i].startsWith("REQ_PORT")) { //$NON-NLS-1$
				// Integer.valueOf throws NumberFormatException on non-numeric text, and nothing in
				// this method catches it.
				inNdvReqPort = Integer.valueOf(args[i].substring(index + 1));
			} else if (args[i].startsWith("EVENT_PORT")) { //$NON-NLS-1$
				inNdvEvtPort = Integer.valueOf(args[i].substring(index + 1));
			} else if (args[i].startsWith("FILETRANSFER_PORT")) { //$NON-NLS-1$
				inNdvFileTransferPort = Integer.valueOf(args[i].substring(index + 1));
			} else if (args[i].startsWith("HOST")) { //$NON-NLS-1$
				inNdvHost = args[i].substring(index + 1);
			} else if (args[i].startsWith("PORT")) { //$NON-NLS-1$
				inNdvPort = Integer.valueOf(args[i].substring(index + 1));
			} else if (args[i].startsWith("USER")) { //$NON-NLS-1$
				inNdvUser = args[i].substring(index + 1);
			} else if (args[i].startsWith("CMDLINE")) { //$NON-NLS-1$
				inNdvCmdLine = args[i].substring(index + 1);
			} else if (args[i].startsWith("LIBRARY_FUSER")) { //$NON-NLS-1$
				inNdvLibraryFuser = args[i].substring(index + 1);
			} else if (args[i].startsWith("LIBRARY")) { //$NON-NLS-1$
				inNdvLibrary = args[i].substring(index + 1);
			} else if (args[i].startsWith("OBJECT")) { //$NON-NLS-1$
				inNdvObject = args[i].substring(index + 1);
			} else if (args[i].startsWith("PARAMETER")) { //$NON-NLS-1$
				inNdvPgmParameter = args[i].substring(index + 1);
			} else if (args[i].startsWith("SCREENPORTTIMEOUT")) { //$NON-NLS-1$
				inScreenPortTimeout = Integer.valueOf(args[i].substring(index + 1));
			} else if (args[i].startsWith("SCREENPORT")) { //$NON-NLS-1$
				inScreenPort = Integer.valueOf(args[i].substring(index + 1));
			} else if (args[i].startsWith("RICH_GUI")) { //$NON-NLS-1$
				isRichGui = Boolean.valueOf(args[i].substring(index + 1));
			} else if (args[i].startsWith("CONSOLE_PORT")) { //$NON-NLS-1$
				inConsolePort = Integer.valueOf(args[i].substring(index + 1));
			} else if (args[i].startsWith("SUBTYPE")) { //$NON-NLS-1$
				subType = Integer.valueOf(args[i].substring(index + 1));
			} else if (args[i].startsWith("DEBUGATTACHACTIVE")) { //$NON-NLS-1$
				isDebugAttachActive = Boolean.valueOf(args[i].substring(index + 1));
			} else if (args[i].startsWith("DEBUGATTACHCLIENTID")) { //$NON-NLS-1$
				debugAttachClientId = args[i].substring(index + 1);
			} else if (args[i].startsWith("RETRIEVELASTMSG")) { //$NON-NLS-1$
				isRetrieveLastMsg = Boolean.valueOf(args[i].substring(index + 1));
			} else if (args[i].startsWith("ISONEFORFREE")) { //$NON-NLS-1$
				isOneForFree = Boolean.valueOf(args[i].substring(index + 1));
			} else if (args[i].startsWith("USESSL")) { //$NON-NLS-1$
				isUsesl = Boolean.valueOf(args[i].substring(index + 1));
			} else if (args[i].startsWith("SSLTRUSTSTOREPATH")) { //$NON-NLS-1$
				sslTrustStorePath = args[i].substring(index + 1);
			} else if (args[i].startsWith("SSLTRUSTSTOREPWD")) { //$NON-NLS-1$
				sslTrustStorePwd = args[i].substring(index + 1);
			} else if (args[i].startsWith("NOSSLAUTHEN")) { //$NON-NLS-1$
				noSslAuthen = Boolean.valueOf(args[i].substring(index + 1));
			} else if (args[i].startsWith("ISDAP")) { //$NON-NLS-1$
				isDAP = Boolean.valueOf(args[i].substring(index + 1));
			} else if (args[i].startsWith("TOKEN")) { //$NON-NLS-1$
				useToken = Boolean.valueOf(args[i].substring(index + 1));
			} else if (args[i].startsWith("PASSWORDKEY")) { //$NON-NLS-1$
				passwordKey = args[i].substring(index + 1);
			}
		}

		// The new instance is not kept. The constructor does all the work and returns only when
		// the session ends.
		new NdvMain(isDebugMode, inNdvReqPort, inNdvEvtPort, inNdvFileTransferPort, inNdvHost, inNdvPort, inNdvUser,
				inNdvCmdLine, inNdvLibrary, inNdvLibraryFuser, inNdvObject, inNdvPgmParameter, inScreenPort, inScreenPortTimeout,
				isRichGui, inConsolePort, activePalTransactions, naturalProxyJob, subType, launchTrace, isDebugAttachActive,
				debugAttachClientId, isRetrieveLastMsg, isOneForFree, isUsesl, noSslAuthen, sslTrustStorePath, sslTrustStorePwd,
				isDAP, useToken, passwordKey);

	}

}
