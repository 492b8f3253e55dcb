/*
 * Asks the Natural server how many records a report template would return.
 * sendNumberOfResultRequest sends a RECNUM request made of a header and a separator-delimited
 * parameter row from getRequestData. It then sends a second LISTEN header and parses only the
 * reply to that second send. parseResult stores the count in the result field that
 * getNumberOfResults returns, which stays -1 when the exchange fails before parsing succeeds.
 */
package com.zallador.naturalone.natural.databrowser.servertransaction.dbrequest;

import com.zallador.naturalone.natural.common.server.external.ConnectionException;
import com.zallador.naturalone.natural.common.server.external.INaturalServer;
import com.zallador.naturalone.natural.databrowser.Activator;
import com.zallador.naturalone.natural.databrowser.DDMValidationException;
import com.zallador.naturalone.natural.databrowser.model.ddm.RemoteDDMObject;
import com.zallador.naturalone.natural.databrowser.model.template.ReportTemplate;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class NumberOfResults
{
	RemoteDDMObject ddm;
	ReportTemplate template;
	int result = -1;

	public NumberOfResults(final RemoteDDMObject ddm, final ReportTemplate template) {
		this.ddm = ddm;
		this.template = template;
	}

	public void sendNumberOfResultRequest(final INaturalServer connection) throws ConnectionException, IOException,
	        PalResultException, DDMValidationException {

		result = -1;

		ByteArrayOutputStream buffer = new ByteArrayOutputStream();

		Activator.debug("NumberOfResults.sendNumberOfResultRequest:   --> using " + ddm.showConnectionInformation()); //$NON-NLS-1$

		// Logon is skipped when the PAL properties report NDV type 1, and any other type logs on
		// to the DDM's library first.
		if (connection.getPalProperties().getNdvType() != 1) {
			connection.logon(ddm.getLibraryName());
		}

		final RequestHeader requestHeader = new RequestHeader("RECNUM", RequestHeader.CONTENTS_TYPE_SINGLE_OR_END_BUFFER); //$NON-NLS-1$

		buffer.write(requestHeader.getAsByteArray() );

		buffer.write(getRequestData() );

		RequestHeader.serverDebugConfirm(connection, template, "RECNUM"); //$NON-NLS-1$

		RequestHeader.requestoutput(buffer.toByteArray() );

		connection.utilityBufferSend((short) ReportTransactionHandler.DATA_BROWSER_PROTOCOL, buffer.toByteArray() );

		// The reply to the data request is only passed to resultoutput, since this local shadows
		// the count field and is overwritten by the LISTEN reply.
		byte[] result = connection.utilityBufferReceive();

		RequestHeader.resultoutput(result);

		buffer = new ByteArrayOutputStream();

		final RequestHeader requestHeaderClose = new RequestHeader("RECNUM", RequestHeader.CONTENTS_TYPE_LISTEN); //$NON-NLS-1$
		buffer.write(requestHeaderClose.getAsByteArray() );

		RequestHeader.requestoutput(buffer.toByteArray() );

		connection.utilityBufferSend((short) ReportTransactionHandler.DATA_BROWSER_PROTOCOL, buffer.toByteArray() );

		result = connection.utilityBufferReceive();

		RequestHeader.resultoutput(result);

		parseResult(result, connection);
	}

	private void parseResult(final byte[] result, final INaturalServer connection) throws DDMValidationException {
		final RequestHeader requestHeader = RequestHeader.getRequestHeaderFromByteArray(result);

		final String data = new String(requestHeader.getResultData() );

		// A reply for another service or with a non-zero error number raises
		// DDMValidationException, worded with the DDM name and the connection's host and port.
		if (!requestHeader.getServiceFromResultData().equals("RECNUM") || requestHeader.getErrorNoFromResultData().intValue() != 0) { //$NON-NLS-1$
			throw new DDMValidationException(requestHeader.getFormattedErrorMessage(ddm.getDdm().getHeader().getName(),
			        connection.getNdvConnection().getHost(), connection.getNdvConnection().getPort(),
			        null) );
		}

		// The count is the text after "RECNUMBER" plus any one character, trimmed: data
		// "RECNUMBER=  42" splits into "" and "  42", giving 42.
		this.result = Integer.valueOf(data.split("RECNUMBER.")[1].trim() ).intValue(); //$NON-NLS-1$
	}

	private byte[] getRequestData() throws IOException {
		final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		String sortby;
		String format = ""; //$NON-NLS-1$

		// Sort mode: no sort field means a physical read with empty format, "*ISN" means read by
		// ISN, and otherwise the sort name is sent with the field's format.
		if (template.getSortbyfield() == null) {
			sortby = ">> Physical Read <<"; //$NON-NLS-1$
			format = ""; //$NON-NLS-1$
		} else if (template.getSortby().equals("*ISN")) {//$NON-NLS-1$
			sortby = ">> Read by ISN <<"; //$NON-NLS-1$
			format = template.getSortbyfield().getFormat();
		} else {
			sortby = template.getSortby();
			format = template.getSortbyfield().getFormat();
		}

		final byte[] startByteArr;
		final byte[] endByteArr;
		// Format "U" values go through ConvertData.utf8ToByteArray, and other formats use
		// String.getBytes() with the platform default charset.
		if (format.equals("U") ) { //$NON-NLS-1$
			startByteArr = ConvertData.utf8ToByteArray(template.getStartvalue() );
			endByteArr = ConvertData.utf8ToByteArray(template.getEndvalue() );
		} else {
			startByteArr = template.getStartvalue().getBytes();
			endByteArr = template.getEndvalue().getBytes();
		}

		// Row layout is separator, DDM name, max results, sort mode, format, start, end, trace
		// option, upper-cased type, default fields, separator. Column separators are written even
		// around empty values, so every column keeps its position.
		buffer.write(RequestHeader.ROW_SEPARATOR); // prefix
		buffer.write(ddm.getDdm().getHeader().getName().getBytes() );
		buffer.write(RequestHeader.COLUMN_SEPARATOR); // separator
		buffer.write(template.getMaxResults().getBytes() );
		buffer.write(RequestHeader.COLUMN_SEPARATOR); // separator
		buffer.write(sortby.getBytes() );
		buffer.write(RequestHeader.COLUMN_SEPARATOR); // separator
		if (template.getSortbyfield() != null) {
			buffer.write(format.getBytes() );
		}
		buffer.write(RequestHeader.COLUMN_SEPARATOR); // separator
		buffer.write(startByteArr);
		buffer.write(RequestHeader.COLUMN_SEPARATOR); // separator
		buffer.write(endByteArr);
		buffer.write(RequestHeader.COLUMN_SEPARATOR); // separator
		// A RECNUM trace option longer than 10 characters is rejected before anything more is
		// written.
		if (template.getServerTraceOption("RECNUM").length() > 10) { //$NON-NLS-1$
			throw new IllegalArgumentException();
		}
		buffer.write(template.getServerTraceOption("RECNUM").getBytes() ); //$NON-NLS-1$
		buffer.write(RequestHeader.COLUMN_SEPARATOR); // separator
		buffer.write(template.getType().toUpperCase().getBytes() );
		buffer.write(RequestHeader.COLUMN_SEPARATOR); // separator

		final String defaultfield = ddm.getDdm().getDefaultFieldString();
		if (defaultfield != null && !defaultfield.isEmpty()) {
			buffer.write(defaultfield.getBytes() );
		}

		buffer.write(RequestHeader.ROW_SEPARATOR); // suffix
		return buffer.toByteArray();
	}

	public int getNumberOfResults() {
		return result;
	}

}
