package com.zallador.naturalone.natural.profiler.utilityprotocol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.naturalone.natural.paltransactions.external.IPalClientIdentification;
import com.zallador.naturalone.natural.paltransactions.external.IPalTransactions;
import com.zallador.naturalone.natural.paltransactions.external.PalTransactionsFactory;
import com.zallador.naturalone.natural.profiler.model.EProfilerProperty;
import com.zallador.naturalone.natural.profiler.model.IBaseEvent;
import com.zallador.naturalone.natural.profiler.model.internal.EEventType;
import com.zallador.naturalone.natural.profiler.model.internal.ESessionStatus;
import com.zallador.naturalone.natural.profiler.model.internal.IDataCollectingEvent;
import com.zallador.naturalone.natural.profiler.monitor.manager.MonitorOptions;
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
 * A program profiled as the profiler's launch does it: the monitor session opens the buffer pool
 * of the stand-in server through the utility protocol, a second session traced by it executes the
 * program, and the monitor session reads the events of that run.
 */
class UtilityHandlerTest {

    @TempDir
    Path folder;

    private static IPalTransactions connect(NdvServerStub server, String monitorSessionId) throws Exception {
        IPalTransactions pal = PalTransactionsFactory.newInstance(new IPalClientIdentification() {
            public int getNdvClientId() {
                return 1;
            }

            public int getNdvClientVersion() {
                return 1;
            }

            public int getWebIOVersion() {
                return 0;
            }
        }, null);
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
        Files.write(Files.createDirectories(folder.resolve("FUSER_10_2/MYLIB")).resolve("HELLO.NSP"), List.of( //$NON-NLS-1$ //$NON-NLS-2$
                "* >Natural Source Header 000000", "* :Mode S", "* <Natural Source Header", "DEFINE DATA LOCAL", "1 #I (I4)", "END-DEFINE", "* three lines", "FOR #I = 1 TO 3", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                "  WRITE #I", "END-FOR", "END")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        NdvServerStub server = new NdvServerStub(0, folder, InetAddress.getLoopbackAddress()).start();
        List<IBaseEvent> events = new ArrayList<IBaseEvent>();
        List<ESessionStatus> states = new ArrayList<ESessionStatus>();
        IEventProcessor processor = new IEventProcessor() {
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
        try {
            IPalTransactions monitor = connect(server, null);
            UtilityHandler handler = new UtilityHandler(new MonitorOptions(), monitor, processor);
            handler.initBufferPool();

            IPalTransactions traced = connect(server, monitor.getSessionId());
            traced.logon("MYLIB"); //$NON-NLS-1$
            traced.command("HELLO", 6); //$NON-NLS-1$
            traced.close();

            // version 5 sends compressed records, as the retrieval of the monitor session reads them
            handler.getRecordBuffers(new CompressedBufferProcessor(monitor), 5000);
            assertTrue(handler.isEndOfData());
            handler.terminate();
            monitor.close();
        } finally {
            server.close();
        }

        // the data definitions are no statements: FOR (as LOOP), WRITE and END are, numbered after
        // the source header
        assertEquals(List.of(EEventType.PROGRAM_START, EEventType.NATURAL_STATEMENT, EEventType.NATURAL_STATEMENT,
                EEventType.NATURAL_STATEMENT, EEventType.PROGRAM_TERMINATION), events.stream().map(IBaseEvent::getType).toList());
        assertEquals("LOOP", ((IDataCollectingEvent) events.get(1)).getStatement()); //$NON-NLS-1$
        IDataCollectingEvent write = (IDataCollectingEvent) events.get(2);
        assertEquals("WRITE", write.getStatement()); //$NON-NLS-1$
        assertEquals(60, write.getProgramLine());
        assertEquals("HELLO", write.getCurrentProgram().trim()); //$NON-NLS-1$
        assertEquals("MYLIB", write.getProgramLibrary().trim()); //$NON-NLS-1$
        assertEquals(List.of(ESessionStatus.STARTED, ESessionStatus.TERMINATED), states);
    }
}
