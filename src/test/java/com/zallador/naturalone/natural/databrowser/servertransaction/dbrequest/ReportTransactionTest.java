package com.zallador.naturalone.natural.databrowser.servertransaction.dbrequest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.naturalone.natural.databrowser.model.ddm.DDMField;
import com.zallador.naturalone.natural.databrowser.model.ddm.DDMObject;
import com.zallador.naturalone.natural.databrowser.model.report.MultibleFieldHeader;
import com.zallador.naturalone.natural.databrowser.model.report.ResultHeader;
import com.zallador.naturalone.natural.databrowser.model.report.SingleFieldHeader;
import com.zallador.naturalone.natural.databrowser.model.report.SingleResultField;
import com.zallador.naturalone.natural.databrowser.model.treeelements.report.Report;
import com.zallador.naturalone.natural.databrowser.model.treeelements.report.Row;
import com.zallador.naturalone.natural.paltransactions.external.IPalTransactions;
import com.zallador.naturalone.natural.paltransactions.external.PalTransactionsFactory;
import com.zallador.naturalone.ndvserver.NdvServerStub;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Reads the records of a DDM through the data browser's server transactions and the PAL client
 * from the stand-in server, which keeps them in a data file beside the DDM.
 */
class ReportTransactionTest {

    private static final String[] DDM = { "DB: 10 FILE: 11 - EMPLOYEES", "TYPE: ADABAS", //$NON-NLS-1$ //$NON-NLS-2$
            "T L DB Name                              F Leng  S D Remark", //$NON-NLS-1$
            "- - -- --------------------------------  - ----  - - --------------------", //$NON-NLS-1$
            "  1 AA PERSONNEL-ID                      A    8    D", //$NON-NLS-1$
            "  1 AE NAME                              A   20    D", //$NON-NLS-1$
            "  1 AS SALARY                            P    9", //$NON-NLS-1$
            "M 1 AZ LANG                              A    3" }; //$NON-NLS-1$

    @TempDir
    Path folder;

    private NdvServerStub server;
    private IPalTransactions pal;

    @BeforeEach
    void start() throws Exception {
        Path library = Files.createDirectories(folder.resolve("FUSER_10_2/MYLIB")); //$NON-NLS-1$
        Files.write(library.resolve("EMPLOYEES.NSD"), List.of(DDM)); //$NON-NLS-1$
        Files.writeString(library.resolve(".EMPLOYEES.records"), "[" //$NON-NLS-1$ //$NON-NLS-2$
                + "{\"PERSONNEL-ID\":\"30000001\",\"NAME\":\"SMITH\",\"SALARY\":42000,\"LANG\":[\"ENG\",\"FRE\"]}," //$NON-NLS-1$
                + "{\"PERSONNEL-ID\":\"30000002\",\"NAME\":\"ADAMS\",\"SALARY\":51000}," //$NON-NLS-1$
                + "{\"PERSONNEL-ID\":\"30000003\",\"NAME\":\"MEYER\",\"SALARY\":38000}]"); //$NON-NLS-1$
        server = new NdvServerStub(0, folder, InetAddress.getLoopbackAddress()).start();
        pal = PalTransactionsFactory.newInstance(null, null);
        Map<String, String> parms = new HashMap<String, String>();
        parms.put("host", InetAddress.getLoopbackAddress().getHostAddress()); //$NON-NLS-1$
        parms.put("port", String.valueOf(server.getPort())); //$NON-NLS-1$
        parms.put("user id", "dev"); //$NON-NLS-1$ //$NON-NLS-2$
        pal.connect(parms);
    }

    @AfterEach
    void stop() throws Exception {
        pal.disconnect();
        server.close();
    }

    /** @return the reply of the data browser's utility to a request */
    private byte[] send(byte[] request) throws Exception {
        pal.utilityBufferSend((short) ReportTransactionHandler.DATA_BROWSER_PROTOCOL, request);
        return pal.utilityBufferReceive();
    }

    /**
     * A report request as the report transaction builds it, through the data browser's request
     * classes (the transaction itself needs a running workbench for its trace, the template the
     * workbench's preferences), and its reply read by the report's field headers into the report.
     */
    @Test
    void recordsOfTheDDMAreReadIntoTheReport() throws Exception {
        DDMObject ddm = new DDMObject(DDM);
        String[] names = { "PERSONNEL-ID", "NAME", "LANG" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        String[][][] occurrences = { {}, {}, { { "1", "2" } } }; //$NON-NLS-1$ //$NON-NLS-2$

        ByteArrayOutputStream request = new ByteArrayOutputStream();
        request.write(new RequestHeader("GENREP", RequestHeader.CONTENTS_TYPE_SINGLE_OR_END_BUFFER).getAsByteArray()); //$NON-NLS-1$
        request.write(new RequestFieldHeader("EMPLOYEES", "NAME", "B", "", "A", "100", (short) names.length, "").toByteArray()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
        ResultHeader[] headers = new ResultHeader[names.length];
        for (int i = 0; i < names.length; i++) {
            DDMField field = ddm.getField(names[i]);
            request.write(field.toRequestField(occurrences[i], "None", null, null)); //$NON-NLS-1$
            headers[i] = occurrences[i].length == 0 ? new SingleFieldHeader(names[i], field.getFormat())
                    : new MultibleFieldHeader(names[i], field.getFormat(), ReportTransactionHandler.toInt(occurrences[i]));
        }
        request.write(RequestHeader.END_OF_DATA_SEPARATOR);
        assertEquals(0, RequestHeader.getRequestHeaderFromByteArray(send(request.toByteArray())).getErrorCode());

        RequestHeader reply = RequestHeader.getRequestHeaderFromByteArray(
                send(new RequestHeader("GENREP", RequestHeader.CONTENTS_TYPE_LISTEN).getAsByteArray())); //$NON-NLS-1$
        assertEquals(1, reply.getResultData()[0]);
        ReportDataInputStream in = new ReportDataInputStream(reply.getResultData(), 1, reply.getResultData().length - 1, false);
        List<SingleResultField[]> rows = new ArrayList<SingleResultField[]>();
        while (in.available() > 0) {
            List<SingleResultField> row = new ArrayList<SingleResultField>();
            for (ResultHeader header : headers) {
                row.addAll(header.parse(in));
            }
            rows.add(row.toArray(new SingleResultField[0]));
        }
        Report report = new Report("R1", headers, rows.toArray(new SingleResultField[0][]), null, null); //$NON-NLS-1$

        // sorted by name from B on: MEYER, then SMITH
        assertEquals(2, report.getResultRows());
        Row[] read = report.getRows();
        assertEquals("MEYER", report.getValue("NAME", read[0])); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals("30000001", report.getValue("PERSONNEL-ID", read[1])); //$NON-NLS-1$ //$NON-NLS-2$
        SingleResultField[] smith = rows.get(1);
        assertEquals(List.of("ENG", "FRE"), List.of(smith[smith.length - 2].getValue(), smith[smith.length - 1].getValue())); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Test
    void aReportRequestKeepsItsServiceWhenARecordCountIsAskedFor() {
        RequestHeader report = new RequestHeader("GENREP", RequestHeader.CONTENTS_TYPE_LISTEN); //$NON-NLS-1$
        new RequestHeader("RECNUM", RequestHeader.CONTENTS_TYPE_LISTEN); //$NON-NLS-1$
        assertEquals("GENREP", report.getServiceName()); //$NON-NLS-1$
    }

    @Test
    void aDDMWithoutDataIsRefusedWithTheServersMessage() throws Exception {
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        request.write(new RequestHeader("RECNUM", RequestHeader.CONTENTS_TYPE_SINGLE_OR_END_BUFFER).getAsByteArray()); //$NON-NLS-1$
        request.write("\u0001VEHICLES\u0002100\u0002>> Physical Read <<\u0002\u0002\u0002\u0002\u0002ADABAS\u0002\u0001".getBytes()); //$NON-NLS-1$
        send(request.toByteArray());
        RequestHeader reply = RequestHeader.getRequestHeaderFromByteArray(
                send(new RequestHeader("RECNUM", RequestHeader.CONTENTS_TYPE_LISTEN).getAsByteArray())); //$NON-NLS-1$
        assertEquals("RECNUM", reply.getServiceFromResultData()); //$NON-NLS-1$
        String message = reply.getFormattedErrorMessage("VEHICLES", "localhost", server.getPort(), null); //$NON-NLS-1$ //$NON-NLS-2$
        assertTrue(message.startsWith("NAT0082 DDM VEHICLES has no database file"), message); //$NON-NLS-1$
    }
}
