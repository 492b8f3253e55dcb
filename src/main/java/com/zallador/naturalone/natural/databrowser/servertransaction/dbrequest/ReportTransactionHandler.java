/*
 * Runs one report request against a Natural server and holds its outcome. The constructor
 * deep-copies the template, builds one result header per selected field, chooses unicode mode and
 * records the host and port. startReportTransaction sends the request in chunks, then sends listen
 * headers until the server stops returning data buffers. The collected bytes are parsed into rows.
 * Any failure is stored rather than thrown, and getReport rethrows it later.
 */
package com.zallador.naturalone.natural.databrowser.servertransaction.dbrequest;

import com.zallador.naturalone.natural.auxiliary.bidi.internal.ETextDirection;
import com.zallador.naturalone.natural.auxiliary.tools.encoding.NDVClientEncoding;
import com.zallador.naturalone.natural.common.server.external.INaturalServer;
import com.zallador.naturalone.natural.databrowser.Activator;
import com.zallador.naturalone.natural.databrowser.model.ddm.DDMField;
import com.zallador.naturalone.natural.databrowser.model.ddm.DDMObject;
import com.zallador.naturalone.natural.databrowser.model.ddm.RemoteDDMObject;
import com.zallador.naturalone.natural.databrowser.model.report.MultibleFieldHeader;
import com.zallador.naturalone.natural.databrowser.model.report.ResultHeader;
import com.zallador.naturalone.natural.databrowser.model.report.SingleFieldHeader;
import com.zallador.naturalone.natural.databrowser.model.report.SingleResultField;
import com.zallador.naturalone.natural.databrowser.model.template.FieldOption;
import com.zallador.naturalone.natural.databrowser.model.template.GeneralFieldOption;
import com.zallador.naturalone.natural.databrowser.model.template.ReportTemplate;
import com.zallador.naturalone.natural.databrowser.model.treeelements.report.Report;
import com.zallador.naturalone.natural.paltransactions.external.IPalTransactions;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ReportTransactionHandler {
	String reportname;
	DDMObject ddm;
	Exception exception;
	FieldOption[] fields;
	ReportTemplate template;
	ResultHeader[] resultheaders;
	SingleResultField[][] resultfields;
	RemoteDDMObject remoteDDM;
	String environmenthost;
	int environmentport;
    boolean unicodeEnabled = false;
    ETextDirection textDirection;
	
	/**
	 * The order of steps matters: fields must be set before createResultHeaders reads them, and
	 * the template is cloned first so that later edits to the caller's settings cannot change this
	 * request.
	 */
	public ReportTransactionHandler(String reportname, RemoteDDMObject remoteDDM, ReportTemplate settings, ETextDirection textDirection) {
		this.reportname=reportname;
		this.ddm=remoteDDM.getDdm();
		this.template=deepClone(settings);
		this.remoteDDM=remoteDDM;
		this.textDirection = textDirection;
		fields=template.getSelectedReportFields();
		createResultHeaders();
		// Unicode mode is on only when the server status lists a GENREP1 service. It selects the
		// service name in both request headers and the byte handling of the result stream.
		unicodeEnabled = this.remoteDDM.getServerStatus().getServerService("GENREP1") != null;
		createEnvironmentInformation();
		template.setEnvironment(environmenthost, environmentport);
	}

	/**
	 * The header text is chosen by priority. With "User or DDM defined", a user header "Total"
	 * wins. If that header is empty, the DDM "Header" attribute is used, and if that is empty too,
	 * the field name. A field with occurrences gets a MultibleFieldHeader carrying its ranges as
	 * ints.
	 */
	private ResultHeader createHeaderForField(int index) {
		String name="";
		FieldOption o = fields[index];
		if (
				(template.getUsefieldheader().equals("User defined"))||
				(template.getUsefieldheader().equals("User or DDM defined"))
			) {
			if ((o.getUserDefinedHeader() != null) && (o.getUserDefinedHeader().length()>0)) name=o.getUserDefinedHeader();
		}
		
		if (
				(template.getUsefieldheader().equals("DDM defined"))||
				((template.getUsefieldheader().equals("User or DDM defined"))&&(name.equals("")))
			) {
			String hd="";
			// Fields of type "#" are not looked up in the DDM; they carry their own header.
			if (fields[index].getType().equals("#")) hd=fields[index].getFieldHeader();
			else hd=ddm.getField(fields[index].getName()).getAttribute("Header");
			if ((hd!=null)&&(hd.length()>0)) {
				name=hd;
			}
		}
		if (name.equals("")) name=fields[index].getName();
		
		if (o.getOccurrences().length==0) return new SingleFieldHeader(name,o.getFormat());
		else return new MultibleFieldHeader(name, o.getFormat(),toInt(o.getOccurrences()));
	}

	private void createResultHeaders() {
		resultheaders=new ResultHeader[fields.length];
		for (int i=0; i<resultheaders.length; i++) {
			resultheaders[i]=createHeaderForField(i);
		}
	}
	
	/**
	 * Copies the template through a serialization round trip, so the copy shares no objects with
	 * the source. On an IO or class error it prints the trace and returns null.
	 */
	private ReportTemplate deepClone(ReportTemplate template) {
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos=new ObjectOutputStream(baos);
			oos.writeObject(template);
			ByteArrayInputStream bais=new ByteArrayInputStream(baos.toByteArray());
			ObjectInputStream ois=new ObjectInputStream(bais);
			return (ReportTemplate)ois.readObject();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}		
		return null;
	}

	/**
	 * Rethrows the exception stored by startReportTransaction. Otherwise the Report gets its own
	 * template clone, so it shares no state with this handler. Before any transaction,
	 * resultfields is null.
	 */
	public Report getReport() throws Exception {
		if (exception!=null) throw exception;
		else return new Report(reportname,resultheaders,resultfields,deepClone(template), textDirection);
	}

	/**
	 * Each row is built by asking every header, in order, to parse from the stream. One header can
	 * yield several fields, for multiple occurrences. Rows are read until available() is zero. A
	 * ParseException ends parsing: complete rows are kept and the partial row is dropped.
	 */
	private void parseResult(InputStream in) throws Exception {
		List<SingleResultField[]> list = new ArrayList<SingleResultField[]>();
		try {
			while(in.available()>0) {
				ArrayList<SingleResultField> templist=new ArrayList<SingleResultField>();
				for (ResultHeader h:resultheaders) {
					List<SingleResultField> l=h.parse(in);
					templist.addAll(l);
				}
				list.add(templist.toArray(new SingleResultField[0]));
			}
		} catch (ParseException e) {
			// parsing stops at the first row that cannot be parsed
		}
		resultfields=list.toArray(new SingleResultField[0][]);
	}

	/**
	 * Each loop step sends a listen header and reads one answer. A nonzero error code or a first
	 * data byte other than 1 throws. The loop continues while the answer's contents type is data
	 * buffer (0x44).
	 */
	private void receiveResult(IPalTransactions t) throws Exception {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] requestHeaderByteArray;
		if (unicodeEnabled) {
			requestHeaderByteArray = new RequestHeader("GENREP1", RequestHeader.CONTENTS_TYPE_LISTEN).getAsByteArray();
		} else {
			requestHeaderByteArray = new RequestHeader("GENREP", RequestHeader.CONTENTS_TYPE_LISTEN).getAsByteArray();
		}
		RequestHeader requestHeader;
		int errorNumber;
		do {
			RequestHeader.requestoutput(requestHeaderByteArray);
			t.utilityBufferSend((short) DATA_BROWSER_PROTOCOL, requestHeaderByteArray);
			byte[] result = t.utilityBufferReceive();
			RequestHeader.resultoutput(result);
			requestHeader=RequestHeader.getRequestHeaderFromByteArray(result);
			errorNumber=requestHeader.getErrorCode();
			if (errorNumber!=0) throw new Exception(Messages.ReportTransactionHandler_ResultError + errorNumber);
			validateResult(requestHeader);
			byte[] resultData = requestHeader.getResultData();
			// Byte 0 is the status byte checked by validateResult, and the last byte is also left
			// out. For a 10-byte resultData, bytes 1 to 8 are written.
			int datalength = resultData.length - 1;
			// in unicode mode, trailing blank and column separator bytes are left out
			if (unicodeEnabled) {
				// The last byte cannot be both blank and 0x02, so at most two bytes are cut here.
				// For data ending in 0x02 0x20, datalength becomes length minus 3.
				if (resultData[resultData.length - 1] == 0x20) {
					datalength--;
				}
				if (resultData[resultData.length - 1] == 0x02) {
					datalength--;
				}
				if (resultData[resultData.length - 2] == 0x02) {
					datalength--;
				}
			}
			buffer.write(resultData, 1, datalength);
		} while (requestHeader.getContentsType() == RequestHeader.CONTENTS_TYPE_DATA_BUFFER && errorNumber == 0);
		parseResult(new ReportDataInputStream(buffer.toByteArray(), unicodeEnabled));
	}

	/**
	 * Sends the header, one RequestFieldHeader row, then one encoded entry per selected field. If
	 * sortby names a DDM field, its format is used. For "*ISN", the format of the sort-by field is
	 * used. Anything else becomes a physical read with an empty format.
	 */
	private void sendRequest(INaturalServer t) throws Exception {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] requestHeader;
		if (unicodeEnabled) {
            requestHeader = new RequestHeader("GENREP1", RequestHeader.CONTENTS_TYPE_SINGLE_OR_END_BUFFER).getAsByteArray();
		} else {
		    requestHeader = new RequestHeader("GENREP", RequestHeader.CONTENTS_TYPE_SINGLE_OR_END_BUFFER).getAsByteArray();
		}
		buffer.write(requestHeader);
		String sortby;
		String format;
		if (ddm.getField(template.getSortby())!=null) {
			sortby=template.getSortby();
			format=ddm.getField(template.getSortby()).getFormat();
		}
		else {
			if (template.getSortby().equals("*ISN")) {
				sortby=">> Read by ISN <<";
				format=template.getSortbyfield().getFormat();
			} else {
				sortby=">> Physical Read <<";
				format="";
			}
		}
		// The RequestFieldHeader constructor rejects more than 400 fields and values that are too
		// long. The trace option is read under "GENREP" in both modes.
		RequestFieldHeader fhd=new RequestFieldHeader(ddm.getHeader().getName(), sortby, template.getStartvalue(), template.getEndvalue(), format, template.getMaxResults(), (short) fields.length,template.getServerTraceOption("GENREP"));
		RequestHeader.serverDebugConfirm(t, template, "GENREP");
		buffer.write(fhd.toByteArray());
		for (FieldOption o:fields) {
			byte[] bufferedField;
			if (o instanceof GeneralFieldOption) bufferedField =((GeneralFieldOption)o).toRequestGeneralField(template.getUseeditmask());
			else {
				DDMField f=ddm.getField(o.getName());
				bufferedField=f.toRequestField(o.getOccurrences(),template.getUseeditmask(), o.getUserDefinedEditmask(), NDVClientEncoding.getServerClientEncoding());
			}
			// If adding the next field would make the buffer reach 5000 bytes, the buffer is first
			// closed with an end-of-data byte and sent as a data buffer. Its answer is checked,
			// and a new buffer starts with the header. A single field of 5000 bytes or more is
			// still written whole after the flush.
			if (bufferedField.length + buffer.size() >= 5000){
				//write end of buffer
				buffer.write(RequestHeader.END_OF_DATA_SEPARATOR);
				//write to server
				byte[] bufferarray = buffer.toByteArray();
				// Only the copy returned by toByteArray is changed, so requestHeader keeps the
				// single-or-end type that marks the final chunk.
				RequestHeader.setMoreRequestsFollowing(bufferarray);
				RequestHeader.requestoutput(bufferarray);
				t.utilityBufferSend((short) DATA_BROWSER_PROTOCOL,  bufferarray);
				//read back output
				byte[] result = t.utilityBufferReceive();
				//check result byte
				RequestHeader.resultoutput(result);
				int errornr = RequestHeader.getRequestHeaderFromByteArray(result).getErrorCode();
				if (errornr != 0) {
					throw new Exception(Messages.ReportTransactionHandler_ResultError + errornr);
				}
				//empty buffer, start again
				buffer.reset();
				buffer.write(requestHeader);
			}
			buffer.write(bufferedField);
		}
		// The final chunk goes out with the single-or-end contents type, and its answer is checked
		// the same way as the earlier chunks.
		buffer.write(RequestHeader.END_OF_DATA_SEPARATOR);
		RequestHeader.requestoutput(buffer.toByteArray());
		t.utilityBufferSend((short) DATA_BROWSER_PROTOCOL,  buffer.toByteArray());

		//check result buffer
		byte[] result = t.utilityBufferReceive();
		RequestHeader.resultoutput(result);
		int errornr = RequestHeader.getRequestHeaderFromByteArray(result).getErrorCode();
		if (errornr != 0) {
			throw new Exception(Messages.ReportTransactionHandler_ResultError + errornr);
		}
	}

	/**
	 * Errors are not thrown here but stored for getReport. Logon is skipped when the NDV type is
	 * 1. The finally block releases the connection whether sending and receiving succeeded or not.
	 */
	public void startReportTransaction() throws Exception {
		try {
			INaturalServer t=remoteDDM.registerConnection();
			Activator.debug("ReportTransactionHandler.startReportTransaction:   --> using " + remoteDDM.showConnectionInformation());//$NON-NLS-1$
			if (t.getPalProperties().getNdvType() != 1) {
				t.logon(remoteDDM.getLibraryName());
			}
			sendRequest(t);
			receiveResult(t);
			exception=null;
		} catch (Exception e) {
			exception=e;
		} finally {
			remoteDDM.releaseConnection();
		}			
	}
	
	/**
	 * Turns occurrence ranges from strings into ints, for example {{"1","5"}} into {{1,5}}. A
	 * non-numeric entry throws NumberFormatException.
	 */
	public static int[][] toInt(String[][] strings) {
		int[][] result = new int[strings.length][2];
		for (int i = 0; i < result.length; i++) {
			if (i < strings.length) {
				result[i][0] = Integer.valueOf(strings[i][0]).intValue();
				result[i][1] = Integer.valueOf(strings[i][1]).intValue();
			}
			else {
				result[i][0] = 0;
				result[i][1] = 0;
			}
		}
		return result;
	}
	
	
	/**
	 * A first result byte of 1 means success. Otherwise the exception text is built from the
	 * result data, the DDM name, the host and the port.
	 */
	private void validateResult(RequestHeader requestHeader) throws Exception {
		byte[] resultData=requestHeader.getResultData();
		if (resultData[0]==1) return;
		else throw new Exception(requestHeader.getFormattedErrorMessage(ddm.getHeader().getName(), environmenthost, environmentport, null));
	}
	
	/**
	 * The host and port are used in error messages and are set on the template.
	 */
	private void createEnvironmentInformation() {
		environmenthost=remoteDDM.getConnection().getNdvConnection().getHost();
		environmentport=remoteDDM.getConnection().getNdvConnection().getPort();
	}

	/**
	 * Protocol number passed with every utility buffer send and receive pair.
	 */
	public static final int DATA_BROWSER_PROTOCOL = 0x1C;

}
