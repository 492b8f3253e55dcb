/*
 * Runs UtilityHandler against an NdvServerStub on the loopback address that serves objects from a
 * temporary folder. The first case depends on an order of calls: the monitor session opens the
 * buffer pool, a second session tied to it runs a program and closes, and only then does the
 * monitor read the compressed records. The second case opens a coverage resource and reads it
 * through a CoverageBufferProcessor. Both cases check what the shared processor collected in
 * events and states.
 */
package com.zallador.naturalone.natural.profiler.utilityprotocol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.naturalone.natural.coverage.model.internal.INaturalStatementEvent;
import com.zallador.naturalone.natural.coverage.parser.CoverageBufferProcessor;
import com.zallador.naturalone.natural.paltransactions.external.IPalTransactions;
import com.zallador.naturalone.natural.paltransactions.external.PalTransactionsFactory;
import com.zallador.naturalone.natural.profiler.model.EProfilerProperty;
import com.zallador.naturalone.natural.profiler.model.IBaseEvent;
import com.zallador.naturalone.natural.profiler.model.internal.EEventType;
import com.zallador.naturalone.natural.profiler.model.internal.ESessionStatus;
import com.zallador.naturalone.natural.profiler.model.internal.IDataCollectingEvent;
import com.zallador.naturalone.natural.profiler.monitor.manager.MonitorOptions;
import com.zallador.naturalone.natural.profiler.monitor.manager.ResourceLocator;
import com.zallador.naturalone.ndvserver.NdvServerStub;

import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The utility protocol with the stand-in server: a program profiled as the profiler's launch does
 * it (the monitor session opens the buffer pool, a second session traced by it executes the
 * program, the monitor session reads the events of that run), and the code coverage of a program
 * read from its resource on the server as the code coverage view does it.
 */
class UtilityHandlerTest {

    /**
     * Each test gets a fresh folder that becomes the server's file root, laid out as FUSER_10_2,
     * then the library, then the object file.
     */
    @TempDir
    Path folder;

    /**
     * These lists are filled by the processor during getRecordBuffers. JUnit creates a new
     * instance per test, so they start empty each time.
     */
    private final List<IBaseEvent> events = new ArrayList<IBaseEvent>();
    private final List<ESessionStatus> states = new ArrayList<ESessionStatus>();
    /**
     * Only events and statuses are recorded. Properties and consolidation calls are ignored, and
     * isConsolidation always answers false.
     */
    private final IEventProcessor processor = new IEventProcessor() {
        public void processEvent(IBaseEvent event) {
            events.add(event);
        }

        public void processProperty(EProfilerProperty property, String value) {
        }

        public void setStatus(ESessionStatus status) {
            states.add(status);
        }

        public void setConsolidation(boolean consolidation) {
        }

        public boolean isConsolidation() {
            return false;
        }
    };

    /**
     * Opens a session as user dev. The server was started with port 0, so the port is read back
     * from it rather than fixed. A non-null monitorSessionId ties the new session to that monitor
     * session; without one, the session stands alone, as the monitor itself does.
     */
    private static IPalTransactions connect(NdvServerStub server, String monitorSessionId) throws Exception {
        IPalTransactions pal = PalTransactionsFactory.newInstance(null, null);
        Map<String, String> parms = new HashMap<String, String>();
        parms.put("host", InetAddress.getLoopbackAddress().getHostAddress()); //$NON-NLS-1$
        parms.put("port", String.valueOf(server.getPort())); //$NON-NLS-1$
        parms.put("user id", "dev"); //$NON-NLS-1$ //$NON-NLS-2$
        if (monitorSessionId != null) {
            parms.put("monitor session ID", monitorSessionId); //$NON-NLS-1$
        }
        pal.connect(parms);
        return pal;
    }

    @Test
    void eventsOfAProfiledProgramAreRead() throws Exception {
        // The source has three header lines, then eight lines numbered in steps of 10: DEFINE DATA
        // LOCAL is 10, FOR is 50 and WRITE is 60.
        Files.write(Files.createDirectories(folder.resolve("FUSER_10_2/MYLIB")).resolve("HELLO.NSP"), List.of( //$NON-NLS-1$ //$NON-NLS-2$
                "* >Natural Source Header 000000", "* :Mode S", "* <Natural Source Header", "DEFINE DATA LOCAL", "1 #I (I4)", "END-DEFINE", "* three lines", "FOR #I = 1 TO 3", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                "  WRITE #I", "END-FOR", "END")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        NdvServerStub server = new NdvServerStub(0, folder, InetAddress.getLoopbackAddress()).start();
        try {
            IPalTransactions monitor = connect(server, null);
            UtilityHandler handler = new UtilityHandler(new MonitorOptions(), monitor, processor);
            // The buffer pool must exist before the traced session connects with the monitor's
            // session ID.
            handler.initBufferPool();

            IPalTransactions traced = connect(server, monitor.getSessionId());
            traced.logon("MYLIB"); //$NON-NLS-1$
            traced.command("HELLO", 6); //$NON-NLS-1$
            // The run is complete before anything is read; the monitor reads its records
            // afterwards, not while the program runs.
            traced.close();

            // version 5 sends compressed records, as the retrieval of the monitor session reads them
            handler.getRecordBuffers(new CompressedBufferProcessor(monitor), 5000);
            // A single getRecordBuffers call has to reach the end of the data.
            assertTrue(handler.isEndOfData());
            // terminate comes before the monitor session is closed, because the handler works
            // through that session.
            handler.terminate();
            monitor.close();
        } finally {
            server.close();
        }

        // the data definitions are no statements: FOR (as LOOP), WRITE and END are, numbered after
        // the source header
        assertEquals(List.of(EEventType.PROGRAM_START, EEventType.NATURAL_STATEMENT, EEventType.NATURAL_STATEMENT,
                EEventType.NATURAL_STATEMENT, EEventType.PROGRAM_TERMINATION), events.stream().map(IBaseEvent::getType).toList());
        // The FOR statement arrives under the name LOOP.
        assertEquals("LOOP", ((IDataCollectingEvent) events.get(1)).getStatement()); //$NON-NLS-1$
        IDataCollectingEvent write = (IDataCollectingEvent) events.get(2);
        assertEquals("WRITE", write.getStatement()); //$NON-NLS-1$
        assertEquals(60, write.getProgramLine());
        // Program and library come padded with blanks, which is why they are trimmed.
        assertEquals("HELLO", write.getCurrentProgram().trim()); //$NON-NLS-1$
        assertEquals("MYLIB", write.getProgramLibrary().trim()); //$NON-NLS-1$
        // There is exactly one status when the run starts and one when it ends.
        assertEquals(List.of(ESessionStatus.STARTED, ESessionStatus.TERMINATED), states);
    }

    @Test
    void coverageOfAProgramIsReadFromItsResource() throws Exception {
        // the program information and two statements, line 40 executed and line 50 not
        String program = "0000000000000001" + "MYLIB   " + " ".repeat(8) + "HELLO   "; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        StringBuilder records = new StringBuilder();
        for (String record : new String[] { program + "PI" + " ".repeat(8) + "00001P00000200000000000000", //$NON-NLS-1$ //$NON-NLS-2$
                program + "NS" + " ".repeat(8) + "0000100000004010", program + "NS" + " ".repeat(8) + "0000000000005020" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            // Each record is framed by its length in two digits followed by 01.
            records.append(String.format("%02d01", record.length())).append(record); //$NON-NLS-1$
        }
        Files.writeString(Files.createDirectories(folder.resolve("FUSER_10_2/MYLIB")).resolve("HELLO.NCVF"), //$NON-NLS-1$ //$NON-NLS-2$
                String.format("%-100s%04dE%45s", "NCVF        L", records.length(), "") + records); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        NdvServerStub server = new NdvServerStub(0, folder, InetAddress.getLoopbackAddress()).start();
        try {
            IPalTransactions monitor = connect(server, null);
            // the server view lists the resource under its library's Resources node (kind 16, any type)
            assertEquals("HELLO.NCVF", monitor.getObjectsFirst(monitor.getSystemFiles()[0], "MYLIB", "*", 16, 131072)[0].getName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            // This locator names an object that does not exist; its 10 and 2 are the same as in
            // the FUSER_10_2 folder.
            UtilityHandler missing = new UtilityHandler(new MonitorOptions(null, new ResourceLocator("NONE.NCVF", "MYLIB", 10, 2)), //$NON-NLS-1$ //$NON-NLS-2$
                    monitor, processor);
            // Opening it fails with UtilityProtocolException and response code 82, before any
            // record is read.
            assertEquals(82, assertThrows(UtilityProtocolException.class, missing::openResource).getResponseCode());

            UtilityHandler handler = new UtilityHandler(new MonitorOptions(null, new ResourceLocator("HELLO.NCVF", "MYLIB", 10, 2)), //$NON-NLS-1$ //$NON-NLS-2$
                    monitor, processor);
            // openResource must come first, because getRecordBuffers reads the resource it opened.
            handler.openResource();
            handler.getRecordBuffers(new CoverageBufferProcessor(monitor), 0);
            assertTrue(handler.isEndOfData());
            monitor.close();
        } finally {
            server.close();
        }
        assertEquals(List.of(EEventType.PROGRAM_INFORMATION, EEventType.NATURAL_STATEMENT, EEventType.NATURAL_STATEMENT),
                events.stream().map(IBaseEvent::getType).toList());
        INaturalStatementEvent executed = (INaturalStatementEvent) events.get(1);
        assertEquals(40, executed.getLineNumber());
        assertTrue(executed.isExecuted());
        assertFalse(((INaturalStatementEvent) events.get(2)).isExecuted());
    }
}
