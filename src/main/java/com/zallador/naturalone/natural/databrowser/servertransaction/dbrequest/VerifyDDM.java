/*
 * Asks the server to check one DDM and turns a non-zero error number in the reply into a
 * DDMValidationException. The constructor picks the service once: the variant with a password if
 * ServerStatus lists it, otherwise the plain one. That choice also decides whether the Adabas
 * password is sent. verify runs doVerify, which sends the request and then a second listen request
 * for the error information. The connection is supplied by the caller and is never registered or
 * released here.
 */
package com.zallador.naturalone.natural.databrowser.servertransaction.dbrequest;

import com.zallador.naturalone.natural.common.server.external.INaturalServer;
import com.zallador.naturalone.natural.databrowser.Activator;
import com.zallador.naturalone.natural.databrowser.DDMValidationException;
import com.zallador.naturalone.natural.databrowser.model.ddm.DDMObject;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbmsInfo;
import com.zallador.naturalone.natural.paltransactions.external.IServerConfiguration;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class VerifyDDM {
	INaturalServer connection;

	String adabasPassword;

	DDMObject ddm;

	String defaultfield;
	
	/**
	 * This default holds only when ServerStatus lists the password variant. An empty ServerStatus,
	 * for example one whose status call failed, makes the constructor fall back to TestDdm.
	 */
	String currentService = ServerStatus.TestDdmWithPassword;

	/**
	 * serverStatus is read only here and isn't kept.
	 */
	public VerifyDDM(ServerStatus serverStatus, INaturalServer connection, String adabasPassword, DDMObject ddm, String defaultfield) {
		this.connection = connection;
		this.adabasPassword = adabasPassword;
		this.ddm = ddm;
		this.defaultfield = defaultfield;

		// Use the service with password if implemented, the
		// service without password otherwise.
		if (serverStatus.getServerService(ServerStatus.TestDdmWithPassword)==null) {
			currentService = ServerStatus.TestDdm;
		}
	}
	
	public boolean isAdabasPasswordSupported() {
		//If the currently used service is the one without password, the password is not supported.
		if (currentService.equals(ServerStatus.TestDdm)) return false;
		
		return true;
	}

	private boolean doVerify() throws DDMValidationException, IOException, PalResultException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();

		// Prepare the header
		buffer.write(new RequestHeader(currentService, RequestHeader.CONTENTS_TYPE_SINGLE_OR_END_BUFFER).getAsByteArray());
		
		// add the data
		addRequestData(buffer);
		
		RequestHeader.verifyDdmDebugConfirm(connection, ddm);
		
		RequestHeader.requestoutput(buffer.toByteArray());

		// Send/receive #1 is the returned resultstatus.
		connection.utilityBufferSend((short) ReportTransactionHandler.DATA_BROWSER_PROTOCOL, buffer.toByteArray());
		// The first reply is only traced. Its content isn't checked, and only the reply to the
		// listen request is validated.
		byte[] result = connection.utilityBufferReceive();

		RequestHeader.resultoutput(result);

		// Send/receive #2 is the error information.
		byte[] buf = new RequestHeader(currentService, RequestHeader.CONTENTS_TYPE_LISTEN).getAsByteArray();
		RequestHeader.requestoutput(buf);
		connection.utilityBufferSend((short) ReportTransactionHandler.DATA_BROWSER_PROTOCOL, buf);
		// result is overwritten by the second reply, which carries the error number.
		result = connection.utilityBufferReceive();

		// If no error is given then the DDM is ok.
		RequestHeader.resultoutput(result);

		// Handle received string.
		return validateResult(result);
	}

	/**
	 * Layout: row separator, DDM name, column, default field, column, trace option, column,
	 * upper-cased database type, then a column and the password when supported, and a closing row
	 * separator. For example, DDM EMPLOYEES with no default field and an empty trace option gives
	 * ROW EMPLOYEES COL COL COL ADABAS, then the password part and ROW.
	 */
	private void addRequestData(ByteArrayOutputStream buffer) throws IOException {
		// start of data
		buffer.write(new byte[] { RequestHeader.ROW_SEPARATOR });
		
		// DDM Name
		buffer.write(ddm.getHeader().getName().getBytes());
		buffer.write(new byte[] { RequestHeader.COLUMN_SEPARATOR });

		// A null or empty default field writes nothing, but the separator that follows is still
		// written, so later columns keep their positions.
		if (defaultfield!=null && defaultfield.length()>0) buffer.write(defaultfield.getBytes()); 
		buffer.write(new byte[] { RequestHeader.COLUMN_SEPARATOR });

		// Add debug information
		addDebugInformation(buffer);
		
		// Database type
		buffer.write(ddm.getHeader().getType().toUpperCase().getBytes());
		
		// ADABAS Password if available

		if (isAdabasPasswordSupported()) {
			// adabasPassword must be non-null whenever the password service is in use.
			buffer.write(new byte[] { RequestHeader.COLUMN_SEPARATOR });
			buffer.write(adabasPassword.getBytes());
		}
		
		// end of data
		buffer.write(new byte[] { RequestHeader.ROW_SEPARATOR });
	}
	
	private void addDebugInformation (ByteArrayOutputStream buffer) throws IOException {
		// A trace option longer than 10 characters stops the request before anything is sent. The
		// unchecked exception passes out of verify.
		if (Activator.getVerifyDdmTraceOption().length()>10) throw new IllegalArgumentException();
		
		buffer.write(Activator.getVerifyDdmTraceOption().getBytes());
		buffer.write(new byte[] { RequestHeader.COLUMN_SEPARATOR });
	}

	/**
	 * For an sql DDM, a PalResultException leads to exactly one retry, and a second failure
	 * propagates. For any other type, the exception is rethrown at once.
	 */
	public boolean verify() throws IOException, PalResultException, DDMValidationException {
		try {
			return doVerify();
		} catch (PalResultException e) {
			if ("sql".equals(ddm.getHeader().getType())) {
				return doVerify();
			} else throw e;
		} 
	}

	/**
	 * Returns true only for error number 0 and otherwise always throws, so it never returns false.
	 * For 3503 without a DBMS parameter, the missing-DBMS text plus the DBID becomes the first
	 * argument, and the name, host and port shift one place along.
	 */
	private boolean validateResult(byte[] result) throws DDMValidationException {
		RequestHeader requestHeader = RequestHeader.getRequestHeaderFromByteArray(result);
	
		Integer returnCode = requestHeader.getErrorNoFromResultData();
		if (returnCode==0) return true;
		
		String formattedMsg;
		
		// Activate verbose explanation if PAL returns AFK3503
		if (returnCode==3503) {
			if (this.hasDbmsConnectionParameter(connection, Integer.valueOf(ddm.getHeader().getDBID()))) {
				formattedMsg = requestHeader.getFormattedErrorMessage(ddm.getHeader().getName(), connection.getNdvConnection().getHost(), connection.getNdvConnection().getPort(), null);		
			} else {
				formattedMsg = requestHeader.getFormattedErrorMessage(Messages.VerifyDDM_DBMSmissing + ddm.getHeader().getDBID(), ddm.getHeader().getName(), connection.getNdvConnection().getHost(), connection.getNdvConnection().getPort());
			}
		} else {			
			formattedMsg = requestHeader.getFormattedErrorMessage(ddm.getHeader().getName(), connection.getNdvConnection().getHost(), connection.getNdvConnection().getPort(), null);
		}
		
		throw new DDMValidationException(formattedMsg,  returnCode);
		}

	/**
	 * Reads the server configuration and returns true if any DBMS assignment for this DBID has a
	 * non-empty parameter. IO and PAL errors are printed and give false, so validateResult then
	 * uses the missing-DBMS message.
	 */
	private boolean hasDbmsConnectionParameter(INaturalServer connection, int dbid) {
		IServerConfiguration configuration = null;
		
		try {
			configuration = connection.getServerConfiguration(false);
			IPalTypeDbmsInfo[] dbmsInfos = configuration.getDbmsAssignments();
			
			for (IPalTypeDbmsInfo dbmsInfo:dbmsInfos) {
				if (dbmsInfo.getDbid() == dbid) {
					// A matching entry with an empty parameter doesn't end the search. A later
					// entry for the same DBID can still return true.
					if (!dbmsInfo.getParameter().equals("")) return true;
				}
			}
			
			return false;
		} catch (IOException e) {
			// No need to handle this error
			e.printStackTrace();
		} catch (PalResultException e) {
			// No need to handle this error
			e.printStackTrace();
		}
		
		return false;
	}	

}
