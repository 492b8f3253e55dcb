/*
 * Asks a Natural server, over a connection borrowed from the remote DDM, which data-browser
 * services it implements, and keeps the parsed reply as a list of ServerService entries.
 * sendServerStatusCall builds and sends the status request, hands the reply to parseGeneralStatus
 * and releases the connection in its finally block. getServerService and getServerServices then
 * read that list, so lookups return nothing useful until a status call has succeeded.
 */
package com.zallador.naturalone.natural.databrowser.servertransaction.dbrequest;

import com.zallador.naturalone.natural.common.server.external.ConnectionException;
import com.zallador.naturalone.natural.common.server.external.INaturalServer;
import com.zallador.naturalone.natural.databrowser.Activator;
import com.zallador.naturalone.natural.databrowser.model.ddm.RemoteDDMObject;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class ServerStatus extends Observable {
	
	/**
	 * Filled only by parseGeneralStatus and never cleared, so a second status call appends each
	 * implemented service again.
	 */
	private List <ServerService> serverServices; 
	private RemoteDDMObject remoteDDM;
	
	//Server services 
	public static final String TestDdm = "TSTDDM";
	public static final String TestDdmWithPassword = "TSTDDM1";
	public static final String GenerateReport = "GENREP";
	public static final String GenerateNewReport = "GENREP1";
	public static final String RecordNumber = "RECNUM";
	/**
	 * The only service name this class sends itself; the others are matched against the names the
	 * server reports as implemented.
	 */
	public static final String GetStatus = "GETVER";
	public static final String ArrayRange = "ARRAYRANGE";
	public static final String CounterIsn = "COUNTER&ISN";
	public static final String DefaultStartVal = "DEFAULTSTARTVAL";

	public ServerStatus(RemoteDDMObject remoteDDM) {
		this.remoteDDM = remoteDDM;
		serverServices = new ArrayList <ServerService>();
	}
		
	/**
	 * The reply data is split into semicolon-separated key=value pairs, and each pair must contain
	 * '='. IMPLEMENTED adds an entry, and SERVICE selects an existing entry by name for the
	 * PROGRAM, VERSION and FEATURE pairs that follow. For example,
	 * "IMPLEMENTED=RECNUM;SERVICE=RECNUM;VERSION=2" yields one entry RECNUM with version 2.
	 */
	private void parseGeneralStatus(byte[] result) {
		RequestHeader requestHeader = RequestHeader.getRequestHeaderFromByteArray(result);
		// A reply with any other result value is ignored, and the list stays as it was.
		if (requestHeader.getResult()==73) {
			String generalStatus = new String(requestHeader.getResultData());
			String [] expressions = generalStatus.split(";");
			ServerService current = null;
			for (String expression:expressions) {
				String[] elements = expression.split("=");
				if (elements[0].equals("IMPLEMENTED")) {
					serverServices.add(new ServerService(elements[1]));
				} else if (elements[0].equals("SERVICE")) {
					current = null;
					for (ServerService service: serverServices) {
						// The loop doesn't stop at a match, so with duplicate names the last entry
						// is selected. An unknown name leaves current null, and later attributes
						// are dropped until the next SERVICE pair.
						if (service.getName().equals(elements[1])) current = service; 
					}
				} else if (elements[0].equals("PROGRAM")) {
					if (current != null) current.setProgram(elements[1]);
				} else if (elements[0].equals("VERSION")) {
					if (current != null) current.setVersion(elements[1]);
				} else if (elements[0].equals("FEATURE")) {
					if (current != null) current.addFeature(elements[1]);
				}
			}			
			
		}
	}

	/**
	 * Failures are only printed, so the caller can't tell a failed call from a server that offers
	 * no services, except by finding the list empty.
	 */
	public void sendServerStatusCall() {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		
		try {
			INaturalServer connection = remoteDDM.registerConnection();
			Activator.debug("ServerStatus.sendServerStatusCall:   --> using " + remoteDDM.showConnectionInformation());
			
			// The early return still runs the finally block, so the connection is released.
			if (!connection.isConnected()) return;
			
			buffer.write(new RequestHeader(GetStatus, (byte) 'E').getAsByteArray());
			buffer.write("COMMAND=GENERAL".getBytes());
			
			RequestHeader.requestoutput(buffer.toByteArray());

			connection.utilityBufferSend((short) ReportTransactionHandler.DATA_BROWSER_PROTOCOL, buffer.toByteArray());
			byte[] result = connection.utilityBufferReceive();
			
			RequestHeader.resultoutput(result);
			parseGeneralStatus(result);
			
			if (Activator.isDoDebugging()) {
				Activator.debug("ServerStatus.sendServerStatusCall:   Available Services:");
				for (ServerService service:serverServices) {
					Activator.debug("   --> " + service.toString());
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			return;
		} catch (PalResultException e) {
			e.printStackTrace();
			return;
		} catch (ConnectionException e) {
			e.printStackTrace();
			return;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			return;
		} finally {
			remoteDDM.releaseConnection();
		}
	}
	
	public List <ServerService> getServerServices() {
		return serverServices;
	}

	/**
	 * The first entry with that name is returned, or null if none exists. VerifyDDM treats null as
	 * meaning the service isn't implemented.
	 */
	public ServerService getServerService(String name) {
		for (ServerService service: serverServices) {
			if (service.getName().equals(name)) return service;
		}
		
		return null;
	}
	
	
}
