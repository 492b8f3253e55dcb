/*
 * Runs a profiler session with a Natural server over a PAL connection using the utility protocol.
 * Each request is a 26-character header from createHeader plus fixed-width data; sendBuffer sends
 * it, retrieveResponse reads the reply bytes, and validateResponse turns error codes into
 * UtilityProtocolException. initBufferPool or openResource starts the session, lowering the
 * interface version when the server rejects it; setEventFilter, getRecordBuffers, terminate and
 * cancel follow. getRecordBuffers polls for record buffers and passes each one to a single-thread
 * executor running the caller's buffer processor. The flags stopRecordRetrieval,
 * recordRetrievalStopped and endOfData carry state between that loop and other callers.
 */
package com.zallador.naturalone.natural.profiler.utilityprotocol;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.NaturalPluginTrace;
import com.zallador.naturalone.natural.paltransactions.external.IPalTransactions;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;
import com.zallador.naturalone.natural.profiler.deserialization.IPropertyParser;
import com.zallador.naturalone.natural.profiler.deserialization.utilityRecord.PropertyRecordParser;
import com.zallador.naturalone.natural.profiler.main.Checks;
import com.zallador.naturalone.natural.profiler.main.NaturalProfilerPlugin;
import com.zallador.naturalone.natural.profiler.model.internal.EEventType;
import com.zallador.naturalone.natural.profiler.model.internal.ESessionStatus;
import com.zallador.naturalone.natural.profiler.monitor.manager.IMonitorOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class UtilityHandler implements IUtilityHandler {
    /**
     * buffer size for every utility protocol operation
     */
    private static final int UTILITY_BUFFER_SIZE = 5000;

    /**
     * max data length that may be used for utility protocol data (buffer size minus header length)
     */
    private static final int MAX_DATA_LENGTH = 4974;
    /*
     * supported Utility protocol operations
     */
    private static final int INIT_POOL_FUNCTION_CODE = 1;
    /**
     * createHeader writes each code as a two-digit field at header positions 10-11, so 2 becomes
     * "02" and 10 becomes "10".
     */
    private static final int SET_EVENT_FILTER_FUNCTION_CODE = 2;
    private static final int GET_RECORDS_FUNCTION_CODE = 3;
    private static final int RELEASE_FUNCTION_CODE = 5;
    private static final int CANCEL_FUNCTION_CODE = 6;
    private static final int SET_SAMPLING_FILTER_CODE = 7;
    private static final int OPEN_RESOURCE_CODE = 10;

    /**
     * successful request
     */
    private static final String OK_RESPONSE = "0000";
    /**
     * unsupported utility protocol version
     */
    private static final int UNSUPPORTED_INTERFACE_RC = 1;
    /**
     * unsupported Natural -- Natural RDC interface version
     */
    private static final int UNSUPPORTED_NATRDC1_INTERFACE_RC = 4;
    /**
     * no trace records response
     */
    private static final String NO_TRACE_RECORDS_RESPONSE = "0232";
    /**
     * no trace records after overflow (buffer limit)
     */
    private static final String NO_TRACE_RECORDS_AFTER_OVERFLOW_RESPONSE = "0233";

    /**
     * trace session terminated
     */
    private static final String NO_TRACE_RECORDS_AND_NO_TRACE_SESSION_ACTIVE_RESPONSE = "0237";
    /**
     * read interrupted, monitor session cancelled
     */
    private static final String READ_INTERRUPTED_RESPONSE = "0238";
    /**
     * end of resource recorded
     */
    private static final String END_OF_RESOURCE_RESPONSE = "0310";

    /**
     * All sends and receives go through this connection, and getConnection exposes it.
     */
    protected IPalTransactions connection;
    /**
     * Receives the consolidation flag, status changes and parsed release properties, and is handed
     * to every ExecutorRunnable.
     */
    private IEventProcessor eventProcessor;
    /**
     * May be null; initBufferPool and openResource then send no option fields, and no sampling
     * request is made.
     */
    private IMonitorOptions options;
    /**
     * utility protocol header length
     */
    public static final int HEADER_LENGTH = 26;
    /**
     * type of protocol in use
     */
    private static final short FUNCTION_CODE = 99; // utility

    /**
     * Fills header positions 0-7 exactly, since it has eight characters.
     */
    private static final String PROGRAM_NAME = "TPUPRFLR";
    /**
     * Because StringBuffer(String) copies its argument, initBufferPool's data starts with these
     * six zeros even when options is null.
     */
    private static final String bufferSize = "000000"; //$NON-NLS-1$

    /**
     * Two-digit form written at header positions 8-9; only setInterfaceVersion replaces it.
     */
    private String interfaceVersion = "05";
    /**
     * Four-digit form sent in the data of the init and open requests; it stays four blanks until a
     * positive version is set, e.g. version 5 gives "0005".
     */
    private String serverInterfaceVersion = "    ";

    // if set, the retrieval loop of getRecordBuffers stops
    private boolean stopRecordRetrieval = false;
    // set once getRecordBuffers has stopped after a cancel request
    private boolean recordRetrievalStopped = false;

    /**
     * Once set in getRecordBuffers it is never cleared, so any later getRecordBuffers call stops
     * after its first response.
     */
    private boolean endOfData = false;

    /**
     * One worker thread, so buffers are processed one at a time in the order they were submitted,
     * off the thread reading the connection.
     */
    private ExecutorService modelUpdateExecutor = Executors.newSingleThreadExecutor();

    /**
     * Futures of submitted buffer updates; getRecordBuffers waits on them when
     * MAX_OUTSTANDING_BUFFERS is reached, and waitForModel empties the collection.
     */
    Collection<Future<?>> modelUpdateFutures = new ArrayList<Future<?>>();

    /**
     * Created on first use by getBufferDescription and then shared by every submitted runnable.
     */
    private IBufferDescription bufferDescription;

    /**
     * With 1, the next response is received while the previous buffer is still being processed,
     * but it is not submitted until that processing has finished.
     */
    public static final int MAX_OUTSTANDING_BUFFERS = 1;

    /**
     * Bundles one decoded response with its processors so the executor thread can call
     * bufferProcessor.process on them.
     */
    private static class ExecutorRunnable implements Runnable {
        private String buffer;
        private IEventProcessor eventProcessor;
        private IBufferProcessor bufferProcessor;
        private IBufferDescription bufferDesciption;

        public ExecutorRunnable(String buffer, IEventProcessor eventProcessor, IBufferProcessor bufferProcessor,
                IBufferDescription bufferDesciption) {
            this.buffer = buffer;
            this.eventProcessor = eventProcessor;
            this.bufferProcessor = bufferProcessor;
            this.bufferDesciption = bufferDesciption;
        }

        @Override
        public void run() {
            bufferProcessor.process(buffer, eventProcessor, bufferDesciption);
        }

    } // ExecutorRunnable

    /**
     * get version used in subsequent utility protocol handler communication
     * {@link IUtilityHandler#getInterfaceVersion()}
     * 
     * @return int object requested interface version
     */
    @Override
    public int getInterfaceVersion() {
        // Parses the two-digit field, so "05" yields 5.
        return Integer.parseInt(interfaceVersion);
    }

    /**
     * set version used in subsequent utility protocol handler communication
     * {@link IUtilityHandler#setInterfaceVersion(int)} only versions greater than 0 are applied
     */
    @Override
    public void setInterfaceVersion(int version) {
        // Zero or negative values leave both strings unchanged. Values above 99 produce three
        // digits, which makes the header longer than 26 characters.
        if (version > 0) {
            interfaceVersion = String.format("%02d", version);
            serverInterfaceVersion = String.format("%04d", version);
        }
    }

    /**
     * constructor
     * 
     * @param options
     *            the trace options
     * @param connection
     *            the connection
     * @param eventProcessor
     *            the event processor
     */
    public UtilityHandler(IMonitorOptions options, IPalTransactions connection, IEventProcessor eventProcessor) {
        // Only stores references; nothing is sent until initBufferPool or openResource is called.
        this.connection = connection;
        this.eventProcessor = eventProcessor;
        this.options = options;
    }

    /**
     * get options
     * 
     * @return options
     */
    @Override
    public IMonitorOptions getOptions() {
        return this.options;
    }

    /**
     * Initialize buffer pool
     * 
     * @throws UtilityProtocolException
     */
    @Override
    public void initBufferPool() throws UtilityProtocolException {
        int functionCode = INIT_POOL_FUNCTION_CODE;

        // if set, set version used for buffer pool access
        if (options != null) {
            // The test level is applied before the first attempt; a level of 0 keeps the current
            // version.
            setInterfaceVersion(options.getInterfaceTestLevel());
        }

        int version;
        // Each pass sends the full request with the current version and ends when a pass leaves
        // the version unchanged. For example, "05" is rejected with rc 1 and the server offers
        // 0003, so the next pass sends "03" and "0003"; if that is accepted, the version stays 3
        // and the loop ends.
        do {
            version = getInterfaceVersion();
            StringBuffer data = new StringBuffer(bufferSize);
            if (options != null) {
                // Six zeros plus 150 blanks place serverInterfaceVersion at data offset 156, which
                // is buffer offset 182 after the 26-character header. That is the offset read from
                // a rejection.
                for (int i = 0; i < 150; i++) {
                    data.append(' ');
                }
                data.append(serverInterfaceVersion);
                data.append(String.format("%02d", options.getTraceLevel()));
                // %-8s pads short values with blanks to eight characters but does not cut longer
                // ones, so a longer value would shift every later field.
                data.append(String.format("%-8s", options.getTraceLibrary()));
                data.append(String.format("%-8s", options.getTraceName()));
                data.append(options.isTraceEvent() ? 'Y' : ' ');
                data.append(options.isTraceResource() ? 'Y' : ' ');
                data.append(String.format("%-32s", options.getTraceResourceName()));
                data.append(options.isTraceResourceReplace() ? 'Y' : ' ');
                // Ten zero-padded digits, e.g. 4096 becomes "0000004096".
                data.append(String.format("%010d", options.getTraceResourceSize()));
                data.append(String.format("%-32s", options.getTraceInfo()));
                data.append(options.isConsolidation() ? 'Y' : ' ');
                data.append(String.format("%06d", options.getConsolidationInterval()));
            }
            // sendBuffer puts the header in front, declaring MAX_DATA_LENGTH as the maximum data
            // length.
            sendBuffer(functionCode, data); // append data
            try {
                // on an unsupported version, retry with the version offered by the server
                byte[] result = retrieveAndValidateResponse(functionCode);
                // Offset 281 of the accepted response holds the consolidation flag: 'X' turns
                // consolidation on, and any other byte turns it off.
                eventProcessor.setConsolidation(result[281] == 'X');
            } catch (UtilityProtocolException e) {
                int rc = e.getResponseCode();
                int tpuver;
                // The exception is rethrown unless rc is 1 or 4 and the server's version at offset
                // 182 is positive and lower than the one just tried. The version therefore only
                // goes down, so the loop cannot repeat forever.
                if ((rc != UNSUPPORTED_INTERFACE_RC && rc != UNSUPPORTED_NATRDC1_INTERFACE_RC)
                        || (tpuver = Integer.parseInt(new String(e.getBuffer(), 182, 4))) >= version || tpuver <= 0) {
                    throw e;
                }
                setInterfaceVersion(tpuver);
                // Code 4 leaves the loop at once: the lowered version is stored but no new request
                // is sent, and execution goes on to STARTED and the sampling step.
                if (rc == UNSUPPORTED_NATRDC1_INTERFACE_RC) {
                    break;
                }
            }
        } while (version != getInterfaceVersion());
        // Reached only after a pass that raises no exception, or after the rc 4 break.
        eventProcessor.setStatus(ESessionStatus.STARTED);

        // Sampling is configured only when options exist and the interval is non-zero, e.g. 250 is
        // sent as "0000000250".
        int si = options != null ? options.getSamplingInterval() : 0;
        if (si != 0) {
            String sInterval = String.format("%010d", options.getSamplingInterval());
            StringBuffer data = new StringBuffer(sInterval);
            sendBuffer(SET_SAMPLING_FILTER_CODE, data);
            // A failure here throws after the status has already been set to STARTED.
            retrieveAndValidateResponse(SET_SAMPLING_FILTER_CODE);
        }

    } // initBufferPool

    /**
     * Negotiates like initBufferPool but opens a recorded resource. Its data begins directly with
     * the four-digit version, only rc 1 triggers a retry, and no consolidation flag is read from
     * the reply.
     */
    @Override
    public void openResource() throws UtilityProtocolException {
        int functionCode = OPEN_RESOURCE_CODE;

        // if set, set version used for buffer pool access
        if (options != null) {
            setInterfaceVersion(options.getInterfaceTestLevel());
        }

        int version;
        do {
            version = getInterfaceVersion();
            // Empty when options is null, so only the header is sent.
            StringBuffer data = new StringBuffer();
            if (options != null) {
                data.append(serverInterfaceVersion);
                data.append(String.format("%-8s", options.getResourceLocator().getResourceLibrary()));
                // The resource name is padded to 250 characters; the resource's database id and
                // file number follow as five digits each.
                data.append(String.format("%-250s", options.getResourceLocator().getResourceName()));
                data.append(String.format("%05d", options.getResourceLocator().getResourceLibraryDbId()));
                data.append(String.format("%05d", options.getResourceLocator().getResourceLibraryFnr()));
                data.append(String.format("%02d", options.getTraceLevel()));
                data.append(String.format("%-8s", options.getTraceLibrary()));
                data.append(String.format("%-8s", options.getTraceName()));
                data.append(String.format("%-32s", options.getTraceInfo()));
                // The consolidation byte is always sent blank for resources.
                data.append(' '); // consolidation
            }
            sendBuffer(functionCode, data); // append data
            try {
                // on an unsupported version, retry with the version offered by the server
                retrieveAndValidateResponse(functionCode);
            } catch (UtilityProtocolException e) {
                int rc = e.getResponseCode();
                int tpuver;
                // The offered version is read at offset 26, right after the header, which is where
                // this request's data put serverInterfaceVersion.
                if ((rc != UNSUPPORTED_INTERFACE_RC) || (tpuver = Integer.parseInt(new String(e.getBuffer(), HEADER_LENGTH, 4))) >= version
                        || tpuver <= 0) {
                    throw e;
                }

                setInterfaceVersion(tpuver);

            }
        } while (version != getInterfaceVersion());
        eventProcessor.setStatus(ESessionStatus.STARTED);

    } // openResource

    /**
     * validate utility protocol response
     * 
     * @param responseBuffer
     *            response buffer
     * @throws UtilityProtocolException
     */
    protected void validateResponse(int functionCode, byte[] responseBuffer) throws UtilityProtocolException {

        // natural runtime error message
        if (responseBuffer[2] == 'X' && responseBuffer[3] == 'E') {
            // Bytes 2-3 equal to "XE" mark a Natural runtime error. The error number comes from
            // 20-23, an eight-character name from 24-31, and up to 253 characters of text from
            // offset 32.
            String errorText = String.format("NAT%s [%s]: %s", new String(responseBuffer, 20, 4),
                    new String(responseBuffer, 24, 8).trim(),
                    new String(responseBuffer, 32, Math.min(253, responseBuffer.length - 32)).trim());

            // The code stored in the exception is parsed from characters 13-16, not from the 12-15
            // field that getResponseCode reads; non-digits there raise NumberFormatException.
            throw new UtilityProtocolException(responseBuffer,
                    Integer.valueOf(new String(responseBuffer, 13, 4)).intValue(), errorText);

        }

        String responseCode = getResponseCode(responseBuffer);
        if (!responseCode.equals(OK_RESPONSE)) {
            // Only for get-records, the codes 0232, 0233, 0237, 0238 and 0310 pass through so
            // getRecordBuffers can act on them; for any other function they are errors.
            if (functionCode == GET_RECORDS_FUNCTION_CODE && isInfoResponse(responseCode)) {
                return;
            }
            int rc = Integer.parseInt(responseCode);
            if (rc != UNSUPPORTED_INTERFACE_RC && rc != UNSUPPORTED_NATRDC1_INTERFACE_RC) {
                String responseString = new String(responseBuffer);
                // Header positions 21-25 give the length of the error text that follows the
                // header; e.g. "00012" selects characters 26 to 38.
                int len = Integer.parseInt(responseString.substring(21, 26));
                throw new UtilityProtocolException(responseBuffer, Integer.valueOf(responseCode).intValue(),
                        responseString.substring(HEADER_LENGTH, HEADER_LENGTH + len));
            } else {
                // Codes 1 and 4 carry no text. Callers read the server's offered version from the
                // exception's buffer instead.
                throw new UtilityProtocolException(responseBuffer, Integer.valueOf(responseCode));
            }
        }

    } // validateResponse

    private static boolean isEndOfDataResponse(String responseCode) {
        // Either code means the server has no further records: no session is active, or the
        // resource has ended.
        return responseCode.equals(NO_TRACE_RECORDS_AND_NO_TRACE_SESSION_ACTIVE_RESPONSE)
                || responseCode.equals(END_OF_RESOURCE_RESPONSE);
    }

    private static boolean isBufferEmptyResponse(String responseCode) {
        // Both codes mean no records are available now, with or without an earlier overflow.
        return responseCode.equals(NO_TRACE_RECORDS_RESPONSE) || responseCode.equals(NO_TRACE_RECORDS_AFTER_OVERFLOW_RESPONSE);
    }

    private static boolean isInfoResponse(String responseCode) {
        // 0238 counts as informational but is neither empty nor end-of-data, so getRecordBuffers
        // keeps looping after it unless a stop was requested.
        return isBufferEmptyResponse(responseCode) || isEndOfDataResponse(responseCode)
                || responseCode.equals(READ_INTERRUPTED_RESPONSE);
    }

    /**
     * get utility protocol response code
     * 
     * @param responseBuffer
     *            response buffer
     * @return response code
     */
    protected String getResponseCode(byte[] responseBuffer) {

        // Reads positions 12-15, the same slot that createHeader fills with "0000" in requests.
        String response = new String(responseBuffer, 12, 4);

        return response;
    }

    /**
     * retrieve and validate utility buffer response
     * 
     * @return buffer response
     * @throws UtilityProtocolException
     */
    protected byte[] retrieveAndValidateResponse(int functionCode) throws UtilityProtocolException {
        // Validation exceptions carry the raw buffer, so callers can inspect it.
        byte[] result = retrieveResponse();
        validateResponse(functionCode, result);
        return result;
    }

    /**
     * retrieve response
     * 
     * @return buffer response
     */
    protected byte[] retrieveResponse() {
        // IO and PAL failures are wrapped unchecked, so the UtilityProtocolException handlers
        // elsewhere do not catch them; their finally blocks still run.
        try {
            byte[] result = connection.utilityBufferReceive();
            if (NaturalProfilerPlugin.DEBUG_PROTOCOL)
                NaturalPluginTrace.write("com.zallador.naturalone.natural.profiler", "Received data: \"" + (new String(result)).trim() + "\"");
            return result;
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (PalResultException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * sends utility protocol buffer
     * 
     * @param functionCode
     *            function code
     */
    protected void sendBuffer(int functionCode) {
        // Sends the 26-character header alone.
        sendBuffer(functionCode, ""); //$NON-NLS-1$
    }

    /**
     * create utility protocol buffer
     * 
     * @param functionCode
     *            function code
     * @param data
     *            data
     */
    protected void sendBuffer(int functionCode, CharSequence data) {
        // The declared maximum is 4974, or 5000 for get-records; the data's actual length is not
        // checked against it.
        StringBuilder buffer = createHeader(functionCode, MAX_DATA_LENGTH);
        buffer.append(data);

        if (NaturalProfilerPlugin.DEBUG_PROTOCOL)
            NaturalPluginTrace.write("com.zallador.naturalone.natural.profiler", "Sending data:\"" + buffer + "\"");

        try {
            // getBytes uses the platform default charset. The fixed field offsets assume one byte
            // per character.
            connection.utilityBufferSend(FUNCTION_CODE, buffer.toString().getBytes());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * create utility protocol buffer header with inputLength bytes input data.
     * <p>
     * {@code inputLength} shall be limited to MAX_DATA_LENGTH bytes. For GET_RECORDS_FUNCTION_CODE
     * a length of UTILITY_BUFFER_SIZE bytes is used.
     * 
     * @param functionCode
     *            function code
     */
    protected StringBuilder createHeader(int functionCode, int inputLength) {
        // For example, version 05 with init pool yields "TPUPRFLR" "05" "01" "0000" "04974"
        // "00000", which is 26 characters.
        StringBuilder header = new StringBuilder();
        // 00-07: program name
        header.append(PROGRAM_NAME);
        // 08-09: interface version
        header.append(interfaceVersion);
        // 10-11: function code
        header.append(String.format("%02d", functionCode));
        // 12-15: response code
        header.append("0000"); //$NON-NLS-1$
        // Get-records declares the full 5000-character buffer instead of the given length.
        if (functionCode == GET_RECORDS_FUNCTION_CODE) {
            inputLength = UTILITY_BUFFER_SIZE;
        }
        // 16-20: max. data length
        header.append(String.format("%05d", inputLength));
        // 21-25
        header.append("00000"); //$NON-NLS-1$
        // total length : 26 byte
        return header;
    }

    /**
     * set session and create filter with supplied events
     */
    @Override
    public void setEventFilter(Collection<EEventType> events, String sessionId) throws UtilityProtocolException {
        Checks.ensureIsNotNull(events);
        Checks.ensureIsNotNull(sessionId);
        // Only the length is checked, not that the characters are digits.
        if (sessionId.length() != 8) {
            throw new IllegalArgumentException("Invalid session id. Must be 8 digits.");
        }

        int functionCode = SET_EVENT_FILTER_FUNCTION_CODE;

        StringBuilder buffer = new StringBuilder();
        buffer.append(sessionId);

        for (EEventType event : events) {
            // Each code is right-aligned in two characters, e.g. "7" becomes " 7". An empty
            // collection sends only the session id.
            buffer.append(String.format("%2s", event.getCode()));
        }
        sendBuffer(functionCode, buffer);
        retrieveAndValidateResponse(functionCode);
    }

    /**
     * terminate monitoring session
     * 
     * @throws UtilityProtocolException
     */
    @Override
    public void terminate() throws UtilityProtocolException {

        try {
            int functionCode = RELEASE_FUNCTION_CODE;
            sendBuffer(functionCode);

            byte[] result = retrieveAndValidateResponse(functionCode);

            IPropertyParser parser = new PropertyRecordParser();
            // The whole response, header included, goes to the property parser, which feeds the
            // event processor.
            parser.parse(new String(result), eventProcessor);

        } catch (UtilityProtocolException e) {
            // The finally block overwrites ERROR with TERMINATED, so the final status after any
            // failure is TERMINATED.
            eventProcessor.setStatus(ESessionStatus.ERROR);
            throw e;
        } finally {
            eventProcessor.setStatus(ESessionStatus.TERMINATED);
        }
    }

    /**
     * Cancel already started utility protocol session
     * 
     * @throws UtilityProtocolException
     */
    @Override
    public void cancel() throws UtilityProtocolException {
        int functionCode = CANCEL_FUNCTION_CODE;

        try {
            if (NaturalProfilerPlugin.DEBUG_MONITOR_CANCEL)
                NaturalPluginTrace.write("com.zallador.naturalone.natural.profiler",
                        "---- cancel Monitorsession:: execute Utility protocol functionCode=" + functionCode);

            sendBuffer(functionCode);

            // Cancel's own response is validated; on failure ERROR is set and then replaced by
            // CANCELLED in finally.
            retrieveAndValidateResponse(functionCode);
            if (NaturalProfilerPlugin.DEBUG_MONITOR_CANCEL)
                NaturalPluginTrace.write("com.zallador.naturalone.natural.profiler", "---- cancel Monitorsession:: functionCode=" + functionCode
                        + " finished");
        } catch (UtilityProtocolException e) {
            eventProcessor.setStatus(ESessionStatus.ERROR);
            throw e;
        } finally {
            eventProcessor.setStatus(ESessionStatus.CANCELLED);

        }

    }

    /**
     * stops the monitor session by setting the stopRecordRetrieval stop flag
     */
    @Override
    public void cancelRecordRetrieval() {
        // Only sets the flag. The retrieval loop checks it after each response, so it stops once
        // the current request has returned.
        stopRecordRetrieval = true;
        if (NaturalProfilerPlugin.DEBUG_MONITOR_CANCEL)
            NaturalPluginTrace.write("com.zallador.naturalone.natural.profiler", "---- cancel Monitorsession:: stopRecordRetrieval="
                    + stopRecordRetrieval);

    }

    // true once getRecordBuffers has stopped after a cancel request
    @Override
    public boolean isRecordRetrievalCancelled() {
        // recordRetrievalStopped is set only when getRecordBuffers ends normally with the stop
        // flag set.
        return this.recordRetrievalStopped;
    }

    /**
     * wait for all outstanding model updates
     */
    private void waitForModel() {
        // Waits on each future in order; any exception from get, including interruption, is
        // ignored.
        for (Future<?> future : modelUpdateFutures) {
            try {
                future.get();
            } catch (Exception ex) {
            }
        }

        modelUpdateFutures.clear();
    }

    /**
     * retrieve trace session records
     * 
     * @throws UtilityProtocolException
     */
    @Override
    public void getRecordBuffers(IBufferProcessor bufferProcessor, int timeout) throws UtilityProtocolException {

        // A timeout of 0 or less gives endTime 0, so the first empty buffer ends the loop. With a
        // timeout of 2000, empty buffers are polled again until two seconds have passed.
        long endTime = timeout > 0 ? System.currentTimeMillis() + timeout : 0;
        try {
            int functionCode = GET_RECORDS_FUNCTION_CODE;
            for (;;) {
                sendBuffer(functionCode);
                byte[] response = retrieveResponse();

                validateResponse(functionCode, response);

                // Every validated response, including empty and end-of-data ones, is submitted
                // when a processor is given.
                if (bufferProcessor != null) {
                    String buffer = new String(response);

                    // With MAX_OUTSTANDING_BUFFERS at 1, this waits for the previous buffer before
                    // submitting the next.
                    if (modelUpdateFutures.size() >= MAX_OUTSTANDING_BUFFERS) {
                        waitForModel();
                    }

                    modelUpdateFutures.add(modelUpdateExecutor.submit(new ExecutorRunnable(buffer, eventProcessor,
                            bufferProcessor, this.getBufferDescription())));
                }
                String responseCode = getResponseCode(response);
                // The short-circuit keeps endOfData latched: once true, it is not re-evaluated,
                // and the loop breaks.
                if (endOfData || (endOfData = isEndOfDataResponse(responseCode))) {
                    break;
                }

                // check Monitorsession cancel request done by user
                if (stopRecordRetrieval) {
                    break;
                }

                // an empty buffer ends the loop unless the timeout has not yet expired
                if (isBufferEmptyResponse(responseCode) && (endTime <= 0 || System.currentTimeMillis() >= endTime)) {
                    break;
                }
            }
        } catch (UtilityProtocolException e) {
            // Status becomes ERROR only for protocol errors; RuntimeExceptions from the connection
            // leave it unchanged.
            eventProcessor.setStatus(ESessionStatus.ERROR);
            throw e;
        } finally {
            // Runs on every exit path, so all submitted buffer processing has finished before the
            // method returns or throws.
            waitForModel();
        }

        // mark record retrieval as stopped
        if (stopRecordRetrieval) {
            // stopRecordRetrieval is never cleared, so later calls also stop after their first
            // response.
            this.recordRetrievalStopped = true;

            if (NaturalProfilerPlugin.DEBUG_MONITOR_CANCEL)
                NaturalPluginTrace.write("com.zallador.naturalone.natural.profiler",
                        "---- cancel Monitorsession:: getRecordBuffers - recordRetrievalStopped=" + this.recordRetrievalStopped);

        }
    }

    /**
     * Created once and reused, so every runnable gets the same description.
     */
    private IBufferDescription getBufferDescription() {
        if (this.bufferDescription == null) {
            this.bufferDescription = new UtilityBufferDescription();
        }
        return this.bufferDescription;
    }

    @Override
    public boolean isEndOfData() {
        return endOfData;
    }

    @Override
    public IPalTransactions getConnection() {
        return this.connection;
    }

}
