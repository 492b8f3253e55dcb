package com.zallador.naturalone.natural.databrowser.servertransaction.dbrequest;

import com.zallador.naturalone.natural.common.server.external.INaturalServer;
import com.zallador.naturalone.natural.databrowser.Activator;
import com.zallador.naturalone.natural.databrowser.model.ddm.DDMObject;
import com.zallador.naturalone.natural.databrowser.model.template.ReportTemplate;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Request header that is put in front of utility buffer requests
 * and read back from the front of their answers.
 */
public class RequestHeader
{
    /**
     * Message splitter for formatting request header based messages.
     */
    protected static final String MESSAGE_SPLITTER = " : ";

    // Control

    public static final byte CONTROL_SERVER_CONTROLLED = 0x53;
    public static final byte CONTROL_CLIENT_CONTROLLED = 0x43;

    // Process Return

    /**
     * The server should abort after this communication.
     */
    public static final byte PROCESS_SINGLE_COMMUNICATION = 0x53;

    /**
     * The data buffer is still busy.
     */
    public static final byte PROCESS_CONTINUE_COMMUNICATION = 0x43;

    // Contents type

    /**
     * Single buffer or end of data on the server.
     */
    public static final byte CONTENTS_TYPE_SINGLE_OR_END_BUFFER = 0x45;

    /**
     * Data buffer, still data to come.
     */
    public static final byte CONTENTS_TYPE_DATA_BUFFER = 0x44;

    /**
     * Message buffer,  can only be returned  from the server.
     */
    public static final byte CONTENTS_TYPE_MESSAGE_BUFFER = 0x4D;

    /**
     * Listen buffer.
     */
    public static final byte CONTENTS_TYPE_LISTEN = 0x4C;

    /**
     * Position of contents type in request/result header.
     */
    private static final int CONTENTS_TYPE_INDEX = 2;

    // Service Type

    /**
     * The keyword specified in service_name is a server session, not a program.
     */
    public static final byte SERVICE_TYPE_KEY = 0x53;

    /**
     * The keyword specified in service_name is a program name.
     */
    public static final byte SERVICE_TYPE_PROGRAM = 0x50;

    /**
     * Length of service name in request and result headers.
     */
    private static final int SERVICE_LENGTH = 8;

    /**
     * Service Name
     */
    private static byte[] SERVICE_GENREP = { 'G', 'E', 'N', 'R', 'E', 'P', ' ', ' ' };

    // Result

    /**
     * OK.
     */
    public static final byte RESULT_OK = 0x20;

    /**
     * An error occurred.
     */
    public static final byte RESULT_ERROR = 0x45;

    /**
     * No error.
     */
    private static final byte[] NO_ERROR = { 0, 0, 0, 0 };

    /**
     * Row separator in result data.
     */
    public static final byte ROW_SEPARATOR = 1;

    /**
     * Column separator in result data.
     */
    public static final byte COLUMN_SEPARATOR = 2;

    /**
     * End of data separator in result data.
     */
    public static final byte END_OF_DATA_SEPARATOR = 3;

    /**
     * Defaults for building a request. Parsing an answer overwrites them with the received bytes.
     */
    private byte control = CONTROL_SERVER_CONTROLLED;

    private byte process = PROCESS_CONTINUE_COMMUNICATION;

    private byte contentsType;

    private byte serviceType = SERVICE_TYPE_KEY;

    private byte[] serviceName = SERVICE_GENREP;

    private byte result = RESULT_OK;

    private byte[] errorCode = NO_ERROR;

    private byte[] resultData;

    /**
     * Size of the RequestHeaderByteArray in the specification.
     */
    private static final int HEADER_SIZE = 20;

    private RequestHeader() {
    }

    /**
     * Creates a new request header
     *
     * @param serviceString      the string containing the service name
     * @param contentsType       the contents type
     */
    public RequestHeader(String serviceString, byte contentsType) {
        // The service string is cut or blank-padded to 8 bytes, one byte per char, so "GENREP"
        // becomes "GENREP" followed by two blanks.
        this.contentsType = contentsType;
        serviceName = new byte[SERVICE_LENGTH];
        for (int index = 0; index < SERVICE_LENGTH; index++) {
            serviceName[index] = index < serviceString.length() ? (byte) serviceString.charAt(index) : (byte) ' ';
        }
    }


    /**
     * The 20-byte layout is control, process, contents type at index 2, service type and the
     * service name at 4 to 11. It continues with the result at 12, the error code at 13 to 16 and
     * the row, column and end separators at 17 to 19.
     */
    public byte[] getAsByteArray() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(control);
        out.write(process);
        out.write(contentsType);
        out.write(serviceType);
        out.write(serviceName, 0, serviceName.length);
        out.write(result);
        out.write(errorCode, 0, errorCode.length);
        out.write(ROW_SEPARATOR);
        out.write(COLUMN_SEPARATOR);
        out.write(END_OF_DATA_SEPARATOR);
        return out.toByteArray();
    }

    public String getServiceName() {
        return new String(serviceName).trim();
    }

    /**
     * Error answers carry the service name in result-data bytes 0 to 7, the error number as text
     * in bytes 8 to 11 and the message from byte 12 on.
     */
    public String getServiceFromResultData() {
        String service = "";
        if (resultData != null && resultData.length > SERVICE_LENGTH) {
            service = new String(Arrays.copyOfRange(resultData, 0, SERVICE_LENGTH));
        }
        return service.trim();
    }

    /**
     * The error number is read as decimal text. It is 0 when the result data has 12 bytes or
     * fewer, and non-digit text throws NumberFormatException.
     */
    public Integer getErrorNoFromResultData() {
        Integer errorNo = 0;
        if (resultData != null && resultData.length > SERVICE_LENGTH + 4) {
            errorNo = Integer.valueOf(new String(Arrays.copyOfRange(resultData, 8, 12)));
        }
        return errorNo;
    }

    /**
     * Returns null unless the result data has more than 13 bytes.
     */
    public String getMessageFromResultData() {
        String message = null;
        if (resultData != null && resultData.length > SERVICE_LENGTH + 5) {
            message = new String(Arrays.copyOfRange(resultData, 12, resultData.length));
        }
        return message;
    }

    /**
     * Input shorter than 20 bytes gives a header with default fields and null result data. Bytes
     * 17 to 19 are not stored, and result data starts at byte 20.
     */
    public static RequestHeader getRequestHeaderFromByteArray(byte[] byteArray) {
        RequestHeader requestHeader = new RequestHeader();
        if (byteArray.length < HEADER_SIZE) {
            if (Activator.isDoDebugging()) {
                Activator.debug("Invalid byteArray as parameter for RequestHeader::getRequestHeaderFromByteArray");
            }
            return requestHeader;
        }
        requestHeader.control = byteArray[0];
        requestHeader.process = byteArray[1];
        requestHeader.contentsType = byteArray[CONTENTS_TYPE_INDEX];
        requestHeader.serviceType = byteArray[3];
        requestHeader.serviceName = Arrays.copyOfRange(byteArray, 4, 12);
        requestHeader.result = byteArray[12];
        requestHeader.errorCode = Arrays.copyOfRange(byteArray,13, 17);
        requestHeader.resultData = Arrays.copyOfRange(byteArray,HEADER_SIZE, byteArray.length);
        return requestHeader;
    }

    public byte getResult() {
        return result;
    }

    /**
     * Big-endian: bytes {0,0,1,2} give 258.
     */
    private static int byteArrayToInt(byte[] b) {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            int shift = (4 - 1 - i) * 8;
            value += (b[i] & 0x000000FF) << shift;
        }
        return value;
    }

    public byte getContentsType() {
        return contentsType;
    }

    public static void requestoutput(byte[] request) {
        RequestHeader.resultoutput("Send   :", request);    //$NON-NLS-1$
    }

    public static void resultoutput(byte[] result) {
        RequestHeader.resultoutput("Receive:", result);    //$NON-NLS-1$
    }

    /**
     * Used only while debugging. Positions 17 to 19 are labelled R, C and E because the header
     * holds separators there. Elsewhere bytes 1, 2 and 3 print as separators with a newline after
     * each row separator, and printable ASCII prints as text.
     */
    private static void resultoutput(String direction, byte[] result) {
        if (Activator.isDoDebugging()) {
            StringBuffer print = new StringBuffer();

            int i=0;
            for (byte b: result) {
                if (i==17) {
                    print.append(String.format("[x%02X=R]", b));
                } else if (i==18) {
                    print.append(String.format("[x%02X=C]", b));
                } else if (i==19) {
                    print.append(String.format("[x%02X=E]", b));
                }else if (b==ROW_SEPARATOR) {
                    print.append("[R]\n");
                } else if (b==COLUMN_SEPARATOR) {
                    print.append("[C]");
                } else if (b==END_OF_DATA_SEPARATOR) {
                    print.append("[E]");
                } else if ((b>31) && (b<127)) {
                    print.append((char)b);
                } else {
                    print.append(String.format("[x%02X]", b));
                }
                i++;
            }
            Activator.debug("{" + direction + String.format("%5d", i) + "}" +print.toString());
        }
    }

    /**
     * Acts only when a trace option is set for the type. Debugging is switched on just for this
     * notice and then off again, so the notice is written even when debugging is disabled.
     */
    public static void serverDebugConfirm(INaturalServer connection, ReportTemplate template, String type) {
        if (!template.getServerTraceOption(type).equals("")) { //$NON-NLS-1$
            String program="********";   //$NON-NLS-1$
            String function="********";  //$NON-NLS-1$
            if (type.equals("GENREP")) { //$NON-NLS-1$
                program="SYSBRWR";  //$NON-NLS-1$
                function="Report Transaction"; //$NON-NLS-1$
            }
            else if (type.equals("RECNUM")) { //$NON-NLS-1$
                program="SYSBRWN";  //$NON-NLS-1$
                function="Calculate Report"; //$NON-NLS-1$
            }
            String library="SYSTEM"; //$NON-NLS-1$
            // The library is "SYSTEM" for NDV type 1. Otherwise it is the logon library, or
            // "..unknown.." if that cannot be read.
            if (connection.getPalProperties().getNdvType() != 1) {
                try {
                    library = connection.getLogonLibrary();
                } catch (IOException e) {
                    library = "..unknown.."; //$NON-NLS-1$
                } catch (PalResultException e) {
                    library = "..unknown.."; //$NON-NLS-1$
                } 
            }

            String msg="The " + function + 
            		" object of template \"" + template.getName() + 
            		"\" will be saved:\n\t\t\tObject     : " + program + 
            		"\n\t\t\tLibrary    : " + library + 
            		"\n\t\t\tHost name  : " + connection.getNdvConnection().getHost() + 
            		"\n\t\t\tPort number: " + connection.getNdvConnection().getPort() +
            		"\n\n\t\tNote: Do rename the saved object before repeating the debug function!\n\n";  //$NON-NLS-1$
            if (Activator.isDoDebugging()) {
                Activator.debug(msg);
            } else {
                Activator.setDoDebugging(true);
                Activator.debug(msg);
                Activator.setDoDebugging(false);
            }
        }
    }

    public static void verifyDdmDebugConfirm(INaturalServer connection, DDMObject ddm) {
        if (!Activator.getVerifyDdmTraceOption().equals("")) { //$NON-NLS-1$

            String library="SYSTEM"; //$NON-NLS-1$
            if (connection.getPalProperties().getNdvType() != 1) {
                try {
                    library = connection.getLogonLibrary();
                } catch (IOException e) {
                    library = "..unknown.."; //$NON-NLS-1$
                } catch (PalResultException e) {
                    library = "..unknown.."; //$NON-NLS-1$
                } 
            }

            String msg="The Verify DDM object of the DDM \"" + ddm.getHeader().getName() + 
            		"\" will be saved:\n\t\t\tObject     : SYSBRWV\n\t\t\tLibrary    : " + library + 
            		"\n\t\t\tHost name  : " + connection.getNdvConnection().getHost() + 
            		"\n\t\t\tPort number: " + connection.getNdvConnection().getPort() +
            		"\n\n\t\tNote: Do rename the saved object before repeating the debug function!\n\n";  //$NON-NLS-1$
            if (Activator.isDoDebugging()) {
                Activator.debug(msg);
            } else {
                Activator.setDoDebugging(true);
                Activator.debug(msg);
                Activator.setDoDebugging(false);
            }
        }
    }

    // START ERROR HANDLING
    public String getFormattedErrorMessage(String file, String host, int port, String newMessage) {
        // Messages are expected as "detail : text", and one without the splitter first gets a
        // default detail appended. Error 42 starts the result with "NAT0042 " followed by the text
        // part.
        Integer errornr = getErrorNoFromResultData();
        String message = newMessage == null ? getMessageFromResultData() : newMessage;
        if (message == null) {
            message = "";
        }
        if (!message.contains(MESSAGE_SPLITTER)) {
            message = handleOldServerMessage(errornr, message);
        }
        String[] messageparts = message.split(MESSAGE_SPLITTER, 2);

        return String.format("NAT%04d %s\n%s%s\n%s%s.%s [%s:%s] %s", errornr, messageparts[1],

                Messages.RequestHeader_Details, messageparts[0],
                Messages.RequestHeader_Service, getServiceName(),
                getServiceFromResultData(), host, port, file);
    }

    /**
     * Appends a default detail part to a message that contains no message splitter.
     *
     * @return the message with detail part.
     */
    private String handleOldServerMessage(Integer errornr, String message) {
        // Errors from 3000 to 3255 count as database response codes; all others count as syntax
        // errors.
        if (( errornr >= 3000 && errornr <= 3255)
                    ) {
            // DBMS response codes
            message += MESSAGE_SPLITTER + Messages.ReportTransactionHandler_DataBaseRespondCode;
        } else {
            message += MESSAGE_SPLITTER + Messages.ReportTransactionHandler_SyntaxError;
        }
        return message;
    }

    /**
     * Returns the formatted error message form the given data (including detail messages).
     *
     * @param details detail message from the server request
     *
     * @param file file name from server request for messages
     * @param host host name from server request for messages
     * @param port port number from server request for messages
     *
     * @return the formatted error message.
     */
    public String getFormattedErrorMessage(String details, String file, String host, int port) {
        // Replaces the server's detail part with details and keeps the text after the splitter.
        // Without a splitter, details alone become the message.
        String[] messageparts = getMessageFromResultData() == null ? new String[0] : getMessageFromResultData().split(MESSAGE_SPLITTER, 2);
        String newMessage;
        if (messageparts.length > 1) {
            newMessage = details + MESSAGE_SPLITTER + messageparts[1];
        } else {
            newMessage = details;
        }
           return getFormattedErrorMessage(file, host, port, newMessage);
    }
    // END ERROR HANDLING

    public static void setMoreRequestsFollowing(byte[] requestHeader) {
        // Patches byte 2 in place in an already serialized header.
        requestHeader[RequestHeader.CONTENTS_TYPE_INDEX] = CONTENTS_TYPE_DATA_BUFFER;
    }

    /**
     * Reads the 4 error-code bytes as a big-endian int.
     */
    public int getErrorCode() {
        return byteArrayToInt(errorCode);
    }

    public byte[] getResultData() {
        return resultData;
    }

}
